/*
 * Checks the earphone jack by waiting up to ten minutes for a headset plug broadcast. A static
 * receiver registered in onResume sets the static result to 1 when the broadcast reports state 1,
 * and a CountDownTimer polls that value every 300 ms; the first tick that sees it logs a pass,
 * returns testResult 1 with code 11 and finishes. If the time runs out, onFinish reports pass or
 * fail from result, also with code 11. Skipping, a double back press or a failed registration
 * return code 10 instead, and each exit path tries to unregister the receiver, ignoring errors.
 */
package in.zalvelin.store_exchange_instacash.ZeroWasteLibrary;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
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

public class EarphoneJackDiagnosis extends BaseActivity {
    /**
     * completed guards the pass path in onTick so it runs at most once.
     */
    boolean completed, doubleBackToExitPressedOnce = false;
    /**
     * This is static so the static receiver can set it through success(). Each new screen starts
     * it at 0.
     */
    static int result;
    /**
     * Started in onCreate and cancelled on a pass, skip, quit or destroy.
     */
    CountDownTimer timer;
    String deviceName;
    String TAG = "EarphoneJack activity";
    /**
     * The instance registered in onResume; its class is static, so it reports through success()
     * rather than through this screen.
     */
    private MusicIntentReceiver myReceiver;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earphone_jack_diagnosis);
        completed = false;
        super.onCreateDrawer();
        // The status bar colour can only be set from Lollipop on; the translucent flag is cleared
        // and system bar drawing enabled so the colour shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));

        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_back));
            TextView t = (TextView) findViewById(R.id.titleText);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            t.setText(getString(R.string.title_activity_earphone_jack_diagnosis));
        }
        deviceName = DeviceName.getDeviceName();
        SmartExchange.getInstance().trackEvent("EarphoneJack", "Started", deviceName);
        Button skip = (Button) findViewById(R.id.button);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertBuild();
            }
        });

        myReceiver = new MusicIntentReceiver();

        // Reset here because the static value outlives any earlier screen, which may have left it
        // at 1.
        result = 0;
        // Runs for 600,000 ms with a tick every 300 ms, so a plug is noticed within about a third
        // of a second.
        timer = new CountDownTimer(10 * 60 * 1000, 300) {

            public void onTick(long millisUntilFinished) {
                // The timer is cancelled on a pass, and completed stops a tick already queued
                // from logging and finishing again.
                if (result == 1 && !completed) {
                    completed = true;
                    cancel();
                    SmartExchange.getInstance().trackEvent("EarphoneJack", "Completed(passed)", deviceName);
                    Intent i = new Intent();
                    i.putExtra("testResult", 1);
                    setResult(11, i);
                    String mLog = DateFormat.getDateTimeInstance().format(new Date()) + " Earphone Jack Checked. \n";
                    AppendLog.appendLog(mLog);
                    NewLog.newLog(mLog);
                    try {
                        // Wrapped because unregistering a receiver that is not registered throws
                        // IllegalArgumentException, and other exit paths may already have done it.
                        unregisterReceiver(myReceiver);
                    } catch (Exception ignored) {
                    }
                    finish();
                }
            }

            public void onFinish() {

                // Reached only when no tick caught a pass before the time ran out; result 1 here
                // is a plug no tick saw, anything else is a fail with testResult 0.
                if (result == 1) {
                    SmartExchange.getInstance().trackEvent("EarphoneJack", "Completed(passed)", deviceName);
                    Intent i = new Intent();
                    i.putExtra("testResult", 1);
                    try {
                        unregisterReceiver(myReceiver);
                    } catch (Exception ignored) {
                    }
                    setResult(11, i);
                    String mLog = DateFormat.getDateTimeInstance().format(new Date()) + " Earphone Jack Checked. \n";
                    AppendLog.appendLog(mLog);
                    NewLog.newLog(mLog);
                    finish();
                } else {
                    SmartExchange.getInstance().trackEvent("EarphoneJack", "Completed(failed)", deviceName);
                    Intent i = new Intent();
                    i.putExtra("testResult", 0);
                    setResult(11, i);
                    String mLog = DateFormat.getDateTimeInstance().format(new Date()) + " Earphone Jack not working. \n";
                    AppendLog.appendLog(mLog);
                    NewLog.newLog(mLog);
                    try {
                        unregisterReceiver(myReceiver);
                    } catch (Exception ignored) {
                    }
                    finish();
                }

            }
        }.start();
    }

    @Override
    public void onResume() {

        // HEADSET_PLUG is a sticky broadcast, so a headset already in the jack when this registers
        // can be reported at once with state 1.
        IntentFilter receiverFilter = new IntentFilter("android.intent.action.HEADSET_PLUG");

        try {
            // Registration runs on every resume; if it throws, the screen gives up with testResult
            // 0 and code 10.
            registerReceiver(myReceiver, receiverFilter);
        } catch (Exception e) {
            Intent i = new Intent();
            i.putExtra("testResult", 0);
            setResult(10, i);
            finish();
        }
        SmartExchange.getInstance().trackScreenView("Earphone Jack");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // A screen the system destroys without a finish path still has its timer and receiver.
        timer.cancel();
        try {
            unregisterReceiver(myReceiver);
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    public static class MusicIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only state 1 (plugged) counts; unplug (0) and a missing extra (-1) are ignored, and
            // nothing here sets result back to 0.
            if (intent.getAction().equals(
                    "android.intent.action.HEADSET_PLUG")) {
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 1:
                        // headset plugged in
                        success();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Writes the static flag that the timer of the current screen polls.
     */
    public static void success() {
        result = 1;
    }

    @Override
    public void onBackPressed() {

        // Second press within two seconds: unregisters, returns isStopping with code 10 and stops
        // the timer before finishing.
        if (doubleBackToExitPressedOnce) {
            try {
                unregisterReceiver(myReceiver);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            Intent i = new Intent();
            i.putExtra("isStopping", true);
            setResult(10, i);
            timer.cancel();
            finish();
            new CloseSessionCall(getApplicationContext());
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click Back again to quit Diagnosis.", Toast.LENGTH_SHORT).show();

        // After 2000 ms on the main thread the first press expires.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                doubleBackToExitPressedOnce = false;

            }
        }, 2000);

    }

    public void alertBuild() {
        DialogInterface.OnClickListener dialogClickListener = new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive (yes) button acts, returning testResult -1 with code
                        // 10; choosing no or cancelling the dialog leaves the test running.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            SmartExchange.getInstance().trackEvent("EarphoneJack", "Skipped", deviceName);
                            Intent i = new Intent();
                            i.putExtra("testResult", -1);
                            setResult(10, i);
                            timer.cancel();
                            try {
                                unregisterReceiver(myReceiver);
                            } catch (Exception ignored) {
                            }
                            finish();
                        }
                    }
                };

        new AlertDialog.Builder(this)
                .setMessage(R.string.skip_alert_title).setPositiveButton(R.string.yes, dialogClickListener)
                .setNegativeButton(R.string.no, dialogClickListener).setCancelable(true).show();
    }
}
