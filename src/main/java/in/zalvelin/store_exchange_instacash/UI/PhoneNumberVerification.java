/*
 * Runs a phone-network check for a diagnosis flow and reports the outcome to the calling activity
 * through setResult. On creation it reads phoneNumber and customerId from the launching intent.
 * Then gsmTest stores the operator's MCC and MNC and the GSM cell ID and area code in the MyPref
 * preferences. It finishes with testResult 1 when a cell ID or at least a three-digit operator
 * code is found, and -1 otherwise. OTPVerification holds a separate SMS path: it texts a random
 * four-digit code, IncomingSms copies codes from matching texts into the static mOTPReceived, and
 * a 300 ms timer polls that field and passes it to receiveOTP.
 */
package in.zalvelin.store_exchange_instacash.UI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.CellLocation;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.github.jlmd.animatedcircleloadingview.AnimatedCircleLoadingView;
import com.jaredrummler.android.device.DeviceName;

import in.zalvelin.store_exchange_instacash.HelperClasses.AppendLog;
import in.zalvelin.store_exchange_instacash.HelperClasses.WebURLCall;
import in.zalvelin.store_exchange_instacash.R;
import in.zalvelin.store_exchange_instacash.SmartExchange;
import in.zalvelin.store_exchange_instacash.ZeroWasteLibrary.StartTest;

import java.net.URLEncoder;
import java.security.SecureRandom;

public class PhoneNumberVerification extends Activity {

