/*
 * Checks the cellular network once. Each step is written both with AppendLog and NewLog, and the
 * start and outcome are tracked as events through SmartExchange.
 */
package in.zalvelin.store_exchange_instacash.ZeroWasteLibrary;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.jaredrummler.android.device.DeviceName;

import in.zalvelin.store_exchange_instacash.HelperClasses.AppendLog;
import in.zalvelin.store_exchange_instacash.HelperClasses.NewLog;
import in.zalvelin.store_exchange_instacash.SmartExchange;

import java.text.DateFormat;
import java.util.Date;

/**
 * Returns -2 when the device has no telephony, 1 when a ready SIM is registered on a network,
 * 0 otherwise.
 */
public class GSMDiagnosis {

    public GSMDiagnosis() {
    }

    public int gsmDiagnosis(Context context){

        String text = DateFormat.getDateTimeInstance().format(new Date()) + " GSM diagnosis started. \n";
        AppendLog.appendLog(text);
        NewLog.newLog(text);
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without the telephony feature the result is -2; this is logged, but no tracking event is
        // sent.
        if (telephonyManager == null || !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            String text1 = DateFormat.getDateTimeInstance().format(new Date()) + " GSM not supported by the device. \n";
            AppendLog.appendLog(text1);
            NewLog.newLog(text1);
            return -2;
        }
        String deviceName = DeviceName.getDeviceName();
        SmartExchange.getInstance().trackEvent("GSM","Started",deviceName);
        // getNetworkOperator returns the code of the registered network, which is empty while the
        // device is not registered.
        String operator = telephonyManager.getNetworkOperator();
        // Both conditions must hold: a ready SIM with an empty operator fails, and so does an
        // operator without a ready SIM.
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY && operator != null && operator.length() > 0) {
            SmartExchange.getInstance().trackEvent("GSM","Completed(passed)",deviceName);
            String text1 = DateFormat.getDateTimeInstance().format(new Date()) + " GSM network is working, operator " + operator + ". \n";
            AppendLog.appendLog(text1);
            NewLog.newLog(text1);
            return 1;
        }
        SmartExchange.getInstance().trackEvent("GSM","Completed(failed)",deviceName);
        String text1 = DateFormat.getDateTimeInstance().format(new Date()) + " GSM network is not working. \n";
        AppendLog.appendLog(text1);
        NewLog.newLog(text1);
        return 0;
    }

}
