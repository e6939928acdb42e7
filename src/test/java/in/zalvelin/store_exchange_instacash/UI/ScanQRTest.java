/*
 * Tests ScanQR, which takes a decoded QR code as a store token. A known token finishes the scanner
 * with result code 1, the token and productAvailable true, and the code screen then shows the
 * store and starts MainActivity. An unknown token shows an invalid-code dialog; dismissing it
 * keeps the scanner open for another try. handleResult is called directly with a ZXing Result, so
 * no camera is involved.
 */
package in.zalvelin.store_exchange_instacash.UI;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import in.zalvelin.store_exchange_instacash.R;
import in.zalvelin.store_exchange_instacash.TestSupport;

import static in.zalvelin.store_exchange_instacash.UI.SessionSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanQRTest {

    @Before
    public void setUp() {
        TestSupport.setUpHost();
    }

    @Test
    public void scannedStoreTokenStartsTheSessionBackInCodeVerification() {
        // The code screen is reached for this number, and its scan button opens ScanQR for a
        // result.
        CodeVerification code = onTokenEntry("355000000000001");
        code.findViewById(R.id.scanQR).performClick();
        // The for-result record is kept so its request intent can build ScanQR and later carry the
        // result back.
        ShadowActivity.IntentForResult request = shadowOf(code).getNextStartedActivityForResult();
        assertEquals(ScanQR.class.getName(), shadowOf(code).getNextStartedActivity().getComponent().getClassName());

        final ScanQR scan = Robolectric.buildActivity(ScanQR.class, request.intent).setup().get();
        TestSupport.waitFor(() -> true);
        // The scan is simulated by handing a decoded QR Result straight to handleResult, with no
        // raw bytes or result points.
        scan.handleResult(new Result("ZWIN7731", null, null, BarcodeFormat.QR_CODE));
        TestSupport.waitFor(scan::isFinishing);
        // Result code 1 is the code that receiveResult later passes back to the code screen.
        assertEquals(1, shadowOf(scan).getResultCode());
        Intent result = shadowOf(scan).getResultIntent();
        assertEquals("ZWIN7731", result.getStringExtra("storeToken"));
        assertTrue(result.getBooleanExtra("productAvailable", false));

        // Given that result, the code screen shows the store name and passes it on to
        // MainActivity.
        shadowOf(code).receiveResult(request.intent, 1, result);
        assertEquals("Zalvelin Central", ((TextView) code.findViewById(R.id.storeName)).getText().toString());
        assertEquals("Zalvelin Central", started(code, MainActivity.class).getStringExtra("storeName"));
    }

    @Test
    public void badCodeShowsInvalidQrCodeDialogWithRetry() {
        // No code screen runs in this test, so the IMEI is written straight to preferences for
        // ScanQR to read.
        prefs().edit().putString("IMEI", "355000000000002").commit();
        final ScanQR scan = Robolectric.buildActivity(ScanQR.class).setup().get();
        TestSupport.waitFor(() -> true);
        scan.handleResult(new Result("ZWIN0000", null, null, BarcodeFormat.QR_CODE));
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Invalid QR Code! Please try again.".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button closes the dialog, and the scanner must stay open for a retry.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> !dialog.isShowing());
        assertFalse(scan.isFinishing());
    }
}
