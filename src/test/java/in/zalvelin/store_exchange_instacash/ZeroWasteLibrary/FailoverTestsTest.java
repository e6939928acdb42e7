/*
 * Checks the screen that reruns failed and skipped tests. Its grid lists each one. Its start
 * button reruns the background checks before opening screen tests for a result. When a screen test
 * reports a stop, the retry screen finishes and returns isStopping together with its results
 * array. A fake audio source gives every read a constant loud sample so the microphone rerun hears
 * sound, and tearDown clears it so later tests are unaffected.
 */
package in.zalvelin.store_exchange_instacash.ZeroWasteLibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import in.zalvelin.store_exchange_instacash.R;
import in.zalvelin.store_exchange_instacash.TestSupport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FailoverTestsTest {

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void rerunsBackgroundChecksThenScreensAndPassesAStopOnWithTheResults() {
        TestSupport.setUpHost();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                Arrays.fill(data, offset, offset + size, (short) 9000);
                return size;
            }
        });
        // The array has 22 slots, all passing except those set below for the tests named in the
        // failed and skipped lists.
        int[] results = new int[22];
        Arrays.fill(results, 1);
        results[13] = 0; // microphone
        results[10] = 0; // speaker
        results[11] = 0; // vibrator
        results[20] = -1; // NFC
        results[2] = 0; // Wi-Fi: listed, not rerun
        Intent in = new Intent(RuntimeEnvironment.getApplication(), FailoverTests.class)
                .putExtra("failed", new ArrayList<>(Arrays.asList("Wifi", "Speaker", "Vibrator", "Microphone")))
                .putExtra("skipped", new ArrayList<>(Arrays.asList("NFC")))
                .putExtra("results", results);
        FailoverTests screen = Robolectric.buildActivity(FailoverTests.class, in).setup().get();
        // Five tiles: four failed tests and one skipped.
        assertEquals(5, ((GridView) screen.findViewById(R.id.failoverGrid)).getAdapter().getCount());

        screen.findViewById(R.id.startFailover).performClick();
        // microphone and speaker (one recording), then the vibrator (no accelerometer here), then NFC's screen
        long end = System.currentTimeMillis() + 15000;
        // Polls the main looper in 250 ms steps until a screen is started for a result or 15
        // seconds of wall time pass, whichever comes first.
        while (shadowOf(screen).peekNextStartedActivityForResult() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(NFCDiagnosis.class.getName(), next.intent.getComponent().getClassName());
        // 12 is the request code NFC's screen is started with.
        assertEquals(12, next.requestCode);

        // a double Back in the screen stops the diagnosis: the stop and the results go back together
        shadowOf(screen).receiveResult(next.intent, Activity.RESULT_CANCELED, new Intent().putExtra("isStopping", true));
        // The stop makes the retry screen finish right away.
        assertTrue(screen.isFinishing());
        Intent back = shadowOf(screen).getResultIntent();
        assertTrue(back.getBooleanExtra("isStopping", false));
        // mic, speaker, vibrator, camera, earphone, USB, proximity, buttons, rotation, NFC, screen, autofocus, fingerprint
        assertArrayEquals(new int[]{1, 1, 0, 1, 1, 1, 1, 1, 1, -1, 1, 1, 1}, back.getIntArrayExtra("testResult"));
    }
}