    /**
     * Set by the first back press and cleared by a Handler 2000 ms later, so only a second press
     * inside that window quits.
     */
    boolean doubleBackToExitPressedOnce = false;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * The code currently expected; a resend replaces it, so a text carrying the earlier code no
     * longer matches in receiveOTP.
     */
    String mOtp;
    AnimatedCircleLoadingView mBar;
    /**
     * Both values are overwritten from the intent extras when extras exist, and may then become
     * null if a key is absent.
     */
    String phoneNumber = " ";
    String customerId = "";
    Button skipButton;
    Button resendOTP;
    /**
     * Success, timeout, skip and back all reset these three flags. skipped stops a running timer
     * from reporting failure after the user chose to skip. completed keeps a polled code from
     * being checked again while a check is in progress.
     */
    Boolean done = false;
    Boolean skipped = false;
    String deviceName;
    boolean completed = false;
    /**
     * Kept as a field so resend, skip, success and back can cancel the running countdown before it
     * reaches onFinish and reports a failure.
     */
    CountDownTimer waitTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_phone_number_verification);
        // setStatusBarColor and the system-bar flag only exist from Lollipop (API 21), so older
        // devices keep the theme's status bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
        }

        preferences = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = preferences.edit();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            phoneNumber = extras.getString("phoneNumber");
            customerId = extras.getString("customerId");
        }

        // gsmTest finishes the activity on every branch, so the activity never stays open past
        // this call.
        gsmTest();

    }

    protected void gsmTest(){
        String networkOperator = null;

        TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // getCellLocation can return null or a non-GSM location; instanceof is false in both
        // cases, which routes them to the null-location branch below.
        CellLocation cellLocation = tel.getCellLocation();
        GsmCellLocation gsmCellLocation ;
        if (cellLocation instanceof GsmCellLocation) {
            gsmCellLocation = (GsmCellLocation) cellLocation;
        } else {
            gsmCellLocation = null;
        }

        // The operator string is the MCC followed by the MNC. For example, "40445" gives MCC "404"
        // and MNC "45", and "404" stores only the MCC.
        networkOperator = tel.getNetworkOperator();

        if (networkOperator != null) {
            // Get the MCC
            if (networkOperator.length() >= 3) {
                String mcc = networkOperator.substring(0, 3);
                editor.putString("network MCC", mcc);
            }
            // Get the MNC
            if (networkOperator.length() > 3) {
                String mnc = networkOperator.substring(3);
                editor.putString("network MNC", mnc);
            }
        }

        if (gsmCellLocation != null){
            // GsmCellLocation reports -1 for a cell ID it does not know, which is why -1 is tested
            // below.
            int cid = gsmCellLocation.getCid(); // cellID
            int lac = gsmCellLocation.getLac(); // location area code

            // String concatenation turns the ints into text, so an unknown cell is stored as "-1".
            editor.putString("cell_Id", ""+cid);
            editor.putString("cell_LAC", ""+lac);
            editor.commit();

            // A known cell ID is enough to pass. Otherwise the result falls back to whether a
            // three-digit MCC is available.
            if (cid != -1){
                Intent result = new Intent();
                result.putExtra("testResult", 1);
                result.putExtra("phone", phoneNumber);
                result.putExtra("customerId", customerId);
                // The result code is 1 on all of these branches; the caller tells pass (1) from
                // fail (-1) by the testResult extra.
                setResult(1, result);
                finish();
            }
            else {
                if (networkOperator != null){
                    if (networkOperator.length() >= 3) {
                        String mcc = networkOperator.substring(0, 3);
                        editor.putString("network MCC", mcc);
                        Intent result = new Intent();
                        result.putExtra("testResult", 1);
                        result.putExtra("phone", phoneNumber);
                        result.putExtra("customerId", customerId);
                        setResult(1, result);
                        finish();
                    }
                    else {
                        Intent result = new Intent();
                        result.putExtra("testResult", -1);
                        result.putExtra("phone", phoneNumber);
                        result.putExtra("customerId", customerId);
                        setResult(1, result);
                        finish();
                    }
                }
                else {
                    Intent result = new Intent();
                    result.putExtra("testResult", -1);
                    result.putExtra("phone", phoneNumber);
                    result.putExtra("customerId", customerId);
                    setResult(1, result);
                    finish();
                }

            }
        }
        else {
            // Commits the MCC and MNC written above even though no cell location was found.
            editor.commit();
            if (networkOperator != null){
                if (networkOperator.length() >= 3) {
                    String mcc = networkOperator.substring(0, 3);
                    editor.putString("network MCC", mcc);
                    Intent result = new Intent();
                    result.putExtra("testResult", 1);
                    result.putExtra("phone", phoneNumber);
                    result.putExtra("customerId", customerId);
                    setResult(1, result);
                    finish();
                }
                else {
                    Intent result = new Intent();
                    result.putExtra("testResult", -1);
                    result.putExtra("phone", phoneNumber);
                    result.putExtra("customerId", customerId);
                    setResult(1, result);
                    finish();
                }
            }
            else {
                Intent result = new Intent();
                result.putExtra("testResult", -1);
                result.putExtra("phone", phoneNumber);
                result.putExtra("customerId", customerId);
                setResult(1, result);
                finish();
            }

        }
    }

    private void OTPVerification(){
        deviceName = DeviceName.getDeviceName();
        // nextInt(9000) yields 0 to 8999, so adding 1000 always gives four digits from 1000 to
        // 9999. For example, a draw of 234 gives "1234".
        mOtp = String.valueOf(new SecureRandom().nextInt(9000) + 1000);

        final TextView text = (TextView) findViewById(R.id.enterPhoneNumberText);

        skipButton = (Button) findViewById(R.id.skipMainButton);

        resendOTP = (Button) findViewById(R.id.retryButton);

        mBar = (AnimatedCircleLoadingView) findViewById(R.id.circle_loading_view);
        mBar.startIndeterminate();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            phoneNumber = extras.getString("phoneNumber");
            customerId = extras.getString("customerId");
        }
        // A null number ends the test with result 0. A number that is not ten digits only shows a
        // message, and the listeners and timer below are still set up.
        if (phoneNumber != null){
            if (phoneNumber.length() == 10){
                SmartExchange.getInstance().trackEvent("OTP Verification", "Started", deviceName);
                View view = this.getCurrentFocus();
                if (view != null){
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                String message = "";
                message = "Your OTP for InstaCash is " + mOtp;
                // The ten-digit number gets the 91 country prefix, e.g. 9876543210 becomes
                // 919876543210.
                String phone="91"+phoneNumber;
                // The one-argument encode uses the platform default charset and turns spaces into
                // plus signs, e.g. "Your+OTP+for+InstaCash+is+1234".
                String pushdata = URLEncoder.encode(message);
                // The sender ID INCASH is what IncomingSms matches on, and the text places the
                // code right after "is ", which is where the receiver parses it.
                String urlLink = "https://control.msg91.com/api/sendhttp.php?authkey=YOUR_MSG91_AUTH_KEY&mobiles=" + phone + "&message=" + pushdata + "&sender=INCASH&route=4&country=91&campaign=phoneVerificationSMRTX";

                new WebURLCall().execute(urlLink);
                text.setText("Please wait while your phone number is being verified.");

                mBar.startIndeterminate();
                done = true;

            } else {
                text.setText("Phone number entered in the system is less than 10 digits.. please check the number and try again..");
            }
        }
        else {
            SmartExchange.getInstance().trackEvent("OTP Verification", "Failed", deviceName);
            Intent result = new Intent();
            result.putExtra("testResult", 0);
            result.putExtra("phone", phoneNumber);
            result.putExtra("customerId", customerId);
            setResult(1, result);
            finish();
        }

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled while the confirmation dialog is open; only the No button turns it back
                // on, so cancelling the dialog leaves it disabled.
                skipButton.setActivated(false);
                skipButton.setClickable(false);
                alertBuild();
            }
        });


        // A one-element array lets the anonymous timer increment a counter, since captured locals
        // must be effectively final.
        final int[] tick = {0};
         // Runs for 800 seconds and ticks every 300 ms. Each tick looks for a code left by
         // IncomingSms, so a text is noticed within about one tick of arriving.
         waitTimer = new CountDownTimer(800000, 300) {
            @Override
            public void onTick(long millisUntilFinished) {
                tick[0]++;
                if (mOTPReceived != null){
                    if (!skipped){
                        if (!completed) {
                            completed = true;
                            receiveOTP(mOTPReceived);
                        }
                    }
                }
                // After 20 ticks, offer skip and resend
                if (tick[0] == 20){
                    skipButton.setVisibility(View.VISIBLE);
                    resendOTP.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFinish() {
                // A skip has already produced its own result, so the timeout reports failure only
                // when the user did not skip.
                if (!skipped){
                    AppendLog.appendLog("\notp sent: " + mOtp + "\n didn't receive any OTP");
                    SmartExchange.getInstance().trackEvent("OTP Verification", "Completed(failed)", deviceName);
                    final Intent result = new Intent();
                    result.putExtra("testResult", 0);
                    result.putExtra("phone", phoneNumber);
                    result.putExtra("customerId", customerId);
                    done = false;
                    skipped = false;
                    completed = false;
                    mBar.stopFailure();

                    // Waits three seconds so the failure animation can play before the activity
                    // returns result 0.
                    CountDownTimer waiting = new CountDownTimer(3000, 300) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            setResult(1, result);
                            finish();
                        }
                    }.start();
                }
            }
        }.start();

        resendOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh code replaces the old one, so only the newly sent text will verify.
                mOtp = String.valueOf(new SecureRandom().nextInt(9000) + 1000);
                resendOTP.setVisibility(View.INVISIBLE);
                skipButton.setVisibility(View.INVISIBLE);

                // The old countdown is cancelled before a new one starts. Otherwise both timers
                // would run and each could finish the activity.
                waitTimer.cancel();

                done = false;
                skipped = false;
                completed = false;

                String message = "";
                message = "Your OTP for InstaCash is " + mOtp;
                String phone="91"+phoneNumber;
                String pushdata = URLEncoder.encode(message);
                String urlLink = "https://control.msg91.com/api/sendhttp.php?authkey=YOUR_MSG91_AUTH_KEY&mobiles=" + phone + "&message=" + pushdata + "&sender=INCASH&route=4&country=91&campaign=phoneVerificationINCASH";

                new WebURLCall().execute(urlLink);

                // A new counter, so the skip and resend buttons reappear about 5.7 seconds after
                // each resend.
                final int[] tick = {0};
                waitTimer = new CountDownTimer(800000, 300) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        tick[0]++;
                        if (mOTPReceived != null){
                            if (!PhoneNumberVerification.this.skipped){
                                if (!completed) {
                                    completed = true;
                                    receiveOTP(mOTPReceived);
                                }
                            }
                        }
                        if (tick[0] == 20){
                            skipButton.setVisibility(View.VISIBLE);
                            resendOTP.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (!PhoneNumberVerification.this.skipped){
                            AppendLog.appendLog("\notp sent: " + mOtp + "\n didn't receive any OTP");
                            SmartExchange.getInstance().trackEvent("OTP Verification", "Completed(failed)", deviceName);
                            final Intent result = new Intent();
                            result.putExtra("testResult", 0);
                            result.putExtra("phone", phoneNumber);
                            result.putExtra("customerId", customerId);
                            mBar.stopFailure();

                            done = false;
                            skipped = false;
                            completed = false;
                            // Clears the shared static code so a later verification does not pick
                            // up this run's text.
                            mOTPReceived = null;

                            CountDownTimer waiting = new CountDownTimer(3000, 300) {
                                @Override
                                public void onTick(long millisUntilFinished) {

                                }

                                @Override
                                public void onFinish() {
                                    setResult(1, result);
                                    finish();
                                }
                            }.start();
                        }
                    }
                }.start();

            }
        });
    }

    protected void receiveOTP(String otp){

        // An exact string match: the polled four characters must equal the code sent, e.g. "1234"
        // against "1234".
        if (otp.equals(mOtp)){
            AppendLog.appendLog("\notp sent: " + mOtp + "\notp received: " + otp);
            final Intent result = new Intent();
            result.putExtra("testResult", 1);
            result.putExtra("phone", phoneNumber);
            result.putExtra("customerId", customerId);

            done = false;
            skipped = false;
            completed = false;
            mOTPReceived = null;
            SmartExchange.getInstance().trackEvent("OTP Verification", "Completed(Passed)", deviceName);
            mBar.stopOk();
            // Stops the 800-second countdown so its onFinish cannot later report a failure over
            // this pass.
            waitTimer.cancel();
            // The three-second delay lets the success animation show before the result is
            // returned.
            CountDownTimer waiting = new CountDownTimer(3000, 300) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    setResult(1, result);
                    finish();
                }
            }.start();
        }
        else {
            // a stale or wrong OTP: the next one received is checked again
            completed = false;
        }
    }

    /**
     * Static so the receiver, which the system creates without any link to this activity, can hand
     * over a code. It outlives the activity, which is why finishing paths clear it.
     */
    static String mOTPReceived;

    /**
     * Overwrites any earlier code; only the most recent matching text is seen by the polling
     * timer.
     */
    static void setOTP(String otp){
        mOTPReceived = otp;
    }

    public static class IncomingSms extends BroadcastReceiver{
        final SmsManager sms = SmsManager.getDefault();

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras(); //Brings the main object that has the SMS body and details
            if (bundle != null){
                try {
                    // A long text can arrive split into several PDUs; each is parsed on its own,
                    // and the last matching part's code wins.
                    Object[] pdus = (Object[]) bundle.get("pdus");  //Units of SMS. Normal SMS details are divided into Object Arrays
                    for (Object pdu : pdus){
                        SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdu); //Object has the basic details as in the normal SMS Body
                        String sender = smsMessage.getDisplayOriginatingAddress(); //Provides the sending address of the SMS

                        String messageBody = smsMessage.getDisplayMessageBody(); //Provides the SMS text body

                        // A case-insensitive substring test, so any sender whose display address
                        // contains "incash" is accepted.
                        if (sender.toLowerCase().contains("INCASH".toLowerCase())){
                            // The OTP is the four characters following "is "
                            int pos = messageBody.indexOf("is");
                            // If the body is too short after "is", or holds no PDUs, the exception
                            // is caught and logged below and no code is set.
                            setOTP(messageBody.substring(pos+3, pos+7));
                        }
                    }
                }catch(Exception ex){
                    Log.e("SmsReceiver", "Exception smsReceiver" +ex);
                }

            }
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        try {
            // Analytics failures are only printed, so a tracking error cannot stop the screen from
            // resuming.
            SmartExchange.getInstance().trackScreenView("OTP Verification");
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The Yes button ends the test with result -1 after a three-second delay and cancels any
     * running countdown. No makes the skip button clickable again. skipped is set to true after
     * the reset so a timer tick or timeout in the meantime does not report a result.
     */
    public void alertBuild() { DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) {switch (which){
        case DialogInterface.BUTTON_POSITIVE: {
            SmartExchange.getInstance().trackEvent("OTP Verification", "Skipped", deviceName);

            final Intent result = new Intent(PhoneNumberVerification.this, StartTest.class);
            result.putExtra("testResult", -1);
            result.putExtra("phone", phoneNumber);
            result.putExtra("customerId", customerId);
            done = false;
            skipped = false;
            completed = false;

            mOTPReceived = null;

            mBar.stopFailure();
            skipped = true;

            if (waitTimer != null){
                waitTimer.cancel();
            }

            CountDownTimer waiting = new CountDownTimer(3000, 300) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    setResult(1, result);
                    finish();
                }
            }.start();
            break; }
        case DialogInterface.BUTTON_NEGATIVE: {
            skipButton.setActivated(true);
            skipButton.setClickable(true);
            break; } } } };

        new AlertDialog.Builder(this)
                .setMessage("If you skip this test, there would be a reduction in the price offered. Are you sure?")
                .setPositiveButton("Yes", dialogClickListener) .setNegativeButton("No", dialogClickListener).setCancelable(true).show(); }

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {

            if (waitTimer != null){
                waitTimer.cancel();
            }

            done = false;
            skipped = false;
            completed = false;
            mOTPReceived = null;

            Intent intent = new Intent();
            // Result code 2 with isStopping tells the caller the whole diagnosis was abandoned,
            // not just this test.
            intent.putExtra("isStopping", true);
            setResult(2, intent);
            finish();

            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click Back again to quit Diagnosis.", Toast.LENGTH_SHORT).show();

        // Clears the flag after 2000 ms, so a second press later than that starts the count again.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
        if (doubleBackToExitPressedOnce)return;
    }

}
