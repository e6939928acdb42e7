/*
 * Tests GetProductId, which finds the product id for the running device and its storage size. When
 * it finds one it sends the session on to DeviceCondition; otherwise it goes to CheckPrice with
 * "not found". Storage is faked with ShadowStatFs on the data directory. The device's naming comes
 * from a JSON record in the "device_names" preferences, keyed by DEVICE and MODEL. Two more tests
 * cover the no-connection toast and the two-press back exit.
 */
package in.zalvelin.store_exchange_instacash.UI;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import in.zalvelin.store_exchange_instacash.TestSupport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GetProductIdTest {

    @Before
    public void setUp() {
        TestSupport.setUpHost();
    }

    /**
     * Stores a device-name record for the current Build values under the key "DEVICE:MODEL", with
     * the given market name and codename and the real model.
     */
    private static void device(String marketName, String codename) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("device_names", Context.MODE_PRIVATE).edit()
                .putString(Build.DEVICE + ":" + Build.MODEL, new JSONObject().put("manufacturer", "Acme")
                        .put("market_name", marketName).put("codename", codename).put("model", Build.MODEL).toString())
                .commit();
    }

    /**
     * Starts GetProductId with one test name, its result and a user id, then waits until it
     * launches the next screen. The activity must be finishing as it hands off. Returns the
     * launched intent.
     */
    private static Intent run() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), GetProductId.class)
                .putExtra("testNames", new String[]{"Camera"}).putExtra("results", new int[]{1}).putExtra("user", "u1");
        GetProductId activity = Robolectric.buildActivity(GetProductId.class, start).setup().get();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void marketNameFindsTheVariantOfTheRoundedStorageSize() {
        // 60 GB of storage is sold as 64 GB
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 60 * 1024 * 1024 / 4, 0, 0);
        // With no device record stored, the market-name lookup picks the 64 variant. The results
        // and user extras are passed through unchanged.
        Intent next = run();
        assertEquals(DeviceCondition.class.getName(), next.getComponent().getClassName());
        assertEquals("P1-64", next.getStringExtra("productId"));
        assertArrayEquals(new int[]{1}, next.getIntArrayExtra("results"));
        assertEquals("u1", next.getStringExtra("user"));
    }

    @Test
    public void codenameIsTriedAfterAnErrorAndAnUnlistedSizeTakesTheFirstEntry() throws Exception {
        // The codename matches Build.DEVICE under Robolectric, so the lookup succeeds on the
        // codename after the market name fails.
        device("Nokia 3310", "robolectric");
        // 200*1024*1024/4 blocks of 4096 bytes is 200 GiB, a size the product has no variant for,
        // so the first entry, "P1-32", is taken.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 200 * 1024 * 1024 / 4, 0, 0);
        Intent next = run();
        assertEquals(DeviceCondition.class.getName(), next.getComponent().getClassName());
        assertEquals("P1-32", next.getStringExtra("productId"));
    }

    @Test
    public void unknownDeviceGoesToCheckPriceWithoutProduct() throws Exception {
        // Neither the market name nor the codename is known, so the session goes to CheckPrice
        // with productId "not found".
        device("Nokia 3310", "nk3310");
        Intent next = run();
        assertEquals(CheckPrice.class.getName(), next.getComponent().getClassName());
        assertEquals("not found", next.getStringExtra("productId"));
    }

    @Test
    public void noAnswerShowsTheToastAndFinishes() {
        // Loopback port 9 gives no answer, so the activity shows the no-connection toast and
        // finishes by itself.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit()
                .putString("endPoint", "http://127.0.0.1:9/").commit();
        GetProductId activity = Robolectric.buildActivity(GetProductId.class).setup().get();
        TestSupport.waitFor(activity::isFinishing);
        assertEquals("Your Device is not connected to internet.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void secondBackQuits() throws Exception {
        // A bound socket that accepts connections but never replies keeps the request pending, so
        // the activity stays open for the back presses. try-with-resources closes it afterwards.
        try (ServerSocket silent = new ServerSocket(0)) {
            RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit()
                    .putString("endPoint", "http://127.0.0.1:" + silent.getLocalPort() + "/").commit();
            GetProductId activity = Robolectric.buildActivity(GetProductId.class).setup().get();
            activity.onBackPressed();
            assertFalse(activity.isFinishing());
            assertEquals("Please click Back again to quit Diagnosis.", ShadowToast.getTextOfLatestToast());
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
        }
    }
}
