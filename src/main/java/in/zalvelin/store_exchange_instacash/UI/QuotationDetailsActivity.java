/*
 * Looks up an exchange quotation by reference number, then lets the store schedule a visit and
 * upload an ID photo for it. A submit tap sends a device identifier and the reference to
 * getSessionIdbyIMEI. webCallResponse then fills the details view, turns the productSummary HTML
 * into rows, wires the schedule controls through setTimers and sets up the ID upload button.
 * Gallery or camera photos pass through onActivityResult, are scaled to 800x800, watermarked,
 * JPEG-compressed and Base64-encoded, and imageUpload then posts them. Every reply comes back
 * through webCallResponse, which branches on the request tag; the later requests reuse the orderId
 * and progress bar set by the first.
 */
package in.zalvelin.store_exchange_instacash.UI;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import in.zalvelin.store_exchange_instacash.HelperClasses.HttpApiCall;
import in.zalvelin.store_exchange_instacash.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Acts as the listener for each HttpApiCall it creates, so every reply arrives in webCallResponse
 * with the tag passed at construction.
 */
public class QuotationDetailsActivity extends AppCompatActivity implements HttpApiCall.CallResponseListener {

    //Image upload related constants and variables
    Uri mFileuri;
    /**
     * The only type value for which getOutputMediaFile returns a file.
     */
    public static final int MEDIA_TYPE_IMAGE = 5;
    /**
     * Request codes that onActivityResult switches on to tell a gallery pick from a camera
     * capture.
     */
    public static final int PICK_PHOTO_REQUEST = 2;
    public static final int CLICK_PHOTO_REQUEST = 3;

    /**
     * Supplies the endPoint override and the storeToken used by the requests below.
     */
    private SharedPreferences preferences;

    /**
     * Time field; it holds "09:00" when preset, or the picker's "H:M:00" text.
     */
    private EditText eReminderTime;
    /**
     * Assigned only inside the submit handler, so the schedule and upload requests, which show it,
     * rely on a lookup having run first.
     */
    private ProgressBar loading;
    /**
     * Created in setTimers and shared by the date listener and updateLabel.
     */
    private Calendar myCalendar;
    /**
     * Taken from msg.id of a successful lookup and sent with both scheduleVisit and idProof.
     */
    private String orderId;
    private EditText edittext;
    /**
     * Quotation-id field; it is assigned on submit, and the failure branch of webCallResponse
     * shows server errors on it.
     */
    private EditText et;

