package in.zalvelin.store_exchange_instacash.ZeroWasteLibrary;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import in.zalvelin.store_exchange_instacash.Adapter.TestsReadyAdapter;
import in.zalvelin.store_exchange_instacash.R;
import in.zalvelin.store_exchange_instacash.SmartExchange;
import in.zalvelin.store_exchange_instacash.UI.ScreenDiagnosisInfo;

import java.util.ArrayList;

/**
 * Lists the failed and skipped tests handed over by StartTest ("failed", "skipped", "results")
 * and, on Start, reruns each one it can: test screens by their activities and request codes,
 * background checks by their classes. It always finishes with "testResult" = int[13] in
 * StartTest's order: mic, speaker, vibrator, camera, earphone, USB, proximity, buttons, rotation,
 * NFC, screen, autofocus, fingerprint; a test not rerun keeps its current value.
 */
public class FailoverTests extends AppCompatActivity {

    /** Test names of the 13 rerunnable tests, in the order of testResult. */
    static final String[] NAMES = {"Microphone", "Speaker", "Vibrator", "Camera", "Earphone Jack", "microUSB slot",
            "Proximity", "Device Buttons", "Auto Rotation", "NFC", "Screen", "Autofocus", "Fingerprint Scanner"};
    /** Slot of each of them in StartTest's results. */
    static final int[] SLOTS = {13, 10, 11, 5, 18, 19, 15, 16, 14, 20, 12, 17, 21};
    /** Request code of each test screen, 0 for the background checks. */
    static final int[] CODES = {0, 0, 0, 0, 10, 11, 13, 8, 7, 12, 5, 9, 25};
    static final Class<?>[] SCREENS = {null, null, null, null, EarphoneJackDiagnosis.class, USBDiagnosis.class,
            ProximitySensorDiagnosis.class, VolumeRockersDiagnosis.class, RotationDiagnosis.class, NFCDiagnosis.class,
            ScreenDiagnosisInfo.class, AutofocusDiagnosis.class, FigerprintScannerDiagnosis.class};

    int[] testResult = new int[13];
    private ArrayList<String> failed, skipped;
    private final ArrayList<Integer> queue = new ArrayList<>();
    private boolean isStopping = false, started = false;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GridView grid;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_failover_tests);
        setTitle(R.string.failover_title);
        SmartExchange.getInstance().trackScreenView("Failover Tests");

        Intent intent = getIntent();
        failed = (ArrayList<String>) intent.getSerializableExtra("failed");
        skipped = (ArrayList<String>) intent.getSerializableExtra("skipped");
        if (failed == null) failed = new ArrayList<>();
        if (skipped == null) skipped = new ArrayList<>();
        int[] results = intent.getIntArrayExtra("results");
        for (int i = 0; i < 13; i++) {
            testResult[i] = results != null && results.length > SLOTS[i] ? results[SLOTS[i]] : -1;
            boolean listed = failed.contains(NAMES[i]) || skipped.contains(NAMES[i]);
            boolean canRun = CODES[i] != 25 || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
            // Microphone and speaker come from one check: queue it once.
            if (listed && canRun && !(i == 1 && queue.contains(0))) queue.add(i);
        }
        grid = findViewById(R.id.failoverGrid);
        showGrid();

        Button start = findViewById(R.id.startFailover);
        start.setEnabled(!queue.isEmpty());
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (started) return;
                started = true;
                v.setEnabled(false);
                nextTest();
            }
        });
    }

    /** One tile per failed or skipped test, with the icon of its current value. */
    private void showGrid() {
        ArrayList<String> names = new ArrayList<>(failed);
        for (String name : skipped) if (!names.contains(name)) names.add(name);
        int[] icons = new int[names.size()];
        for (int i = 0; i < names.size(); i++) {
            int value = failed.contains(names.get(i)) ? 0 : -1;
            for (int j = 0; j < 13; j++) if (NAMES[j].equals(names.get(i))) value = testResult[j];
            icons[i] = value == 1 ? R.drawable.passed_icon : value == 0 ? R.drawable.failed_icon : R.drawable.skipped_button;
        }
        grid.setAdapter(new TestsReadyAdapter(this, names.toArray(new String[0]), icons));
    }

    private void nextTest() {
        if (isFinishing()) return;
        showGrid();
        if (queue.isEmpty()) {
            finish();
            return;
        }
        final int i = queue.remove(0);
        switch (i) {
            case 0:
            case 1:
                final MicrophoneDiagnosis micro = new MicrophoneDiagnosis();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        micro.tests(FailoverTests.this);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                testResult[0] = micro.getResults()[1];
                                testResult[1] = micro.getResults()[1];
                                nextTest();
                            }
                        });
                    }
                }).start();
                break;
            case 2:
                final VibrationDiagnosis vibr = new VibrationDiagnosis(this);
                vibr.tests();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        testResult[2] = vibr.getResults()[1];
                        nextTest();
                    }
                }, 2500);
                break;
            case 3:
                testResult[3] = CameraDiagnosis.rearCameraDiagnosis(this);
                nextTest();
                break;
            default:
                startActivityForResult(new Intent(this, SCREENS[i]), CODES[i]);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && data.getBooleanExtra("isStopping", false)) {
            isStopping = true;
            finish();
            return;
        }
        for (int i = 4; i < 13; i++) {
            if (CODES[i] == requestCode && data != null) testResult[i] = data.getIntExtra("testResult", testResult[i]);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                nextTest();
            }
        });
    }

    /** Every way out hands StartTest the current results; a stop asked for in a screen is passed on. */
    @Override
    public void finish() {
        handler.removeCallbacksAndMessages(null);
        Intent data = new Intent();
        data.putExtra("testResult", testResult);
        if (isStopping) data.putExtra("isStopping", true);
        setResult(RESULT_OK, data);
        super.finish();
    }
}
