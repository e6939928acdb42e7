/*
 * Runs a screen rotation check as one step of a diagnosis flow and, along the way, probes the
 * accelerometer, light, pressure and magnetic field sensors. onResume starts a chain through
 * registerListeners(1): each sensor is registered in turn, and onSensorChanged moves to the next
 * step once the current sensor gives a usable reading, while absent sensors are logged and skipped
 * by switch fall-through. The Start button lets the screen follow the sensor and shows the
 * rotation prompt; after a landscape change the prompt asks for portrait, and a portrait change
 * logs every sensor marked working and returns code 7 with testResult 1. Skip returns code 7 with
 * testResult -1; two Back presses within two seconds return code 2 and close the session.
 */
package in.zalvelin.store_exchange_instacash.ZeroWasteLibrary;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.jaredrummler.android.device.DeviceName;

import in.zalvelin.store_exchange_instacash.HelperClasses.AppendLog;
import in.zalvelin.store_exchange_instacash.HelperClasses.NewLog;
import in.zalvelin.store_exchange_instacash.R;
import in.zalvelin.store_exchange_instacash.SmartExchange;
import in.zalvelin.store_exchange_instacash.UI.BaseActivity;
import in.zalvelin.store_exchange_instacash.UI.CloseSessionCall;

import java.text.DateFormat;
import java.util.Date;

public class RotationDiagnosis extends BaseActivity implements SensorEventListener {

    /**
     * Four SensorManager fields, each paired with one sensor below; registerListeners and
     * onSensorChanged always use the manager paired with the sensor they handle.
     */
    SensorManager mSensorManager;
    Sensor mAccelerometer;
    SensorManager mSensorManager1;
    Sensor mLight;
    SensorManager mSensorManager2;
    Sensor mBarometer;
    SensorManager mSensorManager3;
    Sensor mMagnetic;
    /**
     * First-event flags: each stays false until that sensor's first event, which only arms its
     * check.
     */
    Boolean mAccel = false;
    Boolean mLite = false;
    Boolean mPressure = false;
    Boolean mMagnet = false;
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Set when a sensor's later reading passes; read only when the portrait change writes the
     * final log.
     */
    Boolean mAccelWorking = false;
    Boolean mPressureWorking = false;
    Boolean mLiteWorking = false;
    Boolean mMagnetWorking = false;
    String deviceName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rotation_diagnosis);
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
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_back));
            TextView titleText = (TextView) findViewById(R.id.titleText);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            titleText.setTextColor(getResources().getColor(R.color.Black));
            titleText.setText(getString(R.string.title_activity_rotation_diagnosis));
        }

