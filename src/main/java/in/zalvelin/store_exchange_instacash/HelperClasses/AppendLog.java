package in.zalvelin.store_exchange_instacash.HelperClasses;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

import in.zalvelin.store_exchange_instacash.SmartExchange;

/**
 * Appends lines to the running diagnosis log, log.txt in the app's files folder. Null text and
 * write failures are ignored.
 */
public class AppendLog {

    public static synchronized void appendLog(String text) {
        write("log.txt", text, true);
    }

    static void write(String name, String text, boolean append) {
        if (text == null || SmartExchange.getInstance() == null)
            return;
        try {
            File logFile = new File(SmartExchange.getInstance().getFilesDir(), name);
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, append));
            buf.append(text);
            buf.newLine();
            buf.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
