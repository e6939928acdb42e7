/*
 * Shows each CityList in the platform's one-line list item, whose text comes from each item's
 * toString.
 */
package in.zalvelin.store_exchange_instacash.Adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class CityListAdapter extends ArrayAdapter<CityList> {

    public CityListAdapter(Context context, List<CityList> cities) {
        super(context, android.R.layout.simple_list_item_1, cities);
    }
}
