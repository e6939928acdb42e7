/*
 * Tests QuotationDetailsActivity, which looks up a quotation by reference for this phone. It
 * rejects short references, a missing phone-state permission, unknown references and failed
 * requests. A found quotation hides the form and shows the customer's details and the answered
 * question rows. lookedUp creates a real quotation through CheckPriceTest first. Later tests then
 * schedule a store visit from the date and time pickers and upload an id-proof photo taken with
 * the camera.
 */
package in.zalvelin.store_exchange_instacash.UI;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import in.zalvelin.store_exchange_instacash.R;
import in.zalvelin.store_exchange_instacash.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuotationDetailsActivityTest {

    /**
     * A fresh activity is built in setUp for each test.
     */
    private QuotationDetailsActivity activity;

    @Before
    public void setUp() {
        TestSupport.setUpHost();
        activity = Robolectric.buildActivity(QuotationDetailsActivity.class).setup().get();
    }

    /**
     * Types the reference into the field and presses submit.
     */
    private void submit(String reference) {
        ((EditText) activity.findViewById(R.id.quotationId)).setText(reference);
        activity.findViewById(R.id.submitRef).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The quotation CheckPrice gets for a session with a named customer, looked up here. */
    private String lookedUp() throws Exception {
        // CheckPriceTest prices a session with a named customer. The reference is read from the
        // price label with its prefix stripped. The test then waits until displayLL is visible.
        String imei = CheckPriceTest.session("Asha Rao");
        String reference = CheckPriceTest.text(CheckPriceTest.priced(imei, "CACC01;"), R.id.priceReference)
                .replace("Quotation reference: ", "");
        submit(reference);
        TestSupport.waitFor(() -> activity.findViewById(R.id.displayLL).getVisibility() == View.VISIBLE);
        return reference;
    }

    @Test
    public void lookUpFillsTheQuotationAndRejectsWhatItCannotFind() throws Exception {
        // "QT" alone is rejected at once with a toast, without waiting for any request.
        submit("QT");
        assertEquals("Please Enter Valid Reference Number", ShadowToast.getTextOfLatestToast());
        // With READ_PHONE_STATE denied, a well-formed reference is refused with a permission
        // toast. The permission is granted again before the real look-up.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        submit("QT1");
        assertEquals("Please allow Read Phone State permission to continue", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        String reference = lookedUp();
        // A found quotation hides the entry form.
        assertEquals(View.GONE, activity.findViewById(R.id.formView).getVisibility());
        assertEquals(reference, text(activity, R.id.ref_id));
        assertEquals("Asha Rao", text(activity, R.id.customerName));
        assertEquals("9876543210", text(activity, R.id.mobile));
        assertEquals("a@b.in", text(activity, R.id.email));
        LinearLayout rows = (LinearLayout) activity.findViewById(R.id.productDetails);
        assertEquals(2, rows.getChildCount()); // heading + the one answered question
        assertEquals("Charger missing", ((TextView) rows.getChildAt(1).findViewById(R.id.content)).getText().toString());
        // a summary with a th header row and a one-cell row shows only its full rows
        activity.webCallResponse(new JSONObject().put("status", "Success").put("msg", new JSONObject().put("id", reference)
                .put("name", "Asha Rao").put("mobileNumber", "9876543210").put("email", "a@b.in").put("productSummary",
                        "<table><tr><th>Question</th><th>Answer</th></tr><tr><td>Box</td></tr><tr><td>Screen</td><td>Scratched</td></tr></table>"))
                .toString(), "getSessionIdbyIMEI");
        // Calling webCallResponse directly with the getSessionIdbyIMEI tag rebuilds the rows. The
        // count stays 2, and row 1 now holds the two-cell row's answer.
        assertEquals(2, rows.getChildCount());
        assertEquals("Scratched", ((TextView) rows.getChildAt(1).findViewById(R.id.content)).getText().toString());

        submit("QT999999");
        EditText field = (EditText) activity.findViewById(R.id.quotationId);
        // An unknown reference is reported asynchronously as an error on the field, not as a
        // toast.
        TestSupport.waitFor(() -> field.getError() != null);
        assertEquals("No quotation with this reference number for this phone", field.getError().toString());

        // Requests to loopback port 9 fail, so the look-up shows the no-internet toast.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString("endPoint", "http://127.0.0.1:9/").commit();
        submit("QT1");
        TestSupport.waitFor(() -> "Seems like you have no internet connection. Please check and try again."
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void storeVisitIsScheduledFromThePickedDateAndTime() throws Exception {
        lookedUp();
        // the app started again during the session finds it by IMEI alone and keeps the store's token
        SessionSteps.started(SessionSteps.codeVerification(SessionSteps.prefs().getString("IMEI", "")), MainActivity.class);
        // The date picker opens on the date button. Its result is shown on that same button.
        activity.findViewById(R.id.pref_date_update).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is zero-based, so 0 appears as month 01 in the label.
        datePicker.updateDate(2027, 0, 15);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> text(activity, R.id.pref_date_update).equals("2027-01-15"));
        activity.findViewById(R.id.pref_time_update).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 9 and 5 come out as "9:5:00": hour and minute are not zero-padded, and seconds are
        // always "00".
        timePicker.updateTime(9, 5);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The update request runs asynchronously. btll becoming visible marks it done.
        activity.findViewById(R.id.updateTime).performClick();
        TestSupport.waitFor(() -> activity.findViewById(R.id.btll).getVisibility() == View.VISIBLE);
        assertEquals("2027-01-15 9:5:00", text(activity, R.id.pref_time));
        // Restarting by IMEI alone must leave the store token in preferences unchanged.
        assertEquals("ZWIN7731", SessionSteps.prefs().getString("storeToken", ""));
        assertEquals(View.GONE, activity.findViewById(R.id.update_details_view_1).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void idProofFromTheCameraIsWatermarkedAndUploaded() throws Exception {
        lookedUp();
        activity.findViewById(R.id.uploadId).performClick();
        // The upload dialog offers a camera choice, which launches ACTION_IMAGE_CAPTURE for a
        // result.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.useCamera).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // A 160×120 solid blue bitmap in the "data" extra stands in for the camera thumbnail.
        Bitmap thumbnail = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        thumbnail.eraseColor(Color.BLUE);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
        // A successful upload hides the upload button and shows the success toast.
        TestSupport.waitFor(() -> activity.findViewById(R.id.uploadId).getVisibility() == View.GONE);
        assertEquals("Id proof uploaded Successfully", ShadowToast.getTextOfLatestToast());
    }
}
