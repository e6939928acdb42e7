/*
 * Keeps two lists of SearchListing. allItems is the full set that every search runs over; items
 * holds the rows now shown. The filter from getFilter matches the lowercased, trimmed query
 * against four fields on the filter's worker thread. It then swaps items on the main thread and
 * tells the list to redraw. Rows are drawn by LoadStoresAdapter.storeRow, so both adapters share
 * one row layout.
 */
package in.zalvelin.store_exchange_instacash.HelperClasses;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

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
        // Copies the caller's list, so later changes to it alter neither the search source nor the
        // shown rows.
        this.allItems = new ArrayList<>(list);
        this.items = new ArrayList<>(list);
    }

    /**
     * A row's id is its store's QR code.
     */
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
        SearchListing item = items.get(position);
        return LoadStoresAdapter.storeRow(mContext, convertView, parent, item.getName(), item.getStore(),
                item.getQrCode(), item.getPhoto());
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                ArrayList<SearchListing> found = new ArrayList<>();
                // A null query becomes "", which every non-null field contains, so an empty query
                // brings back every store. For example, " Pune " is searched as "pune".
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
                // Replaces the shown rows even when nothing matched, so an empty result shows an
                // empty list.
                items = (ArrayList<SearchListing>) results.values;
                // With no match the list is told its data is invalid rather than changed.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // Picking a suggestion puts the store's name into the text box.
                return ((SearchListing) resultValue).getName();
            }
        };
    }

    private static boolean contains(String value, String text) {
        // Null fields never match. Locale.ROOT keeps case folding the same whatever the device
        // language is.
        return value != null && value.toLowerCase(Locale.ROOT).contains(text);
    }
}
