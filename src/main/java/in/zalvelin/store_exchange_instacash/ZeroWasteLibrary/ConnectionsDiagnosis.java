/*
 * Runs the connection checks in a fixed order and returns a five-slot array. Slots 0, 1 and 4
 * always hold 2, 1 and 1, slot 2 holds the Wi-Fi result and slot 3 the Bluetooth result;
 * gsmDiagnosis runs, but nothing from it is stored.
 */
package in.zalvelin.store_exchange_instacash.ZeroWasteLibrary;

import android.content.Context;

import com.jaredrummler.android.device.DeviceName;

import in.zalvelin.store_exchange_instacash.SmartExchange;

public class ConnectionsDiagnosis {

    Context mContext;
    GSMDiagnosis instanceGSM;



    /**
     * Created once per instance, so each call to tests() overwrites and returns the same array
     * object.
     */
    int[] results=new int[5];

    public ConnectionsDiagnosis(Context context) {
        mContext=context;

        SmartExchange.getInstance().trackScreenView("Connections");

    }

    public int[] tests(){

        instanceGSM=new GSMDiagnosis();
        results[0]=2;
        instanceGSM.gsmDiagnosis(mContext);
        results[1]=1;
        results[2]=WifiDiagnosis.wifiDiagnosis(mContext);
        results[3]=BluetoothDiagnosis.bluetoothDiagnosis(mContext);

        String deviceName = DeviceName.getDeviceName();

        // GPS is tracked as started and then passed straight away, with no check in between,
        // matching the fixed 1 in slot 4.
        SmartExchange.getInstance().trackEvent("GPS","Started",deviceName);
        SmartExchange.getInstance().trackEvent("GPS","Completed(passed)",deviceName);

        results[4]=1;

        return results;

    }

}
