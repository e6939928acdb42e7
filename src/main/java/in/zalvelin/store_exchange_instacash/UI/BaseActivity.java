package in.zalvelin.store_exchange_instacash.UI;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.Date;

import in.zalvelin.store_exchange_instacash.HelperClasses.AppendLog;
import in.zalvelin.store_exchange_instacash.HelperClasses.NewLog;
import in.zalvelin.store_exchange_instacash.R;
import in.zalvelin.store_exchange_instacash.SmartExchange;

/**
 * Base of the test screens; onCreateDrawer is called after setContentView. No drawer items are
 * defined, so it builds none.
 */
public class BaseActivity extends AppCompatActivity {

    private boolean backPressedOnce = false;

    protected void onCreateDrawer() {
    }

    /** The test screens' status bar colour and their top bar with this title. */
    protected void showTitleBar(int title) {
        Window w = getWindow();
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_back));
            TextView titleText = (TextView) findViewById(R.id.titleText);
            titleText.setTextColor(getResources().getColor(R.color.Black));
            titleText.setText(getString(title));
        }
    }

    /**
     * Ends a test screen: tracks the outcome under the test's name, logs the message and hands
     * "testResult" (-2 not supported, -1 skipped, 0 failed, 1 passed) back with resultCode.
     */
    protected void endTest(String test, int resultCode, int testResult, String message, String deviceName) {
        String[] events = {"Not supported", "Skipped", "Completed(failed)", "Completed(passed)"};
        SmartExchange.getInstance().trackEvent(test, events[testResult + 2], deviceName);
        String log = DateFormat.getDateTimeInstance().format(new Date()) + message;
        AppendLog.appendLog(log);
        NewLog.newLog(log);
        Intent data = new Intent();
        data.putExtra("testResult", testResult);
        setResult(resultCode, data);
        finish();
    }

    /** Asks whether to skip the test; Yes runs skip. */
    protected void askToSkip(final Runnable skip) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    skip.run();
                }
            }
        };
        new AlertDialog.Builder(this).setMessage(R.string.skip_alert_title)
                .setPositiveButton(R.string.yes, dialogClickListener)
                .setNegativeButton(R.string.no, dialogClickListener).setCancelable(true).show();
    }

    /**
     * A test screen's Back: the second press within 2 seconds stops the diagnosis (isStopping)
     * and ends the session.
     */
    protected void quitOnSecondBack() {
        if (backPressedOnce) {
            Intent intent = new Intent();
            intent.putExtra("isStopping", true);
            setResult(2, intent);
            finish();
            new CloseSessionCall(getApplicationContext());
            return;
        }

        backPressedOnce = true;
        Toast.makeText(this, "Please click Back again to quit Diagnosis.", Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
    }
}
