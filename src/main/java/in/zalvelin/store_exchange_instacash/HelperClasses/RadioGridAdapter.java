/*
 * Draws a single-choice question's tiles from parallel arrays of names, app codes and image URLs.
 * It tracks one selected index in mSelected, where a negative value means nothing is chosen. Each
 * drawn tile is remembered by position in mTiles, so getViewSelection can give the caller the
 * highlighted tile's views to animate. setItemSelection only moves the index; the tiles change
 * look when getView runs again.
 */
package in.zalvelin.store_exchange_instacash.HelperClasses;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import at.markushi.ui.RevealColorView;

import com.squareup.picasso.Picasso;

import in.zalvelin.store_exchange_instacash.R;

import org.json.JSONArray;

/**
 * One tile per option of a single-choice question: label, option image and a reveal view that
 * shows the colour of the chosen tile. The checked position, or else the option marked "dafault",
 * is highlighted until a tap selects another one.
 */
public class RadioGridAdapter extends BaseAdapter {

    private Context mContext;
    private String[] mNames;
    private String[] mAppCodes;
    private String[] mImages;
    private int mLayout;
    private int mSelected;
    private SparseArray<View> mTiles = new SparseArray<>();

    public RadioGridAdapter(Context context, String[] names, String[] appCodes, int checked, String[] images, JSONArray options, int layoutForQuestion) {
        mContext = context;
        mNames = names;
        mAppCodes = appCodes;
        mSelected = checked;
        mImages = images;
        // layoutForQuestion 1 picks the row layout; any other value picks the grid tile layout.
        mLayout = layoutForQuestion == 1 ? R.layout.radio_grid_item_row : R.layout.radio_grid_item;
    }

    public RadioGridAdapter(Context context, String[] names, String[] appCodes, int checked, String[] images, JSONArray options, String[] defaults, int layoutForQuestion) {
        this(context, names, appCodes, checked, images, options, layoutForQuestion);
        // Defaults are read only while nothing is checked, and the loop stops at the first marked
        // entry. For example, checked -1 with defaults {"0", "true", "1"} selects index 1.
        for (int i = 0; mSelected < 0 && i < defaults.length; i++) {
            if ("1".equals(defaults[i]) || "true".equalsIgnoreCase(defaults[i]))
                mSelected = i;
        }
    }

    @Override
    public int getCount() {
        // The count follows names, so appCodes and images must be at least as long.
        return mNames.length;
    }

    @Override
    public Object getItem(int position) {
        return mAppCodes[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View tile = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(mLayout, parent, false);
        TextView label = (TextView) tile.findViewById(R.id.radioLabel);
        label.setText(mNames[position]);
        ImageView image = (ImageView) tile.findViewById(R.id.radioImage);
        // Entries may be null or empty; such tiles load no image.
        if (mImages[position] != null && mImages[position].length() > 0)
            Picasso.get().load(mImages[position]).into(image);
        if (position == mSelected) {
            label.setTextColor(mContext.getResources().getColor(android.R.color.white));
            ((RevealColorView) tile.findViewById(R.id.reveal)).reveal(0, 0, mContext.getResources().getColor(R.color.tile_selected), 0, 0, null);
        } else {
            label.setTextColor(mContext.getResources().getColor(android.R.color.primary_text_light));
        }
        // Keeps the latest view drawn for each position.
        mTiles.put(position, tile);
        return tile;
    }

    /** The app code of the selected option, or null when none is selected. */
    public String getItemselected() {
        // A negative or out-of-range index gives null.
        return mSelected >= 0 && mSelected < mAppCodes.length ? mAppCodes[mSelected] : null;
    }

    public void setItemSelection(int position) {
        mSelected = position;
    }

    /** The reveal view, the reveal anchor and the label of the highlighted tile, or null. */
    public View[] getViewSelection() {
        // Null when nothing is selected or the selected tile has not been drawn yet.
        View tile = mTiles.get(mSelected);
        if (tile == null)
            return null;
        return new View[]{tile.findViewById(R.id.reveal), tile.findViewById(R.id.radioReveal), tile.findViewById(R.id.radioLabel)};
    }
}
