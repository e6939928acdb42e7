/*
 * Keeps the running Application in a static field so screens and plain helper classes can report
 * screen views and test events through one object.
 */
package in.zalvelin.store_exchange_instacash;

import android.app.Application;
import android.util.Log;

/**
 * The application. Screen views and events are recorded in the log under one tag.
 */
public class SmartExchange extends Application {

    private static final String TAG = "SmartExchange";
    private static SmartExchange mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here, so getInstance returns null until the application's onCreate has run.
        mInstance = this;
    }

    public static synchronized SmartExchange getInstance() {
        return mInstance;
    }

    public void trackScreenView(String screenName) {
        Log.i(TAG, "Screen: " + screenName);
    }

    public void trackEvent(String category, String action, String label) {
        Log.i(TAG, "Event: " + category + " / " + action + " / " + label);
    }
}
