/*
 * Runs the NFC step of the diagnosis. onCreate looks up the default adapter and ends the step at
 * once when there is none; otherwise it wires the settings and skip buttons. onResume runs after
 * onCreate and again after the user comes back from the settings screen, and it reports a pass as
 * soon as the adapter says NFC is enabled. Each test outcome goes through complete, which hands
 * endTest the fixed code 12 and the device name read in onCreate.
 */
package in.zalvelin.store_exchange_instacash.ZeroWasteLibrary;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.jaredrummler.android.device.DeviceName;

import in.zalvelin.store_exchange_instacash.R;
import in.zalvelin.store_exchange_instacash.SmartExchange;
import in.zalvelin.store_exchange_instacash.UI.BaseActivity;

/**
 * NFC check. Returns result code 12 with "testResult" -2 without an NFC adapter, 1 once NFC is on
 * and -1 on a confirmed skip; while NFC is off it offers the settings. A double Back returns
 * "isStopping".
 */
public class NFCDiagnosis extends BaseActivity {

    /**
     * Stays null on a device without NFC; onResume relies on that null to tell the no-adapter path
     * apart.
     */
    NfcAdapter mNfcAdapter;
    /**
     * Read before any call to complete, so every endTest call gets the same name that the
     * "Started" event was tracked with.
     */
    String deviceName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfcdiagnosis);
        super.onCreateDrawer();
        showTitleBar(R.string.title_activity_nfcdiagnosis);
        deviceName = DeviceName.getDeviceName();
        SmartExchange.getInstance().trackEvent("NFC", "Started", deviceName);

        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // Returning here leaves both buttons without listeners, because the step has already ended
        // with -2.
        if (mNfcAdapter == null) {
            complete(-2, " NFC not supported. \n");
            return;
        }

        Button settings = (Button) findViewById(R.id.nfcSettingsButton);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
            }
        });
        Button skip = (Button) findViewById(R.id.skipNfcButton);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The runnable reports -1 only when askToSkip runs it, so the skip needs the
                // user's confirmation.
                askToSkip(new Runnable() {
                    @Override
                    public void run() {
                        complete(-1, " NFC test skipped. \n");
                    }
                });
            }
        });
    }

    /**
     * Coming back from the settings lands here, so NFC turned on there passes at once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SmartExchange.getInstance().trackScreenView("NFC");
        // onResume still runs after onCreate's early return, so the null check keeps the
        // no-adapter path from calling isEnabled; isFinishing keeps an activity that is already
        // closing from reporting a second result.
        if (mNfcAdapter != null && !isFinishing() && mNfcAdapter.isEnabled()) {
            complete(1, " NFC working. \n");
        }
    }

    void complete(int testResult, String message) {
        endTest("NFC", 12, testResult, message, deviceName);
    }

    @Override
    public void onBackPressed() {
        quitOnSecondBack();
    }
}
