package in.zalvelin.store_exchange_instacash.ZeroWasteLibrary;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.jaredrummler.android.device.DeviceName;

import in.zalvelin.store_exchange_instacash.HelperClasses.AppendLog;
import in.zalvelin.store_exchange_instacash.HelperClasses.NewLog;
import in.zalvelin.store_exchange_instacash.R;
import in.zalvelin.store_exchange_instacash.SmartExchange;
import in.zalvelin.store_exchange_instacash.UI.BaseActivity;

import java.text.DateFormat;
import java.util.Date;

/**
 * NFC check. Returns result code 12 with "testResult" -2 without an NFC adapter, 1 once NFC is on
 * and -1 on a confirmed skip; while NFC is off it offers the settings. A double Back returns
 * "isStopping".
 */
public class NFCDiagnosis extends BaseActivity {

    NfcAdapter mNfcAdapter;
    String deviceName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfcdiagnosis);
        super.onCreateDrawer();
        if (Build.VERSION.SDK_INT >= 21) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_back));
            TextView titleText = (TextView) findViewById(R.id.titleText);
            titleText.setTextColor(getResources().getColor(R.color.Black));
            titleText.setText(getString(R.string.title_activity_nfcdiagnosis));
        }
        deviceName = DeviceName.getDeviceName();
        SmartExchange.getInstance().trackEvent("NFC", "Started", deviceName);

        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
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
                alertBuild();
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
        if (mNfcAdapter != null && !isFinishing() && mNfcAdapter.isEnabled()) {
            complete(1, " NFC working. \n");
        }
    }

    void complete(int testResult, String message) {
        String[] events = {"Not supported", "Skipped", "Completed(failed)", "Completed(passed)"};
        SmartExchange.getInstance().trackEvent("NFC", events[testResult + 2], deviceName);
        String log = DateFormat.getDateTimeInstance().format(new Date()) + message;
        AppendLog.appendLog(log);
        NewLog.newLog(log);
        Intent data = new Intent();
        data.putExtra("testResult", testResult);
        setResult(12, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        quitOnSecondBack();
    }

    public void alertBuild() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    complete(-1, " NFC test skipped. \n");
                }
            }
        };
        new AlertDialog.Builder(this).setMessage(R.string.skip_alert_title)
                .setPositiveButton(R.string.yes, dialogClickListener)
                .setNegativeButton(R.string.no, dialogClickListener).setCancelable(true).show();
    }
}
