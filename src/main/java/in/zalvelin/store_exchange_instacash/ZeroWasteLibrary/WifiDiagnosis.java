package in.zalvelin.store_exchange_instacash.ZeroWasteLibrary;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import com.jaredrummler.android.device.DeviceName;

import in.zalvelin.store_exchange_instacash.HelperClasses.AppendLog;
import in.zalvelin.store_exchange_instacash.HelperClasses.NewLog;
import in.zalvelin.store_exchange_instacash.SmartExchange;

import java.text.DateFormat;
import java.util.Date;

/**
 * Returns 1 if Wi-Fi looks usable, 0 if not, and -2 if the device has no Wi-Fi feature.
 */
public class WifiDiagnosis {


    /**
     * These are static and overwritten on every call.
     */
    static NetworkInfo[] networkState;
    static ConnectivityManager conman;

    public static int wifiDiagnosis(Context context) {

        String text = (DateFormat.getDateTimeInstance().format(new Date()) + " Wifi diagnosis started. \n");
        AppendLog.appendLog(text);
        NewLog.newLog(text);
        conman = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        String deviceName = DeviceName.getDeviceName();
        networkState = conman.getAllNetworkInfo();
        // The Wi-Fi network's info ("null" when the device lists none) is only logged and never
        // affects the result.
        String wifiState = String.valueOf(conman.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
        int results = 1;
        if (!(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI))) {
            results = -2;
        } else {
            int wifiSwitchedOn=0;

            SmartExchange.getInstance().trackEvent("WIFI","Started", deviceName);
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            // If Wi-Fi was off, it is switched on for the check, and wifiSwitchedOn records this so
            // it can be switched back off at the end.
            if (!wifiManager.isWifiEnabled()) {

                String text1 = (DateFormat.getDateTimeInstance().format(new Date()) + " Enabling Wifi. \n");
                AppendLog.appendLog(text1);
                NewLog.newLog(text1);
                wifiManager.setWifiEnabled(true);
                wifiSwitchedOn=1;
                // Switching on takes a moment: wait up to 5 s for the radio to come on.
                for (int i = 0; i < 50 && !wifiManager.isWifiEnabled(); i++) {
                    SystemClock.sleep(100);
                }
            }
            // A pass needs the radio on and a MAC address in the connection info; a device that
            // hides the MAC reports a fixed one, so the address alone proves nothing.
            if (wifiManager.isWifiEnabled() && wifiManager.getConnectionInfo().getMacAddress() != null) {
                SmartExchange.getInstance().trackEvent("WIFI","Completed(passed)", deviceName);
                String text1 = (DateFormat.getDateTimeInstance().format(new Date()) + " Wifi is working. \n");
                AppendLog.appendLog(text1);
                NewLog.newLog(text1);
                AppendLog.appendLog("; Wifi State : "+wifiState);
                NewLog.newLog("; Wifi State : "+wifiState);

                } else {
                SmartExchange.getInstance().trackEvent("WIFI","Completed(failed)", deviceName);
                results = 0;
                String text1 = (DateFormat.getDateTimeInstance().format(new Date()) + " Wifi is not working. \n");
                AppendLog.appendLog(text1);
                NewLog.newLog(text1);
                AppendLog.appendLog("; Wifi State : "+wifiState);
                NewLog.newLog("; Wifi State : "+wifiState);
            }

                // restore the Wi-Fi state if this test switched it on
                if (wifiSwitchedOn!=0) {
                    wifiManager.setWifiEnabled(false);
                }

        }

        return results;

    }
}
