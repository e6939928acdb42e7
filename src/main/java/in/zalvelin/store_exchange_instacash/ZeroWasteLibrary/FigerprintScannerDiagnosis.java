/*
 * Runs the fingerprint test as a BaseActivity. onCreate checks for hardware and wires the skip
 * button. onResume starts one authentication request and onPause cancels it. Every outcome goes
 * through complete to endTest, so the first touch that is accepted or rejected ends the screen.
 * FailoverTests only queues it on API 23 and up.
 */
package in.zalvelin.store_exchange_instacash.ZeroWasteLibrary;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jaredrummler.android.device.DeviceName;

import in.zalvelin.store_exchange_instacash.R;
import in.zalvelin.store_exchange_instacash.SmartExchange;
import in.zalvelin.store_exchange_instacash.UI.BaseActivity;

/**
 * Fingerprint check (API 23+). Returns result code 25 with "testResult" -2 without fingerprint
 * hardware, 1 when a touch authenticates, 0 when a finger is not recognised and -1 on a confirmed
 * skip. A double Back returns "isStopping".
 */
@TargetApi(Build.VERSION_CODES.M)
public class FigerprintScannerDiagnosis extends BaseActivity {

    FingerprintManager fingerprintManager;
    /**
     * Non-null only while a request is live; onPause cancels and clears it.
     */
    CancellationSignal cancellationSignal;
    String deviceName;
    TextView infoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_figerprint_scanner_diagnosis);
        super.onCreateDrawer();
        showTitleBar(R.string.title_activity_figerprint_scanner_diagnosis);
        // Sent with every tracking event for this test, including the one endTest records.
        deviceName = DeviceName.getDeviceName();
        SmartExchange.getInstance().trackEvent("Fingerprint", "Started", deviceName);

        fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
        // Ends the test as not supported before any view is looked up. onResume then sees
        // isFinishing and starts no request.
        if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
            complete(-2, " Fingerprint scanner not supported. \n");
            return;
        }
        infoText = (TextView) findViewById(R.id.fingerprintText);
        Button skip = (Button) findViewById(R.id.skipFingerprintButton);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping needs a confirmation in the dialog; No leaves the request running.
                askToSkip(new Runnable() {
                    @Override
                    public void run() {
                        complete(-1, " Fingerprint test skipped. \n");
                    }
                });
            }
        });
    }

    /**
     * Listens for a touch only while the screen is in front; onPause cancels the request.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SmartExchange.getInstance().trackScreenView("Fingerprint");
        // Starts nothing when the service is missing or complete has already finished the screen.
        if (fingerprintManager == null || isFinishing()) {
            return;
        }
        // A fresh signal is made on each resume, because a cancelled one stays cancelled.
        cancellationSignal = new CancellationSignal();
        try {
            // Passes no crypto object and flags 0. With a null handler, callbacks arrive on the
            // main thread, so they can touch views directly.
            fingerprintManager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    complete(1, " Fingerprint scanner working. \n");
                }

                @Override
                public void onAuthenticationFailed() {
                    // A single unrecognised finger records a fail and ends the screen.
                    complete(0, " Fingerprint not recognised. \n");
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    // Cancelling in onPause reports an error too; anything else is only shown,
                    // the user can still skip.
                    if (errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED && errString != null) {
                        infoText.setText(errString);
                    }
                }
            }, null);
        } catch (SecurityException e) {
            // Thrown when the fingerprint permission is missing; the screen stays open so the user
            // can still skip.
            infoText.setText(R.string.fingerprint_failed);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            // Clearing the field lets onResume start anew and stops a later onPause from
            // cancelling the old signal again.
            cancellationSignal = null;
        }
    }

    void complete(int testResult, String message) {
        // Result code 25 is the code FailoverTests uses for this screen.
        endTest("Fingerprint", 25, testResult, message, deviceName);
    }

    @Override
    public void onBackPressed() {
        quitOnSecondBack();
    }
}
