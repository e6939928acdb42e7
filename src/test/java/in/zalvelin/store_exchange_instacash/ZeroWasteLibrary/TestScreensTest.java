/*
 * Robolectric tests that build each diagnosis screen, drive it the way a user or the system would,
 * and check the code it finishes with. The inputs are clicks, sensor values, key presses,
 * broadcasts, orientation changes and camera or fingerprint callbacks. The helpers share one flow:
 * idle moves the paused main looper's clock so posted work runs, answer taps a button on the
 * newest dialog, and result reads the "testResult" extra once the screen is finishing. The
 * expected codes are 1 where a test passes, 0 where it fails, -1 after a confirmed skip, and -2
 * where the hardware is reported absent.
 */
package in.zalvelin.store_exchange_instacash.ZeroWasteLibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowSensor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import in.zalvelin.store_exchange_instacash.R;
import in.zalvelin.store_exchange_instacash.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each test screen driven through its own controls; results as StartTest reads them. */
@RunWith(RobolectricTestRunner.class)
public class TestScreensTest {

    /**
     * JUnit makes a fresh instance per test, so this is the application Robolectric set up for the
     * current test. It is used for system services, resources and broadcasts.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.setUpHost();
    }

    /**
     * Runs every runnable and timer posted to the main looper that falls due within ms of
     * simulated time. idle(0) runs only what is due now.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static int result(Activity a) {
        // Reading the result intent before finish() would see an incomplete result, so finishing
        // is asserted first.
        assertTrue(a.isFinishing());
        // 99 is returned when the extra is absent. It matches none of the expected codes (1, 0,
        // -1, -2), so a result intent without the extra fails the equality check.
        return shadowOf(a).getResultIntent().getIntExtra("testResult", 99);
    }

    /**
     * Takes the most recently shown dialog, so a test must answer a dialog before another one
     * appears.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        // Lets work posted by the button's click handler run before the caller asserts.
        idle(0);
    }

    private static String log() throws Exception {
        // Fails the test with an exception if the screen never wrote log.txt in the app's files
        // directory.
        return new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "log.txt").toPath()));
    }

    @Test
    public void deadPixelsShowsFiveSlidesThenAsks() {
        DeadPixelDiagnosis a = Robolectric.buildActivity(DeadPixelDiagnosis.class).setup().get();
        a.findViewById(R.id.dead_pixel_start).performClick();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
        // Once the first dialog is shown, the screen's count field must have reached 5.
        assertEquals(5, a.count);
        // Kept so the wait below can tell the retry's new dialog from this one.
        android.app.Dialog first = ShadowAlertDialog.getLatestDialog();
        // Wall-clock time, not looper time, so waitFor must really wait while the slides replay.
        // The 9000 ms bound shows the retry did not end at once.
        long retried = System.currentTimeMillis();
        answer(AlertDialog.BUTTON_NEUTRAL); // Retry: the five slides again, one timer at 2 s a slide
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestDialog() != first);
        assertTrue(System.currentTimeMillis() - retried >= 9000);
        answer(AlertDialog.BUTTON_NEGATIVE); // "yes", dead pixels seen
        // Answering "yes" to seeing dead pixels finishes with 0.
        assertEquals(0, result(a));
    }

    @Test
    public void rotationPassesBackInPortrait() {
        // The controller is kept so that both configuration changes reach the same screen. c.get()
        // is read again after each change because Robolectric may recreate the activity.
        ActivityController<RotationDiagnosis> c = Robolectric.buildActivity(RotationDiagnosis.class).setup();
        c.get().findViewById(R.id.imageButton3).performClick();
        // A copy of the current configuration, so only the orientation differs from what the
        // screen started with.
        Configuration land = new Configuration(app.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        c.configurationChange(land);
        // In landscape the screen asks to be turned back, using the portrait_mode string.
        assertEquals(app.getString(R.string.portrait_mode), ((TextView) c.get().findViewById(R.id.rotationTextView)).getText().toString());
        Configuration port = new Configuration(land);
        port.orientation = Configuration.ORIENTATION_PORTRAIT;
        c.configurationChange(port);
        // Turning back to portrait finishes with 1.
        assertEquals(1, result(c.get()));
    }

    @Test
    public void proximityPassesWithoutProductIdAndDoubleBackStops() {
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Robolectric's SensorManager has no proximity sensor until one is added, so the screen
        // would find none without this.
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(sm).addSensor(proximity);
        ProximitySensorDiagnosis a = Robolectric.buildActivity(ProximitySensorDiagnosis.class).setup().get();
        // A reading of 0 alone does not finish the screen; the later reading of 5 does, with 1.
        // The intent carries no product id extra.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[]{0f}).build());
        assertFalse(a.isFinishing());
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[]{5f}).build());
        assertEquals(1, result(a));

        ProximitySensorDiagnosis b = Robolectric.buildActivity(ProximitySensorDiagnosis.class).setup().get();
        // One back press does not leave the screen. The second finishes it with isStopping set to
        // true.
        b.onBackPressed();
        assertFalse(b.isFinishing());
        b.onBackPressed();
        assertTrue(b.isFinishing());
        assertTrue(shadowOf(b).getResultIntent().getBooleanExtra("isStopping", false));
    }

    @Test
    public void buttonsPassAfterUpDownAndBack() {
        VolumeRockersDiagnosis a = Robolectric.buildActivity(VolumeRockersDiagnosis.class).setup().get();
        // onKeyDown is called directly, without dispatch through the window. Up and then down do
        // not finish the screen; the back press that follows gives 1.
        a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        a.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertEquals(1, result(a));
    }

    @Test
    public void earphoneJackPassesOnPlugAndNextRunStartsAfresh() throws Exception {
        EarphoneJackDiagnosis a = Robolectric.buildActivity(EarphoneJackDiagnosis.class).setup().get();
        // A headset plug broadcast with state 1. The 400 ms idle lets the delayed work the
        // receiver posts run before the result is read.
        app.sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 1));
        idle(400);
        assertEquals(1, result(a));
        assertTrue(log().contains("Earphone Jack Checked"));

        // A second run in the same test. With no plug event it must still be open after 1 s, so
        // nothing from the first run finishes it.
        EarphoneJackDiagnosis b = Robolectric.buildActivity(EarphoneJackDiagnosis.class).setup().get();
        idle(1000);
        assertFalse(b.isFinishing());
        b.findViewById(R.id.button).performClick();
        // Confirming the skip dialog finishes with -1.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(-1, result(b));
        // 700000 ms is past ten minutes (600000 ms), so any timer left from the run would have
        // fired by now.
        idle(700000); // the 10-minute timer is gone: its end would report a fail over the skip
        assertEquals(-1, result(b));
    }

    @Test
    public void usbPassesOnPowerEventAndNextRunStartsAfresh() {
        USBDiagnosis a = Robolectric.buildActivity(USBDiagnosis.class).setup().get();
        // A power-connected broadcast plays the part the plug event plays for the earphone jack.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle(400);
        assertEquals(1, result(a));

        USBDiagnosis b = Robolectric.buildActivity(USBDiagnosis.class).setup().get();
        idle(1000);
        assertFalse(b.isFinishing());
        b.findViewById(R.id.button2).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(-1, result(b));
        idle(700000);
        assertEquals(-1, result(b));
    }

    @Test
    public void autofocusPassesOnFocusFailsWithoutAndSkipTracksAutofocus() {
        // The autofocus feature is reported present, so the screen does not finish as unsupported.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
        AutofocusDiagnosis a = Robolectric.buildActivity(AutofocusDiagnosis.class).setup().get();
        // Robolectric creates no real surface, so the callback is called by hand; it sets up the
        // camera field read below.
        a.surfaceCreated(a.surfaceHolder);
        shadowOf(a.getContentResolver()).registerOutputStream( // where the photo taken on focus goes
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), new ByteArrayOutputStream());
        a.findViewById(R.id.background).performClick();
        // Lets the delayed autofocus request run before the shadow camera is asked whether one was
        // made.
        idle(600);
        Camera camera = a.camera;
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        // Fires the callback the screen registered with the camera, with success = true.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertEquals(1, result(a));

        AutofocusDiagnosis c = Robolectric.buildActivity(AutofocusDiagnosis.class).setup().get();
        c.surfaceCreated(c.surfaceHolder);
        // Calls the screen's own callback directly with success = false, which finishes with 0.
        c.myAutoFocusCallback.onAutoFocus(false, c.camera); // focus does not lock
        assertEquals(0, result(c));

        AutofocusDiagnosis b = Robolectric.buildActivity(AutofocusDiagnosis.class).setup().get();
        // The skip path is tested without surfaceCreated, so it must not depend on the camera.
        b.findViewById(R.id.skip_button_autofocus).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(-1, result(b));
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("SmartExchange");
        // The last SmartExchange log entry must be the AutoFocus skip event.
        assertTrue(events.get(events.size() - 1).msg.startsWith("Event: AutoFocus / Skipped")); // and no second start
        // No OTP Verification event may appear anywhere in the SmartExchange log.
        assertFalse(ShadowLog.getLogsForTag("SmartExchange").stream().anyMatch(l -> l.msg.startsWith("Event: OTP Verification")));
    }

    @Test
    public void nfcPassesOnceTurnedOnInSettingsOrIsSkipped() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        // NFC hardware exists but is off, so the screen stays open and offers the settings button.
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(false);
        ActivityController<NFCDiagnosis> c = Robolectric.buildActivity(NFCDiagnosis.class).setup();
        assertFalse(c.get().isFinishing());
        c.get().findViewById(R.id.nfcSettingsButton).performClick();
        // getNextStartedActivity returns and removes the intent the button started.
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(c.get()).getNextStartedActivity().getAction());
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        // Pausing and resuming after NFC is turned on makes the screen check again and finish with
        // 1.
        c.pause().resume();
        assertEquals(1, result(c.get()));

        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(false);
        NFCDiagnosis b = Robolectric.buildActivity(NFCDiagnosis.class).setup().get();
        b.findViewById(R.id.skipNfcButton).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(-1, result(b));

        ShadowNfcAdapter.setNfcHardwareExists(false);
        // Without NFC hardware the screen finishes during setup with -2.
        assertEquals(-2, result(Robolectric.buildActivity(NFCDiagnosis.class).setup().get()));
    }

    @Test
    public void fingerprintAuthenticatesFailsOrIsUnsupported() {
        // The default fingerprint shadow reports no hardware, so this first screen finishes during
        // setup with -2.
        assertEquals(-2, result(Robolectric.buildActivity(FigerprintScannerDiagnosis.class).setup().get()));
        // The shadow of the same service instance the screens fetch, so these settings reach the
        // screens built after it.
        ShadowFingerprintManager fm = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
        fm.setIsHardwareDetected(true);
        fm.setDefaultFingerprints(1);
        FigerprintScannerDiagnosis a = Robolectric.buildActivity(FigerprintScannerDiagnosis.class).setup().get();
        // Robolectric delivers success or failure to the most recent authenticate call. That is
        // why a is checked before b is built.
        fm.authenticationSucceeds();
        assertEquals(1, result(a));
        FigerprintScannerDiagnosis b = Robolectric.buildActivity(FigerprintScannerDiagnosis.class).setup().get();
        fm.authenticationFails();
        assertEquals(0, result(b));
    }
}
