/*
 * Checks that FullResult shows one list row per entry of the "results" extra, with the test name,
 * a result label and an icon only where one applies. It also shows the price and device name from
 * the intent and finishes only on a second back press.
 */
package in.zalvelin.store_exchange_instacash.UI;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import in.zalvelin.store_exchange_instacash.R;
import in.zalvelin.store_exchange_instacash.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FullResultTest {

    /**
     * Returns the text of the TextView with this id inside one list row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsEveryTestRowThePriceAndTheDeviceAndLeavesOnDoubleBack() {
        TestSupport.setUpHost();
        // There are 21 entries, one per row. Unset entries stay 0, so row 1 shows "Failed". The
        // labels map 1 to Passed, 0 to Failed, -1 to Skipped and -2 to Not supported.
        int[] results = new int[21];
        results[0] = 1;
        results[2] = -1;
        results[20] = -2;
        Intent start = new Intent(RuntimeEnvironment.getApplication(), FullResult.class)
                .putExtra("results", results).putExtra("price", "INR 14800").putExtra("deviceName", "Robo");
        FullResult activity = Robolectric.buildActivity(FullResult.class, start).setup().get();
        assertEquals("INR 14800", ((TextView) activity.findViewById(R.id.priceQuoted)).getText().toString());
        assertEquals("Robo", ((TextView) activity.findViewById(R.id.deviceName)).getText().toString());

        ListView list = (ListView) activity.findViewById(R.id.list_view_results);
        assertEquals(21, list.getAdapter().getCount());
        // Passing a null convertView makes the adapter inflate a fresh row for each check.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Phone number Verification", text(first, R.id.testName));
        assertEquals("Passed", text(first, R.id.listItemResultValue));
        assertNotNull(((ImageView) first.findViewById(R.id.listIcon)).getDrawable());
        assertEquals("Failed", text(list.getAdapter().getView(1, null, list), R.id.listItemResultValue));
        assertEquals("Skipped", text(list.getAdapter().getView(2, null, list), R.id.listItemResultValue));
        View nfc = list.getAdapter().getView(20, null, list);
        assertEquals("NFC", text(nfc, R.id.testName));
        assertEquals("Not supported", text(nfc, R.id.listItemResultValue));
        // Unlike the passed row, the not-supported row has no icon drawable.
        assertNull(((ImageView) nfc.findViewById(R.id.listIcon)).getDrawable());

        // The first back press only shows the toast and leaves the activity running.
        activity.onBackPressed();
        assertEquals("Please click Back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
