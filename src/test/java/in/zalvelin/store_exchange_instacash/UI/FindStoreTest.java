package in.zalvelin.store_exchange_instacash.UI;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

import in.zalvelin.store_exchange_instacash.HelperClasses.CustomAdapter;
import in.zalvelin.store_exchange_instacash.R;
import in.zalvelin.store_exchange_instacash.TestSupport;

import static in.zalvelin.store_exchange_instacash.UI.SessionSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FindStoreTest {

    @Before
    public void setUp() {
        TestSupport.setUpHost();
    }

    /** Waits for the level dialog with this title, picks the item and presses the button. */
    private static void choose(final String title, String item, int button) {
        TestSupport.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView t = d == null ? null : (TextView) d.findViewById(android.support.v7.appcompat.R.id.alertTitle);
            return d instanceof AlertDialog && d.isShowing() && t != null && title.equals(t.getText().toString());
        });
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = d.getListView().getAdapter();
        for (int i = 0; item != null && i < items.getCount(); i++) {
            if (item.equals(String.valueOf(items.getItem(i)))) {
                d.getListView().performItemClick(null, i, i);
            }
        }
        d.getButton(button).performClick();
    }

    private static void toPune() {
        choose("Please select your Country", "India", DialogInterface.BUTTON_POSITIVE);
        choose("Please select your Store", null, DialogInterface.BUTTON_NEGATIVE);
        choose("Please select your Country", "India", DialogInterface.BUTTON_POSITIVE);
        choose("Please select your Store", "instacash", DialogInterface.BUTTON_POSITIVE);
        choose("Please select your City", "Pune", DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void storeListLeadsToCityStoresWhoseSwipeActionsWork() {
        CodeVerification code = onTokenEntry("356000000000001");
        code.findViewById(R.id.findStore).performClick();
        ShadowActivity.IntentForResult request = shadowOf(code).getNextStartedActivityForResult();
        assertEquals(FindStore.class.getName(), shadowOf(code).getNextStartedActivity().getComponent().getClassName());
        final FindStore find = Robolectric.buildActivity(FindStore.class, request.intent).setup().get();
        toPune();
        TestSupport.waitFor(() -> "Pune".equals(((TextView) find.findViewById(R.id.titleText)).getText().toString()));

        SwipeMenuListView list = find.findViewById(R.id.storeLL);
        assertEquals(1, list.getAdapter().getCount());
        ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
        ViewGroup strip = (ViewGroup) row.getChildAt(1);
        strip.getChildAt(0).performClick();
        Intent map = shadowOf(find).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertTrue(map.getDataString().endsWith("18.5204,73.8567"));
        strip.getChildAt(1).performClick();
        Intent call = shadowOf(find).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+912000000001", call.getDataString());

        strip.getChildAt(2).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(find::isFinishing);
        assertFalse(progress.isShowing());
        Intent result = shadowOf(find).getResultIntent();
        assertEquals(1, shadowOf(find).getResultCode());
        assertEquals("ZWIN7731", result.getStringExtra("storeToken"));

        shadowOf(code).receiveResult(request.intent, 1, result);
        assertEquals("Zalvelin Central", ((TextView) code.findViewById(R.id.storeName)).getText().toString());
        started(code, MainActivity.class);
    }

    @Test
    public void searchFiltersTheStoresShown() {
        final FindStore find = Robolectric.buildActivity(FindStore.class).setup().get();
        toPune();
        TestSupport.waitFor(() -> "Pune".equals(((TextView) find.findViewById(R.id.titleText)).getText().toString()));
        shadowOf(find).clickMenuItem(R.id.action_search);
        AutoCompleteTextView edt = find.getSupportActionBar().getCustomView().findViewById(R.id.edtSearch);
        final CustomAdapter adapter = (CustomAdapter) edt.getAdapter();
        edt.setText("central");
        TestSupport.waitFor(() -> adapter.getCount() == 1);
        assertEquals("ZWIN7731", adapter.getToken(0));
        edt.setText("orchard");
        TestSupport.waitFor(() -> adapter.getCount() == 0);
    }

    @Test
    public void firstFourCharactersOfTheTokenPickTheProgramme() throws Exception {
        FindStore find = Robolectric.buildActivity(FindStore.class).setup().get();
        TestSupport.waitFor(() -> true);
        Method interaction = FindStore.class.getDeclaredMethod("interaction",
                String.class, String.class, String.class, String.class);
        interaction.setAccessible(true);
        interaction.invoke(find, "ST02", "Singapore", "", "ASIA");
        assertEquals("http://127.0.0.1:8765/store-asia/api/v1/public/", prefs().getString("endPoint", ""));
        assertEquals(2, prefs().getInt("type", 0));
    }
}
