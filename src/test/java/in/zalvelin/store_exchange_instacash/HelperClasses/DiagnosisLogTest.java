package in.zalvelin.store_exchange_instacash.HelperClasses;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import in.zalvelin.store_exchange_instacash.SmartExchange;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DiagnosisLogTest {

    private static String read(String name) throws Exception {
        File file = new File(SmartExchange.getInstance().getFilesDir(), name);
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void logsHoldWhatTheRunWrote() throws Exception {
        AppendLog.appendLog("Torch working");
        AppendLog.appendLog(null);
        AppendLog.appendLog("Battery health:Good");
        assertEquals("Torch working\nBattery health:Good\n", read("log.txt"));

        NewLog.newLogCreate("old run");
        NewLog.newLogCreate("Manufacturer : robolectric");
        NewLog.newLog("Proximity Sensors working");
        NewLog.newLog(null);
        assertEquals("Manufacturer : robolectric\nProximity Sensors working\n", read("newlog.txt"));
    }
}
