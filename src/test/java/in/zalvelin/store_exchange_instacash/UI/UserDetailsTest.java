/*
 * Checks the customer-details form in three ways. First, the validation toasts for a short mobile
 * or email or an unticked terms box. Second, the terms link opening a view of the saved terms
 * address. Third, a valid submission moving on to the price screen with product and app code
 * carried through. The last test then asks the server, through CheckPriceTest.post, for the
 * quotation and confirms that the typed name and email were stored with it.
 */
package in.zalvelin.store_exchange_instacash.UI;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import in.zalvelin.store_exchange_instacash.R;
import in.zalvelin.store_exchange_instacash.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserDetailsTest {

    /**
     * Rebuilt in setUp before every test, so each test starts from an empty form.
     */
    private UserDetails activity;

    @Before
    public void setUp() {
        TestSupport.setUpHost();
        // productId and appCode are later checked to reach CheckPrice unchanged, which is why the
        // values are distinctive.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), UserDetails.class)
                .putExtra("productId", "P1-64").putExtra("appCode", "CACC01;").putExtra("user", "u1")
                .putExtra("skipStr", "").putExtra("json", "{}");
        activity = Robolectric.buildActivity(UserDetails.class, start).setup().get();
    }

    /**
     * Sets all four inputs and presses Continue, so each call also submits; the latest toast then
     * shows the outcome.
     */
    private void fill(String name, String mobile, String email, boolean accept) {
        ((EditText) activity.findViewById(R.id.customerName)).setText(name);
        ((EditText) activity.findViewById(R.id.customerMobile)).setText(mobile);
        ((EditText) activity.findViewById(R.id.customerEmail)).setText(email);
        ((CheckBox) activity.findViewById(R.id.acceptance)).setChecked(accept);
        activity.findViewById(R.id.continueButton).performClick();
    }

    @Test
    public void shortDetailsOrAnUntickedBoxStopWithTheirToasts() {
        // An eight-digit mobile fails with the details toast even with the terms box ticked.
        fill("Asha", "12345678", "a@b.in", true);
        assertEquals("Please Enter your correct details to continue", ShadowToast.getTextOfLatestToast());
        // A two-character email fails with the same details toast.
        fill("Asha", "9876543210", "ab", true);
        assertEquals("Please Enter your correct details to continue", ShadowToast.getTextOfLatestToast());
        // With the box unticked the terms toast appears, even though the name is also empty.
        fill("", "9876543210", "a@b.in", false);
        assertEquals("Please Accept The Terms of Service Countinue", ShadowToast.getTextOfLatestToast());
        // None of the three attempts leaves the loading spinner showing or starts another screen.
        assertEquals(View.GONE, activity.findViewById(R.id.rotateloadingverification).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void termsLinkOpensTheSessionsTermsPage() {
        // The link's target comes from the tnc preference, so it must be saved before the click.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit()
                .putString("tnc", "http://127.0.0.1:8765/api/v1/public/tnc").commit();
        activity.findViewById(R.id.tAndCLink).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:8765/api/v1/public/tnc", view.getDataString());
    }

    @Test
    public void continueSavesTheCustomerAndGoesOnToCheckPrice() throws Exception {
        // A session is opened first, and the IMEI it returns is used at the end to look up the
        // quotation.
        String imei = CheckPriceTest.session(null);
        fill("Asha Rao", "9876543210", "asha@example.in", true);
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CheckPrice.class.getName(), next.getComponent().getClassName());
        assertEquals("P1-64", next.getStringExtra("productId"));
        assertEquals("CACC01;", next.getStringExtra("appCode"));

        // customerId is read after Continue, once the submission has saved it.
        String customerId = RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("customerId", "");
        // getPrice for the saved customer gives the quotation reference, and that reference
        // together with the IMEI finds the stored customer details.
        String ref = CheckPriceTest.post("getPrice", "productId", "P1-64", "customerId", customerId)
                .getJSONObject("msg").getString("quotationId");
        JSONObject quotation = CheckPriceTest.post("getSessionIdbyIMEI", "IMEINumber", imei, "quotationId", ref).getJSONObject("msg");
        assertEquals("Asha Rao", quotation.getString("name"));
        assertEquals("asha@example.in", quotation.getString("email"));
    }
}
