/*
 * Checks whether external storage is available, returning 1 when Environment reports it mounted,
 * mounted read-only or shared and 0 for any other state. Each call writes a timestamped message to
 * both app logs and sends a started event, then a passed or failed event, to the tracker.
 */
package in.zalvelin.store_exchange_instacash.ZeroWasteLibrary;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Environment;

import com.jaredrummler.android.device.DeviceName;

import in.zalvelin.store_exchange_instacash.HelperClasses.AppendLog;
import in.zalvelin.store_exchange_instacash.HelperClasses.NewLog;
import in.zalvelin.store_exchange_instacash.SmartExchange;

import java.text.DateFormat;
import java.util.Date;

public class StorageDiagnosis{

    /**
     * Reads the storage state once per call; read-only and shared states also count as a pass, so
     * the check does not show that storage can be written.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)

    public static int storageDiagnosis()
    {
        int storage_result=0;
        String currentTime;
        String storage_state = Environment.getExternalStorageState();

        String deviceName = DeviceName.getDeviceName();

        SmartExchange.getInstance().trackEvent("Storage", "Started", deviceName);

        if(Environment.MEDIA_MOUNTED.equals(storage_state) ||Environment.MEDIA_MOUNTED_READ_ONLY.equals(storage_state)|| Environment.MEDIA_SHARED.equals(storage_state))
        {
            storage_result=1;
        }

        if(storage_result == 1)
        {
            currentTime = DateFormat.getDateTimeInstance().format(new Date());
            String log_message = currentTime+" Device Storage is Okay. \n";
            AppendLog.appendLog(log_message);
            NewLog.newLog(log_message);
            SmartExchange.getInstance().trackEvent("Storage", "Completed(passed)", deviceName);
        }

        else
        {
            currentTime = DateFormat.getDateTimeInstance().format(new Date());
            String log_message = currentTime+" Device storage is faulty. \n";
            AppendLog.appendLog(log_message);
            NewLog.newLog(log_message);
            SmartExchange.getInstance().trackEvent("Storage", "Completed(failed)", deviceName);
        }
        return storage_result;
    }

}
