package in.zalvelin.store_exchange_instacash.UI;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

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

    /** Waits for the level dialog with this title, picks the item and presses the button. */
    private static void choose(final String title, String item, int button) {
        TestSupport.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView t = d == null ? null : (TextView) d.findViewById(android.support.v7.appcompat.R.id.alertTitle);
            return d instanceof AlertDialog && d.isShowing() && t != null && title.equals(t.getText().toString());
        });
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = d.getListView().getAdapter();
        for (int i = 0; item != null && i < items.getCount(); i++) {
            if (item.equals(String.valueOf(items.getItem(i)))) {
                d.getListView().performItemClick(null, i, i);
            }
        }
        d.getButton(button).performClick();
    }

    /** FindStore's levels down to Pune, whose one store's row it returns. */
    static ViewGroup puneStoreRow(final FindStore find) {
        choose("Please select your Country", "India", DialogInterface.BUTTON_POSITIVE);
        choose("Please select your Store", null, DialogInterface.BUTTON_NEGATIVE);
        choose("Please select your Country", "India", DialogInterface.BUTTON_POSITIVE);
        choose("Please select your Store", "instacash", DialogInterface.BUTTON_POSITIVE);
        choose("Please select your City", "Pune", DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor(() -> "Pune".equals(((TextView) find.findViewById(R.id.titleText)).getText().toString()));
        SwipeMenuListView list = find.findViewById(R.id.storeLL);
        assertEquals(1, list.getAdapter().getCount());
        return (ViewGroup) list.getAdapter().getView(0, null, list);
    }

    /** The row's swipe action that starts the exchange, confirmed; returns FindStore's result. */
    static Intent startExchange(FindStore find, ViewGroup row) {
        ((ViewGroup) row.getChildAt(1)).getChildAt(2).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(find::isFinishing);
        return shadowOf(find).getResultIntent();
    }

    /** The next activity that a started, once it has started one. */
    static Intent started(final Activity a, Class<?> expected) {
        TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
