/*
 * Runs a proximity sensor check as one step of a diagnosis flow and returns the outcome to the
 * calling activity through setResult. onCreate sets up the action bar, looks up the default
 * proximity sensor and wires the Skip button, and onResume and onPause attach and detach this
 * activity as the sensor listener. The first proximity event only arms the check; a later event
 * with a non-zero reading passes it (result code 7, testResult 1). Skipping through the dialog
 * returns code 13 with testResult -1, and two Back presses within two seconds return code 2 with
 * isStopping set and close the session.
 */
package in.zalvelin.store_exchange_instacash.ZeroWasteLibrary;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jaredrummler.android.device.DeviceName;

import in.zalvelin.store_exchange_instacash.HelperClasses.AppendLog;
import in.zalvelin.store_exchange_instacash.HelperClasses.GifView;
import in.zalvelin.store_exchange_instacash.HelperClasses.NewLog;
import in.zalvelin.store_exchange_instacash.R;
import in.zalvelin.store_exchange_instacash.SmartExchange;
import in.zalvelin.store_exchange_instacash.UI.BaseActivity;
import in.zalvelin.store_exchange_instacash.UI.CloseSessionCall;

import java.text.DateFormat;
import java.util.Date;

public class ProximitySensorDiagnosis extends BaseActivity implements SensorEventListener {

    SensorManager mSensorManager;
    Sensor mProximity;
    /**
     * False until the first proximity event arrives; that first event never decides the test, so
     * at least two events are needed to pass.
     */
    Boolean mProxi = false;
    GifView gifView;
    /**
     * Set by the first Back press and cleared again 2000 ms later by a posted Runnable; only a
     * second press while it is true quits.
     */
    boolean doubleBackToExitPressedOnce = false;
    String deviceName;

    /**
     * Besides the layout and action bar, this starts the tracking event for the test, finds the
     * sensor and customises the instruction text for certain stored product ids.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proximity_sensor_diagnosis);
        // Set toolbar
        super.onCreateDrawer();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar);
            TextView titleText = (TextView) findViewById(R.id.titleText);
            titleText.setTextColor(getResources().getColor(R.color.Black));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_back));
            titleText.setText(getString(R.string.title_activity_proximity_sensor_diagnosis));
        }
//      Track Proximity-sensor start event.
        deviceName = DeviceName.getDeviceName();
        SmartExchange.getInstance().trackEvent("Proximity Sensor","Started", deviceName);

        gifView = new GifView(this);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // If the lookup throws, the activity returns code 13 with testResult 0 instead of running
        // the test.
        try{
            mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }
        catch (Exception e)
        {
            Intent data = new Intent();
            data.putExtra("testResult", 0);
            setResult(13, data);
            finish();
        }
        // Replaces the GifView built above with the one declared in the layout, so the instance
        // created with new is not kept.
        gifView=(GifView) findViewById(R.id.gifview);

        // Ask for confirmation on click of Skip Button
        Button skipProximityButton = (Button) findViewById(R.id.SkipProximityButton);
        skipProximityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertBuild();
            }
        });

        // Custom instruction for certain product ids.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // A missing productId gives the empty string, which matches none of the ids below, so the
        // layout's default instruction stays.
        String productId = pref.getString("productId", "");
        if (productId.equals("5201") || productId.equals("5202") || productId.equals("5244") || productId.equals("5375") || productId.equals("5245") || productId.equals("5203") || productId.equals("5373")) {
            ((TextView) findViewById(R.id.textView11)).setText("Press your palm against the Device's screen firmly to activate the proximity sensor.");
        }


    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The type is checked even though only the proximity sensor is registered here.
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            // The first reading is stored only in a local and then dropped; this branch just flips
            // mProxi so later events are judged.
            if (!mProxi) {
                float proximityValue = event.values[0];
                mProxi = true;

            } else {
                // Any later non-zero reading passes: for example a first event of 5.0 arms the
                // test and a second event of 5.0 passes, while a second event of 0.0 leaves the
                // activity waiting.
                if (0.0 != event.values[0]) {
//                  Track Proximity-sensor completed event.
                    SmartExchange.getInstance().trackEvent("Proximity Sensor","Completed(passed)", deviceName);
                    AppendLog.appendLog(DateFormat.getDateTimeInstance().format(new Date()) + " Proximity Sensors working\n");
                    NewLog.newLog(DateFormat.getDateTimeInstance().format(new Date()) + " Proximity Sensors working\n");
                    Intent data = new Intent();
                    data.putExtra("testResult", 1);
                    setResult(7, data);
                    finish();
                }

            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Registration lives in onResume and is undone in onPause, so no events arrive while
        // paused; mProxi is not reset, so after a resume the first new non-zero reading can pass
        // at once.
        mSensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_NORMAL);
        SmartExchange.getInstance().trackScreenView("Proximity Sensor");
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onBackPressed() {
        // Second press within the 2000 ms window: report code 2 with isStopping, finish, then
        // close the session.
        if (doubleBackToExitPressedOnce){
            Intent intent = new Intent();
            intent.putExtra("isStopping", true);
            setResult(2, intent);
            finish();
            new CloseSessionCall(getApplicationContext());
            return;
        }

        doubleBackToExitPressedOnce=true;
        Toast.makeText(this, "Please click Back again to quit Diagnosis.", Toast.LENGTH_SHORT).show();

        // Clears the flag 2000 ms after the first press, so a later press starts the count again
        // and only shows the toast.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }

    // Build Alert dialog with yes no button
    public void alertBuild() {

        // Only the Yes button acts; No does nothing and the dialog is cancelable, so the test
        // continues in both of those cases.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
//                  Track Proximity-sensor skipped event.
                        SmartExchange.getInstance().trackEvent("Proximity Sensor","Skipped", deviceName);
                        AppendLog.appendLog(DateFormat.getDateTimeInstance().format(new Date()) + " Proximity Sensors Test Skipped\n");
                        NewLog.newLog(DateFormat.getDateTimeInstance().format(new Date()) + " Proximity Sensors Test Skipped\n");
                        Intent data = new Intent();
                        data.putExtra("testResult", -1);
                        // Same result code as a failed sensor lookup; the caller can tell them
                        // apart only by testResult, -1 here and 0 there.
                        setResult(13, data);
                        finish();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.skip_alert_title).setPositiveButton(R.string.yes, dialogClickListener)
                .setNegativeButton(R.string.no, dialogClickListener).setCancelable(true).show();
    }

}
