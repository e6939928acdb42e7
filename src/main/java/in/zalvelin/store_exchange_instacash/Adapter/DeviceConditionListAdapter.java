/*
 * Builds one list row per JSON object in the array, each a heading over input controls chosen by
 * its "viewType": checkboxes for "checkbox", a dropdown for "select", a radio group for
 * "accordion". Every value of these rows owns a slot, numbered in row order, in valueCodes and
 * ids. A bound control takes the view id ids[slot], and the value's "id" string is stored at
 * valueCodes[slot]. getView works out a row's first slot from the rows above it on each call, so
 * rows may be bound in any order. Callers read the collected codes and ids through the getters to
 * match chosen controls back to value codes.
 */
package in.zalvelin.store_exchange_instacash.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import in.zalvelin.store_exchange_instacash.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows keep no control state: every getView builds its row's controls anew, so a row bound again
 * gets new controls in their default state.
 */
public class DeviceConditionListAdapter extends BaseAdapter {


    /**
     * Holds the row heading and the container that receives the row's controls. It is stored as
     * the row view's tag so a recycled row can be found and emptied.
     */
    public static class ViewHolderCheckbox {

        TextView itemLabel;
        LinearLayout ll;
    }

    /**
     * valueCodes[i] holds the "id" string of the value in slot i, written when its row is bound;
     * slots of rows never bound stay null. With 30 slots, the checkbox, select and accordion rows
     * together may carry at most 30 values, since indexing past the end throws
     * ArrayIndexOutOfBoundsException, which getView does not catch.
     */
    protected String[] valueCodes = new String[30];
    /**
     * View ids handed to checkboxes and radio buttons, one per slot, so ids[i] and valueCodes[i]
     * describe the same value.
     */
    protected int[] ids = {
            R.id.item1, R.id.item2, R.id.item3,
            R.id.item4, R.id.item5, R.id.item6,
            R.id.item7, R.id.item8, R.id.item9,
            R.id.item10, R.id.item11, R.id.item12,
            R.id.item13, R.id.item14, R.id.item15,
            R.id.item16, R.id.item17, R.id.item18,
            R.id.item19, R.id.item20, R.id.item21,
            R.id.item22, R.id.item23, R.id.item24,
            R.id.item25, R.id.item26, R.id.item27,
            R.id.item28, R.id.item29, R.id.item30
    };
    /**
     * Next slot in valueCodes and ids. Each bind counts it from the values of the rows above, so a
     * row bound again takes the same slots. Example: a row with 4 values that follows a row with 3
     * fills slots 3 to 6.
     */
    int codeIndex = 0;
    /**
     * The n-th select row takes spinnerIds[n - 1] and the n-th accordion row takes rgIds[n - 1].
     * Rows past the third of their kind keep no id.
     */
    private int[] spinnerIds = {R.id.item31, R.id.item32, R.id.item33};
    private int[] rgIds = {R.id.item34, R.id.item35, R.id.item36};

    private JSONArray mJSONArray;
    private Context mContext;

    /**
     * The array is kept by reference, so later changes to it change what the list shows.
     */
    public DeviceConditionListAdapter(Context context, JSONArray jsonArray) {

        mContext = context;
        mJSONArray = jsonArray;
    }


    @Override
    public int getCount() {
        // One row per array entry, whatever its viewType.
        return mJSONArray.length();
    }

