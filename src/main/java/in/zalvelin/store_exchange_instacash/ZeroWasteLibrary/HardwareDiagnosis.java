package in.zalvelin.store_exchange_instacash.ZeroWasteLibrary;

import android.content.Context;

import in.zalvelin.store_exchange_instacash.SmartExchange;

public class HardwareDiagnosis {

    Context mContext;

    /**
     * Slot order: 0 is always 3, then camera, storage, torch and battery.
     */
    int[] results=new int[5];

    public HardwareDiagnosis(Context context) {
        mContext=context;

        SmartExchange.getInstance().trackScreenView("Hardware");

    }

    public int[] tests(){

        results[0]=3;
        results[1]=CameraDiagnosis.rearCameraDiagnosis(mContext);
        results[2]=StorageDiagnosis.storageDiagnosis();
        // Opening the camera for the torch may throw when it is busy or broken: that is a fail.
        try {
            results[3]=TorchDiagnosis.torchDiagnosis();
        } catch (Exception e) {
            results[3]=0;
        }
        results[4]=BatteryDiagnosis.batteryDiagnosis(mContext);

        return results;

    }

}
