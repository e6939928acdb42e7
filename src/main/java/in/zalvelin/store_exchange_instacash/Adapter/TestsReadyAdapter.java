/*
 * Fills a grid or list from two parallel arrays, showing web[i] as the text and Imageid[i] as the
 * image of row i.
 */
package in.zalvelin.store_exchange_instacash.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.zalvelin.store_exchange_instacash.R;

public class TestsReadyAdapter extends BaseAdapter {
    private Context mContext;
    private final String[] web;
    private final int[] Imageid;

    public TestsReadyAdapter(Context c,String[] web,int[] Imageid ) {
        mContext = c;
        this.Imageid = Imageid;
        this.web = web;
    }

    @Override
    public int getCount() {
        // The count comes from web alone, so Imageid must have at least as many entries.
        return web.length;
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed: getItem always returns null and every row id is 0.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A row is inflated only once; a recycled one gets this position's text and image.
        if (convertView == null) {

            View grid = new View(mContext);
            grid = inflater.inflate(R.layout.row_tests_ready, null);
            convertView = grid;

        }
        // Child views are looked up on every bind, since no holder is kept in the row.
        TextView textView = (TextView) convertView.findViewById(R.id.grid_text);
        ImageView imageView = (ImageView)convertView.findViewById(R.id.grid_image);
        textView.setText(web[position]);
        imageView.setImageResource(Imageid[position]);
        return  convertView;

    }
}
