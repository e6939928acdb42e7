/*
 * Checks the default Bluetooth adapter and turns it on for the duration of the check when it is
 * off. Every outcome is logged through AppendLog and NewLog. When an adapter exists, the start and
 * the pass or fail result are also tracked through SmartExchange. An adapter that this method
 * enabled is disabled again before the result is returned.
 */
package in.zalvelin.store_exchange_instacash.ZeroWasteLibrary;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.SystemClock;

import com.jaredrummler.android.device.DeviceName;

import in.zalvelin.store_exchange_instacash.HelperClasses.AppendLog;
import in.zalvelin.store_exchange_instacash.HelperClasses.NewLog;
import in.zalvelin.store_exchange_instacash.SmartExchange;

import java.text.DateFormat;
import java.util.Date;

public class BluetoothDiagnosis {

    public BluetoothDiagnosis() {
    }

    /**
     * Returns -2 when there is no adapter, 1 when it is on and reports an address, 0 otherwise.
     */
    public static int bluetoothDiagnosis(Context context){

        int returnValue;

        String deviceName = DeviceName.getDeviceName();

        boolean hasEnabledBluetooth = false;
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();

        String stringDate = DateFormat.getDateTimeInstance().format(new Date());
        String message = stringDate + " Bluetooth diagnosis started. \n";
        AppendLog.appendLog(message);
        NewLog.newLog(message);

        // A null default adapter means the device has no Bluetooth, and no tracking event is sent
        // in this case.
        if(bluetooth == null){

            returnValue = -2;

            String message1 = DateFormat.getDateTimeInstance().format(new Date()) + " Bluetooth not supported by the device. \n";
            AppendLog.appendLog(message1);
            NewLog.newLog(message1);

        }else{

            SmartExchange.getInstance().trackEvent("Bluetooth","Started",deviceName);

            if (!bluetooth.isEnabled()) {

                String message4 = DateFormat.getDateTimeInstance().format(new Date()) + " Enabling Bluetooth on the device. \n";
                AppendLog.appendLog(message4);
                NewLog.newLog(message4);

                // enable() only starts switching the radio on and returns at once: wait up to 5 s
                // for it to come on before the check below.
                bluetooth.enable();
                hasEnabledBluetooth = true;
                // Polls every 100 ms, up to 50 times: a radio that comes on after 0.3 s ends the
                // loop at the fourth check.
                for (int i = 0; i < 50 && !bluetooth.isEnabled(); i++) {
                    SystemClock.sleep(100);
                }
            }

            // Passing needs both an enabled radio and a non-null adapter address.
            if(bluetooth.isEnabled() && bluetooth.getAddress()!=null){

                SmartExchange.getInstance().trackEvent("Bluetooth","Completed(passed)",deviceName);

                String message5 = DateFormat.getDateTimeInstance().format(new Date()) + " Bluetooth Working on the device. \n";
                AppendLog.appendLog(message5);
                NewLog.newLog(message5);

                returnValue = 1;

            }else{

                SmartExchange.getInstance().trackEvent("Bluetooth","Completed(failed)",deviceName);

                String message9 = DateFormat.getDateTimeInstance().format(new Date()) + " Bluetooth not working on the device. \n";
                AppendLog.appendLog(message9);
                NewLog.newLog(message9);

                returnValue = 0;
            }

            // Only an adapter that this method turned on is switched off, so Bluetooth that was
            // already on stays on.
            if(hasEnabledBluetooth){
                bluetooth.disable();
            }

        }

        return returnValue;

    }

}
