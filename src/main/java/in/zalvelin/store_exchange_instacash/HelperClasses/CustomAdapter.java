package in.zalvelin.store_exchange_instacash.HelperClasses;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import in.zalvelin.store_exchange_instacash.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Search suggestions of FindStore: the stores whose name, location, code or city contain the typed
 * text. Positions, and the getters by position, refer to the filtered rows.
 */
public class CustomAdapter extends BaseAdapter implements Filterable {

    private Context mContext;
    private ArrayList<SearchListing> allItems;
    private ArrayList<SearchListing> items;

    public CustomAdapter(Context mContext, ArrayList<SearchListing> list) {
        this.mContext = mContext;
        this.allItems = new ArrayList<>(list);
        this.items = new ArrayList<>(list);
    }

    public String getId(int position) {
        return items.get(position).getQrCode();
    }

    public String getCity(int position) {
        return items.get(position).getCity();
    }

    public String getGeo(int position) {
        return items.get(position).getGeo();
    }

    public String getToken(int position) {
        return items.get(position).getToken();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.store_row, parent, false);
        }
        SearchListing item = items.get(position);
        ((TextView) convertView.findViewById(R.id.rowStoreName)).setText(item.getName());
        ((TextView) convertView.findViewById(R.id.rowStoreLocation)).setText(item.getStore());
        ((TextView) convertView.findViewById(R.id.rowStoreCode)).setText(item.getQrCode());
        ImageView image = (ImageView) convertView.findViewById(R.id.rowStoreImage);
        if (item.getPhoto() != null && item.getPhoto().length() > 0) {
            Picasso.get().load(item.getPhoto()).placeholder(R.drawable.placeholder_image_1).into(image);
        } else {
            image.setImageResource(R.drawable.placeholder_image_1);
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                ArrayList<SearchListing> found = new ArrayList<>();
                String text = constraint == null ? "" : constraint.toString().toLowerCase(Locale.ROOT).trim();
                for (SearchListing item : allItems) {
                    if (contains(item.getName(), text) || contains(item.getStore(), text)
                            || contains(item.getQrCode(), text) || contains(item.getCity(), text)) {
                        found.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                items = (ArrayList<SearchListing>) results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return ((SearchListing) resultValue).getName();
            }
        };
    }

    private static boolean contains(String value, String text) {
        return value != null && value.toLowerCase(Locale.ROOT).contains(text);
    }
}
