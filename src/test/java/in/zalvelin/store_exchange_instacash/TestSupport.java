/*
 * Prepares the Robolectric environment the way a real phone and its user would before the app
 * runs, and gives tests two helpers for reading the UI. setUpHost is meant to run before any
 * activity is built. It starts the shared StoreServer on port 8765 at most once per JVM, seeds the
 * device-name cache, names the network types, registers Picasso's provider and grants runtime
 * permissions. waitFor spins the main looper until a condition holds, and visibleTexts collects
 * on-screen text depth first.
 */
package in.zalvelin.store_exchange_instacash;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.BindException;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StoreServer;

import static org.robolectric.Shadows.shadowOf;

/** The host's part for tests and the launcher: what a device and its user do before the app runs. */
public final class TestSupport {

    /**
     * Market name written into the device-name cache by setUpHost.
     */
    public static final String MARKET_NAME = "Robolectric Phone";
    /**
     * Shared by every test in the JVM. It stays null until a start succeeds, and also stays null
     * when the port was already bound.
     */
    private static StoreServer server;

    private TestSupport() {
    }

    /** Starts the stand-in server once, seeds DeviceName's cache, creates Picasso's provider, grants permissions. */
    public static void setUpHost() {
        startServer();
        Application app = RuntimeEnvironment.getApplication();
        try {
            // Stored under the key "DEVICE:MODEL" in the "device_names" preferences. commit writes
            // it synchronously, so it is there before an activity reads it.
            JSONObject device = new JSONObject().put("manufacturer", Build.MANUFACTURER)
                    .put("market_name", MARKET_NAME).put("codename", Build.DEVICE).put("model", Build.MODEL);
            app.getSharedPreferences("device_names", Context.MODE_PRIVATE).edit()
                    .putString(Build.DEVICE + ":" + Build.MODEL, device.toString()).commit();
        } catch (Exception e) {
            // JSONException from put is wrapped unchecked, so setUpHost needs no throws clause.
            throw new IllegalStateException(e);
        }
        // Robolectric's default networks have no type name, which a device's always have
        for (NetworkInfo info : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            // Wi-Fi networks get the name "WIFI" and every other type gets "MOBILE".
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        // Creates and registers PicassoProvider under this authority before any activity loads an
        // image.
        Robolectric.setupContentProvider(PicassoProvider.class,
                "in.zalvelin.store_exchange_instacash.com.squareup.picasso");
        // Granted up front so the app's permission checks pass without a dialog; a test that needs
        // a refusal calls denyPermissions afterwards.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE);
    }

    /**
     * synchronized, so concurrent callers start at most one server.
     */
    private static synchronized void startServer() {
        if (server != null) {
            return;
        }
        try {
            server = new StoreServer(8765);
            server.start();
        } catch (Exception e) {
            // A BindException, either thrown directly or as the cause, means port 8765 is taken.
            // It is treated as a server already listening, and server stays null so the next call
            // tries again. Any other failure is rethrown.
            if (!(e instanceof BindException) && !(e.getCause() instanceof BindException)) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper until the condition holds; fails after 20 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is 20 seconds of wall time. Because the condition is checked after each
        // idle, one that already holds returns after a single idle pass.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // idle runs every task due on the main looper now, which delivers results that
            // background threads posted to it.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                // The short sleep gives background threads such as network requests time to finish
                // between passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the shown TextViews (buttons included) below the view. */
    public static void visibleTexts(View view, List<String> out) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped entirely.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out. Buttons are TextViews, so their labels count too. Texts come
        // out in depth-first order, each parent before its children.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                visibleTexts(group.getChildAt(i), out);
            }
        }
    }
}
