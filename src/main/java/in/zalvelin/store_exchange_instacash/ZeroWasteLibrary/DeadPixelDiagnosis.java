/*
 * Runs a full-screen display check. After the start button is tapped, a Timer swaps the main
 * layout's background through five slide drawables every two seconds, then a dialog asks the user
 * to judge the screen. Timer ticks run on a background thread and post each slide change to the UI
 * thread; the shared count field tracks the next slide and decides when the dialog appears. The
 * answer is logged, tracked and returned to the caller with result code 2, or a retry resets count
 * and replays the slides. A quick double back press instead returns isStopping and ends the
 * session.
 */
package in.zalvelin.store_exchange_instacash.ZeroWasteLibrary;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import java.util.Timer;
import java.util.TimerTask;

public class DeadPixelDiagnosis extends BaseActivity {
    private RelativeLayout lnMain;
    /**
     * Index of the next slide to show, from 0 up to drawablearray.length; reaching the length is
     * what opens the dialog, and only a retry sets it back to 0.
     */
    public int count = 0;
    /**
     * Created on the start tap and replaced on each retry; it stays null until the first tap,
     * which is why onDestroy checks it.
     */
    Timer _t;
    int drawablearray[] = {R.drawable.slider_1, R.drawable.slider_2, R.drawable.slider_3, R.drawable.slider_4, R.drawable.slider_5};
    String deviceName;
    /**
     * Set by the first back press and cleared again two seconds later, so only a second press
     * inside that window quits.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Cleared when the user quits, so a tick that lands after finish() does not open the result
     * dialog.
     */
    boolean isRunning = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature is requested before super.onCreate and setContentView, since Android
        // rejects feature requests once content has been set.
        this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_back));
            // Finds the title inside the custom action bar view set just above, before the
            // activity layout exists.
            TextView textView = (TextView) findViewById(R.id.titleText);
            textView.setTextColor(getResources().getColor(R.color.Black));
            textView.setText(getString(R.string.title_activity_dead_pixel_diagnosis));
        }
        setContentView(R.layout.activity_dead_pixel_diagnosis);
        super.onCreateDrawer();
        // The device name is kept for every analytics event this screen sends.
        deviceName = DeviceName.getDeviceName();
        SmartExchange.getInstance().trackEvent("Dead Pixels", "Started", deviceName);

        final Button button = (Button) findViewById(R.id.dead_pixel_start);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().hide();
                }
                // Cached here for the timer ticks, including those started later by a retry, which
                // reuse this reference.
                lnMain = (RelativeLayout) findViewById(R.id.deadPixelLL);
                button.setVisibility(View.GONE);
                TextView textView14 = (TextView) findViewById(R.id.textView14);
                textView14.setVisibility(View.GONE);
                ImageView imageView2 = (ImageView) findViewById(R.id.imageView2);
                imageView2.setVisibility(View.GONE);
                _t = new Timer();
                // First tick after 2000 ms, then every 2000 ms. With five drawables, slides appear
                // at 2, 4, 6, 8 and 10 seconds; the fifth tick moves count to 5 and opens the
                // dialog, and later ticks fail the bounds check and do nothing.
                _t.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        // Timer runs its tasks on its own thread, so each tick hops to the UI
                        // thread before touching views.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (count < drawablearray.length) {
                                    Drawable d = getResources().getDrawable(
                                            drawablearray[count]);
                                    lnMain.setBackgroundDrawable(d);
                                    count++;
                                    if (count == drawablearray.length) {
                                        alertDialog();
                                    }
                                }
                            }
                        });
                    }
                }, 2000, 2000);
            }
        });
    }

    protected void alertDialog() {
        // A one-element array lets the anonymous listener assign the log line, since captured
        // locals must be effectively final.
        final String[] mLog = new String[1];
        final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // The positive button carries the R.string.no label and records a pass
                    // (testResult 1); the negative button carries R.string.yes and records a fail
                    // (testResult 0). Both return result code 2.
                    case DialogInterface.BUTTON_POSITIVE:
                        SmartExchange.getInstance().trackEvent("Dead Pixels", "Completed(passed)", deviceName);
                        mLog[0] = DateFormat.getDateTimeInstance().format(new Date()) + " No Dead Pixels. \n";
                        AppendLog.appendLog(mLog[0]);
                        NewLog.newLog(mLog[0]);
                        Intent i = new Intent();
                        i.putExtra("testResult", 1);
                        setResult(2, i);
                        finish();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        SmartExchange.getInstance().trackEvent("Dead Pixels", "Completed(failed)", deviceName);
                        mLog[0] = DateFormat.getDateTimeInstance().format(new Date()) + " Dead Pixels found. \n";
                        AppendLog.appendLog(mLog[0]);
                        NewLog.newLog(mLog[0]);
                        Intent j = new Intent();
                        j.putExtra("testResult", 0);
                        setResult(2, j);
                        finish();
                        break;
                    // Retry: count goes back to 0 and the old timer is cancelled before a new one
                    // on the same 2000 ms schedule replays all five slides and reopens this
                    // dialog.
                    case DialogInterface.BUTTON_NEUTRAL:
                        count = 0;
                        _t.cancel();
                        _t = new Timer();
                        _t.scheduleAtFixedRate(new TimerTask() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (count < drawablearray.length) {
                                            Drawable d = getResources().getDrawable(
                                                    drawablearray[count]);
                                            lnMain.setBackgroundDrawable(d);
                                            count++;
                                            if (count == drawablearray.length) {
                                                alertDialog();
                                            }
                                        }
                                    }
                                });
                            }
                        }, 2000, 2000);
                        break;
                }
            }
        };

        // Not cancelable, so the user must pick one of the three buttons to leave it.
        if (isRunning)
            new AlertDialog.Builder(this).setMessage(R.string.dead_pixel_alert_title)
                    .setPositiveButton(R.string.no, dialogClickListener)
                    .setNegativeButton(R.string.yes, dialogClickListener)
                    .setNeutralButton(R.string.retry, dialogClickListener).setCancelable(false).show();
    }

    @Override
    public void onBackPressed() {
        // Second press within two seconds: reports isStopping with result code 2 instead of a test
        // result.
        if (doubleBackToExitPressedOnce) {
            Intent i = new Intent();
            i.putExtra("isStopping", true);
            setResult(2, i);
            isRunning = false;
            finish();
            new CloseSessionCall(getApplicationContext());
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click Back again to quit Diagnosis.", Toast.LENGTH_SHORT).show();

        // Runs on the main thread after 2000 ms and re-arms the two-press check.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // A failure in screen tracking is printed and does not stop the screen.
            SmartExchange.getInstance().trackScreenView("Dead Pixel");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The slide timer runs on its own thread until cancelled, whichever way the screen ends.
        if (_t != null) {
            _t.cancel();
        }
        super.onDestroy();
    }
}
