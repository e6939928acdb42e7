/*
 * Checks the vibration motor by vibrating the phone for 1.5 s while watching the accelerometer for
 * the shake. A caller creates it with a Context, calls tests() to register the sensor listeners
 * and start the vibration, then calls getResults() to stop listening and read the outcome. Calling
 * getResults() before tests() fails, because the sensor managers are only set in tests(). Gravity
 * readings are stored as they arrive and subtracted from each accelerometer reading, and a small
 * leftover movement on any axis records a pass.
 */
package in.zalvelin.store_exchange_instacash.ZeroWasteLibrary;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

import com.jaredrummler.android.device.DeviceName;

import in.zalvelin.store_exchange_instacash.HelperClasses.AppendLog;
import in.zalvelin.store_exchange_instacash.HelperClasses.NewLog;
import in.zalvelin.store_exchange_instacash.SmartExchange;

import java.text.DateFormat;
import java.util.Date;

public class VibrationDiagnosis implements SensorEventListener {
    public Vibrator v;
    Context mContext;
    private SensorManager sensorManager;
    private SensorManager gravitySensorManager;
    private Sensor accelerometer;
    private Sensor gravity;
    boolean noSensor = false;
    /**
     * Latest accelerometer reading minus stored gravity, per axis, as an absolute value; values
     * under 0.3 are zeroed as noise.
     */
    private float deltaX = 0;
    private float deltaY = 0;
    private float deltaZ = 0;
    /**
     * Latest gravity readings. They stay 0 on a device without a gravity sensor, so the deltas are
     * then the raw accelerometer values.
     */
    private float gravityX = 0;
    private float gravityY = 0;
    private float gravityZ = 0;
    /**
     * Never changed from 0, so the pass test reduces to a non-zero delta below 0.8, which means
     * between 0.3 and 0.8 after the noise cut.
     */
    private float vibrateThreshold = 0;
    /**
     * Index 0 is fixed at 4. Index 1 is 1 for a pass and 0 otherwise.
     */
    int[] testResult = new int[2];
    String deviceName;

    public VibrationDiagnosis(Context context) {
        mContext = context;
    }

    public void tests() {

        sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        gravitySensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);

        // Each run starts as a fail; only a later qualifying sensor event sets the pass.
        testResult[0] = 4;
        testResult[1] = 0;
        deviceName = DeviceName.getDeviceName();


        if (gravitySensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY) != null) {
            gravity = gravitySensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
            gravitySensorManager.registerListener(this, gravity, SensorManager.SENSOR_DELAY_NORMAL);

        }
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // success! we have an accelerometer
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);

        } else {
            // Without an accelerometer, the fail is logged at once and noSensor is set; the
            // vibration below still runs.
            SmartExchange.getInstance().trackEvent("Vibrator","Completed(failed)", deviceName);
            testResult[1] = 0;
            noSensor = true;
            String text = (DateFormat.getDateTimeInstance().format(new Date()) + " Vibrator not Working. \n");
            AppendLog.appendLog(text);
            NewLog.newLog(text);
        }
        // Vibration starts after the listeners are registered so the accelerometer can see it.
        SmartExchange.getInstance().trackEvent("Vibrator","Started", deviceName);
        ((Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1500);
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void onSensorChanged(SensorEvent event) {
        String text = "";
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                deltaX = Math.abs(event.values[0] - gravityX);
                deltaY = Math.abs(event.values[1] - gravityY);
                deltaZ = Math.abs(event.values[2] - gravityZ);

                if (deltaX < 0.3) {
                    deltaX = 0;
                }
                if (deltaY < 0.3) {
                    deltaY = 0;
                }
                if (deltaZ < 0.3) {
                    deltaZ = 0;
                }
                // Example: with gravityZ at 9.81 and a reading of 10.30, deltaZ is 0.49, so the
                // check passes; a reading of 10.70 gives 0.89 and does not. Each qualifying event
                // logs the pass again.
                if (deltaX > vibrateThreshold && deltaX < 0.8 || deltaY > vibrateThreshold && deltaY < 0.8 || deltaZ > vibrateThreshold && deltaZ < 0.8) {
                    text = "";
                    SmartExchange.getInstance().trackEvent("Vibrator","Completed(passed)", deviceName);
                    testResult[1] = 1;
                    text = (DateFormat.getDateTimeInstance().format(new Date()) + " Vibrator Working. \n");
                    AppendLog.appendLog(text);
                   NewLog.newLog(text);
                }
                break;
            case Sensor.TYPE_GRAVITY:
                gravityX = event.values[0];
                gravityY = event.values[1];
                gravityZ = event.values[2];
                break;
            default:
                break;
        }
    }

    /**
     * Unregisters both listeners before returning, so later sensor events cannot change the
     * outcome; the same array object held in the field is returned.
     */
    public int[] getResults() {

        sensorManager.unregisterListener(this);
        gravitySensorManager.unregisterListener(this);
        return testResult;

    }
}
