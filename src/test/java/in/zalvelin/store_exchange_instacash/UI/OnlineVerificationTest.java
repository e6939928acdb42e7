/*
 * Walks through online verification end to end. The email screen sends a link and opens
 * EligibleWaitingScreen with an "OV" reference. The waiting screen polls on a timer and moves to
 * UserDetails only once uploadOV has been posted for that reference, passing appCode and camera
 * on. The last part checks that a screen destroyed while a poll is in flight neither moves on nor
 * polls again.
 */
package in.zalvelin.store_exchange_instacash.UI;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import in.zalvelin.store_exchange_instacash.R;
import in.zalvelin.store_exchange_instacash.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnlineVerificationTest {

    @Test
    public void linkIsSentThenTheWaitEndsOnceTheVideoIsUploaded() throws Exception {
        TestSupport.setUpHost();
        // A session with no customer name is created, and its IMEI is used as the user.
        String imei = CheckPriceTest.session(null);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), EnterAlternateEmailActivity.class)
                .putExtra("productId", "P1-64").putExtra("appCode", "CACC01;").putExtra("user", imei).putExtra("camera", 1);
        EnterAlternateEmailActivity email = Robolectric.buildActivity(EnterAlternateEmailActivity.class, start).setup().get();
        ((EditText) email.findViewById(R.id.alternateEmail)).setText("cust@example.in");
        email.findViewById(R.id.sendLinkButton).performClick();
        // Sending the link is asynchronous, so the test waits for the next screen to be started.
        TestSupport.waitFor(() -> shadowOf(email).peekNextStartedActivity() != null);
        Intent waiting = shadowOf(email).getNextStartedActivity();
        assertEquals(EligibleWaitingScreen.class.getName(), waiting.getComponent().getClassName());
        String reference = waiting.getStringExtra("referenceString");
        assertTrue(reference.startsWith("OV"));
        assertEquals("P1-64", waiting.getStringExtra("productId"));

        EligibleWaitingScreen screen = Robolectric.buildActivity(EligibleWaitingScreen.class, waiting).setup().get();
        assertEquals("IMEI: " + imei, ((TextView) screen.findViewById(R.id.imeiTxt)).getText().toString());
        // The real-time wait of 1.5 s lets the poll's reply arrive and be handled. The reply must
        // not start any activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // first poll: "0"
        long until = System.currentTimeMillis() + 1500;
        TestSupport.waitFor(() -> System.currentTimeMillis() > until);
        assertNull(shadowOf(screen).peekNextStartedActivity());

        // Posting uploadOV for this reference makes the next poll answer "1".
        CheckPriceTest.post("uploadOV", "referenceString", reference);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // next poll: "1"
        TestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("CACC01;", details.getStringExtra("appCode"));
        assertEquals(1, details.getIntExtra("camera", 0));
        // The waiting screen finishes as it hands off to UserDetails.
        assertTrue(screen.isFinishing());

        // a poll still in flight when the screen goes (e.g. on rotation) neither moves on nor polls again
        ActivityController<EligibleWaitingScreen> gone = Robolectric.buildActivity(EligibleWaitingScreen.class, waiting).setup();
        // 4999 ms leaves the first poll, due at 5000 ms, as the next task in the queue.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
        shadowOf(Looper.getMainLooper()).runOneTask(); // the poll starts; its reply waits in the queue
        // The screen is destroyed before the reply is processed.
        gone.destroy();
        long later = System.currentTimeMillis() + 1500;
        TestSupport.waitFor(() -> System.currentTimeMillis() > later);
        // Another 10 s covers the time in which a further poll would fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(gone.get().isFinishing()); // the reply "1" would open UserDetails and finish
        // The IMEI label still has white text after the late reply.
        assertEquals(Color.WHITE, ((TextView) gone.get().findViewById(R.id.imeiTxt)).getCurrentTextColor());
    }
}
