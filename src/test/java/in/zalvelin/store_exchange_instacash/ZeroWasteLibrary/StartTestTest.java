/*
 * Drives the chain's start screen through its background checks and its screen tests, with each
 * screen answered by hand. The tests check which of the 22 result slots each outcome lands in, the
 * counts, the results lists, where Continue leads and how a retry writes back. setUp clears the
 * preferences and fakes Wi-Fi and camera, mounted storage, a good battery at 40 of 100, and a loud
 * microphone. Each test calls start, may set slots by hand, then answers screens in StartTest's
 * own order, since answer checks the class and code of each screen just started.
 */
package in.zalvelin.store_exchange_instacash.ZeroWasteLibrary;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import in.zalvelin.store_exchange_instacash.R;
import in.zalvelin.store_exchange_instacash.TestSupport;
import in.zalvelin.store_exchange_instacash.UI.DeviceCondition;
import in.zalvelin.store_exchange_instacash.UI.GetProductId;
import in.zalvelin.store_exchange_instacash.UI.PhoneNumberVerification;
import in.zalvelin.store_exchange_instacash.UI.ScreenDiagnosisInfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTestTest {

    /** The screens of the chain in StartTest's order (default programme) with their request codes. */
    static final Class<?>[] SCREENS = {PhoneNumberVerification.class, DeadPixelDiagnosis.class, ScreenDiagnosisInfo.class,
            RotationDiagnosis.class, ProximitySensorDiagnosis.class, VolumeRockersDiagnosis.class,
            EarphoneJackDiagnosis.class, USBDiagnosis.class, AutofocusDiagnosis.class, NFCDiagnosis.class,
            FigerprintScannerDiagnosis.class};
    /**
     * CODES[i] and SLOTS[i] belong to SCREENS[i]: the rotation screen, index 3, is started with
     * code 7 and its result lands in slot 14.
     */
    static final int[] CODES = {20, 2, 5, 7, 13, 8, 10, 11, 9, 12, 25};
    /** The slot each screen's result lands in. */
    static final int[] SLOTS = {0, 9, 12, 14, 15, 16, 18, 19, 17, 20, 21};

    /**
     * Kept so answer can pause and resume the activity around each result, and so the retry test
     * can do the same.
     */
    ActivityController<StartTest> controller;
    StartTest activity;
    Application app;

    @Before
    public void setUp() {
        TestSupport.setUpHost();
        app = RuntimeEnvironment.getApplication();
        // Clearing MyPref stops productId or endPoint left by an earlier test from changing the
        // programme or where Continue leads.
        app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().clear().commit();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The broadcast is sticky, so a later query for ACTION_BATTERY_CHANGED gets this health
        // and level without waiting for a new broadcast.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // a loud microphone: the tone is heard
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Alternating +12000 and -12000 gives every read a large amplitude, and returning
                // size reports the buffer as fully filled.
                for (int i = 0; i < size; i++) data[offset + i] = (short) (i % 2 == 0 ? 12000 : -12000);
                return size;
            }
        });
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    /**
     * Builds and sets up a fresh StartTest and replaces controller and activity, so a second call
     * in one test starts over with the current preferences.
     */
    void start() {
        Intent in = new Intent(app, StartTest.class).putExtra("phoneNumber", "9876543210").putExtra("customerId", "77");
        controller = Robolectric.buildActivity(StartTest.class, in).setup();
        activity = controller.get();
    }

    /** Sets the background checks that no test here is about to passed. */
    void othersPassed() {
        // Slots 1 to 8, 10, 11 and 13 are the ones no screen writes; SLOTS holds the rest (0, 9,
        // 12 and 14 to 21).
        for (int slot : new int[]{1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 13}) activity.results[slot] = 1;
    }

    /** Answers the screen StartTest has just opened, after checking which one it is. */
    void answer(Class<?> screen, int code, Intent data) {
        // getNextStartedActivityForResult removes the entry, so each answer uses up one started
        // screen and the next call sees only what StartTest starts after it.
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        assertEquals(code, next.requestCode);
        // Pausing before the result and resuming after it follows the lifecycle order of a screen
        // returning; idle then runs whatever was posted to the main looper.
        controller.pause();
        shadowOf(activity).receiveResult(next.intent, Activity.RESULT_OK, data);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the chain of screens with these results, in SCREENS' order. */
    void runChain(int... values) {
        for (int i = 0; i < SCREENS.length; i++) {
            // values[i] is the result for SCREENS[i], and only the phone screen also returns the
            // number.
            Intent data = new Intent().putExtra("testResult", values[i]);
            if (i == 0) data.putExtra("phone", "9876543210");
            answer(SCREENS[i], CODES[i], data);
        }
    }

    /** Lets the main looper's clock run until the condition holds (background tasks run on their own threads). */
    static void advanceUntil(BooleanSupplier condition) {
        // Each pass moves the looper clock 250 ms and sleeps 20 ms so other threads can progress,
        // with 15 seconds of wall time as the limit.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Collects the text of every TextView in the tree, depth first in child order, so the list
     * assertions follow the layout order, headings included.
     */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    @Test
    public void runsTheChecksIntoTheirSlotsThenEveryScreenInTurn() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        // Registered before start, so the accelerometer is present when the checks begin.
        shadowSensors.addSensor(accelerometer);
        start();

        // connections: slot 1 fixed, Wi-Fi has a MAC address, GPS fixed; hardware: storage mounted, battery good
        assertEquals(1, activity.results[1]);
        assertEquals(1, activity.results[2]);
        assertEquals(1, activity.results[4]);
        assertEquals(1, activity.results[6]);
        assertEquals(1, activity.results[8]);
        assertEquals(1, activity.results[9]);

        // vibration in the background: the accelerometer feels the vibrator
        advanceUntil(() -> !shadowSensors.getListeners().isEmpty());
        // SensorEvent is built by reflection with room for 3 values, and its first reading of 0.5
        // is sent to each registered listener.
        SensorEvent event = ReflectionHelpers.callConstructor(SensorEvent.class,
                ReflectionHelpers.ClassParameter.from(int.class, 3));
        event.sensor = accelerometer;
        event.values[0] = 0.5f;
        shadowSensors.sendSensorEventToListeners(event);
        // Slot 11 turns to 1 once the vibration check has taken in the event.
        advanceUntil(() -> activity.results[11] == 1);

        runChain(1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1);
        // Each screen's 1 must land in its own slot, and the message names the slot that differs.
        for (int slot : SLOTS) assertEquals("slot " + slot, 1, activity.results[slot]);
        // microphone and speaker in the background, started after the screen test
        advanceUntil(() -> activity.results[13] == 1 && activity.results[10] == 1);
        // button4 is the Continue button clicked in later tests; no further screen is left
        // pending.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button4).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void wifiThatStaysOffFailsAndNeedsNoSecondNetwork() {
        // no active network: the service lists none
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        shadowOf(wifi).setWifiModifiable(false); // the radio does not come on
        start();
        // Slot 2 is Wi-Fi, and 0 records the failure.
        assertEquals(0, activity.results[2]);
    }

    @Test
    public void storeAsiaProgrammesSkipEarphoneAndUsb() {
        // An endPoint with this path selects the programme without the earphone and USB screens.
        app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit()
                .putString("endPoint", "http://127.0.0.1:8765/store-asia/api/v1/public/").commit();
        start();
        // After the first six screens the next one expected is autofocus with code 9, so the
        // earphone screen (code 10) and the USB screen (code 11) were never started.
        for (int i = 0; i < 6; i++) answer(SCREENS[i], CODES[i], new Intent().putExtra("testResult", 1));
        answer(AutofocusDiagnosis.class, 9, new Intent().putExtra("testResult", 1));
        // Slots 18 and 19, earphone and USB, still read 1 although no screen ran for them.
        assertEquals(1, activity.results[18]);
        assertEquals(1, activity.results[19]);
    }

    @Test
    public void countsPassedFailedSkippedAndUnsupportedOnce() {
        start();
        int[] tally = new int[4];
        // Slot values -2 to 1 are shifted by 2 into tally indexes 0 to 3; for example -1 goes to
        // tally[1], the skipped count.
        for (int slot = 1; slot <= 8; slot++) tally[activity.results[slot] + 2]++;
        assertEquals(tally[0], activity.notSupported);
        assertEquals(tally[1], activity.skippedTests);
        assertEquals(tally[2], activity.failedTests);
        assertEquals(tally[3], activity.passedTests);
        // totalTests counts passed and failed results only, leaving out skipped and unsupported
        // ones.
        assertEquals(tally[2] + tally[3], activity.totalTests);

        // phone, dead pixels, screen, rotation, proximity, buttons, earphone, USB, autofocus, NFC, fingerprint
        runChain(1, 0, 1, -1, -2, 1, 0, -1, 1, -2, 0);
        // The values 1,0,1,-1,-2,1,0,-1,1,-2,0 contain four 1s, three 0s, two -1s and two -2s,
        // each added once to the counts start produced, so 7 reach totalTests.
        assertEquals(tally[3] + 4, activity.passedTests);
        assertEquals(tally[2] + 3, activity.failedTests);
        assertEquals(tally[1] + 2, activity.skippedTests);
        assertEquals(tally[0] + 2, activity.notSupported);
        assertEquals(tally[2] + tally[3] + 7, activity.totalTests);
    }

    @Test
    public void resultsScreenListsEachTestOnceWithItsOwnLabel() {
        start();
        othersPassed();
        activity.results[3] = 0;  // Bluetooth failed
        activity.results[4] = -1; // GPS skipped
        activity.results[5] = 0;  // Camera failed
        runChain(1, 1, 1, 1, 1, 1, 1, 1, -1, 1, 0);

        // texts includes each section's heading, which is why Failed and Skipped lead the lists.
        List<String> failed = texts(activity.findViewById(R.id.failedTests));
        List<String> skipped = texts(activity.findViewById(R.id.skippedTests));
        // Fingerprint Scanner was answered 0 and Autofocus -1, and each appears once, in its own
        // section and not in the passed lists.
        assertEquals(List.of("Failed", "Bluetooth", "Camera", "Fingerprint Scanner"), failed);
        assertEquals(List.of("Skipped", "GPS", "Autofocus"), skipped);
        List<String> passed = texts(activity.findViewById(R.id.testList1));
        passed.addAll(texts(activity.findViewById(R.id.testList2)));
        // Auto Rotation passed and must appear exactly once across the two passed lists.
        assertEquals(1, Collections.frequency(passed, "Auto Rotation"));
        assertFalse(passed.contains("Autofocus"));
        assertTrue(passed.contains("Phone Number Verification"));
    }

    @Test
    public void continueOpensGetProductIdWithoutProductAndDeviceConditionWithOne() {
        start();
        runChain(1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1);
        // With no productId saved, Continue opens the product screen and StartTest stays open.
        activity.findViewById(R.id.button4).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GetProductId.class.getName(), next.getComponent().getClassName());
        assertArrayEquals(activity.results, next.getIntArrayExtra("results"));
        assertEquals("9876543210", next.getStringExtra("phoneNumber"));
        assertEquals("77", next.getStringExtra("customerId"));
        assertFalse(activity.isFinishing());

        // With a productId saved, the second run goes to the device-condition screen and StartTest
        // finishes.
        app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString("productId", "P1").commit();
        start();
        runChain(1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1);
        activity.findViewById(R.id.button4).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceCondition.class.getName(), next.getComponent().getClassName());
        assertEquals("P1", next.getStringExtra("productId"));
        assertEquals(22, next.getIntArrayExtra("results").length);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void retryRerunsFailedAndSkippedTestsAndUpdatesTheirSlots() {
        start();
        othersPassed();
        activity.results[5] = 0; // Camera failed
        runChain(1, 1, 1, 1, 1, 1, 1, 1, -1, 1, 0);
        // Camera and fingerprint failed and autofocus was skipped, so retry opens the failover
        // screen with code 50.
        activity.findViewById(R.id.buttonretry).performClick();
        ShadowActivity.IntentForResult retry = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FailoverTests.class.getName(), retry.intent.getComponent().getClassName());
        assertEquals(50, retry.requestCode);

        ActivityController<FailoverTests> failover = Robolectric.buildActivity(FailoverTests.class, retry.intent).setup();
        FailoverTests screen = failover.get();
        // a recycled tile shows its new test
        GridView grid = screen.findViewById(R.id.failoverGrid);
        // The tile view made for position 0 is handed back to be reused for position 2, and it
        // must now show Autofocus, the third listed test, instead of keeping its old text.
        assertEquals(List.of("Autofocus"), texts(grid.getAdapter().getView(2, grid.getAdapter().getView(0, null, grid), grid)));
        screen.findViewById(R.id.startFailover).performClick();
        // the camera is rerun by its class (it opens here), then the screens in order
        for (Object[] step : new Object[][]{{AutofocusDiagnosis.class, 9}, {FigerprintScannerDiagnosis.class, 25}}) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(((Class<?>) step[0]).getName(), next.intent.getComponent().getClassName());
            assertEquals(step[1], next.requestCode);
            shadowOf(screen).receiveResult(next.intent, Activity.RESULT_OK, new Intent().putExtra("testResult", 1));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        int[] back = shadowOf(screen).getResultIntent().getIntArrayExtra("testResult");
        // The failover screen returns 13 entries in its own order rather than 22 slots, and
        // indexes 3, 11 and 12 hold camera, autofocus and fingerprint.
        assertEquals(13, back.length);
        assertEquals(1, back[3]);
        assertEquals(1, back[11]);
        assertEquals(1, back[12]);

        controller.pause();
        shadowOf(activity).receiveResult(retry.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        controller.resume();
        // StartTest maps those entries back to slots 5, 17 and 21 and hides card1.
        assertEquals(1, activity.results[5]);
        assertEquals(1, activity.results[17]);
        assertEquals(1, activity.results[21]);
        assertEquals(View.GONE, activity.findViewById(R.id.card1).getVisibility());
        // a later pause and resume repeats no step
        controller.pause().resume();
        assertEquals(1, activity.results[21]);
        // The second resume starts no screen again.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
