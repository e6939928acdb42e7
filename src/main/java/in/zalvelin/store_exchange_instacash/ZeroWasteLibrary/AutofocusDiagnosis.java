/*
 * Runs an interactive autofocus check on the default camera. The activity opens the camera when
 * its preview surface is created, shows the preview in landscape with a control layout on top, and
 * waits for the user to tap the background. A tap starts a 500 ms timer whose finish calls
 * autoFocus; the focus callback takes a picture, logs and tracks the outcome, and finishes with
 * result code 9. The skip dialog and a double back press are the other exits, and both also return
 * code 9, each with its own extras. The camera field is shared by the surface callbacks, the timer
 * and the picture callbacks, so every step after a tap depends on surfaceCreated having opened it.
 */
package in.zalvelin.store_exchange_instacash.ZeroWasteLibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaredrummler.android.device.DeviceName;

import in.zalvelin.store_exchange_instacash.HelperClasses.AppendLog;
import in.zalvelin.store_exchange_instacash.HelperClasses.NewLog;
import in.zalvelin.store_exchange_instacash.R;
import in.zalvelin.store_exchange_instacash.SmartExchange;
import in.zalvelin.store_exchange_instacash.UI.CloseSessionCall;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.Date;

/**
 * Runs an autofocus check on the default camera and reports back with result code 9 and a
 * "testResult" extra: 1 when focus locks, 0 when it does not or the autofocus call throws, and -1
 * when the feature is missing or the test is skipped.
 */
public class AutofocusDiagnosis extends Activity implements SurfaceHolder.Callback {