//      Track Auto Rotation start event.
        deviceName= DeviceName.getDeviceName();
        SmartExchange.getInstance().trackEvent("AutoRotation","Started",deviceName);

        // The skip handler is attached inside this click, so Skip does nothing until Start has
        // been pressed.
        final Button startButton = (Button) findViewById(R.id.imageButton3);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensorManager1 = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensorManager2 = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensorManager3 = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mLight = mSensorManager1.getDefaultSensor(Sensor.TYPE_LIGHT);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mBarometer = mSensorManager2.getDefaultSensor(Sensor.TYPE_PRESSURE);
        mMagnetic = mSensorManager3.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);


        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets the device's orientation sensor rotate the screen, so turning the phone
                // produces the configuration changes handled in onConfigurationChanged.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

                WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                int rotation = windowManager.getDefaultDisplay().getOrientation();
                ViewFlipper viewFlipper = (ViewFlipper) (findViewById(R.id.viewFlipperRotation));
                // Switches from the start page to the rotation prompt page.
                viewFlipper.showNext();

                // Ask for confirmation when user clicks skip button
                Button skipRotationButton = (Button) findViewById(R.id.skipRotationButton);
                skipRotationButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertBuild();
                    }
                });
            }
        });

    }


    // Build Alert dialog with yes no button
    public void alertBuild() {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Track Auto Rotation skipped event.
                        SmartExchange.getInstance().trackEvent("AutoRotation","Skipped",deviceName);
                        String log= DateFormat.getDateTimeInstance().format(new Date()) + " Screen Rotation test skipped. \n";
                        AppendLog.appendLog(log);
                        NewLog.newLog(log);
                        Intent data = new Intent();
                        data.putExtra("testResult", -1);
                        // Uses the same result code as a pass; the caller tells skip from pass
                        // only by testResult, -1 here and 1 there.
                        setResult(7,data);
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
                .setNegativeButton(R.string.no, dialogClickListener).setCancelable(true).show();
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

        // Clears the flag 2000 ms after the first press, so a later press starts the count again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape updates the prompt to ask for portrait; portrait ends the test as passed.
        switch (newConfig.orientation) {

            case Configuration.ORIENTATION_PORTRAIT:
//              Track Auto Rotation completed event.
                SmartExchange.getInstance().trackEvent("AutoRotation", "Completed(passed)",deviceName);
                // Only sensors that reached the working state are logged; absent ones were already
                // logged as not present by registerListeners, and sensors that never passed get no
                // line here.
                if (mAccelWorking) {
                    AppendLog.appendLog(DateFormat.getDateTimeInstance().format(new Date()) + " Accelerometer Sensors working\n");
                    NewLog.newLog(DateFormat.getDateTimeInstance().format(new Date()) + " Accelerometer Sensors working\n");
                }
                if (mLiteWorking) {
                    AppendLog.appendLog(DateFormat.getDateTimeInstance().format(new Date()) + " Light Sensors working\n");
                    NewLog.newLog(DateFormat.getDateTimeInstance().format(new Date()) + " Light Sensors working\n");
                }
                if (mPressureWorking) {
                    AppendLog.appendLog(DateFormat.getDateTimeInstance().format(new Date()) + " Barometer working\n");
                    NewLog.newLog(DateFormat.getDateTimeInstance().format(new Date()) + " Barometer Sensors working\n");
                }
                if (mMagnetWorking) {
                    AppendLog.appendLog(DateFormat.getDateTimeInstance().format(new Date()) + " Magnetic Sensors working\n");
                    NewLog.newLog(DateFormat.getDateTimeInstance().format(new Date()) + " Magnetic Sensors working \n");
                }
                String log= DateFormat.getDateTimeInstance().format(new Date()) + " Screen Rotation Working. \n";
                AppendLog.appendLog(log);
                NewLog.newLog(log);
                Intent i = new Intent();
                i.putExtra("testResult", 1);
                // Pass result: code 7 with testResult 1, followed by finish.
                setResult(7,i);
                finish();

                break;

            // Swaps the text and image to the portrait prompt, so the user is led from landscape
            // back to portrait.
            case Configuration.ORIENTATION_LANDSCAPE:
                TextView rText = (TextView) findViewById(R.id.rotationTextView);
                rText.setText(getString(R.string.portrait_mode));
                ImageView rImage = (ImageView) findViewById(R.id.imageView3);
                rImage.setImageResource(R.drawable.portrait_image);
                break;

            // Any other orientation is only written to the system log, and the test continues.
            default:
                Log.w("tag", "other: " + newConfig.orientation);
        }
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        // The light sensor returns a single value.
        // Many sensors return 3 values, one for each axis.
        float accel_x = 0;
        float accel_y = 0;
        float accel_z = 0;
        float magnet_x = 0;
        float magnet_y = 0;
        float magnet_z = 0;
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // The first accelerometer event only arms the check.
            if (!mAccel) {
                accel_x = event.values[0];
                accel_y = event.values[1];
                accel_z = event.values[2];
                mAccel = true;


            } else {

                // A later event passes if any axis is non-zero; for example (0.0, 0.0, 9.8)
                // passes, while (0, 0, 0) keeps the accelerometer step waiting.
                if (0.0 != event.values[0] || 0.0 != event.values[1] || 0.0 != event.values[2]) {
                    mAccelWorking = true;
                    // Unregisters this listener from the accelerometer's manager before moving to
                    // the light step, so a step is not triggered twice by further events.
                    mSensorManager.unregisterListener(this);
                    registerListeners(2);

                }

            }
        }

        if (event.sensor.getType() == Sensor.TYPE_LIGHT) {

            if (!mLite) {
                float mLux = event.values[0];
                mLite = true;


            } else {

                // Later light reading passes if non-zero; for example 0.0 lux keeps waiting, while
                // 120.0 lux moves the chain on to the barometer step.
                if (0.0 != event.values[0]) {
                    mLiteWorking = true;
                    mSensorManager1.unregisterListener(this);
                    registerListeners(3);

                }

            }

        }

        if (event.sensor.getType() == Sensor.TYPE_PRESSURE) {

            if (!mPressure) {
                float pressure = event.values[0];
                mPressure = true;


            } else {

                // Later pressure reading passes if non-zero, then the chain moves on to the
                // magnetic field step.
                if (0.0 != event.values[0]) {
                    mPressureWorking = true;
                    mSensorManager2.unregisterListener(this);
                    registerListeners(4);
                }

            }

        }

        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {

            if (!mMagnet) {
                magnet_x = event.values[0];
                magnet_y = event.values[1];
                magnet_z = event.values[2];
                mMagnet = true;

            } else {

                if (accel_x != event.values[0] || accel_y != event.values[1] || accel_z != event.values[2]) {
                    // The magnetic step ends the chain: no further registerListeners call follows.
                    mMagnetWorking = true;
                    try {
                        mSensorManager3.unregisterListener(this);
                    }catch (Exception e) {
                        //Ignore
                    }

                }
            }
        }
    }

    // Registers the sensor for the given step; if it is not present, falls through to the next one.
    protected void registerListeners(int step) {
        // Holds the return value of registerListener; false makes the switch log the sensor as not
        // present and fall through to the next case.
        boolean registered = false;
        switch (step) {
            case 1:
                // Do Accelerometer test
                registered = mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
                // Success stops the chain here; onSensorChanged calls the next step later, when
                // this sensor passes.
                if (registered) {
                    break;
                }
                // No break after the logging: control falls into case 2. For example, with no
                // accelerometer and a working light sensor, step 1 logs "not present" and the
                // light sensor is registered instead.
                AppendLog.appendLog(DateFormat.getDateTimeInstance().format(new Date()) + " Accelerometer Sensors not present\n");
                NewLog.newLog(DateFormat.getDateTimeInstance().format(new Date()) + " Accelerometer Sensors not present\n");
            case 2:
                // Do Ambient Light Test
                registered = mSensorManager1.registerListener(this, mLight, SensorManager.SENSOR_DELAY_NORMAL);
                if (registered) {
                    break;
                }
                AppendLog.appendLog(DateFormat.getDateTimeInstance().format(new Date()) + " Light Sensors not present\n");
                NewLog.newLog(DateFormat.getDateTimeInstance().format(new Date()) + " Light Sensors not present\n");

            // Reached from case 2 either by fall-through or by a direct call to
            // registerListeners(3) once the light sensor passes.
            case 3:
                // Do Barometer Test
                registered = mSensorManager2.registerListener(this, mBarometer, SensorManager.SENSOR_DELAY_NORMAL);
                if (registered) {
                    break;
                }
                AppendLog.appendLog(DateFormat.getDateTimeInstance().format(new Date()) + " Barometer Sensors not present\n");
                NewLog.newLog(DateFormat.getDateTimeInstance().format(new Date()) + " Barometer Sensors not present\n");

            case 4:
                // Do Magnet Field Test
                registered = mSensorManager3.registerListener(this, mMagnetic, SensorManager.SENSOR_DELAY_NORMAL);
                // Last step, so a failed registration is only logged and nothing follows it.
                if (registered == false) {
                    AppendLog.appendLog(DateFormat.getDateTimeInstance().format(new Date()) + " Magnetic Field Sensors not present\n");
                    NewLog.newLog(DateFormat.getDateTimeInstance().format(new Date()) + " Magnetic Field Sensors not present\n");
                }
                break;

            // Steps other than 1 to 4 register nothing.
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume restarts the chain at the accelerometer; the first-event and working flags
        // are not reset, so a sensor that has already had its first event can pass again with its
        // next reading.
        registerListeners(1);
        SmartExchange.getInstance().trackScreenView("AutoRotation");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume registers the chain again from the accelerometer.
        mSensorManager.unregisterListener(this);
        // Each manager is cleared separately because any of the four steps may be registered when
        // the pause happens.
        mSensorManager1.unregisterListener(this);
        mSensorManager2.unregisterListener(this);
        mSensorManager3.unregisterListener(this);
    }
}
