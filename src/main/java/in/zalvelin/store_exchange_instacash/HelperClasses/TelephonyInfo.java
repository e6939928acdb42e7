/*
 * Creates one shared instance on the first getInstance call, bound to the application context's
 * TelephonyManager; later calls ignore their context.
 */
package in.zalvelin.store_exchange_instacash.HelperClasses;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Reads the second SIM slot's IMEI: null on a single-SIM phone or when it can't be read.
 */
public class TelephonyInfo {

    private static TelephonyInfo telephonyInfo;
    private TelephonyManager telephonyManager;

    public static TelephonyInfo getInstance(Context context) {
        if (telephonyInfo == null) {
            telephonyInfo = new TelephonyInfo();
            telephonyInfo.telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        }
        return telephonyInfo;
    }

    public String getImeiSIM2() {
        try {
            // getPhoneCount exists only from API 23, hence the version check. Index 1 is the
            // second slot, and any exception, such as a refused permission, ends in null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && telephonyManager != null && telephonyManager.getPhoneCount() > 1)
                return telephonyManager.getDeviceId(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
