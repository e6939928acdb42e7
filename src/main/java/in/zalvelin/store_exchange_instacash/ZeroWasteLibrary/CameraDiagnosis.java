/*
 * Checks the rear and front cameras by opening each one and releasing it at once. Each check
 * returns 1 when the open succeeds, 0 when it throws and -2 when the package manager lacks the
 * matching camera feature. Only the missing-feature paths are logged to both logs; the rear check
 * also writes a start line to AppendLog.
 */
package in.zalvelin.store_exchange_instacash.ZeroWasteLibrary;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import in.zalvelin.store_exchange_instacash.HelperClasses.AppendLog;
import in.zalvelin.store_exchange_instacash.HelperClasses.NewLog;

import java.text.DateFormat;
import java.util.Date;

public class CameraDiagnosis {

    public CameraDiagnosis() {
    }

    public static int rearCameraDiagnosis(Context context){

        PackageManager pm = context.getPackageManager();
        String stringDate = DateFormat.getDateTimeInstance().format(new Date());
        String message = stringDate+" Camera Diagnosis Started. \n";
        AppendLog.appendLog(message);

        // if device support camera?
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {

            try{
                //Instantiate camera object.
                Camera camera  = Camera.open();
                //Camera Test Completed
                camera.release();
                return 1;
            }
            catch (Exception e){

                return 0;
            }

        }else{

            String message1 =DateFormat.getDateTimeInstance().format(new Date())+" The device doesn't support camera. \n";
            AppendLog.appendLog(message1);
            NewLog.newLog(message1);

            return -2;
        }

    }

    public static int frontCameraDiagnosis(Context context){

        PackageManager pm = context.getPackageManager();

        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {

            try {

                // Opens camera id 1 for the front check; any exception from open or release gives
                // 0.
                Camera camera = Camera.open(1);
                //Camera Test Completed
                camera.release();
                return 1;
            }
            catch (Exception e){
                return 0;
            }

        }else{

            String stringDate = DateFormat.getDateTimeInstance().format(new Date());
            String message1 = stringDate+" Device doesn't have a front camera. \n";
            AppendLog.appendLog(message1);
            NewLog.newLog(message1);
            return -2;
        }

    }

}
