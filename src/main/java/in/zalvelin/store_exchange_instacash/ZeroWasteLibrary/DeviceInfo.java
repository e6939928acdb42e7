/*
 * Builds a multi-line text report with the current date and time, manufacturer, model, device
 * name, one or two IMEI values, the serial property and the uptime since boot. Each call reads
 * everything fresh and joins it into one string.
 */
package in.zalvelin.store_exchange_instacash.ZeroWasteLibrary;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.jaredrummler.android.device.DeviceName;

import in.zalvelin.store_exchange_instacash.HelperClasses.TelephonyInfo;

import java.io.IOException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.Date;

public class DeviceInfo {

    /**
     * Overwritten by every call to deviceInfo.
     */
    private static String model;

    public static String deviceInfo(Context ctx) throws IOException {
        String imei = "";
        String imei2 = "";
        // From Android 10 the IMEI comes from the MyPref shared preferences, with a fixed default
        // when none is stored, and imei2 stays empty; older releases read both slots through the
        // telephony APIs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            imei = ctx.getSharedPreferences("MyPref",Context.MODE_PRIVATE).getString("IMEI", "000000000000000");
        } else {
            imei = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            imei2 = TelephonyInfo.getInstance(ctx).getImeiSIM2();
        }
        model = android.os.Build.MODEL;
        String manufacturer = android.os.Build.MANUFACTURER;
        String device = DeviceName.getDeviceName();

        String serialNumber = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            // If the reflective lookup fails the exception is swallowed and the report shows null.
            serialNumber = (String) get.invoke(c, "ro.serialno");
        } catch (Exception ignored) {
        }

        // elapsedRealtime is in milliseconds, kept as a long so long uptimes stay right.
        long uptimeMillis = SystemClock.elapsedRealtime();

        // Example: 3,725,000 ms gives uptimeMin 62, hrs 1, min 2 and sec 3725 − 3720 = 5, printed
        // as 1:2:5 with no zero padding; hours are not wrapped at 24.
        long uptimeMin = uptimeMillis / 60000;
        long hrs = uptimeMin / 60;
        long min = uptimeMin - (hrs * 60);
        long sec = uptimeMillis / 1000 - uptimeMin * 60;

        return DateFormat.getDateTimeInstance().format(new Date()) + " Manufacturer : " + manufacturer + " \nModel :  " + model + "\ndevice : " + device + " \nIMEI number : " + imei + "\nIMEI number2 : " + imei2 + "\nSerial number " + serialNumber + "\nUptime : " + String.valueOf(hrs) + ":" + String.valueOf(min) + ":" + String.valueOf(sec);
    }

}
