/*
 * Robolectric tests of FindStore as it is reached from the token-entry screen. The code screen
 * opens it for a result, and a store row's swipe strip fires a map intent and a call intent.
 * Picking the row returns the store token, which the code screen then uses to show the store name
 * and move on. Other tests cover a failed list load and its retry, search filtering, and the
 * private interaction method writing the endpoint and programme type to preferences. SessionSteps
 * helpers drive the screens, and each test starts from TestSupport.setUpHost.
 */
package in.zalvelin.store_exchange_instacash.UI;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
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
        // Runs before each test so that every test starts from the same host setup.
        TestSupport.setUpHost();
    }

    @Test
    public void storeListLeadsToCityStoresWhoseSwipeActionsWork() {
        // Each test gets the code screen for its own IMEI-like number so their sessions stay
        // apart.
        CodeVerification code = onTokenEntry("356000000000001");
        code.findViewById(R.id.findStore).performClick();
        // The for-result record is kept because its request intent is needed twice: to build
        // FindStore and later to pass the result back through receiveResult.
        ShadowActivity.IntentForResult request = shadowOf(code).getNextStartedActivityForResult();
        assertEquals(FindStore.class.getName(), shadowOf(code).getNextStartedActivity().getComponent().getClassName());
        // FindStore is built from the very intent the code screen sent, so it sees the same
        // extras.
        final FindStore find = Robolectric.buildActivity(FindStore.class, request.intent).setup().get();
        ViewGroup row = puneStoreRow(find);
        // The row's second child is its swipe strip. Child 0 is the map action and child 1 is the
        // call action.
        ViewGroup strip = (ViewGroup) row.getChildAt(1);
        strip.getChildAt(0).performClick();
        Intent map = shadowOf(find).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map intent's data must end with the coordinate pair of this row's store.
        assertTrue(map.getDataString().endsWith("18.5204,73.8567"));
        strip.getChildAt(1).performClick();
        Intent call = shadowOf(find).getNextStartedActivity();
        // ACTION_CALL places the call directly rather than opening the dialer.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+912000000001", call.getDataString());

        // startExchange chooses the row and returns the result FindStore set. By then its dialog
        // must be closed, and result code 1 must be set.
        Intent result = startExchange(find, row);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, shadowOf(find).getResultCode());
        assertEquals("ZWIN7731", result.getStringExtra("storeToken"));

        // The result goes back under the original request with code 1, so the code screen fills in
        // the store name and starts MainActivity.
        shadowOf(code).receiveResult(request.intent, 1, result);
        assertEquals("Zalvelin Central", ((TextView) code.findViewById(R.id.storeName)).getText().toString());
        started(code, MainActivity.class);
    }

    @Test
    public void aPhoneNotInTheCatalogueIsOfferedTheRegisterPanel() {
        CodeVerification code = onTokenEntry("356000000000002");
        code.findViewById(R.id.findStore).performClick();
        Intent request = shadowOf(code).getNextStartedActivityForResult().intent;
        // The device identity is overridden after the code screen is up but before FindStore is
        // built, so FindStore's device check sees these values.
        ShadowBuild.setDevice("bluejay");
        ShadowBuild.setProduct("bluejay");
        ShadowBuild.setModel("Pixel 6a");
        FindStore find = Robolectric.buildActivity(FindStore.class, request).setup().get();
        Intent result = startExchange(find, puneStoreRow(find));
        // The default is true, so this only passes when FindStore explicitly put productAvailable
        // false.
        assertFalse(result.getBooleanExtra("productAvailable", true));
        shadowOf(code).receiveResult(request, 1, result);
        // Given that result, the code screen shows the not-found panel instead of going on.
        assertEquals(View.VISIBLE, code.findViewById(R.id.deviceNotFoundViewRL).getVisibility());
    }

    @Test
    public void storeListThatFailsToLoadSaysSoAndRetries() {
        // Nothing answers on loopback port 9, so the store list request fails.
        prefs().edit().putString("endPoint", "http://127.0.0.1:9/api/v1/public/").commit();
        final FindStore find = Robolectric.buildActivity(FindStore.class).setup().get();
        // The load fails asynchronously, so the test waits for the dialog instead of asserting at
        // once.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Coudn't Sync!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The override is removed before retrying so the retry uses the default endpoint. The
        // spinner going GONE marks the list as loaded.
        prefs().edit().remove("endPoint").commit();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> find.findViewById(R.id.rotatefindStore).getVisibility() == View.GONE);
    }

    @Test
    public void searchFiltersTheStoresShown() {
        final FindStore find = Robolectric.buildActivity(FindStore.class).setup().get();
        // Called so the store list is in place before the search view is opened.
        puneStoreRow(find);
        shadowOf(find).clickMenuItem(R.id.action_search);
        AutoCompleteTextView edt = find.getSupportActionBar().getCustomView().findViewById(R.id.edtSearch);
        final CustomAdapter adapter = (CustomAdapter) edt.getAdapter();
        edt.setText("central");
        // Filtering is asynchronous, so the test waits on the adapter count. "central" leaves one
        // store, checked by its token, and "orchard" leaves none.
        TestSupport.waitFor(() -> adapter.getCount() == 1);
        assertEquals("ZWIN7731", adapter.getToken(0));
        edt.setText("orchard");
        TestSupport.waitFor(() -> adapter.getCount() == 0);
    }

    @Test
    public void firstFourCharactersOfTheTokenPickTheProgramme() throws Exception {
        FindStore find = Robolectric.buildActivity(FindStore.class).setup().get();
        TestSupport.waitFor(() -> true);
        // interaction is private, so it is reached by reflection. Token prefix "ST02" with region
        // "ASIA" must store the asia endpoint and type 2.
        Method interaction = FindStore.class.getDeclaredMethod("interaction",
                String.class, String.class, String.class, String.class);
        interaction.setAccessible(true);
        interaction.invoke(find, "ST02", "Singapore", "", "ASIA");
        assertEquals("http://127.0.0.1:8765/store-asia/api/v1/public/", prefs().getString("endPoint", ""));
        assertEquals(2, prefs().getInt("type", 0));
    }
}
