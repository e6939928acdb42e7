/*
 * Tests the price screen against the local StoreServer. The helpers open a real session over HTTP,
 * save it in the app's preferences, build CheckPrice with its caller's extras, and wait until the
 * asynchronous price request has filled the reference. The tests cover a priced offer and its
 * hand-off to FullResult, a "not found" product that never queries, and a server error shown in
 * place of a price.
 */
package in.zalvelin.store_exchange_instacash.UI;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import in.zalvelin.store_exchange_instacash.R;
import in.zalvelin.store_exchange_instacash.TestSupport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheckPriceTest {

    /**
     * Same host and port that TestSupport starts the server on; session stores it as endPoint, so
     * the app and the test reach the same server.
     */
    static final String BASE = "http://127.0.0.1:8765/api/v1/public/";

    /** A form POST to the stand-in server, as the store's other side (or the customer's link) makes it. */
    static JSONObject post(String name, String... keyValues) throws Exception {
        // Every request starts with the fixed credentials. keyValues must alternate name and
        // value; only the values are URL-encoded, and the names go in as given.
        StringBuilder body = new StringBuilder("userName=storeapp&apiKey=local-test-key");
        for (int i = 0; i < keyValues.length; i += 2)
            body.append('&').append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + name).openConnection();
        // setDoOutput makes the connection send the body as a POST.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        // The "\\A" delimiter makes Scanner return the whole response as one token.
        // HttpURLConnection's getInputStream throws on an error status, so a refused request fails
        // the test here.
        return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    /** Opens a session at store ZWIN7731 for a new IMEI and saves it as CodeVerification does; returns the IMEI. */
    static String session(String name) throws Exception {
        // Gives a fresh IMEI per call, so each test opens its own session. For example, nanoTime
        // 123456789012345 mod 10^11 is 56789012345, which gives "350056789012345"; a smaller
        // remainder gives a shorter IMEI.
        String imei = "3500" + System.nanoTime() % 100000000000L;
        String customerId = post("startSession", "IMEINumber", imei, "storeToken", "ZWIN7731",
                "device", "Robolectric Phone,robolectric,x", "memory", "64").getString("customerId");
        // With a null name the customer keeps no contact details; every test in this class passes
        // null.
        if (name != null)
            post("updateCustomer", "customerId", customerId, "name", name, "mobile", "9876543210", "email", "a@b.in");
        // commit puts the endpoint, customer, IMEI and token in place before the activity is built
        // and reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString("endPoint", BASE)
                .putString("customerId", customerId).putString("IMEI", imei).putString("storeToken", "ZWIN7731").commit();
        return imei;
    }

    /** CheckPrice as UserDetails starts it; returns it once the price is shown. */
    static CheckPrice priced(String imei, String appCode) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CheckPrice.class)
                .putExtra("productId", "P1-64").putExtra("user", imei).putExtra("appCode", appCode)
                .putExtra("skipStr", "").putExtra("productName", "Robolectric Phone 64 GB").putExtra("deviceName", "Robo")
                .putExtra("json", "{\"Phone number Verification\":1,\"GSM Network\":0,\"Wifi\":-1}");
        CheckPrice activity = Robolectric.buildActivity(CheckPrice.class, start).setup().get();
        // The reference text is filled only after the server has answered, so waiting on it waits
        // for the whole price request.
        TestSupport.waitFor(() -> text(activity, R.id.priceReference).length() > 0);
        return activity;
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Before
    public void setUp() {
        TestSupport.setUpHost();
    }

    @Test
    public void showsTheOfferAndItsButtonOpensTheFullResult() throws Exception {
        // App codes are each ended by ';' and are sent along with the price request.
        CheckPrice activity = priced(session(null), "CACC01;SPTS02;");
        assertEquals("Robolectric Phone 64 GB", text(activity, R.id.priceProductName));
        assertEquals("INR 14800", text(activity, R.id.priceValue)); // 16000 - 400 - 800
        assertTrue(text(activity, R.id.priceReference).startsWith("Quotation reference: QT"));

        activity.findViewById(R.id.showFullResult).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullResult.class.getName(), next.getComponent().getClassName());
        assertEquals("INR 14800", next.getStringExtra("price"));
        assertEquals("Robo", next.getStringExtra("deviceName"));
        int[] results = next.getIntArrayExtra("results");
        // The results array has a fixed length of 21, and its first entries follow the 1, 0, -1
        // given in the json extra.
        assertEquals(21, results.length);
        assertArrayEquals(new int[]{1, 0, -1, -1}, java.util.Arrays.copyOf(results, 4));
    }

    @Test
    public void productNotFoundAsksNoPriceAndPassesTheResultsOn() {
        // No user or session is set up; the fixed "not found" id together with a ready results
        // array is all this path needs.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CheckPrice.class)
                .putExtra("productId", "not found").putExtra("results", new int[21]).putExtra("deviceName", "Robo");
        CheckPrice activity = Robolectric.buildActivity(CheckPrice.class, start).setup().get();
        // Checked right after setup without waiting, which shows the loader was hidden without any
        // request being made.
        assertEquals("Sorry, there is no price for this device.", text(activity, R.id.priceValue));
        assertEquals(View.GONE, activity.findViewById(R.id.rotateloadingprice).getVisibility());

        activity.findViewById(R.id.showFullResult).performClick();
        // The results extra reaches FullResult unchanged.
        assertArrayEquals(new int[21], shadowOf(activity).getNextStartedActivity().getIntArrayExtra("results"));
    }

    @Test
    public void serverErrorShowsItsMessage() throws Exception {
        String imei = session(null);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CheckPrice.class)
                .putExtra("productId", "P9-1").putExtra("user", imei).putExtra("results", new int[21]);
        CheckPrice activity = Robolectric.buildActivity(CheckPrice.class, start).setup().get();
        TestSupport.waitFor(() -> text(activity, R.id.priceValue).equals("Unknown product"));
    }
}
