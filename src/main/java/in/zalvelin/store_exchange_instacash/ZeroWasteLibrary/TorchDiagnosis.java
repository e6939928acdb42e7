/*
 * Judges whether the camera flash is usable only from the default camera's parameters, releasing
 * the camera straight away without switching the light on. It returns -2 when no camera opens or
 * no current flash mode is reported, 0 when no supported mode besides off is listed, and 1
 * otherwise, logging each outcome with a timestamp and tracking the last two.
 */
package in.zalvelin.store_exchange_instacash.ZeroWasteLibrary;

import android.hardware.Camera;

import com.jaredrummler.android.device.DeviceName;

import in.zalvelin.store_exchange_instacash.HelperClasses.AppendLog;
import in.zalvelin.store_exchange_instacash.HelperClasses.NewLog;
import in.zalvelin.store_exchange_instacash.SmartExchange;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class TorchDiagnosis
{
    public static int torchDiagnosis()
    {
        String currentTime,log_message;
        int torch_result=-2;
        Camera c =null;
        // With no argument this opens the first back-facing camera; a null result is handled like
        // a missing flash.
        c = Camera.open();

        if(c == null)
        {
            currentTime = DateFormat.getDateTimeInstance().format(new Date());
            log_message = currentTime+" Device doesn't support LED Flash. \n";

            AppendLog.appendLog(log_message);
            NewLog.newLog(log_message);
            return -2;
        }

        Camera.Parameters p = c.getParameters();
        // Released right after the parameters are copied; everything below reads only the
        // Parameters object.
        c.release();

        String deviceName = DeviceName.getDeviceName();

        // A null current flash mode counts as no flash: the result stays -2 and no tracker event
        // is sent.
        if(p.getFlashMode() == null)
        {
            currentTime = DateFormat.getDateTimeInstance().format(new Date());
            log_message = currentTime+" Device doesn't support LED Flash. \n";

            AppendLog.appendLog(log_message);
            NewLog.newLog(log_message);
        }

        else
        {
            torch_result=0;

            SmartExchange.getInstance().trackEvent("LED Torch", "Started", deviceName);

            List<String> flashModes = p.getSupportedFlashModes();
            // no usable flash mode apart from "off"
            if(flashModes == null || flashModes.isEmpty() || (flashModes.size() == 1 && flashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF))){
                torch_result =1;
            }
            // torch_result is a marker here: 1 means no usable mode was found and is swapped to a
            // returned 0, while 0 means a usable mode exists and is swapped to a returned 1.
            if(torch_result==1)
            {
                torch_result =0;
                SmartExchange.getInstance().trackEvent("LED Torch", "Completed(failed)", deviceName);
                currentTime = DateFormat.getDateTimeInstance().format(new Date());
                log_message = currentTime+" LED Flashlight is not working. \n";
                AppendLog.appendLog(log_message);
                NewLog.newLog(log_message);
            }

            else if(torch_result==0)
            {
                torch_result =1;
                SmartExchange.getInstance().trackEvent("LED Torch", "Completed(passed)", deviceName);
                currentTime = DateFormat.getDateTimeInstance().format(new Date());
                log_message = currentTime+" LED Flashlight is working. \n";
                AppendLog.appendLog(log_message);
                NewLog.newLog(log_message);
            }
        }

        return torch_result;
    }

}
