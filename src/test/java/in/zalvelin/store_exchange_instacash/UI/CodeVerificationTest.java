/*
 * Tests CodeVerification, the screen after the splash that links the phone's IMEI to a store
 * session. Each test prepares the host and then drives the screen in one of three ways: by typing
 * an IMEI and a store token, through an ACTION_VIEW store link, or through a referrer extra.
 * Outcomes are checked through toasts, view visibility, saved preferences and the next started
 * activity. onTokenEntry, typeToken, started, codeVerification, waitSessionOpen and prefs come
 * from the statically imported SessionSteps.
 */
package in.zalvelin.store_exchange_instacash.UI;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;

import in.zalvelin.store_exchange_instacash.R;
import in.zalvelin.store_exchange_instacash.TestSupport;

import static in.zalvelin.store_exchange_instacash.UI.SessionSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CodeVerificationTest {

    /**
     * Only the start of the server's refusal text, which the link test matches with startsWith.
     */
    private static final String BAD_CODE = "The user code is either expired";

    @Before
    public void setUp() {
        TestSupport.setUpHost();
    }

    @Test
    public void imeiIsTypedOnceAndShortOnesAreRefused() {
        // Starting through the splash gives CodeVerification the exact intent the splash sends.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        final CodeVerification a = Robolectric.buildActivity(CodeVerification.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        TextView edt = a.findViewById(R.id.imeiEdt);
        // A 14-digit IMEI gets a toast and the entry stays open; the 15-digit one that follows is
        // accepted.
        edt.setText("35000000000001");
        a.findViewById(R.id.continueBtn).performClick();
        assertEquals("Please enter valid IMEI", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.eneterImeiLyt).getVisibility());

        edt.setText("350000000000011");
        a.findViewById(R.id.continueBtn).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.eneterImeiLyt).getVisibility());
        // The shown IMEI is grouped in threes: "350000000000011" becomes "350 000 000 000 011".
        assertEquals("350 000 000 000 011", ((TextView) a.findViewById(R.id.imeiNumber)).getText().toString());
        assertEquals("350000000000011", prefs().getString("IMEI", ""));
        // no session is open for this IMEI: the store-token entry appears
        TestSupport.waitFor(() -> a.findViewById(R.id.button3).getVisibility() == View.VISIBLE);
    }

    @Test
    public void deniedPermissionIsNotAskedForAgainFromItsAnswer() {
        // Camera is denied before the build, so onCreate finds it missing and requests it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        CodeVerification a = Robolectric.buildActivity(CodeVerification.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // Answering with a denial must not trigger a new request. The last request staying the
        // same object proves that, and the activity shows a toast and finishes instead.
        a.onRequestPermissionsResult(0, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertSame(asked, shadowOf(a).getLastRequestedPermission());
        assertEquals("Please provide required permissions and try again", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void openSessionByImeiGoesHomeAndUnknownDeviceShowsRegisterPanel() {
        CodeVerification first = onTokenEntry("351000000000001");
        typeToken(first, "ZWIN7731");
        Intent home = started(first, MainActivity.class);
        // The store name comes from the server's answer to the token and is handed on to
        // MainActivity.
        assertEquals("Zalvelin Central", home.getStringExtra("storeName"));
        assertEquals("ZWIN7731", prefs().getString("storeToken", ""));
        // the session is open now: the next start needs no token
        CodeVerification again = codeVerification("351000000000001");
        started(again, MainActivity.class);

        // Overwrites the cached device entry with one the server does not know, so the next IMEI
        // gets the register panel. The panel shows the model, "AC-1", rather than the market name.
        RuntimeEnvironment.getApplication().getSharedPreferences("device_names", Context.MODE_PRIVATE).edit()
                .putString(Build.DEVICE + ":" + Build.MODEL, "{\"manufacturer\":\"Acme\",\"market_name\":\"Acme One\","
                        + "\"codename\":\"acmeone\",\"model\":\"AC-1\"}").commit();
        final CodeVerification unknown = onTokenEntry("351000000000002");
        typeToken(unknown, "ZWIN7731");
        TestSupport.waitFor(() -> unknown.findViewById(R.id.deviceNotFoundViewRL).getVisibility() == View.VISIBLE);
        assertEquals("Your Device: AC-1", ((TextView) unknown.findViewById(R.id.productTV)).getText().toString());
        unknown.findViewById(R.id.registerRequestButton).performClick();
        assertEquals("Thank You. Your Request has been registered", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.mainViewRL).getVisibility());
        // Registering a request returns to the main view and starts no activity.
        assertTrue(shadowOf(unknown).peekNextStartedActivity() == null);
    }

    @Test
    public void typedTokenPicksProgrammeByItsFirstFourCharacters() {
        CodeVerification a = onTokenEntry("352000000000001");
        // A one-character token is refused with a toast. A full token chooses endpoint, terms link
        // and type by its prefix; here "ASIA" chooses the store-asia path and type 2.
        typeToken(a, "A");
        assertEquals("Please enter valid Store Token", ShadowToast.getTextOfLatestToast());
        typeToken(a, "ASIA5524");
        assertEquals("http://127.0.0.1:8765/store-asia/api/v1/public/", prefs().getString("endPoint", ""));
        assertEquals("http://127.0.0.1:8765/store-asia/api/v1/public/tnc", prefs().getString("tnc", ""));
        assertEquals(2, prefs().getInt("type", 0));
        assertEquals("Asia Mobile Hub", started(a, MainActivity.class).getStringExtra("storeName"));
    }

    @Test
    public void storeLinkLinksThePhoneAndRefusedCodeShowsToast() throws Exception {
        // The link path is the 32-hex-digit MD5 of the token, then the store id "ST01", then the
        // user id "42".
        String link = "https://shop.example/store/" + md5("ZWIN7731") + "ST01" + "42";
        // The link carries no IMEI, so the phone's IMEI is saved first.
        prefs().edit().putString("IMEI", "353000000000001").commit();
        Robolectric.buildActivity(CodeVerification.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        // once linked, the phone's session is open, so a plain start goes home
        waitSessionOpen("353000000000001");

        // Clearing the toasts means the awaited one can only come from the second link.
        ShadowToast.reset();
        // The second link holds the hash of a token the server does not know, and no user id.
        Robolectric.buildActivity(CodeVerification.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://shop.example/store/" + md5("NOPE0000") + "ST01"))).setup();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith(BAD_CODE));
    }

    @Test
    public void referrerCodeIsSplitIntoHashStoreUserAndImage() throws Exception {
        prefs().edit().putString("IMEI", "354000000000001").commit();
        String image = "http://127.0.0.1:8765/api/v1/public/store-ST01.png";
        // utm_content uses the same hash, store and user layout as the link, followed by "::" and
        // an image URL.
        Intent intent = new Intent().putExtra("referrer",
                "utm_source=store&utm_content=" + md5("ASIA5524") + "ST02" + "77::" + image);
        final CodeVerification a = Robolectric.buildActivity(CodeVerification.class, intent).setup().get();
        final ImageView logo = a.findViewById(R.id.imageView8);
        // the image after "::" is loaded into the store logo (Picasso batches its results on a timer)
        TestSupport.waitFor(() -> {
            // Each round moves the looper clock forward 250 ms, so Picasso's delayed batch post
            // runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return logo.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        });
        // hash, store id and user id were split right: the server linked the phone to that store
        waitSessionOpen("354000000000001");
    }

    static String md5(String s) throws Exception {
        // The digest is read as an unsigned BigInteger and zero-padded to 32 hex digits. Without
        // %032x, a leading zero byte would shorten the hash and shift the store id that follows
        // it.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
    }
}
