/*
 * Tests the home screen, MainActivity. It shows the device's manufacturer and model, and Start
 * opens StartTest with a customer id and closes home. Without a connection it offers to connect or
 * quit, and a double back press ends the session so the next launch asks for the store token
 * again. SessionSteps.home builds the screen; its boolean is true in the tests with a connection
 * and false in the one without.
 */
package in.zalvelin.store_exchange_instacash.UI;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import in.zalvelin.store_exchange_instacash.R;
import in.zalvelin.store_exchange_instacash.TestSupport;
import in.zalvelin.store_exchange_instacash.ZeroWasteLibrary.StartTest;

import static in.zalvelin.store_exchange_instacash.UI.SessionSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        TestSupport.setUpHost();
    }

    /**
     * Returns the text of the TextView with this id on the home screen.
     */
    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsTheDeviceAndStartOpensTheTests() {
        // The phone number is empty and the store name is set, as the code screen would pass them.
        MainActivity home = home(new Intent().putExtra("phoneNumber", "").putExtra("storeName", "Zalvelin Central"), true);
        assertEquals(Build.MANUFACTURER, text(home, R.id.deviceManufacturer));
        assertTrue(text(home, R.id.deviceName).endsWith(" (" + Build.MODEL + ")"));
        home.findViewById(R.id.startButton).performClick();
        // StartTest must get customerId "17", and home must finish as it hands over.
        assertEquals("17", started(home, StartTest.class).getStringExtra("customerId"));
        assertTrue(home.isFinishing());
    }

    @Test
    public void withoutNetworkHomeAsksToConnectOrQuit() {
        final MainActivity home = home(new Intent(), false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Connect to wifi or quit",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor(home::isFinishing);
    }

    @Test
    public void doubleBackOnHomeEndsTheSession() {
        CodeVerification code = onTokenEntry("357000000000001");
        // Entering the store token makes the code screen start MainActivity, and that intent
        // builds the home screen.
        typeToken(code, "ZWIN7731");
        MainActivity home = home(started(code, MainActivity.class), true);
        home.onBackPressed();
        assertEquals(home.getString(R.string.back_press_info_text), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
        // endSession closed the session: the next start asks for the store token again
        onTokenEntry("357000000000001");
    }
}
