/*
 * Runs a USB port check as a screen: while it is in the foreground it listens for power connect
 * and disconnect broadcasts, and any such event counts as proof that the port works. A static flag
 * carries the event from the receiver to a ten-minute CountDownTimer, which polls it every 300 ms.
 * The first tick that sees the flag set reports a pass, and running out of time reports a fail.
 * Pass, fail and skip each return result code 11 with a testResult extra, log a timestamped line
 * and finish. Pressing Back twice within two seconds instead returns code 2, stops the timer and
 * closes the session.
 */
package in.zalvelin.store_exchange_instacash.ZeroWasteLibrary;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jaredrummler.android.device.DeviceName;

import in.zalvelin.store_exchange_instacash.HelperClasses.AppendLog;
import in.zalvelin.store_exchange_instacash.HelperClasses.NewLog;
import in.zalvelin.store_exchange_instacash.R;
import in.zalvelin.store_exchange_instacash.SmartExchange;
import in.zalvelin.store_exchange_instacash.UI.BaseActivity;
import in.zalvelin.store_exchange_instacash.UI.CloseSessionCall;

import java.text.DateFormat;
import java.util.Date;

public class USBDiagnosis extends BaseActivity {


    /**
     * Set by the first Back press and cleared by a delayed task two seconds later; a second press
     * while it is still true leaves the diagnosis.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * This is static so the static receiver can set it without a reference to the activity. Each
     * new screen starts it at 0.
     */
    static int result;
    /**
     * Created anew in each onResume and unregistered in onPause, so it only hears broadcasts while
     * the screen is in the foreground; a plug or unplug while the screen is paused is missed.
     */
    PowerConnectionReceiver receiver;
    /**
     * Cancelled on the pass tick, on skip, on double Back and in onDestroy, so onTick and onFinish
     * cannot report after the screen has closed.
     */
    CountDownTimer timer;
    String deviceName;
    /**
     * This guards onTick so the pass is reported only once.
     */
    boolean completed=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_usbdiagnosis);
        super.onCreateDrawer();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
        }


        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(getSupportActionBar().DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_back));
            TextView mTitleTextView = (TextView) findViewById(R.id.titleText);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            String mActivityTitle = getString(R.string.title_activity_usbdiagnosis);
            mTitleTextView.setText(mActivityTitle);

        }
        deviceName = DeviceName.getDeviceName();
        SmartExchange.getInstance().trackEvent("microUSB slot", "Started", deviceName);

        Button skip=(Button)findViewById(R.id.button2);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertBuild();
            }
        });
        // Reset before the timer starts, because a flag left set by an earlier screen would
        // otherwise pass on the first tick.
        result = 0;
        // 600000 ms is ten minutes. With a 300 ms interval, a power event is noticed at most about
        // 300 ms after it arrives, and ten minutes without one ends in onFinish.
        timer = new CountDownTimer(600000, 300) {

            public void onTick(long millisUntilFinished) {
                if(result==1&&!completed){
                    completed=true;
                    // Cancelling stops further ticks and the onFinish call, so the pass is
                    // reported once; finish() only takes effect after this callback returns.
                    cancel();
                    SmartExchange.getInstance().trackEvent("microUSB slot", "Completed(passed)", deviceName);
                Intent intent = new Intent();
                intent.putExtra("testResult", 1);
                // Result code 11 is shared by pass, fail and skip, so the caller tells them apart
                // by testResult: 1, 0 or -1.
                setResult(11, intent);
                String log = (DateFormat.getDateTimeInstance().format(new Date()) + " USB Port Checked. \n");

                AppendLog.appendLog(log);
                NewLog.newLog(log);
                finish();

            }}

            public void onFinish() {
            // The flag is checked again here because it may be set after the last tick ran; in
            // that case the run still counts as a pass rather than a fail.
            if (result == 1) {
                SmartExchange.getInstance().trackEvent("microUSB slot", "Completed(passed)", deviceName);
                Intent intent = new Intent();
                intent.putExtra("testResult", 1);
                setResult(11, intent);
                String log = (DateFormat.getDateTimeInstance().format(new Date()) + " USB Port Checked. \n");

                AppendLog.appendLog(log);
                NewLog.newLog(log);
                finish();

            } else {
                SmartExchange.getInstance().trackEvent("microUSB slot", "Completed(failed)", deviceName);
                Intent intent = new Intent();
                intent.putExtra("testResult", 0);
                setResult(11, intent);
                String log = (DateFormat.getDateTimeInstance().format(new Date()) + " USB Port not working. \n");

                AppendLog.appendLog(log);
                NewLog.newLog(log);
                finish();
            }
        }
        }.start();

    }

    /**
     * Static, so it needs no reference to the activity; it reports through the static resultSet,
     * and every power connected or disconnected broadcast it hears sets the same value.
     */
    public static class PowerConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

            int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

            // any power connection change counts as a working port
            resultSet(1);
        }
    }

    /**
     * Writes the shared flag that the timer polls; the receiver calls it with 1.
     */
    static void resultSet(int value) {
        result = value;
    }

    @Override
    public void onBackPressed() {
        // A second press within two seconds returns code 2 with isStopping and cancels the timer
        // first, so no pass or fail is reported after this exit.
        if (doubleBackToExitPressedOnce) {
            Intent intent = new Intent();
            intent.putExtra("isStopping", Boolean.valueOf(true));
            setResult(2, intent);
            timer.cancel();
            finish();
            new CloseSessionCall(getApplicationContext());
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click Back again to quit Diagnosis.", Toast.LENGTH_SHORT).show();

        // Clears the flag after 2000 ms, so two presses further apart than that count as a fresh
        // first press and only show the toast again.
        new android.os.Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce=false;
                    }
                }, 2000);
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Registration happens in onResume so that each return to the foreground listens again;
        // the matching unregister in onPause keeps the two calls paired.
        receiver = new PowerConnectionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        registerReceiver(receiver,filter);

        SmartExchange.getInstance().trackScreenView("microUSB Slot");

    }
    @Override
    protected void onPause() {
        super.onPause();
        // Must unregister the same instance that onResume registered; registering and
        // unregistering stay balanced across every pause and resume.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        // A screen the system destroys without a finish path still has its timer running.
        timer.cancel();
        super.onDestroy();
    }
    /**
     * Asks before skipping. Yes stops the timer and returns code 11 with testResult -1. No, or
     * dismissing the cancelable dialog, leaves the timer and receiver running.
     */
    public void alertBuild() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:

                        SmartExchange.getInstance().trackEvent("microUSB slot", "Skipped", deviceName);
                        Intent intent = new Intent();
                        intent.putExtra("testResult",-1);
                        setResult(11, intent);
                        timer.cancel();
                        String log = (DateFormat.getDateTimeInstance().format(new Date()) + " USB Port Check skipped. \n");
                        AppendLog.appendLog(log);
                        NewLog.newLog(log);
                        finish();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.skip_alert_title).setPositiveButton(R.string.yes, dialogClickListener)
                .setNegativeButton(R.string.no, dialogClickListener).setCancelable(true).show();    }

}
