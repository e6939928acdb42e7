package in.zalvelin.store_exchange_instacash.HelperClasses;

import android.os.Environment;
import android.os.StatFs;

/**
 * Total internal storage in whole GB (callers round it up to the marketed size).
 */
public class DeviceCapacity {

    public int TotalMemory() {
        try {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            long total = statFs.getBlockCountLong() * statFs.getBlockSizeLong();
            return (int) (total / (1024L * 1024L * 1024L));
        } catch (Exception e) {
            return 0;
        }
    }
}
