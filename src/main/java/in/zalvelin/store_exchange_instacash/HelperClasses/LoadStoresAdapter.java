/*
 * Keeps four parallel lists from the caller, read at the same position. getCount follows
 * storeName, so the other three must be at least as long. The lists are held by reference, so the
 * caller's changes show once notifyDataSetChanged is called. storeRow is static so that
 * CustomAdapter draws the same row.
 */
package in.zalvelin.store_exchange_instacash.HelperClasses;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import in.zalvelin.store_exchange_instacash.R;

import java.util.ArrayList;

/**
 * Rows of FindStore's store list: name, location, code and image of each store, by position.
 */
public class LoadStoresAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<String> storeName;
    private ArrayList<String> storeLoc;
    private ArrayList<String> storeId;
    private ArrayList<String> storeImg;

    public LoadStoresAdapter(Context mContext, ArrayList<String> storeName, ArrayList<String> storeLoc,
                             ArrayList<String> storeId, ArrayList<String> storeImg, ListView listView) {
        this.mContext = mContext;
        this.storeName = storeName;
        this.storeLoc = storeLoc;
        this.storeId = storeId;
        this.storeImg = storeImg;
    }

    @Override
    public int getCount() {
        return storeName.size();
    }

    @Override
    public Object getItem(int position) {
        // The item at a position is the store's name.
        return storeName.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return storeRow(mContext, convertView, parent, storeName.get(position), storeLoc.get(position),
                storeId.get(position), storeImg.get(position));
    }

    /** A store row (also CustomAdapter's): name, location, code and the image, or the placeholder. */
    static View storeRow(Context context, View convertView, ViewGroup parent, String name, String location,
                         String code, String url) {
        // Inflates only when the list offers no recycled row to fill.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.store_row, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.rowStoreName)).setText(name);
        ((TextView) convertView.findViewById(R.id.rowStoreLocation)).setText(location);
        ((TextView) convertView.findViewById(R.id.rowStoreCode)).setText(code);
        ImageView image = (ImageView) convertView.findViewById(R.id.rowStoreImage);
        if (url != null && url.length() > 0) {
            // The placeholder shows while the image loads.
            Picasso.get().load(url).placeholder(R.drawable.placeholder_image_1).into(image);
        } else {
            // A missing URL sets the placeholder directly, which also replaces any image left on a
            // recycled row.
            image.setImageResource(R.drawable.placeholder_image_1);
        }
        return convertView;
    }
}