    Camera camera;
    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    /**
     * Records whether startPreview has run, so that surfaceChanged stops the old preview before
     * restarting it and surfaceDestroyed can reset the flag.
     */
    boolean previewing = false;
    LayoutInflater controlInflater = null;
    TextView takePicture;
    /**
     * Set by the first back press and cleared 2 s later by a posted runnable; a second press
     * inside that window ends the diagnosis.
     */
    boolean doubleBackToExitPressedOnce = false;
    final int RESULT_SAVEIMAGE = 0;
    Button skip;
    /**
     * Filled in onCreate and sent with every trackEvent call in this activity.
     */
    String deviceName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_autofocus_diagnosis);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
        }

        PackageManager pm = getPackageManager();

        // With no autofocus feature the result is -1, the same value the skip dialog reports, so
        // the caller sees the test as not run rather than failed.
        if(!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)){

            String stringDate = DateFormat.getDateTimeInstance().format(new Date());
            String message = stringDate + " Autofocus not supported on the device. \n";
            AppendLog.appendLog(message);
            NewLog.newLog(message);

            Intent returnIntent = new Intent();
            returnIntent.putExtra("testResult",-1);
            setResult(9,returnIntent);
            finish();

        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        deviceName = DeviceName.getDeviceName();

        SmartExchange.getInstance().trackEvent("AutoFocus","Started",deviceName);

        getWindow().setFormat(PixelFormat.UNKNOWN);
        surfaceView = (SurfaceView) findViewById(R.id.camerapreview);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // Push buffers are what older Android versions need for a camera preview surface; newer
        // versions set this on their own.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        controlInflater = LayoutInflater.from(getBaseContext());
        // The control layout is added over the preview, so takepicture, skip_button_autofocus and
        // background can only be looked up through the activity after this call.
        View viewControl = controlInflater.inflate(R.layout.control, null);
        ViewGroup.LayoutParams layoutParamsControl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
        this.addContentView(viewControl, layoutParamsControl);

        takePicture = (TextView) findViewById(R.id.takepicture);

        skip=(Button)findViewById(R.id.skip_button_autofocus);

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Build the alert dialog
                alertBuild();
            }
        });

        LinearLayout backgroundLayout=(LinearLayout) findViewById(R.id.background);

        // Tapping anywhere on the background starts the test, and each tap starts its own timer.
        backgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Countdown and interval are both 500 ms, so this acts as a single half-second
                // delay; onTick does nothing.
                CountDownTimer waitTimer = new CountDownTimer(500, 500) {

                    public void onFinish() {

                        // Disabled while focus runs; onAutoFocus enables it again.
                        takePicture.setEnabled(false);

                        // If Camera.open failed, camera is null here and this call throws; any
                        // exception counts as a failed test and reports 0.
                        try{
                            camera.autoFocus(myAutoFocusCallback);
                        }
                        catch (Exception e){

                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("testResult",0);
                            setResult(9,returnIntent);
                            finish();

                        }

                    }

                    public void onTick(long millisUntilFinished) {
                    }
                }.start();

            }
        });

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

        // Called after surfaceCreated and again on each size or format change; the running preview
        // is stopped first so that it can be reattached to the holder and restarted.
        if (previewing) {
            camera.stopPreview();
            previewing = false;
        }

        // camera is null when Camera.open failed, and then no preview is shown.
        if (camera != null){
            try {

                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
                previewing = true;

            } catch (IOException e) {
                // An IOException from setPreviewDisplay leaves previewing false, so surfaceChanged
                // will not try to stop a preview that never started.
                e.printStackTrace();
            }
        }

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Opens the first back-facing camera; on an exception camera stays null and a later
            // tap reports 0.
            camera = Camera.open();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera stays null when it could not be opened
        if (camera != null) {
            // Releasing frees the camera for other users, and setting the field to null makes
            // later code treat the camera as absent instead of reusing a released object.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        previewing = false;
    }

    /**
     * The success flag decides pass or fail; either way the activity then takes a picture and
     * finishes.
     */
    Camera.AutoFocusCallback myAutoFocusCallback = new Camera.AutoFocusCallback(){

        @Override
        public void onAutoFocus(boolean success, Camera c) {

            // takePicture is asynchronous; the result below is set and finish() is called without
            // waiting for the picture callbacks.
            takePicture.setEnabled(true);
            camera.takePicture(myShutterCallback,
                    myPictureCallback_RAW, myPictureCallback_JPG);

            SmartExchange.getInstance().trackEvent("AutoFocus",success ? "Completed(passed)" : "Completed(failed)",deviceName);

            String stringDate = DateFormat.getDateTimeInstance().format(new Date());

            String message = stringDate + (success ? " Autofocus working. \n" : " Autofocus not working. \n");
            AppendLog.appendLog(message);
            NewLog.newLog(message);

            Intent returnIntent = new Intent();
            // A true success flag gives 1 and false gives 0.
            returnIntent.putExtra("testResult",success ? 1 : 0);
            setResult(9,returnIntent);
            finish();

        }};

    Camera.ShutterCallback myShutterCallback = new Camera.ShutterCallback(){

        @Override
        public void onShutter() {

        }};

    Camera.PictureCallback myPictureCallback_RAW = new Camera.PictureCallback(){

        @Override
        public void onPictureTaken(byte[] data, Camera c) {

        }};

    /**
     * Creates a new MediaStore image entry with empty ContentValues, then writes the JPEG bytes
     * through that entry's output stream.
     */
    Camera.PictureCallback myPictureCallback_JPG = new Camera.PictureCallback(){

        @Override
        public void onPictureTaken(byte[] data, Camera c) {
            Uri uriTarget = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());

            OutputStream imageFileOS = null;
            try {
                imageFileOS = getContentResolver().openOutputStream(uriTarget);
                imageFileOS.write(data);
                imageFileOS.flush();
                imageFileOS.close();

                Toast.makeText(AutofocusDiagnosis.this,
                        "Image saved: " + uriTarget.toString(),
                        Toast.LENGTH_LONG).show();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // a failed write skips the close above: close the stream here
                try {
                    imageFileOS.close();
                } catch (IOException ignored) {
                }
            }

            // Taking a picture stops the preview, so it is restarted here.
            camera.startPreview();

        }};

    @Override
    public void onBackPressed() {

        // The second press within 2 s returns isStopping=true instead of a testResult, then
        // constructs CloseSessionCall with the application context.
        if (doubleBackToExitPressedOnce) {

            Intent returnIntent = new Intent();
            returnIntent.putExtra("isStopping",Boolean.valueOf(true));
            setResult(9,returnIntent);
            finish();

            new CloseSessionCall(getApplicationContext());

            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click Back again to quit Diagnosis.", Toast.LENGTH_SHORT).show();
        // After 2000 ms the flag is cleared, so a single press only shows the toast.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    };

    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the screen view is tracked again each time the activity comes
        // back to the front.
        SmartExchange.getInstance().trackScreenView("AutoFocus");
    }

    /**
     * Only the Yes button has a case: it reports -1 and finishes; No or cancelling the dialog
     * falls through the switch and leaves the test waiting for a tap.
     */
    public void alertBuild()  {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:

                        SmartExchange.getInstance().trackEvent("AutoFocus","Skipped",deviceName);

                        String stringDate = DateFormat.getDateTimeInstance().format(new Date());

                        String message = stringDate + " Autofocus test skipped. \n";

                        AppendLog.appendLog(message);
                        NewLog.newLog(message);

                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("testResult",-1);
                        setResult(9,returnIntent);
                        finish();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.skip_alert_title)
                .setPositiveButton(R.string.yes, dialogClickListener)
                .setNegativeButton(R.string.no, dialogClickListener)
                .setCancelable(true)
                .show();

    }

}
