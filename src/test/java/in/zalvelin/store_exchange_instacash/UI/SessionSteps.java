package in.zalvelin.store_exchange_instacash.UI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import in.zalvelin.store_exchange_instacash.R;
import in.zalvelin.store_exchange_instacash.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Steps the session tests share: the app's own screens driven as a user would. */
final class SessionSteps {

    private SessionSteps() {
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    /** CodeVerification on a phone whose IMEI was typed before (Android 10+). */
    static CodeVerification codeVerification(String imei) {
        prefs().edit().putString("IMEI", imei).commit();
        return Robolectric.buildActivity(CodeVerification.class).setup().get();
    }

    /** Waits for the automatic session to fail, which shows the store-token entry. */
    static CodeVerification onTokenEntry(String imei) {
        final CodeVerification a = codeVerification(imei);
        TestSupport.waitFor(() -> a.findViewById(R.id.button3).getVisibility() == View.VISIBLE);
        return a;
    }

    /** Starts CodeVerification until the IMEI has an open session, which the start going home shows. */
    static void waitSessionOpen(final String imei) {
        TestSupport.waitFor(() -> {
            final CodeVerification next = codeVerification(imei);
            TestSupport.waitFor(() -> next.findViewById(R.id.button3).getVisibility() == View.VISIBLE
                    || shadowOf(next).peekNextStartedActivity() != null);
            return shadowOf(next).peekNextStartedActivity() != null;
        });
    }

    static void typeToken(CodeVerification a, String token) {
        ((EditText) a.findViewById(R.id.storeToken)).setText(token);
        a.findViewById(R.id.button3).performClick();
    }

    /** The home screen, online or not. */
    static MainActivity home(Intent intent, boolean online) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
        ConnectivityManager cm = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        }
        return controller.setup().get();
    }

    /** The next activity that a started, once it has started one. */
    static Intent started(final Activity a, Class<?> expected) {
        TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
