/*
 * Runs a device diagnosis session as one Android screen. Automatic checks run in onCreate and in
 * background tasks, then test screens are started one after another, each chosen in onResume from
 * the request code the previous screen returned. Outcomes go into a 22-slot results array using -2
 * not supported, -1 skipped, 0 failed and 1 passed, and running counters feed a text summary. When
 * the last screen returns, saveLogs packs the array into a JSON log and derives a four-character
 * code from the device serial and the time. testResults then draws grouped pass, skip and fail
 * lists, from which the user can rerun tests (merged back into the same array) or carry all data
 * onward.
 */
package in.zalvelin.store_exchange_instacash.ZeroWasteLibrary;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jaredrummler.android.device.DeviceName;
import com.squareup.picasso.Picasso;

import in.zalvelin.store_exchange_instacash.HelperClasses.AppendLog;
import in.zalvelin.store_exchange_instacash.HelperClasses.NewLog;
import in.zalvelin.store_exchange_instacash.HelperClasses.ParseConstants;
import in.zalvelin.store_exchange_instacash.R;
import in.zalvelin.store_exchange_instacash.UI.CloseSessionCall;
import in.zalvelin.store_exchange_instacash.UI.DeviceCondition;
import in.zalvelin.store_exchange_instacash.UI.GetProductId;
import in.zalvelin.store_exchange_instacash.UI.PhoneNumberVerification;
import in.zalvelin.store_exchange_instacash.UI.ScreenDiagnosisInfo;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class StartTest extends AppCompatActivity  {
    /**
     * phoneNumber starts from the launching intent and is replaced by the verification screen's
     * answer; imei, mHash and time are filled only once the summary is built and are then passed
     * on as extras.
     */
    String phoneNumber, imei, mHash, device, time;
    /**
     * Each of these holds the last single result for one test, using the same -2/-1/0/1 codes, and
     * is copied into its slot of results as soon as it is read.
     */
    int nfc=0, otp=0, deadPixel=0, earphone=0, mic=0, rotation=0, proximity=0, screen=0, usb=0, autoFocus=0,
    vibration=0, volumeButton=0;
    /**
     * The activity itself, kept so that inner listeners and timers can reach a Context.
     */
    final Context mContext=this;
    String customerId="";
    /**
     * resultsSaved, once true, makes saveLogs skip its rebuild; doubleBackToExitPressedOnce is the
     * two-second window used by onBackPressed.
     */
    boolean resultsSaved=false,doubleBackToExitPressedOnce=false;
    /**
     * The counters only grow. mRequestCode and testResult carry the request code and result from
     * onActivityResult over to onResume, which reads them to pick the next step.
     */
    int testResult=0, totalTests=0, passedTests=0, failedTests=0, skippedTests=0, notSupported=0, mRequestCode=0;
    String deviceInfo="";
    ProgressBar mLoading;
    boolean email=false;
    String finalHash=null;
    CountDownTimer countDownTimer;
    private ArrayList<String> skippedTestsList, failedTestsList;
    /**
     * isConnected is refreshed each time a summary is built; comingBack selects the extra rebuild
     * at the end of onResume.
     */
    boolean isConnected=false, comingBack=false;
    /**
     * JSON log sent onward as the "json" extra; saveLogs replaces it with a new object on each
     * rebuild.
     */
    JSONObject log=new JSONObject();
    /**
     * Slot order matches the testName array in testResults: 0 phone verification, 1 to 4
     * connectivity, 5 to 8 camera, storage, torch and battery, 9 dead pixels, 10 speaker, 11
     * vibrator, 12 screen, 13 microphone, 14 to 21 rotation through fingerprint.
     */
    int[] results=new int[22];
    /**
     * Only entries 0 and 1 are read, and they are written into the log under key fields 22 and 23.
     */
    String[] devicePhysicalInfo=new String[4];
    private int fingerprint;
    private String remark;
    private JSONObject metaDetails;
    private ProgressDialog dialog;
    private boolean goingForTest=true;
    private String orderItemId;
    private String appCodesNew;
    /**
     * Stays null until testResults assigns it, so any read of it must come after testResults has
     * run.
     */
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the automatic suites fill results and counters first, then the
        // verification screen starts the chain of interactive tests.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_test);
        // setStatusBarColor exists only from API 21, so the colour is set only on those devices;
        // the translucent flag is cleared because it would override the colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
        }
        // setCustomView inflates the action bar layout, which is why findViewById can then find
        // titleText in it.
        if(getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar);
            TextView txtTitle = findViewById(R.id.titleText);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_back));
            txtTitle.setTextColor(getResources().getColor(R.color.Black));
            txtTitle.setText(getString(R.string.result_title));
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
            txtTitle.setTextSize(16);
        }
        // Without extras both fields keep their defaults: phoneNumber null and customerId empty.
        Bundle extras=getIntent().getExtras();
        if(extras!=null){
            phoneNumber =extras.getString("phoneNumber");
            customerId=extras.getString("customerId");
        }
        // On IOException deviceInfo stays empty, and that empty text is still written to both
        // logs.
        try {
            deviceInfo=DeviceInfo.deviceInfo(mContext);
        } catch (IOException e) {
            e.printStackTrace();
        }
        AppendLog.appendLog(deviceInfo);
        NewLog.newLogCreate(deviceInfo);
        // Both suites return synchronously with a tag in element 0, which resultsReceived uses to
        // pick the target slots.
        resultsReceived(new ConnectionsDiagnosis(this).tests());
        resultsReceived(new HardwareDiagnosis(mContext).tests());
        // The vibration check runs on a worker thread; its result reaches resultsReceived about
        // 2.5 seconds after the task ends, through vibrationResult.
        new BackgroundTests(this).execute("vibrationTest"); //Vibrator test
        deadPixel=1;  // dead pixel result preset as passed
        results[9]=deadPixel;

        // Request code 20 is the first link of the chain: its result is counted in
        // onActivityResult and onResume then starts the dead-pixel screen.
        Intent in=new Intent(this,PhoneNumberVerification.class);   //Phone number verification
        in.putExtra("phoneNumber", phoneNumber);
        in.putExtra("customerId",customerId);
        startActivityForResult(in,20);
    }

    /**
     * Copies a tagged array from an automatic suite into results, using element 0 to choose the
     * slots. Tag 2 fills from slot 1 on, tag 3 from slot 5 on, and tags 4 and 5 write fixed slots.
     * Any other tag changes nothing.
     */
    public void resultsReceived(int[] results){
        switch(results[0]){
            case 2:
                int i=1;
                // The guard skips the last pass, so an array of n elements copies n minus 1
                // values. For example {2,1,1,0,-1} sets slots 1 to 4 to 1,1,0,-1, giving two
                // passes, one failure and one skip in the counters.
                for(int res:results){
                    if(i<results.length){
                        this.results[i]=results[i];
                        i++;
                        testCounter(results[i-1]);
                    }
                }
                break;

            case 3:
                int j=1;
                for(int res:results){
                    if(j<results.length){
                        // Offset of 4 places the first value after the tag in slot 5. For {3,1,0}
                        // slot 5 becomes 1 and slot 6 becomes 0.
                        this.results[j+4]=results[j];
                        j++;
                        testCounter(results[j-1]);
                    }
                }
                break;

            // Tags 4 and 5 only store values and leave the counters as they are; tag 5 puts the
            // same value into slot 10 and slot 13.
            case 4:
                this.results[11]=results[1];
                break;

            case 5:
                this.results[10]=results[1];
                this.results[13]=results[1];
                break;

            // A zero-filled array, such as the one onPostExecute sends, has tag 0 and ends here.
            default:

                break;
        }
    }

    /**
     * Passes and failures count toward totalTests, while skipped and not-supported results are
     * tallied separately and leave the total unchanged; values other than -2 to 1 are ignored.
     */
    public void  testCounter(int result){
        switch (result){
            case -2:
                notSupported++;
                break;
            case -1:
                skippedTests++;
                break;
            case 0:
                totalTests++;
                failedTests++;
                break;
            case 1:
                totalTests++;
                passedTests++;
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A returned "isStopping" flag ends this screen at once, before any counting or slot
        // update.
        if(data.getBooleanExtra("isStopping",false)){
            finish();
        }
        else{
            super.onActivityResult(requestCode, resultCode, data);

            // Single-result screens use codes 2 to 13 or 25. Android delivers onActivityResult
            // before onResume, so storing the code here lets onResume place the result and launch
            // the next screen.
            if((requestCode>1 && requestCode<14)||requestCode==25){
                mRequestCode=requestCode;
                // A missing "testResult" extra reads as 0 and is therefore counted as a failure.
                testResult=data.getIntExtra("testResult",0);
                switch (testResult){
                    case -2:
                        notSupported++;
                        break;
                    case -1:
                        skippedTests++;
                        break;
                    case 0:
                        totalTests++;
                        failedTests++;
                        break;
                    case 1:
                        totalTests++;
                        passedTests++;
                        break;
                }
            }
            // Verification is counted like any single test but also returns the number the user
            // entered.
            if(requestCode==20){
                mRequestCode=requestCode;
                testResult=data.getIntExtra("testResult",0);
                switch (testResult){
                    case -2:
                        notSupported++;
                        break;
                    case -1:
                        skippedTests++;
                        break;
                    case 0:
                        totalTests++;
                        failedTests++;
                        break;
                    case 1:
                        totalTests++;
                        passedTests++;
                        break;
                }
                // Replaces the number from the launching intent; it becomes null if the screen
                // sent no "phone" extra.
                phoneNumber=data.getStringExtra("phone");

            }

            // results returned from the failover tests
            if(requestCode==50){
                // Rerun results arrive in a fixed order that differs from slot order: element 0
                // goes to slot 13 (Microphone), element 1 to slot 10 (Speaker), and so on down to
                // element 12 into slot 21. The counters are not updated for rerun results.
                int []repairTests = data.getIntArrayExtra("testResult");
                results[13]=repairTests[0];
                results[10]=repairTests[1];
                results[11]=repairTests[2];
                results[5]=repairTests[3];
                results[18]=repairTests[4];
                results[19]=repairTests[5];
                results[15]=repairTests[6];
                results[16]=repairTests[7];
                results[14]=repairTests[8];
                results[20]=repairTests[9];
                results[12]=repairTests[10];
                results[17]=repairTests[11];
                results[21]=repairTests[12];
                Log.d("FingerPrint1:",results[21]+"");
                Log.d("AutoFocus1:",results[17]+"");
                // Rebuilds the log and summary from the merged array; this happens only while
                // resultsSaved is still false.
                try {
                    saveLogs();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Codes 14 and 15 return several results at once, counted one by one. Code 14 writes
            // from slot 1 on and code 15 from slot 5 on; for code 14 with {1,0} slots 1 and 2
            // become 1 and 0.
            if(requestCode>13 && requestCode<16){
                mRequestCode=requestCode;
                int[] compositeTestResult= data.getIntArrayExtra("testResult");
                int k =1;
                for(int res:compositeTestResult){
                    if(requestCode == 14){
                        this.results[k] = res;
                    }
                    else if(resultCode==6) {
                        this.results[k + 4] = res;
                        this.results[k + 5] = res;
                        k++;
                    }
                    else{
                        this.results[k+4]=res;
                    }
                    k++;
                    switch (res){
                        case -2:
                            notSupported++;
                            break;
                        case -1:
                            skippedTests++;
                            break;
                        case 0:
                            totalTests++;
                            failedTests++;
                            break;
                        case 1:
                            totalTests++;
                            passedTests++;
                            break;
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the next step of the fixed chain: verification, dead pixels, screen, rotation,
        // proximity, volume keys, then earphone and USB (or a direct jump), autofocus, NFC and
        // fingerprint. It does nothing when mRequestCode is 0.
        switch(mRequestCode){
            case 20:
                // The verification result is placed in slot 0, so it is listed under "Phone number
                // Verification".
                otp=testResult;
                results[0]=otp;
                results[1]=otp;
                startActivityForResult(new Intent(this,DeadPixelDiagnosis.class),2);

                break;
            case 2:
                deadPixel=testResult;
                results[9]=deadPixel;
                startActivityForResult(new Intent(this,ScreenDiagnosisInfo.class),5);
                break;

            case 5:
                screen=testResult;
                results[12]=screen;
                try {
                    // Starts the microphone check on a worker thread while the rotation screen is
                    // shown; its value arrives about 4.5 seconds after that task ends.
                    new BackgroundTests(this).execute("micTest");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startActivityForResult(new Intent(this,RotationDiagnosis.class),7);
                break;

            case 7:
                rotation=testResult;
                results[14]=rotation;
                startActivityForResult(new Intent(this,ProximitySensorDiagnosis.class),13);
                break;

            case 13:
                proximity=testResult;
                results[15]=proximity;
                startActivityForResult(new Intent(this,VolumeRockersDiagnosis.class),8);
                break;

            case 8:
                volumeButton=testResult;
                results[16]=volumeButton;
               // Endpoint saved in "MyPref" under "endPoint", falling back to the base_url string
               // resource when none is stored.
               String baseUrl = getApplicationContext().getSharedPreferences("MyPref",MODE_PRIVATE)
                    .getString("endPoint",getResources().getString(R.string.base_url));
                // When the endpoint contains any of these fixed substrings, earphone and USB are
                // preset to passed and their screens are skipped. For such an endpoint the chain
                // goes from request code 8 straight to autofocus (9), so codes 10 and 11 never
                // occur.
                if(baseUrl.contains("store-asia") || baseUrl.contains("stores-asia") || baseUrl.contains("asurion")
                        || baseUrl.contains("asurionre") || baseUrl.contains("seatest")){
                    earphone = 1;
                    results[18] = earphone;
                    usb = 1;
                    results[19]=usb;
                    startActivityForResult(new Intent(this,AutofocusDiagnosis.class),9);

                }else {
                    startActivityForResult(new Intent(this, EarphoneJackDiagnosis.class), 10);
                }
                break;

            case 10:
                earphone=testResult;
                results[18]=earphone;
                startActivityForResult(new Intent(this,USBDiagnosis.class),11);
                break;

            case 11:
                usb=testResult;
                results[19]=usb;
                startActivityForResult(new Intent(this,AutofocusDiagnosis.class),9);
                break;

            case 9:
                autoFocus=testResult;
                results[17]=autoFocus;
                startActivityForResult(new Intent(this,NFCDiagnosis.class),12);
                break;

            case 12:
                nfc=testResult;
                results[20]=nfc;
                // The fingerprint screen is launched only from API 23 (M). Older devices get -2 in
                // slot 21, and the summary is built at once because no further screen is started.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
                    startActivityForResult(new Intent(this, FigerprintScannerDiagnosis.class), 25);
                else{
                    fingerprint=-2;
                    results[21]=fingerprint;
                    Toast.makeText(mContext,"Test result set",Toast.LENGTH_SHORT).show();
                    // Only passes and failures add to "tests completed", since not-supported and
                    // skipped results do not increase totalTests.
                    String summary = "\nNumber of tests completed = "+totalTests+"" +
                            "\nNumber of tests passed = "+passedTests+
                            "\nNumber of tests failed = "+failedTests+
                            "\nNumber of tests not supported = "+notSupported+
                            "\nNumber of tests skipped = "+skippedTests;
                    AppendLog.appendLog(summary);
                    NewLog.newLog(summary);
                    String data=deviceInfo+summary;
                    // The email flag is set together with the summary.
                    email=true;
                    try {
                        saveLogs();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

            // The fingerprint result ends the chain in the same way as the branch for older
            // devices above: summary text, logs, then saveLogs.
            case 25:
                fingerprint=testResult;
                results[21]=fingerprint;
                Toast.makeText(mContext,"Test result set",Toast.LENGTH_SHORT).show();
                String summary = "\nNumber of tests completed = "+totalTests+"" +
                        "\nNumber of tests passed = "+passedTests+
                        "\nNumber of tests failed = "+failedTests+
                        "\nNumber of tests not supported = "+notSupported+
                        "\nNumber of tests skipped = "+skippedTests;
                AppendLog.appendLog(summary);
                NewLog.newLog(summary);
                String data=deviceInfo+summary;
                email=true;
                try {
                    saveLogs();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
        // Each step runs once: a later onResume (e.g. after FailoverTests) must not repeat it.
        mRequestCode=0;
        // Builds the summary again without going through saveLogs. It uses the log object as it
        // stands and only adds the two physical-info fields, then marks results as saved.
        if(comingBack) {
            isConnected=haveNetworkConnection();
            if (!isConnected){
                alertBuild();
            }
            String deviceId = null;
            try {
                // android.os.SystemProperties is read through reflection. Any failure is ignored
                // and leaves deviceId null; the static get method ignores the receiver passed to
                // invoke.
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class);
                deviceId = (String) get.invoke(c, "ro.serialno");
            }
            catch (Exception ignored) {
            }
            // The serial and the current date-time string are combined by hash, and only the last
            // four characters of the decimal result are kept as the short result code.
            mHash = hash(new String[]{deviceId, "" + DateFormat.getDateTimeInstance().format(new Date())});
            mHash =mHash.substring(mHash.length()-4);
            try {
                this.log.put(ParseConstants.KEY_FIELDS[22],devicePhysicalInfo[0]);
                this.log.put(ParseConstants.KEY_FIELDS[23],devicePhysicalInfo[1]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String manufacturerName = Build.MANUFACTURER;
            DeviceName.getDeviceName();
            this.finalHash=mHash;
            // testResults must run before the IMEI read below, because it is testResults that
            // assigns preferences.
            testResults();
            resultsSaved=true;
            // From Android 10 (API 29, Q) the value stored under "IMEI" in preferences is used, or
            // a fixed default when none is stored; on earlier versions it is read from
            // TelephonyManager.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q)
                imei=preferences.getString("IMEI","000000000000000") ;
            else
                imei = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            // If no identifier was obtained, the serial read above is used instead, and that may
            // also be null.
            if (imei == null) imei = deviceId;
        }
    }

    /**
     * Shows the end button and the summary area, then, only while resultsSaved is false, rebuilds
     * the JSON log, the short code and the summary lists from the current results. It is reached
     * at the end of the chain and after each failover rerun.
     */
    protected void saveLogs() throws JSONException {
        findViewById(R.id.button4).setVisibility(View.VISIBLE);
        findViewById(R.id.summarySV).setVisibility(View.VISIBLE);
        if(!resultsSaved){
            mLoading=findViewById(R.id.rotateloadingresults);
            mLoading.setVisibility(View.VISIBLE);
            time = (DateFormat.getDateTimeInstance().format(new Date()))+ "";
            String manufacturerName = Build.MANUFACTURER;
            device = DeviceName.getDeviceName();
            String modelName = Build.MODEL;
            // A fresh object on every call means a rerun replaces all 22 result keys instead of
            // merging with older ones.
            log = new JSONObject();
            // KEY_FIELDS[i] names slot i in the log, so the key array must keep the same order as
            // results.
            for(int i=0;i<22;i++){
                log.put(ParseConstants.KEY_FIELDS[i], results[i]);
            }
            // Being offline only opens the Wi-Fi prompt; building the log carries on behind the
            // dialog.
            isConnected=haveNetworkConnection();
            if (!isConnected){
                alertBuild();
            }
            String deviceId = null;
            try {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class);
                deviceId = (String) get.invoke(c, "ro.serialno");
            }
            catch (Exception ignored) {
            }
            // Same short code derivation as in onResume, so every rebuild gives a new code,
            // because the time string changes.
            mHash = hash(new String[]{deviceId, "" + DateFormat.getDateTimeInstance().format(new Date())});
            mHash =mHash.substring(mHash.length()-4);
            log.put(ParseConstants.KEY_FIELDS[22],devicePhysicalInfo[0]);
            log.put(ParseConstants.KEY_FIELDS[23],devicePhysicalInfo[1]);
            this.finalHash=mHash;
            // testResults comes before the IMEI read for the same reason as in onResume: it
            // assigns preferences.
            testResults();
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q)
               imei=preferences.getString("IMEI","000000000000000") ;
            else
                imei = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            if (imei == null) imei = deviceId;
        }
    }

    /**
     * Folds the hash codes of all fields into one long, starting at 17 and multiplying by 37 at
     * each step, with overflow wrapping silently. For {"a","b"}: 17*37+97=726, then
     * 726*37+98=26960, returned as "26960".
     */
    public String hash(String []fields) {
        long h = 17L;
        for (String field: fields) {
            h = h * 37 + field.hashCode();
        }
        return String.valueOf(h);
    }

    /**
     * Draws the result summary and wires its two buttons. It reads the saved customer, product and
     * full device name from "MyPref", so values stored there take precedence over the fields set
     * earlier.
     */
    public void testResults(){
        String []testName =
                new String[]{"Phone number Verification","GSM Network","Wifi","Bluetooth","GPS","Camera","Storage","Torch","Battery",
                        "Dead Pixels","Speaker","Vibrator","Screen","Microphone","Auto Rotation","Proximity","Device Buttons",
                        "Autofocus","Earphone Jack","microUSB slot","NFC", "Fingerprint Scanner"};
        // New lists on each call; the failover button sends these same objects, filled in by
        // setResultsView.
        failedTestsList = new ArrayList<String>();
        skippedTestsList = new ArrayList<String>();
        mLoading.setVisibility(View.GONE);
        preferences =getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        // The current customerId is the fallback, so it is kept when preferences hold none.
        customerId=this.preferences.getString("customerId", customerId);
        // Whether a product id is stored decides which screen the end button opens.
        final String productId=this.preferences.getString("productId", null);
        final String deviceNameFull = this.preferences.getString("deviceNameFull", "");
        Button end=findViewById(R.id.button4);
        Button failOverTest=findViewById(R.id.buttonretry);
        setResultsView(testName);

        // failover tests...
        failOverTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent failoverTestIntent=new Intent(StartTest.this, FailoverTests.class);
                failoverTestIntent.putExtra("skipped", skippedTestsList);
                failoverTestIntent.putExtra("failed", failedTestsList);
                failoverTestIntent.putExtra("results", results);
                startActivityForResult(failoverTestIntent, 50);
            }
        });

        end.setEnabled(true);
        // Passes the results, test names, JSON log, short code, device name and IMEI on to the
        // next screen, under the same keys on both paths.
        end.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {
                // With a stored product id the user goes straight to the condition screen;
                // otherwise a screen for obtaining the product id opens first.
                if(productId!=null){
                    Log.e("results","===>"+results[5]);
                    Log.e("results","===>"+String.valueOf(mHash));
                    Log.e("results","===>"+log);
                    Intent conditionIntent=new Intent(StartTest.this,DeviceCondition.class);
                    conditionIntent.putExtra("productId", productId);
                    conditionIntent.putExtra("results",results);
                    conditionIntent.putExtra("testNames",testName);
                    conditionIntent.putExtra("customerId",customerId);
                    conditionIntent.putExtra("fullname", deviceNameFull);
                    conditionIntent.putExtra("resultCode",mHash);
                    conditionIntent.putExtra("json", String.valueOf(log));
                    conditionIntent.putExtra("deviceName", device);
                    conditionIntent.putExtra("phoneNumber", phoneNumber);
                    conditionIntent.putExtra("user", imei);
                    conditionIntent.putExtra("logId", time);
                    // finish() is called before starting the next screen, so back from the
                    // condition screen does not return here.
                    finish();
                    startActivity(conditionIntent);
                }
                else {
                    // This path does not finish the activity, so back from the product-id screen
                    // returns to this summary.
                    Intent productIdIntent = new Intent(StartTest.this, GetProductId.class);
                    productIdIntent.putExtra("results", results);
                    productIdIntent.putExtra("testNames", testName);
                    productIdIntent.putExtra("json", String.valueOf(log));
                    productIdIntent.putExtra("user", imei);
                    productIdIntent.putExtra("logId", time);
                    productIdIntent.putExtra("customerId", customerId);
                    productIdIntent.putExtra("deviceName", device);
                    productIdIntent.putExtra("phoneNumber", phoneNumber);
                    productIdIntent.putExtra("resultCode", mHash);
                    startActivity(productIdIntent);
                }
            }
        });

    }

    /**
     * Sorts slots into failed and skipped lists, then fills three containers: the skipped list,
     * the failed list, and grouped rows for everything else, all marked with the passed icon.
     */
    private void setResultsView(String[] testName) {
        // Lists and containers are emptied first, so a redraw after a rerun does not repeat rows
        // or section headers.
        failedTestsList.clear();
        skippedTestsList.clear();
        LinearLayout resultView=findViewById(R.id.list_view_results);
        resultView.setVisibility(View.VISIBLE);
        LinearLayout skippedTests = findViewById(R.id.skippedTests);
        if (skippedTests != null){
            skippedTests.removeAllViews();
        }
        LinearLayout failedTests = findViewById(R.id.failedTests);
        if (failedTests != null){
            failedTests.removeAllViews();
        }
        // Only 0 counts as failed and only -1 as skipped. Not-supported (-2) and passed (1) are in
        // neither list, so both appear further down with the passed icon.
        for (int i = 0 ; i < 22 ; i++) {
            if (results[i] == 0) {
                this.failedTestsList.add(testName[i]);
            }
            if (results[i] == -1) {
                this.skippedTestsList.add(testName[i]);
            }
            if(i==21){
                Log.d("i",""+i);
                Log.d("skipped test",skippedTestsList+"");
                Log.d("result is",results[i]+"");
            }
        }
        final LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The card holding the skipped and failed lists is hidden when both are empty.
        if (this.skippedTestsList.size() == 0 && this.failedTestsList.size() == 0)
            findViewById(R.id.card1).setVisibility(View.GONE);
        Log.e("asdasdasdasd","=====>"+this.failedTestsList.size());
        // It is also hidden when the only problem is a Dead Pixels failure, matching the failed
        // list below, which never shows that test.
        if(this.failedTestsList.size()==1 && this.skippedTestsList.size()==0
                && failedTestsList.contains("Dead Pixels")){
            findViewById(R.id.card1).setVisibility(View.GONE);
        }

        if(this.skippedTestsList.size() > 0) {
            LinearLayout ll1= findViewById(R.id.skippedTests);
            TextView mSkippedTv = new TextView(this);
            mSkippedTv.setText(R.string.skipped);
            mSkippedTv.setTextSize(14);
            mSkippedTv.setTextColor(getResources().getColor(android.R.color.black));
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            params1.setMargins(0,20,0,10);
            mSkippedTv.setLayoutParams(params1);
            ll1.addView(mSkippedTv);
            for (int i= 0; i < skippedTestsList.size(); i++) {
                // Rows are inflated with no parent and added to the container afterwards.
                final View testItem = inflater.inflate(R.layout.test_item, null);
                final TextView mTestName = testItem.findViewById(R.id.testName);

                // Maps the stored English test name to a localized string resource; NFC is the one
                // label set as literal text.
                switch(skippedTestsList.get(i)){
                    case "Phone number Verification":
                        mTestName.setText(getString(R.string.title_activity_phone_number_verification));
                        break;
                    case "GSM Network":
                        mTestName.setText(getString(R.string.gsmText));
                        break;
                    case "Wifi":
                        mTestName.setText(getString(R.string.wifiText));
                        break;
                    case "NFC":
                        mTestName.setText("NFC");
                        break;
                    case "Microphone":
                        mTestName.setText(getString(R.string.mic));
                        break;
                    case "Speaker":
                        mTestName.setText(getString(R.string.speaker));
                        break;
                    case "microUSB slot":
                        mTestName.setText(getString(R.string.microusb));
                        break;
                    case "Earphone Jack":
                        mTestName.setText(getString(R.string.earphone_jack));
                        break;
                    case "Device Buttons":
                        mTestName.setText(getString(R.string.device_buttons));
                        break;
                    case "Auto Rotation":
                        mTestName.setText(getString(R.string.auto_rotation));
                        break;
                    case "Battery":
                        mTestName.setText(getString(R.string.battery));
                        break;
                    case "Storage":
                        mTestName.setText(getString(R.string.storage));
                        break;
                    case "Screen":
                        mTestName.setText(getString(R.string.screen));
                        break;
                    case "Torch":
                        mTestName.setText(getString(R.string.torch));
                        break;
                    case "Autofocus":
                        Log.d("Camera Value:",getString(R.string.camera));
                        mTestName.setText(getString(R.string.autofocus));
                        break;
                    case "Proximity":
                        mTestName.setText(getString(R.string.proximity));
                        break;
                    case "Vibrator":
                        mTestName.setText(getString(R.string.vibrator));
                        break;
                    case "Fingerprint Scanner":
                        mTestName.setText(getString(R.string.fingerprint_scanner));
                        break;
                    case "Bluetooth":
                        mTestName.setText(getString(R.string.title_activity_bluetooth_diagnosis));
                        break;
                    case "GPS":
                        mTestName.setText(getString(R.string.gps));
                        break;
                    case "Camera":
                        mTestName.setText(getString(R.string.camera));
                        break;
                }
                final ImageView mTestImg = testItem.findViewById(R.id.testImg);
                Picasso.get().load(R.drawable.skipped_button).placeholder(R.drawable.placeholder_image_1).into(mTestImg);
                ll1.addView(testItem);
            }
        }

        if(this.failedTestsList.size() > 0) {
            LinearLayout ll1= findViewById(R.id.failedTests);
            TextView mFailedTv = new TextView(this);
            mFailedTv.setText(getString(R.string.failed_text));
            mFailedTv.setTextSize(14);
            mFailedTv.setTextColor(getResources().getColor(android.R.color.black));
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            params1.setMargins(0,20,0,10);
            mFailedTv.setLayoutParams(params1);
            ll1.addView(mFailedTv);
            // If Dead Pixels is the only failure, the header just added is removed again, so the
            // section ends up empty.
            if(this.failedTestsList.size()==1 && failedTestsList.contains("Dead Pixels")){
                ll1.removeAllViews();
            }
            for (int i= 0; i < failedTestsList.size(); i++) {
                final View testItem = inflater.inflate(R.layout.test_item, null);
                final TextView mTestName = testItem.findViewById(R.id.testName);

                switch(failedTestsList.get(i)){
                    case "Phone number Verification":
                        mTestName.setText(getString(R.string.title_activity_phone_number_verification));
                        break;
                    case "GSM Network":
                        mTestName.setText(getString(R.string.gsmText));
                        break;
                    case "Wifi":
                        mTestName.setText(getString(R.string.wifiText));
                        break;
                    case "NFC":
                        mTestName.setText("NFC");
                        break;
                    case "Microphone":
                        mTestName.setText(getString(R.string.mic));
                        break;
                    case "Speaker":
                        mTestName.setText(getString(R.string.speaker));
                        break;
                    case "microUSB slot":
                        mTestName.setText(getString(R.string.microusb));
                        break;
                    case "Earphone Jack":
                        mTestName.setText(getString(R.string.earphone_jack));
                        break;
                    case "Device Buttons":
                        mTestName.setText(getString(R.string.device_buttons));
                        break;
                    case "Auto Rotation":
                        mTestName.setText(getString(R.string.auto_rotation));
                        break;
                    case "Battery":
                        mTestName.setText(getString(R.string.battery));
                        break;
                    case "Storage":
                        mTestName.setText(getString(R.string.storage));
                        break;
                    case "Screen":
                        mTestName.setText(getString(R.string.screen));
                        break;
                    case "Torch":
                        mTestName.setText(getString(R.string.torch));
                        break;
                    case "Autofocus":
                        Log.d("Camera Failed Value:",getString(R.string.cameraText));
                        mTestName.setText(getString(R.string.autofocus));
                        break;
                    case "Proximity":
                        mTestName.setText(getString(R.string.proximity));
                        break;
                    case "Vibrator":
                        mTestName.setText(getString(R.string.vibrator));
                        break;
                    case "Fingerprint Scanner":
                        mTestName.setText(getString(R.string.fingerprint_scanner));
                        break;
                    case "Bluetooth":
                        mTestName.setText(getString(R.string.title_activity_bluetooth_diagnosis));
                        break;
                    case "GPS":
                        mTestName.setText(getString(R.string.gps));
                        break;
                    case "Camera":
                        mTestName.setText(getString(R.string.camera));
                        break;
                }
                // Dead Pixels failures never get a row, though they stay in failedTestsList and
                // are still sent to the failover screen.
                if (!failedTestsList.get(i).equalsIgnoreCase("Dead Pixels")) {
                    final ImageView mTestImg = testItem.findViewById(R.id.testImg);
                    Picasso.get().load(R.drawable.failed_icon).placeholder(R.drawable.placeholder_image_1).into(mTestImg);
                    ll1.addView(testItem);
                }
            }
        }
        // Passed rows are grouped under headers in two containers: testList1 gets connectivity,
        // camera and speaker, and testList2 gets sensors, screen and hardware.
        LinearLayout ll1= findViewById(R.id.testList1);
        if (ll1 != null){
            ll1.removeAllViews();
        }
        TextView mConnectivityTv = new TextView(this);
        mConnectivityTv.setText(getString(R.string.connectivity));
        mConnectivityTv.setTextSize(14);
        mConnectivityTv.setTextColor(getResources().getColor(android.R.color.black));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(0,20,0,10);
        mConnectivityTv.setLayoutParams(params);
        ll1.addView(mConnectivityTv);
        // Indices 0 to 3 come from testName, while index 4 is used for NFC instead of slot 4, so
        // GPS has no passed row in this group.
        for (int i = 0; i < 5; i++){
            if (i == 4){
                if (skippedTestsList.contains("NFC") || failedTestsList.contains("NFC"))
                    continue;
                final View testItem = inflater.inflate(R.layout.test_item, null);
                final TextView mTestName = testItem.findViewById(R.id.testName);
                mTestName.setText("NFC");
                final ImageView mTestImg = testItem.findViewById(R.id.testImg);
                Picasso.get().load(R.drawable.passed_icon).placeholder(R.drawable.placeholder_image_1).into(mTestImg);
                ll1.addView(testItem);
            }else {
                // A test in either list already has its row above, so it is left out of the passed
                // groups.
                if (skippedTestsList.contains(testName[i]) || failedTestsList.contains(testName[i])){
                continue;
                }
                final View testItem = inflater.inflate(R.layout.test_item, null);
                final TextView mTestName = testItem.findViewById(R.id.testName);
                switch (testName[i]){
                    case "Phone number Verification" :
                        mTestName.setText(getString(R.string.title_activity_phone_number_verification));
                        break;
                    case "GSM Network" :
                        mTestName.setText(getString(R.string.gsmText));
                        break;
                    case "Wifi":
                        mTestName.setText(getString(R.string.wifiText));
                        break;
                    case "Bluetooth":
                        mTestName.setText(getString(R.string.title_activity_bluetooth_diagnosis));
                        break;
                }
                final ImageView mTestImg = testItem.findViewById(R.id.testImg);
                Picasso.get().load(R.drawable.passed_icon).placeholder(R.drawable.placeholder_image_1).into(mTestImg);
                ll1.addView(testItem);
            }
        }

        // Cleared before the headers are added, for the same redraw reason as the other
        // containers.
        LinearLayout ll2= findViewById(R.id.testList2);
        ll2.removeAllViews();
        TextView mSensorsTv = new TextView(this);
        mSensorsTv.setText(getString(R.string.sensors));
        mSensorsTv.setTextSize(14);
        mSensorsTv.setTextColor(getResources().getColor(android.R.color.black));
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params2.setMargins(0,20,0,10);
        mSensorsTv.setLayoutParams(params2);
        ll2.addView(mSensorsTv);
        if (!(skippedTestsList.contains("Vibrator") || failedTestsList.contains("Vibrator"))) {
            View testItem = inflater.inflate(R.layout.test_item, null);
            TextView mTestName = testItem.findViewById(R.id.testName);
            mTestName.setText(getString(R.string.vibrator));
            ImageView mTestImg = testItem.findViewById(R.id.testImg);
            Picasso.get().load(R.drawable.passed_icon).placeholder(R.drawable.placeholder_image_1).into(mTestImg);
            ll2.addView(testItem);
        }
        if (!(skippedTestsList.contains("Auto Rotation") || failedTestsList.contains("Auto Rotation"))) {
            View testItem = inflater.inflate(R.layout.test_item, null);
            TextView mTestName = testItem.findViewById(R.id.testName);
            mTestName.setText(getString(R.string.auto_rotation));
            ImageView mTestImg = testItem.findViewById(R.id.testImg);
            Picasso.get().load(R.drawable.passed_icon).placeholder(R.drawable.placeholder_image_1).into(mTestImg);
            ll2.addView(testItem);
        }
        if (!(skippedTestsList.contains("Proximity") || failedTestsList.contains("Proximity"))) {
            View testItem = inflater.inflate(R.layout.test_item, null);
            TextView mTestName = testItem.findViewById(R.id.testName);
            mTestName.setText(getString(R.string.proximity));
            ImageView mTestImg = testItem.findViewById(R.id.testImg);
            Picasso.get().load(R.drawable.passed_icon).placeholder(R.drawable.placeholder_image_1).into(mTestImg);
            ll2.addView(testItem);
        }

        // This header goes into testList1 after the connectivity rows, even though the sensors
        // header just above went into testList2.
        TextView mCameraTv = new TextView(this);
        mCameraTv.setText(getString(R.string.camera));
        mCameraTv.setTextSize(14);
        mCameraTv.setTextColor(getResources().getColor(android.R.color.black));
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params3.setMargins(0,20,0,10);
        mCameraTv.setLayoutParams(params3);
        ll1.addView(mCameraTv);
        if (!(skippedTestsList.contains("Autofocus") || failedTestsList.contains("Autofocus"))) {
            View testItem = inflater.inflate(R.layout.test_item, null);
            TextView mTestName = testItem.findViewById(R.id.testName);
            mTestName.setText(getString(R.string.autofocus));
            ImageView mTestImg = testItem.findViewById(R.id.testImg);
            Picasso.get().load(R.drawable.passed_icon).placeholder(R.drawable.placeholder_image_1).into(mTestImg);
            ll1.addView(testItem);
        }
        if (!(skippedTestsList.contains("Camera") || failedTestsList.contains("Camera"))) {
            View testItem = inflater.inflate(R.layout.test_item, null);
            TextView mTestName = testItem.findViewById(R.id.testName);
            mTestName.setText(getString(R.string.camera));
            ImageView mTestImg = testItem.findViewById(R.id.testImg);
            Picasso.get().load(R.drawable.passed_icon).placeholder(R.drawable.placeholder_image_1).into(mTestImg);
            ll1.addView(testItem);
        }
        if (!(skippedTestsList.contains("Torch") || failedTestsList.contains("Torch"))) {
            View testItem = inflater.inflate(R.layout.test_item, null);
            TextView mTestName = testItem.findViewById(R.id.testName);
            mTestName.setText(getString(R.string.torch));
            ImageView mTestImg = testItem.findViewById(R.id.testImg);
            Picasso.get().load(R.drawable.passed_icon).placeholder(R.drawable.placeholder_image_1).into(mTestImg);
            ll1.addView(testItem);
        }

        TextView mScreenTv = new TextView(this);
        mScreenTv.setText(getString(R.string.screen));
        mScreenTv.setTextSize(14);
        mScreenTv.setTextColor(getResources().getColor(android.R.color.black));
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params4.setMargins(0,20,0,10);
        mScreenTv.setLayoutParams(params4);
        ll2.addView(mScreenTv);
        // Dead Pixels gets a passed row here unless its slot is 0 or -1; since onCreate presets
        // slot 9 to 1, the row shows until the dead-pixel screen reports otherwise.
        if (!(skippedTestsList.contains("Dead Pixels") || failedTestsList.contains("Dead Pixels"))) {
            View testItem = inflater.inflate(R.layout.test_item, null);
            TextView mTestName = testItem.findViewById(R.id.testName);
            mTestName.setText(getString(R.string.dead_pixel));
            ImageView mTestImg = testItem.findViewById(R.id.testImg);
            Picasso.get().load(R.drawable.passed_icon).placeholder(R.drawable.placeholder_image_1).into(mTestImg);
            ll2.addView(testItem);
        }
        if (!(skippedTestsList.contains("Screen") || failedTestsList.contains("Screen"))) {
            View testItem = inflater.inflate(R.layout.test_item, null);
            TextView mTestName = testItem.findViewById(R.id.testName);
            mTestName.setText(getString(R.string.screen));
            ImageView mTestImg = testItem.findViewById(R.id.testImg);
            Picasso.get().load(R.drawable.passed_icon).placeholder(R.drawable.placeholder_image_1).into(mTestImg);
            ll2.addView(testItem);
        }

        TextView mHardwareTv = new TextView(this);
        mHardwareTv.setText(getString(R.string.hardware));
        mHardwareTv.setTextSize(14);
        mHardwareTv.setTextColor(getResources().getColor(android.R.color.black));
        LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params5.setMargins(0,20,0,10);
        mHardwareTv.setLayoutParams(params5);
        ll2.addView(mHardwareTv);
        if (!(skippedTestsList.contains("Storage") || failedTestsList.contains("Storage"))) {
            View testItem = inflater.inflate(R.layout.test_item, null);
            TextView mTestName = testItem.findViewById(R.id.testName);
            mTestName.setText(getString(R.string.storage));
            ImageView mTestImg = testItem.findViewById(R.id.testImg);
            Picasso.get().load(R.drawable.passed_icon).placeholder(R.drawable.placeholder_image_1).into(mTestImg);
            ll2.addView(testItem);
        }
        if (!(skippedTestsList.contains("Battery") || failedTestsList.contains("Battery"))) {
            View testItem = inflater.inflate(R.layout.test_item, null);
            TextView mTestName = testItem.findViewById(R.id.testName);
            mTestName.setText(getString(R.string.battery));
            ImageView mTestImg = testItem.findViewById(R.id.testImg);
            Picasso.get().load(R.drawable.passed_icon).placeholder(R.drawable.placeholder_image_1).into(mTestImg);
            ll2.addView(testItem);
        }
        if (!(skippedTestsList.contains("Device Buttons") || failedTestsList.contains("Device Buttons"))) {
            View testItem = inflater.inflate(R.layout.test_item, null);
            TextView mTestName = testItem.findViewById(R.id.testName);
            mTestName.setText(getString(R.string.device_buttons));
            ImageView mTestImg = testItem.findViewById(R.id.testImg);
            Picasso.get().load(R.drawable.passed_icon).placeholder(R.drawable.placeholder_image_1).into(mTestImg);
            ll2.addView(testItem);
        }
        if (!(skippedTestsList.contains("Earphone Jack") || failedTestsList.contains("Earphone Jack"))) {
            View testItem = inflater.inflate(R.layout.test_item, null);
            TextView mTestName = testItem.findViewById(R.id.testName);
            mTestName.setText(getString(R.string.earphone_jack));
            ImageView mTestImg = testItem.findViewById(R.id.testImg);
            Picasso.get().load(R.drawable.passed_icon).placeholder(R.drawable.placeholder_image_1).into(mTestImg);
            ll2.addView(testItem);
        }
        if (!(skippedTestsList.contains("microUSB slot") || failedTestsList.contains("microUSB slot"))) {
            View testItem = inflater.inflate(R.layout.test_item, null);
            TextView mTestName = testItem.findViewById(R.id.testName);
            mTestName.setText(getString(R.string.microusb));
            ImageView mTestImg = testItem.findViewById(R.id.testImg);
            Picasso.get().load(R.drawable.passed_icon).placeholder(R.drawable.placeholder_image_1).into(mTestImg);
            ll2.addView(testItem);
        }

        // The speaker header and row appear only when the speaker passed, and the microphone row
        // is nested inside, so it needs both the speaker and the microphone to pass.
        if (!(skippedTestsList.contains("Speaker") || failedTestsList.contains("Speaker"))) {

            TextView mSpeakerTv = new TextView(this);
            mSpeakerTv.setText(getString(R.string.speaker));
            mSpeakerTv.setTextSize(14);
            mSpeakerTv.setTextColor(getResources().getColor(android.R.color.black));
            LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            params6.setMargins(0,20,0,10);
            mSpeakerTv.setLayoutParams(params6);
            ll1.addView(mSpeakerTv);

            View testItem = inflater.inflate(R.layout.test_item, null);
            TextView mTestName = testItem.findViewById(R.id.testName);
            mTestName.setText(getString(R.string.speaker));
            ImageView mTestImg = testItem.findViewById(R.id.testImg);
            Picasso.get().load(R.drawable.passed_icon).placeholder(R.drawable.placeholder_image_1).into(mTestImg);
            ll1.addView(testItem);

            if (!(skippedTestsList.contains("Microphone") || failedTestsList.contains("Microphone"))) {
                View testItemMic = inflater.inflate(R.layout.test_item, null);
                TextView mTestNameMic = testItemMic.findViewById(R.id.testName);
                mTestNameMic.setText(getString(R.string.mic));
                ImageView mTestImgMic = testItemMic.findViewById(R.id.testImg);
                Picasso.get().load(R.drawable.passed_icon).placeholder(R.drawable.placeholder_image_1).into(mTestImgMic);
                ll1.addView(testItemMic);
            }
        }
    }


    /**
     * Offers Wi-Fi settings or quitting. The dialog cannot be dismissed otherwise, so the user
     * must pick one; quitting finishes this activity.
     */
    private void alertBuild() {
        AlertDialog.Builder dialogueBuilder=new AlertDialog.Builder(this);
        dialogueBuilder.setMessage("Connect to wifi or quit").setCancelable(false).setPositiveButton("Connect to WIFI", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        }).setNegativeButton("Quit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        AlertDialog alert=dialogueBuilder.create();
        alert.show();
    }

    /**
     * Returns true when any network of type name WIFI or MOBILE reports connected, matched without
     * regard to case, and false when there are no networks.
     */
    private boolean haveNetworkConnection() {
        NetworkInfo info[]=((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo();
        boolean haveConnectedWifi=false,haveConnectedMobile=false;
        for (NetworkInfo ni:info) {
            if(ni.getTypeName().equalsIgnoreCase("WIFI"))
                if(ni.isConnected()) haveConnectedWifi=true;
            if(ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected()) haveConnectedMobile=true;
        }
        return haveConnectedWifi||haveConnectedMobile;
    }

    private String ReadCPUinfo()
    {
        ProcessBuilder cmd;
        String result="";

        try{
            String[] args = {"/system/bin/cat", "/proc/cpuinfo"};
            cmd = new ProcessBuilder(args);
            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] re = new byte[1024];
            while(in.read(re) != -1){
                System.out.println(new String(re));
                result = result + new String(re);
            }
            in.close();
        } catch(IOException ex){
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Waits 2.5 seconds and then reads the vibration results. The array is routed by its own tag
     * in element 0, while element 1 is kept in the vibration field.
     */
    public void vibrationResult(final VibrationDiagnosis vibr){
        // With the interval equal to the duration, onFinish runs once after the full 2500 ms on
        // the thread that built the timer, here the main thread.
        new CountDownTimer(2500,2500) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                int[] res=vibr.getResults();
                vibration=res[1];
                resultsReceived(res);
            }
        }.start();
    }

    /**
     * Same pattern as vibrationResult with a 4.5 second wait; element 1 of the array is kept in
     * the mic field.
     */
    public void microphoneResult( final MicrophoneDiagnosis micro){

        new CountDownTimer(4500,4500) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                int[] res=micro.getResults();
                mic=res[1];
                resultsReceived(res);
            }
        }.start();
    }

    /**
     * The first press only arms the exit and shows a toast. A second press within two seconds
     * finishes through super and then creates CloseSessionCall with the application context.
     */
    @Override
    public void onBackPressed() {
        if(doubleBackToExitPressedOnce) {
            super.onBackPressed();
            new CloseSessionCall(getApplicationContext());
            return;
        }
        this.doubleBackToExitPressedOnce=true;
        Toast.makeText(this,"Please click Back again to quit Diagnosis.",Toast.LENGTH_SHORT).show();
        // Disarms the exit after 2000 ms, so presses further apart than that never quit.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        },2000);
    }

    /**
     * Runs one named automatic test off the main thread, then hands the finished diagnosis object
     * to the matching timed reader on the main thread. Each instance handles a single execute
     * call.
     */
    public class BackgroundTests extends AsyncTask<String,String,String> {

        VibrationDiagnosis vibr;
        MicrophoneDiagnosis microphoneDiagnosis;
        String mTestName;
        Context mContext;

        public BackgroundTests(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected String doInBackground(String... params) {
            // params[0] names the test; any name other than the two below does nothing and is
            // simply returned.
            mTestName = params[0];

            switch (mTestName){
                case "vibrationTest":
                    // The test objects are created and run on the worker thread and kept in
                    // fields, so that onPostExecute can reach them on the main thread.
                    vibr=new VibrationDiagnosis(StartTest.this);
                    vibr.tests();
                    break;

                case "micTest":
                    microphoneDiagnosis = new MicrophoneDiagnosis();
                    microphoneDiagnosis.tests(StartTest.this);
                    break;

                default:
                    break;
            }
            return params[0];
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // This array stays all zeros, so its tag is 0 and resultsReceived leaves results
            // unchanged when it is passed in below.
            int[] result = new int[2];
            // Runs on the main thread, so the timers started here also call back on the main
            // thread.
            switch (s){
                case "vibrationTest":
                    vibrationResult(vibr);
                    break;

                case "micTest":
                    try {
                        microphoneResult(microphoneDiagnosis);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
            resultsReceived(result);
        }
    }
}
