/*
 * Shows an array of ResultItem as list rows, each with the item's icon, name and status text. Row
 * views are inflated once and reused through a ViewHolder kept in the row's tag.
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

public class ResultListAdapter extends BaseAdapter {


    public static class ViewHolder {
        ImageView iconImageView;
        TextView itemLabel;
        TextView itemValue;

    }

    private ResultItem[] mItems;
    private Context mContext;

    public ResultListAdapter(Context context, ResultItem[] items) {
        mContext = context;
        mItems = items;
    }



    @Override
    public int getCount() {
        // The count is fixed at 21, and getItem and getView index mItems by position, so the array
        // must hold at least 21 items.
        return 21;
    }

    @Override
    public Object getItem(int position) {

        return mItems[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        // Reuse/create view holder
        ViewHolder viewHolder;

        // Only a fresh row is inflated and has its child views looked up; a recycled row reuses
        // the holder from its tag and skips findViewById.
        if (rowView == null) {

            // Inflater to create views
            LayoutInflater inflater = LayoutInflater.from(mContext);
            rowView = inflater.inflate(R.layout.result_list_item, null);

            // Configure view holder
            viewHolder = new ViewHolder();

            viewHolder.iconImageView = (ImageView) rowView.findViewById(R.id.listIcon);
            viewHolder.iconImageView.setFocusable(false);


            viewHolder.itemLabel = (TextView) rowView.findViewById(R.id.testName);
            viewHolder.itemValue = (TextView) rowView.findViewById(R.id.listItemResultValue);

            rowView.setTag(viewHolder);
        }

        else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // All three fields are set on every bind, because a recycled row still shows its previous
        // item until overwritten.
        viewHolder.iconImageView.setImageResource(mItems[position].getIcon());
        viewHolder.itemLabel.setText(mItems[position].getName());
        viewHolder.itemValue.setText(mItems[position].getValue());
        // Return the finished view
        return rowView;
    }

}
