/*
 * Reads the sticky battery-changed broadcast once to get level, scale, temperature, technology and
 * health. It then logs health, technology and level through AppendLog and NewLog, and stores them
 * in the MyPref shared preferences together with the current time. It returns 1 only when health
 * is Good and 0 otherwise.
 */
package in.zalvelin.store_exchange_instacash.ZeroWasteLibrary;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;

import com.jaredrummler.android.device.DeviceName;

import in.zalvelin.store_exchange_instacash.HelperClasses.AppendLog;
import in.zalvelin.store_exchange_instacash.HelperClasses.NewLog;

import java.text.DateFormat;
import java.util.Date;

public class BatteryDiagnosis {

    private static SharedPreferences.Editor editor;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static int batteryDiagnosis(Context context){

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver listens for nothing; it only returns the last sticky
        // ACTION_BATTERY_CHANGED intent, which may be null.
        Intent batteryStatus = context.registerReceiver(null, ifilter);

// Get battery level
        int level = 0;
        if (batteryStatus != null) {
            level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        }
        int scale = 0;
        if(batteryStatus != null) {
            scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        }
        float temperature = 0;
        if(batteryStatus != null) {
            // The extra is in tenths of a degree Celsius, so 312 becomes 31.2.
            temperature = (float) batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
        }

        SharedPreferences pref = context.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        // Percent from the raw level and its scale: level 45 of scale 100 gives 45.0.
        float batterylevel = (level/(float)scale) * 100;
        String technology = null;
        if(batteryStatus != null) {
            technology = batteryStatus.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
        }
        int health = 0;

        if(batteryStatus!=null) {
            health = batteryStatus.getIntExtra(BatteryManager.EXTRA_HEALTH,0);
        }

        String stringHealth;
        String deviceName = DeviceName.getDeviceName();

        // Health codes other than the five listed ones, including the 0 default used when there is
        // no intent, become Unknown and so make the method return 0.
        switch(health){
            case BatteryManager.BATTERY_HEALTH_COLD:
            {
                stringHealth= "Cold";
            }
            break;

            case BatteryManager.BATTERY_HEALTH_DEAD:
            {
                stringHealth= "Dead";
            }
            break;

            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
            {
                stringHealth= "Overheat";
            }
            break;

            case BatteryManager.BATTERY_HEALTH_GOOD:
            {
                stringHealth= "Good";
            }
            break;

            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
            {
                stringHealth= "Over Voltage";
            }
            break;

            default:

            {
                stringHealth= "Unknown";
            }
        }

        String stringDate = DateFormat.getDateTimeInstance().format(new Date());
        String healthMessage = stringDate + " Battery health:" + stringHealth+ " ";
        editor.putString("health",stringHealth);
        AppendLog.appendLog(healthMessage);
        NewLog.newLog(healthMessage);

        String technologyMessage = DateFormat.getDateTimeInstance().format(new Date()) + " Battery technology:" + technology + " " ;
        editor.putString("technology",technology);
        AppendLog.appendLog(technologyMessage);
        NewLog.newLog(technologyMessage);

        String levelMessage = DateFormat.getDateTimeInstance().format(new Date()) + " Battery level :" + batterylevel + "\n";
        // Level and time are stored as strings: a level of 45.0 becomes "45.0", and the time is
        // the epoch millisecond count at this call.
        editor.putString("level before",""+batterylevel);
        editor.putString("time before",""+System.currentTimeMillis());
        editor.putString("temperature",""+temperature);
        // apply() writes the health, technology, level, time and temperature entries together in
        // the background; none of them is saved before this call.
        editor.apply();
        AppendLog.appendLog(levelMessage);
        NewLog.newLog(levelMessage);

        if(stringHealth.equals("Good")){
            return 1;
        }else{
            return 0;
        }

    }

}