    private DatePickerDialog.OnDateSetListener date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quotation_details);

        // The same "MyPref" store is read again inside the click handler; both refer to identical
        // data.
        preferences = getApplicationContext().getSharedPreferences("MyPref",Context.MODE_PRIVATE);
        Button submit = (Button) findViewById(R.id.submitRef);
        eReminderTime = (EditText) findViewById(R.id.pref_time_update);
        edittext = (EditText) findViewById(R.id.pref_date_update);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is looked up on every tap and kept in et for error display.
                et = (EditText)findViewById(R.id.quotationId);
                String quotationId = String.valueOf(et.getText());
                // References shorter than three characters are rejected with a toast and no
                // request.
                if(quotationId.length()>2){
                    SharedPreferences preferences = getApplicationContext().getSharedPreferences("MyPref",Context.MODE_PRIVATE);
                    // A stored endPoint overrides the base_url string resource; the request
                    // segment is appended to it directly.
                    String endPoint = preferences.getString("endPoint",getResources().getString(R.string.base_url));
                    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

                    String IMEI="";
                    // Without READ_PHONE_STATE the tap only shows a toast; no identifier is read
                    // and nothing is sent.
                    if (ActivityCompat.checkSelfPermission(QuotationDetailsActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(QuotationDetailsActivity.this, "Please allow Read Phone State permission to continue", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // On Android Q and later the identifier comes from preferences under "IMEI",
                    // falling back to the fixed default string, instead of from TelephonyManager.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        IMEI = preferences.getString("IMEI","000000000000000");
                    }
                    else {
                        IMEI = telephonyManager.getDeviceId();
                        // getDeviceId can return null, for example on devices without telephony.
                        if(IMEI == null){
                            // Fall back to the device serial number
                            try {
                                // Reads the ro.serialno system property through reflection; any
                                // exception is swallowed, leaving IMEI null.
                                Class<?> c = Class.forName("android.os.SystemProperties");
                                Method get = c.getMethod("get", String.class);
                                IMEI = (String)get.invoke(c, "ro.serialno");
                            }
                            catch(Exception e){}
                        }
                    }
                    // The only place loading is assigned; webCallResponse and the later requests
                    // use this reference.
                    loading = (ProgressBar)findViewById(R.id.rotateloadingquotation);
                    loading.setVisibility(View.VISIBLE);
                    String apiUrl = endPoint+"getSessionIdbyIMEI";
                    String[] keyName = new String[]{"IMEINumber","quotationId"};
                    String[] value = new String[]{IMEI,quotationId};
                    // The last argument is the tag that webCallResponse matches; this one falls
                    // through to its lookup branch.
                    HttpApiCall apiCall = new HttpApiCall(QuotationDetailsActivity.this,apiUrl,keyName,value,"getSessionIdbyIMEI");
                }
            else{
                    Toast.makeText(QuotationDetailsActivity.this,"Please Enter Valid Reference Number",Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Wires the date field, time field and update button for scheduling. Only visit 2 presets
     * values; webCallResponse calls it with 0, so nothing is prefilled there.
     */
    private void setTimers(int visit){
        myCalendar = Calendar.getInstance();
        // Calendar months are zero-based, and the picker supplies them the same way, so they are
        // stored unchanged before the label is reformatted.
        date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }
        };
        if(visit==2){
            // Keeps the current year and month but moves to day 6; the label becomes yyyy-MM-06
            // and the time "09:00".
            myCalendar.set(Calendar.DAY_OF_MONTH, 6);
            updateLabel();
            eReminderTime.setText("09:00");
        }
        edittext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on whatever date myCalendar currently holds, so it reopens on
                // the last choice.
                new DatePickerDialog(QuotationDetailsActivity.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        Button updateTime = (Button) findViewById(R.id.updateTime);
        updateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This local shadows the date listener field and holds only the field's text.
                String date = String.valueOf(edittext.getText());
                String time = String.valueOf(eReminderTime.getText());

                String storeToken = preferences.getString("storeToken","");
                // Date text and time text joined by one space, for example "yyyy-MM-dd 14:5:00";
                // this string is both shown in pref_time and sent as scheduleDateTime.
                String timestamp = date+" "+time;
                TextView tr = (TextView) findViewById(R.id.pref_time);
                tr.setText(timestamp);
                String[] keyName = new String[]{"storeToken","orderId","type","scheduleDateTime"};
                // orderId must already be set by a successful lookup; "set" is the fixed request
                // type.
                String[] value = new String[]{storeToken,orderId,"set",timestamp};

                String apiUrl = preferences.getString("endPoint",getResources().getString(R.string.base_url))+"scheduleVisit";
                loading.setVisibility(View.VISIBLE);
                HttpApiCall apiCall = new HttpApiCall(QuotationDetailsActivity.this,apiUrl,keyName,value,"scheduleVisit");
            }
        });

        eReminderTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The picker starts at the current wall-clock time in 24-hour mode.
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker = new TimePickerDialog(QuotationDetailsActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // The values are not zero-padded: 9 and 5 give "9:5:00".
                        eReminderTime.setText( selectedHour+ ":" + selectedMinute+":"+"00");
                    }
                }, hour, minute, true);
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();
            }
        });
    }
    /**
     * Writes myCalendar as yyyy-MM-dd into the date field; Locale.US keeps the digits and
     * separators ASCII whatever the device locale.
     */
    private void updateLabel() {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        edittext.setText(sdf.format(myCalendar.getTime()));
    }
    @Override
    public void webCallResponse(String response, String requestSegment) {
        // Hides the spinner for every outcome, including null replies and errors.
        loading.setVisibility(View.GONE);
        if(response!=null){
            try{
                JSONObject jsonObjectParse = new JSONObject(response);
                // Status is lower-cased, so "Success" or "SUCCESS" also counts as success.
                String status = jsonObjectParse.getString("status").toLowerCase();
                if(status.equals("success")){
                    // Any successful reply hides the schedule section, whichever request it
                    // answers.
                    findViewById(R.id.schedule_visit).setVisibility(View.GONE);

                    if(requestSegment.equals("scheduleVisit")){
                        findViewById(R.id.update_details_view_1).setVisibility(View.GONE);
                        findViewById(R.id.btll).setVisibility(View.VISIBLE);
                        findViewById(R.id.schedule_visit).setVisibility(View.GONE);
                        Toast.makeText(this,"Visit Scheduled Scuccessfully",Toast.LENGTH_SHORT).show();
                    }
                    else if(requestSegment.equals("idProof")){
                        Toast.makeText(this,"Id proof uploaded Successfully",Toast.LENGTH_SHORT).show();
                        findViewById(R.id.uploadId).setVisibility(View.GONE);

                    }
                    else{
                        findViewById(R.id.formView).setVisibility(View.GONE);
                        findViewById(R.id.displayLL).setVisibility(View.VISIBLE);
                        JSONObject result = jsonObjectParse.getJSONObject("msg");
                        TextView refId = (TextView)findViewById(R.id.ref_id);
                        // Stored for the later scheduleVisit and idProof requests.
                        orderId = result.getString("id");
                        refId.setText(orderId);
                        TextView customerName = (TextView)findViewById(R.id.customerName);
                        customerName.setText(result.getString("name"));
                        TextView mobile = (TextView)findViewById(R.id.mobile);
                        mobile.setText(result.getString("mobileNumber"));
                        TextView email = (TextView)findViewById(R.id.email);
                        email.setText(result.getString("email"));
                        // Rewires the scheduling controls each time a lookup succeeds.
                        setTimers(0);

                        // productSummary is an HTML fragment. Each tr found inside a table becomes
                        // one row. The first td is the title and the second is the content; a row
                        // with fewer than two td cells, such as a th header row, is skipped.
                        Document doc = Jsoup.parse(result.getString("productSummary"));
                        Elements tables = doc.select("table");
                        Elements rows = tables.select("tr");
                        LinearLayout dynamicView = (LinearLayout) findViewById(R.id.productDetails);
                        // Clears rows from an earlier lookup so a repeated submit does not append
                        // a second table.
                        if(dynamicView.getChildCount() > 0){
                            dynamicView.removeAllViews();
                        }
                        // A header row using the same layout as the data rows, with larger text.
                        View parentElement = LayoutInflater.from(this).inflate(in.zalvelin.store_exchange_instacash.R.layout.expandable_list_child1,null);
                        LinearLayout childLayout = (LinearLayout)parentElement.findViewById(in.zalvelin.store_exchange_instacash.R.id.childLayout);
                        TextView childTitle = (TextView)parentElement.findViewById(in.zalvelin.store_exchange_instacash.R.id.title);
                        TextView childText = (TextView)parentElement.findViewById(in.zalvelin.store_exchange_instacash.R.id.content);
                        childTitle.setText("Functionality");
                        childTitle.setTextSize(17);
                        childTitle.setTextColor(getResources().getColor(R.color.about_text_color));
                        childText.setText("Condition");
                        childText.setTextSize(17);
                        childText.setTextColor(getResources().getColor(R.color.about_text_color));
                        dynamicView.addView(parentElement);
                        for(int i =0;i<rows.size();i++){
                            Elements columns = rows.get(i).select("td");
                            // For example, a row with one td, or a header row made only of th
                            // cells, adds nothing.
                            if(columns.size() < 2){
                                continue;
                            }

                            View childView = LayoutInflater.from(this).inflate(in.zalvelin.store_exchange_instacash.R.layout.expandable_list_child1,null);
                            LinearLayout child = (LinearLayout)childView.findViewById(in.zalvelin.store_exchange_instacash.R.id.childLayout);
                            TextView childtv1 = (TextView)childView.findViewById(in.zalvelin.store_exchange_instacash.R.id.title);
                            TextView childtv2 = (TextView)childView.findViewById(in.zalvelin.store_exchange_instacash.R.id.content);
                            childtv1.setText(columns.get(0).text());
                            childtv2.setText(columns.get(1).text());
                            dynamicView.addView(childView);
                        }

                        Button upload = (Button)findViewById(R.id.uploadId);
                        // The listener is reset on each successful lookup, replacing any earlier
                        // one.
                        upload.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                View dialogView = LayoutInflater.from(QuotationDetailsActivity.this).inflate(in.zalvelin.store_exchange_instacash.R.layout.activity_declaration,null);
                                AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(QuotationDetailsActivity.this);
                                alertdialogbuilder.setTitle("ID Proof Verification");
                                alertdialogbuilder.setView(dialogView);
                                // Cancel only closes the dialog; no request is made.
                                alertdialogbuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });
                                AlertDialog dialog = alertdialogbuilder.create();
                                dialog.show();
                                ImageButton use_gallery = (ImageButton)dialogView.findViewById(in.zalvelin.store_exchange_instacash.R.id.useGallery);
                                ImageButton use_camera = (ImageButton)dialogView.findViewById(in.zalvelin.store_exchange_instacash.R.id.useCamera);

                                use_gallery.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // 0 selects the gallery; the dialog is dismissed after the
                                        // picker activity is started.
                                        idClickListener(0);
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                    }
                                });

                                use_camera.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // 1 selects the camera.
                                        idClickListener(1);
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                            }
                        });
                        }

                }
                else{
                    // For any tag, a non-success status shows msg as an error on the quotation
                    // field and focuses it.
                    String errorMsg = jsonObjectParse.getString("msg");
                    et.setError(errorMsg);
                    et.requestFocus();
                }
            }
            catch(JSONException e){
                // Raised by malformed JSON or any missing key such as status, msg or a lookup
                // field.
                Toast.makeText(this,"Something went wrong. Please try again later",Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
        else{
            // A null response is treated as a lost connection.
            Toast.makeText(this,"Seems like you have no internet connection. Please check and try again.",Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Launches the picker for a source: 0 opens a content chooser limited to images, 1 the camera;
     * any other value does nothing.
     */
    public void idClickListener(int source){
        switch (source){
            case 0:
                Intent choosePhotoIntent = new Intent(Intent.ACTION_GET_CONTENT);
                choosePhotoIntent.setType("image/*");
                startActivityForResult(choosePhotoIntent, PICK_PHOTO_REQUEST);
                break;
            case 1:
                // Without EXTRA_OUTPUT the camera app returns only a small thumbnail bitmap in the
                // "data" extra, which onActivityResult reads.
                Intent clickPhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(clickPhotoIntent, CLICK_PHOTO_REQUEST);
                break;
            default:
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){

            case PICK_PHOTO_REQUEST:
                if(resultCode == RESULT_OK){

                    // The picked image's content URI; imageResize opens it through the content
                    // resolver.
                    mFileuri = data.getData();
                    imageResize(mFileuri);

                }
                else if(resultCode==RESULT_CANCELED){
                    Toast.makeText(this,"User cancelled image selection",Toast.LENGTH_SHORT).show();

                }
                else{
                    Toast.makeText(this,"Sorry! Wrong type of file selected",Toast.LENGTH_SHORT).show();
                }
                break;
            case CLICK_PHOTO_REQUEST:
                if(resultCode == RESULT_OK){
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    // Stretched to exactly 800x800 whatever the original aspect ratio, matching
                    // the canvas size addWatermark draws into.
                    Bitmap bitmapIn = Bitmap.createScaledBitmap(bitmap,800,800,true);
                    Bitmap bitmapOut = addWatermark(getResources(), bitmapIn);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();

                    // JPEG quality 40 keeps the Base64 payload small for the request.
                    bitmapOut.compress(Bitmap.CompressFormat.JPEG, 40, stream);
                    // Base64.DEFAULT wraps the output with line breaks, and the string is sent as
                    // is.
                    String encodedImage = Base64.encodeToString(stream.toByteArray(), android.util.Base64.DEFAULT);
                    imageUpload(encodedImage);
                }
                else if(resultCode==RESULT_CANCELED){
                    Toast.makeText(this,"User cancelled image capture",Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(this,"Sorry! Failed to capture image",Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Decodes the image behind the URI, scales it to 800x800, watermarks, compresses and encodes
     * it like the camera path, then uploads it. Any exception along the way shows a toast and
     * nothing is uploaded.
     */
    protected void imageResize(Uri uri){

        try{
            // The stream is closed once decoding finishes, before the scaling and upload steps.
            InputStream input = getContentResolver().openInputStream(uri);
            Bitmap bitmapIn = BitmapFactory.decodeStream(input);
            input.close();
            Bitmap bitmap = Bitmap.createScaledBitmap(bitmapIn,800,800,true);
            Bitmap bitmapOut = addWatermark(getResources(), bitmap);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            bitmapOut.compress(Bitmap.CompressFormat.JPEG, 40, stream);
            String encodedImage = Base64.encodeToString(stream.toByteArray(), android.util.Base64.DEFAULT);
            imageUpload(encodedImage);
        }
        catch(Exception e) {
            Toast.makeText(this,"didn't get the picture",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the encoded photo to idProof as three parallel key/value arrays. customerId is sent
     * empty, and orderId comes from the last successful lookup.
     */
    protected void imageUpload(String encodedImage){
        // Uses the progress bar assigned by the submit handler.
        loading.setVisibility(View.VISIBLE);
        String[] keyName = new String[3];
        String refId = "";
        keyName[0] = "customerId";
        keyName[1] = "orderId";
        keyName[2] = "photo";
        String[] value = new String[3];
        value[0] = refId;
        value[1] = orderId;
        value[2] = encodedImage;

        String apiUrl = preferences.getString("endPoint",getResources().getString(R.string.base_url))+"idProof";
        HttpApiCall apiCall = new HttpApiCall(QuotationDetailsActivity.this,apiUrl,keyName,value,"idProof");
    }
    //content URI for a new image file in the shared pictures directory
    public Uri getOutputMediaFileUri(int type) {
        // The authority is the package name plus ".provider", and the file comes from
        // getOutputMediaFile with the same type.
        return FileProvider.getUriForFile(this, getApplicationContext().getPackageName()+".provider",getOutputMediaFile(type));
    }

    /** Create a File for saving an image */
    private static File getOutputMediaFile(int type){
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "zwImage");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()){
            // Returns null if the zwImage directory under the public Pictures folder cannot be
            // created.
            if (! mediaStorageDir.mkdirs()){
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile;
        // Any other type yields null; the name has one-second resolution, for example
        // IMG_yyyyMMdd_HHmmss.jpg, so two calls in the same second produce the same path.
        if (type == MEDIA_TYPE_IMAGE){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_"+ timeStamp + ".jpg");
        } else {
            return null;
        }
        return mediaFile;
    }

    /**
     * Returns a copy of src, the same size and config, with watermark text drawn in gray. location
     * is the text baseline start, and alpha (0 to 255) replaces the color's own alpha.
     */
    public Bitmap mark(Bitmap src, String watermark, Point location, int alpha, int size, boolean underline) {
        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap result = Bitmap.createBitmap(w, h, src.getConfig());

        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);

        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.z_waste_gray));
        paint.setAlpha(alpha);
        paint.setTextSize(size);
        paint.setAntiAlias(true);
        paint.setUnderlineText(underline);
        canvas.drawText(watermark, location.x, location.y, paint);

        return result;
    }

    /**
     * Produces an 800x800 ARGB bitmap with source drawn unscaled at the top-left, so callers pass
     * an 800x800 image. The drawable watermark is scaled to the full height and pinned to the
     * right edge.
     */
    public static Bitmap addWatermark(Resources res, Bitmap source) {
        int w, h;
        Canvas c;
        Paint paint;
        Bitmap bmp, watermark;
        Matrix matrix;
        RectF r;

        w = 800;
        h = 800;

        bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        c = new Canvas(bmp);
        c.drawBitmap(source, 0, 0, paint);

        // Decoded fresh on every call and recycled once drawn.
        watermark = BitmapFactory.decodeResource(res, R.drawable.watermark);

        // Scale the watermark to the full height of the output image
        float scale = (float) h /
                (float) watermark.getHeight();

        // Create the matrix
        matrix = new Matrix();
        // Uniform scaling keeps the aspect ratio: a 200x400 watermark gets scale 2 and becomes
        // 400x800.
        matrix.postScale(scale, scale);

        // Determine the post-scaled size of the watermark
        r = new RectF(0, 0, watermark.getWidth(), watermark.getHeight());
        // mapRect turns the original bounds into the scaled size, for example 400x800 in the case
        // above.
        matrix.mapRect(r);

        // Move matrix to the bottom right corner
        matrix.postTranslate(w - r.width(), h - r.height());

        // Draw the watermark
        c.drawBitmap(watermark, matrix, paint);
        // Safe to recycle here because its pixels have already been drawn into bmp, which is what
        // is returned.
        watermark.recycle();

        return bmp;
    }
}
