/*
 * Drives two screens of the test chain under Robolectric and checks the results they hand back.
 * The phone check is built twice, once with a network operator and once without, and its result
 * intent's testResult is read. The touch-screen check is reached through its info screen and ended
 * two ways: by touching every grid cell, or by pressing Back twice. In both cases the screen's
 * result is passed to the info screen by hand with receiveResult, because Robolectric does not
 * deliver results between activities on its own.
 */
package in.zalvelin.store_exchange_instacash.UI;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import in.zalvelin.store_exchange_instacash.R;
import in.zalvelin.store_exchange_instacash.TestSupport;
import in.zalvelin.store_exchange_instacash.ZeroWasteLibrary.ScreenDiagnosis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TestChainScreensTest {

    @Before
    public void setUp() {
        TestSupport.setUpHost();
    }

    @Test
    public void phoneCheckPassesOnANetworkAndHandsBackTheGivenNumber() {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // The operator string is read as MCC then MNC: the assertions below expect its first three
        // characters, 404, under network MCC and the rest, 10, under network MNC.
        shadowOf(tm).setNetworkOperator("40410");
        Intent in = new Intent().putExtra("phoneNumber", "9876543210").putExtra("customerId", "C7");
        PhoneNumberVerification a = Robolectric.buildActivity(PhoneNumberVerification.class, in).setup().get();
        // The phone check finishes from setup alone, with no click, and returns the number and
        // customer id from its starting intent unchanged.
        assertTrue(a.isFinishing());
        Intent data = shadowOf(a).getResultIntent();
        // 99 is a default that no result uses, so a missing extra fails here instead of passing as
        // 0 or 1.
        assertEquals(1, data.getIntExtra("testResult", 99));
        assertEquals("9876543210", data.getStringExtra("phone"));
        assertEquals("C7", data.getStringExtra("customerId"));
        // no GSM cell here: the operator's codes are still saved
        assertEquals("404", a.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("network MCC", null));
        assertEquals("10", a.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("network MNC", null));

        // An empty operator string counts as no network, and the same starting intent then gives
        // -1.
        shadowOf(tm).setNetworkOperator("");
        a = Robolectric.buildActivity(PhoneNumberVerification.class, in).setup().get();
        assertEquals(-1, shadowOf(a).getResultIntent().getIntExtra("testResult", 99));
    }

    @Test
    public void screenTouchResultAndQuitGoBackThroughTheInfoScreen() {
        ScreenDiagnosisInfo info = Robolectric.buildActivity(ScreenDiagnosisInfo.class).setup().get();
        info.findViewById(R.id.screenInfoStart).performClick();
        // The info screen starts the touch test for a result with request code 5, and
        // IntentForResult carries both the intent and the code.
        ShadowActivity.IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(ScreenDiagnosis.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(5, started.requestCode);

        // touch every cell of the 18 x 30 grid the tiles are laid on
        ScreenDiagnosis screen = Robolectric.buildActivity(ScreenDiagnosis.class, started.intent).setup().get();
        // The first child of the content frame is the view the activity set, and it is the one
        // that receives the touches.
        View grid = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        Point size = new Point();
        screen.getWindowManager().getDefaultDisplay().getSize(size);
        // Cell size comes from integer division of the display size, and touching each cell's
        // centre, col * w + w / 2, keeps the point inside its cell. For a 480-pixel-wide display,
        // w is 26 and column 3 is touched at x = 91.
        int w = size.x / 18, h = size.y / 30;
        // The row loop stops once the screen is finishing, so no touches go to a finished
        // activity.
        for (int row = 0; row < 30 && !screen.isFinishing(); row++) {
            for (int col = 0; col < 18; col++) {
                grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, col * w + w / 2f, row * h + h / 2f, 0));
            }
        }
        assertTrue(screen.isFinishing());
        // Advancing the main looper 41 seconds runs any pending timer work, and the count that
        // follows requires the completion event to be logged exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41)); // the timer's end reports nothing more
        assertEquals(1, ShadowLog.getLogsForTag("SmartExchange").stream().filter(l -> l.msg.startsWith("Event: Screen Calibration / Completed")).count());
        // The touch screen's result code and intent are given to the info screen, which then
        // finishes with testResult 1.
        shadowOf(info).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertTrue(info.isFinishing());
        assertEquals(1, shadowOf(info).getResultIntent().getIntExtra("testResult", 99));

        ScreenDiagnosisInfo info2 = Robolectric.buildActivity(ScreenDiagnosisInfo.class).setup().get();
        info2.findViewById(R.id.screenInfoStart).performClick();
        ScreenDiagnosis screen2 = Robolectric.buildActivity(ScreenDiagnosis.class).setup().get();
        // Two Back presses close the touch screen, and the info screen then passes isStopping on
        // to its own caller.
        screen2.onBackPressed();
        screen2.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        assertNull(ShadowAlertDialog.getLatestDialog()); // no "Test Failed" question on the closed screen
        shadowOf(info2).receiveResult(shadowOf(info2).getNextStartedActivity(), shadowOf(screen2).getResultCode(), shadowOf(screen2).getResultIntent());
        assertTrue(shadowOf(info2).getResultIntent().getBooleanExtra("isStopping", false));
    }
}
