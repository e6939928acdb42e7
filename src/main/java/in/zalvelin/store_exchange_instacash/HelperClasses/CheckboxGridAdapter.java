/*
 * Builds a multiple-choice question's tiles from a JSON array of options. Each option has a value,
 * an optional image and an appCode. One toggle flag per tile is kept in mSelected. setSelect only
 * flips a flag; a tile's colour changes only when getView runs again, because only getView reads
 * the flags. getSelectedFlags hands out the live array itself, so its changes show on the next
 * redraw.
 */
package in.zalvelin.store_exchange_instacash.HelperClasses;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import at.markushi.ui.RevealColorView;

import com.squareup.picasso.Picasso;

import in.zalvelin.store_exchange_instacash.R;

import java.util.List;

import org.json.JSONArray;

/**
 * One tile per option of a multiple-choice question plus a last "none" tile. Each option tile
 * toggles on a tap; the positions already chosen are highlighted from the start.
 */
public class CheckboxGridAdapter extends BaseAdapter {

    private Context mContext;
    private JSONArray mOptions;
    private String mImage;
    private boolean[] mSelected;

    public CheckboxGridAdapter(Context context, JSONArray options, String image, List<Integer> selected, boolean isAppCode) {
        mContext = context;
        mOptions = options;
        mImage = image;
        // One slot more than there are options; the last index is the "none" tile. For example, 3
        // options give 4 flags, and index 3 is "none".
        mSelected = new boolean[options.length() + 1];
        for (Integer position : selected) {
            // Positions outside the tiles are dropped. For example, a saved 5 with 4 tiles is
            // ignored.
            if (position >= 0 && position < mSelected.length)
                mSelected[position] = true;
        }
    }

    @Override
    public int getCount() {
        return mOptions.length() + 1;
    }

    /** The option's app code; null for the "none" tile. */
    @Override
    public String getItem(int position) {
        if (position >= mOptions.length())
            return null;
        // optString gives an empty string when the option has no appCode key.
        return mOptions.optJSONObject(position).optString("appCode");
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled tile when the grid offers one, and only inflates otherwise.
        View tile = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(R.layout.radio_grid_item, parent, false);
        TextView label = (TextView) tile.findViewById(R.id.radioLabel);
        // Starts from the question-wide image and replaces it with the option's own image when
        // that is non-empty.
        String image = mImage;
        if (position < mOptions.length()) {
            label.setText(mOptions.optJSONObject(position).optString("value"));
            if (mOptions.optJSONObject(position).optString("image").length() > 0)
                image = mOptions.optJSONObject(position).optString("image");
        } else {
            label.setText(R.string.none_of_the_above);
            // The "none" tile shows no image, not even the question-wide one.
            image = "";
        }
        if (image != null && image.length() > 0)
            Picasso.get().load(image).into((ImageView) tile.findViewById(R.id.radioImage));
        // A chosen tile gets white text over the revealed selection colour; others get the default
        // dark text.
        if (mSelected[position]) {
            label.setTextColor(mContext.getResources().getColor(android.R.color.white));
            ((RevealColorView) tile.findViewById(R.id.reveal)).reveal(0, 0, mContext.getResources().getColor(R.color.tile_selected), 0, 0, null);
        } else {
            label.setTextColor(mContext.getResources().getColor(android.R.color.primary_text_light));
        }
        return tile;
    }

    public void setSelect(int position) {
        // No bounds check: position must lie between 0 and getCount() - 1.
        mSelected[position] = !mSelected[position];
    }

    public boolean getSelect(int position) {
        return mSelected[position];
    }

    public boolean[] getSelectedFlags() {
        return mSelected;
    }
}
