package in.zalvelin.store_exchange_instacash.HelperClasses;

/**
 * This run's log, newlog.txt in the app's files folder: newLogCreate starts it with a header,
 * newLog appends a line. Null text and write failures are ignored.
 */
public class NewLog {

    public static synchronized void newLogCreate(String header) {
        AppendLog.write("newlog.txt", header == null ? "" : header, false);
    }

    public static synchronized void newLog(String text) {
        AppendLog.write("newlog.txt", text, true);
    }
}