    @Override
    public Object getItem(int position) {
        // An index that holds no JSON object gives null instead of throwing.
        try {
            return mJSONArray.getJSONObject(position);

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolderCheckbox viewHolder;
        // A recycled row drops the controls it was given for the row it showed before.
        if (rowView != null)
            ((ViewHolderCheckbox) rowView.getTag()).ll.removeAllViews();
        try {
            // codeIndex is recomputed from zero on each bind; carrying it over from the previous
            // call would shift slots whenever rows bind out of order.
            codeIndex = 0;
            int selectNo = 0, accordionNo = 0;
            // Walks the rows above to find this row's first slot and how many select and accordion
            // rows come before it. Example: above are a specification checkbox with 2 values and a
            // select with 3, so an accordion at position 2 starts at slot 5. Its radio buttons get
            // ids[5] and ids[6], and with accordionNo 0 its group gets rgIds[0].
            for (int p = 0; p < position; p++) {
                JSONObject row = mJSONArray.getJSONObject(p);
                String rowType = row.optString("viewType");
                selectNo += rowType.equals("select") ? 1 : 0;
                accordionNo += rowType.equals("accordion") ? 1 : 0;
                // Reads the same value array the row's own case reads: "specificationValue" for
                // specification checkboxes, "conditionValue" otherwise. Rows of another viewType,
                // or with no such array, take no slots.
                JSONArray rowValues = row.optJSONArray(rowType.equals("checkbox")
                        && row.optString("type").equals("specification") ? "specificationValue" : "conditionValue");
                if (rowValues != null && rowType.matches("checkbox|select|accordion"))
                    codeIndex += rowValues.length();
            }
            // A missing "viewType" key throws JSONException, which is caught below. An unknown
            // viewType goes to default. Either way the row gets no controls.
            String type = mJSONArray.getJSONObject(position).getString("viewType");
            switch (type) {

                // A checkbox row takes its heading and values from
                // "specificationName"/"specificationValue" when "type" is "specification", and
                // from "conditionSubHead"/"conditionValue" otherwise. A missing "type" throws, and
                // the row gets no controls.
                case "checkbox":
                    //Check view Type specification
                    if (mJSONArray.getJSONObject(position).getString("type").equals("specification")) {
                        //Specification
                        if (rowView == null) {

                            LayoutInflater inflater = LayoutInflater.from(mContext);
                            rowView = inflater.inflate(R.layout.main_list_item, null);

                            // Configure view holder
                            viewHolder = new ViewHolderCheckbox();
                            viewHolder.itemLabel = (TextView) rowView.findViewById(R.id.head);
                            viewHolder.ll = (LinearLayout) rowView.findViewById(R.id.linearLayoutListAdapater);
                            rowView.setTag(viewHolder);
                        } else {
                            viewHolder = (ViewHolderCheckbox) rowView.getTag();
                        }

                        //Put Checkboxes
                        viewHolder.itemLabel.setText(mJSONArray.getJSONObject(position).getString("specificationName"));
                        JSONArray valuesArray = mJSONArray.getJSONObject(position).getJSONArray("specificationValue");
                        for (int i = 0; i < valuesArray.length(); i++) {
                            CheckBox checkBox = new CheckBox(mContext.getApplicationContext());
                            // Each checkbox takes the view id of its slot, so a checked box's id
                            // can be matched to the code stored at the same index just below.
                            checkBox.setId(ids[codeIndex]);
                            checkBox.setHighlightColor(mContext.getResources().getColor(R.color.z_waste_gray));
                            checkBox.setText(valuesArray.getJSONObject(i).getString("value"));
                            checkBox.setTextSize(12);
                            checkBox.setTextColor(mContext.getResources().getColor(R.color.z_waste_gray));
                            checkBox.setButtonDrawable(mContext.getResources().getDrawable(R.drawable.custom_checkbox));
                            viewHolder.ll.addView(checkBox);
                            valueCodes[codeIndex] = valuesArray.getJSONObject(i).getString("id");
                            codeIndex++;
                        }
                        break;
                    }
                    //Non-Specification
                    else {
                        if (rowView == null) {

                            LayoutInflater inflater = LayoutInflater.from(mContext);
                            rowView = inflater.inflate(R.layout.main_list_item, null);

                            // Configure view holder
                            viewHolder = new ViewHolderCheckbox();
                            viewHolder.itemLabel = (TextView) rowView.findViewById(R.id.head);
                            viewHolder.ll = (LinearLayout) rowView.findViewById(R.id.linearLayoutListAdapater);
                            rowView.setTag(viewHolder);
                        } else {
                            viewHolder = (ViewHolderCheckbox) rowView.getTag();
                        }

                        //Put Checkboxes
                        viewHolder.itemLabel.setText(mJSONArray.getJSONObject(position).getString("conditionSubHead"));
                        JSONArray valuesArray = mJSONArray.getJSONObject(position).getJSONArray("conditionValue");
                        for (int i = 0; i < valuesArray.length(); i++) {
                            CheckBox checkBox = new CheckBox(mContext.getApplicationContext());
                            checkBox.setId(ids[codeIndex]);
                            checkBox.setHighlightColor(mContext.getResources().getColor(R.color.z_waste_gray));
                            checkBox.setText(valuesArray.getJSONObject(i).getString("value"));
                            checkBox.setTextSize(12);
                            checkBox.setTextColor(mContext.getResources().getColor(R.color.z_waste_gray));
                            checkBox.setButtonDrawable(mContext.getResources().getDrawable(R.drawable.custom_checkbox));
                            viewHolder.ll.addView(checkBox);
                            valueCodes[codeIndex] = valuesArray.getJSONObject(i).getString("id");
                            codeIndex++;
                        }
                        break;
                    }

                // A select row shows all its "conditionValue" entries as one dropdown. Its values
                // still take slots in valueCodes, but no control takes ids from them.
                case "select":
                    //If convertView is null, then inflate the layout
                    if (rowView == null) {
                        LayoutInflater inflater = LayoutInflater.from(mContext);
                        rowView = inflater.inflate(R.layout.main_list_item, null);
                        // Configure view holder
                        viewHolder = new ViewHolderCheckbox();
                        viewHolder.itemLabel = (TextView) rowView.findViewById(R.id.head);
                        viewHolder.ll = (LinearLayout) rowView.findViewById(R.id.linearLayoutListAdapater);
                        rowView.setTag(viewHolder);
                    } else {
                        viewHolder = (ViewHolderCheckbox) rowView.getTag();
                    }

                    viewHolder.itemLabel.setText(mJSONArray.getJSONObject(position).getString("conditionSubHead"));
                    JSONArray valuesArray = mJSONArray.getJSONObject(position).getJSONArray("conditionValue");
                    // Dropdown position i maps to this row's first slot plus i, so a caller can
                    // turn the selected position into a value code.
                    String[] spinnerValuesArray = new String[valuesArray.length()];
                    for (int i = 0; i < valuesArray.length(); i++) {
                        spinnerValuesArray[i] = valuesArray.getJSONObject(i).getString("value");
                        valueCodes[codeIndex] = valuesArray.getJSONObject(i).getString("id");
                        codeIndex++;
                    }

                    Spinner spinner = new Spinner(mContext);

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, spinnerValuesArray);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(adapter);
                    if (selectNo < spinnerIds.length)
                        spinner.setId(spinnerIds[selectNo]);
                    viewHolder.ll.addView(spinner);
                    break;

                // An accordion row shows its values as one vertical radio group, so at most one
                // can be picked.
                case "accordion":
                    if (rowView == null) {

                        LayoutInflater inflater = LayoutInflater.from(mContext);
                        rowView = inflater.inflate(R.layout.main_list_item, null);

                        // Configure view holder
                        viewHolder = new ViewHolderCheckbox();
                        viewHolder.itemLabel = (TextView) rowView.findViewById(R.id.head);
                        viewHolder.ll = (LinearLayout) rowView.findViewById(R.id.linearLayoutListAdapater);
                        rowView.setTag(viewHolder);
                    } else {
                        viewHolder = (ViewHolderCheckbox) rowView.getTag();
                    }

                    //Put radio buttons
                    viewHolder.itemLabel.setText(mJSONArray.getJSONObject(position).getString("conditionSubHead"));
                    JSONArray valuesArray1 = mJSONArray.getJSONObject(position).getJSONArray("conditionValue");
                    String radioValuesArray[] = new String[valuesArray1.length()];

                    for (int i = 0; i < valuesArray1.length(); i++) {
                        radioValuesArray[i] = valuesArray1.getJSONObject(i).getString("value");
                    }

                    // One button per value.
                    RadioButton[] rb = new RadioButton[radioValuesArray.length];
                    RadioGroup rg1 = new RadioGroup(mContext); //create the RadioGroup
                    rg1.setOrientation(RadioGroup.VERTICAL);

                    for (int i = 0; i < radioValuesArray.length; i++) {
                        rb[i] = new RadioButton(mContext);
                        // Each radio button takes the code and view id of its own slot, as the
                        // checkboxes do.
                        valueCodes[codeIndex] = valuesArray1.getJSONObject(i).getString("id");
                        rb[i].setText(radioValuesArray[i]);
                        rb[i].setTextSize(12);
                        rb[i].setTextColor(mContext.getResources().getColor(R.color.z_waste_gray));
                        rb[i].setId(ids[codeIndex]);
                        rb[i].setButtonDrawable(mContext.getResources().getDrawable(R.drawable.custom_radiobutton));
                        codeIndex++;
                        rg1.addView(rb[i]);

                    }

                    if (accordionNo < rgIds.length)
                        rg1.setId(rgIds[accordionNo]);
                    viewHolder.ll.addView(rg1);

                    break;

                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A fresh row that hits malformed JSON before any layout was inflated gets an empty row.
        if (rowView == null) {
            // This also covers a fresh row with an unknown viewType, since the default case
            // inflates nothing.
            rowView = LayoutInflater.from(mContext).inflate(R.layout.main_list_item, null);
            viewHolder = new ViewHolderCheckbox();
            viewHolder.itemLabel = (TextView) rowView.findViewById(R.id.head);
            viewHolder.ll = (LinearLayout) rowView.findViewById(R.id.linearLayoutListAdapater);
            rowView.setTag(viewHolder);
        }
        return rowView;
    }

    /**
     * Returns the live array, not a copy, so it reflects whichever rows have been bound so far.
     */
    public String[] getValueCodes() {
        return valueCodes;
    }

    /**
     * Index i pairs with getValueCodes()[i]: a checked control whose id equals ids[i] stands for
     * the code in slot i.
     */
    public int[] getIds() {
        return ids;
    }

    /**
     * Ids given to the dropdowns of the first, second and third select rows, in order.
     */
    public int[] getSpinnerIds() {
        return spinnerIds;
    }

    /**
     * Ids given to the radio groups of the first, second and third accordion rows, in order.
     */
    public int[] getRgIds() {
        return rgIds;
    }



}
