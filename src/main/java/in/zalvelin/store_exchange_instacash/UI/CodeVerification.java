/*
 * Identifies the phone by IMEI and opens an exchange session with a store server, then hands over
 * to MainActivity. Once permissions are granted, either in onCreate or in
 * onRequestPermissionsResult, setup reads or asks for the IMEI, rounds the storage size, resolves
 * a device name and posts to endPoint plus "startSession" through HttpPostCall. onNewIntent turns
 * a deep link or "referrer" extra into a hash, store id and user id for "scanQRCode". A Firebase
 * listener keeps stores current, so the first four characters of a typed token can switch
 * endPoint. onPostExecute saves store data and opens MainActivity on success, or retries once with
 * the second SIM's IMEI.
 */
package in.zalvelin.store_exchange_instacash.UI;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.jaredrummler.android.device.DeviceName;
import com.squareup.picasso.Picasso;

import in.zalvelin.store_exchange_instacash.HelperClasses.DeviceCapacity;
import in.zalvelin.store_exchange_instacash.HelperClasses.HttpApiCall;
import in.zalvelin.store_exchange_instacash.HelperClasses.StoresModel;
import in.zalvelin.store_exchange_instacash.HelperClasses.TelephonyInfo;
import in.zalvelin.store_exchange_instacash.R;
import in.zalvelin.store_exchange_instacash.SmartExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CodeVerification extends Activity  implements HttpApiCall.CallResponseListener {
    /**
     * Shows the grouped IMEI, or two IMEIs on separate lines on a dual SIM phone. It is hidden
     * while a session request runs and shown again when the request fails.
     */
    TextView imeiNumber;
    /**
     * This field is only ever assigned "" in onPostExecute and is then passed as the "phoneNumber"
     * extra. The local of the same name in onNewIntent shadows it and never reaches it.
     */
    String phoneNumber;
    /**
     * Holds the loading message while a session request runs. onPostExecute hides it when the
     * request fails.
     */
    TextView textView;
    TextView textViewIMEI;
    /**
     * The store-token submit button (button3). Its handler is attached during setup; it is hidden
     * while a request runs and made visible again on any failure.
     */
    Button button;
    /**
     * Entry layout for a typed IMEI. On Android 10 and later it replaces mainViewRL until a valid
     * value has been saved.
     */
    private RelativeLayout eneterImeiLyt;
    private TextInputEditText imeiEdt;
    private Button continueBtn;
    /**
     * imei is the raw identifier sent to the server, imei1 is its grouped display form, and imei2
     * is the second SIM's identifier, which is only filled in the pre-Android-10 path.
     */
    String imei, imei1, imei2;
    /**
     * deviceName, codename and model start from Build values and are then replaced by the
     * DeviceName callback. All three are joined with commas into the "device" field of each
     * request.
     */
    String deviceName;
    String codename;
    private String model;
    /**
     * Retry state for dual SIM phones. isDual is set when a second, different IMEI exists.
     * runSecond arms a single retry with imei2. isSecond marks that the running request uses
     * imei2, so the success path saves imei2 as the device's IMEI.
     */
    boolean isDual = false;
    boolean runSecond = false;
    boolean isSecond = false;
    boolean isCodename = true;
    /**
     * Keeps onActivityResult from starting a second session while one is pending. onPostExecute
     * clears it on every outcome.
     */
    boolean apiCalled = false;
    /**
     * Backed by the "MyPref" file. The success hand-off opens its own editor on the same file.
     */
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    ProgressBar loading;
    /**
     * Base URL for every request; "startSession" and "scanQRCode" are appended directly, so the
     * value has to end with its path separator. It comes from preferences and changes on a token
     * match or a scanner or store-finder result.
     */
    String endPoint = "";
    private TextView codeVerifiationInfo1;
    /**
     * Only cancelled on a successful session. The null check makes that step do nothing when the
     * timer was never set.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_verification);
        eneterImeiLyt = (RelativeLayout) findViewById(R.id.eneterImeiLyt);
        imeiEdt = (TextInputEditText) findViewById(R.id.imeiEdt);
        continueBtn = (Button) findViewById(R.id.continueBtn);
        // FindStore is started with request code 6. Its answer is handled in onActivityResult only
        // when the result code is 1.
        findViewById(R.id.findStore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(CodeVerification.this, FindStore.class), 6);
            }
        });
        codeVerifiationInfo1 =(TextView) findViewById(R.id.codeVerifiationInfo1);

        // Compares the default locale's display language with that language name. Matching text is
        // left-aligned; every other language gets centered text.
        if (Locale.getDefault().getDisplayLanguage().contains("Tiếng Việt")) {
            codeVerifiationInfo1.setGravity(Gravity.LEFT);
        } else {
            codeVerifiationInfo1.setGravity(Gravity.CENTER);
        }

        // Same preferences file that the hand-off in onPostExecute writes to, so values saved here
        // and there are visible to each other.
        pref = this.getApplicationContext().getSharedPreferences(
                "MyPref", MODE_PRIVATE);
        editor = pref.edit();
        // A saved endPoint takes precedence over the resource default. A store chosen in an
        // earlier run therefore stays in effect until another match replaces it.
        endPoint = pref.getString("endPoint", getResources().getString(R.string.base_url));

        // The node name comes from R.string.stores. keepSynced(true) keeps a local copy of that
        // node current, so the listener can deliver data from cache.
        mDatabase = FirebaseDatabase.getInstance().getReference().child(getResources().getString(R.string.stores));
        mDatabase.keepSynced(true);

        storeTokenEdt = (EditText) findViewById(R.id.storeToken);
        // The returned handle is kept so that onDestroy can detach this listener again.
        storesListener = mDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Clearing first makes stores mirror exactly the latest snapshot instead of
                // collecting duplicates across updates. Until the first callback arrives the list
                // is empty, so a token lookup matches nothing and endPoint keeps its value.
                stores.clear();
                for (DataSnapshot snap : dataSnapshot.getChildren()) {

                    // Firebase maps each child onto StoresModel, and the list keeps the snapshot's
                    // child order. That order matters because the token lookup lets the last match
                    // win.
                    StoresModel store = snap.getValue(StoresModel.class);
                    stores.add(store);

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

                // A read failure is only shown as a toast; stores keeps whatever it held before.
                Toast.makeText(CodeVerification.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        try {
            // Parses a fixed table of country, prefix key, program name and base URL entries into
            // storesList. The token lookups in the click handlers read the Firebase-backed stores
            // list instead.
            storesList = new JSONArray(
                    "[\n" +
                            "  {\n" +
                            "    \"country\": \"IN\",\n" +
                            "    \"prefixKey\": 9101,\n" +
                            "    \"program\" : \"store\",\n" +
                            "    \"url\": \"https://api.exchange.example/seatest/api/v1/public/\"\n" +
                            "  },\n" +
                            "  {\n" +
                            "    \"country\": \"IN\",\n" +
                            "    \"prefixKey\": 9102,\n" +
                            "    \"program\" : \"partner-a\",\n" +
                            "    \"url\": \"https://api.exchange.example/seatest/api/v1/public/\"\n" +
                            "  },\n" +
                            "  {\n" +
                            "    \"country\": \"IN\",\n" +
                            "    \"prefixKey\": 9103,\n" +
                            "    \"program\" : \"partner-b\",\n" +
                            "    \"url\": \"https://api.exchange.example/seatest/api/v1/public/\"\n" +
                            "  },\n" +
                            "  {\n" +
                            "    \"country\": \"MY\",\n" +
                            "    \"prefixKey\": 6001,\n" +
                            "    \"program\" : \"store-asia\",\n" +
                            "    \"url\": \"https://api.exchange.example/seatest/api/v1/public/\"\n" +
                            "  },\n" +
                            "  {\n" +
                            "    \"country\": \"MY\",\n" +
                            "    \"prefixKey\": 6002,\n" +
                            "    \"program\" : \"partner-c\",\n" +
                            "    \"url\": \"https://api.exchange.example/partnerc/api/v1/public/\"\n" +
                            "  },\n" +
                            "  {\n" +
                            "    \"country\": \"PH\",\n" +
                            "    \"prefixKey\": 6301,\n" +
                            "    \"program\" : \"store-asia\",\n" +
                            "    \"url\": \"https://api.exchange.example/seatest/api/v1/public/\"\n" +
                            "  },\n" +
                            "  {\n" +
                            "    \"country\": \"TW\",\n" +
                            "    \"prefixKey\": \"9001\",\n" +
                            "    \"program\" : \"store-asia\",\n" +
                            "    \"url\": \"https://api.exchange.example/seatest/api/v1/public/\"\n" +
                            "  }\n" +
                            "]"
            );
        } catch (JSONException e) {
            // When parsing fails, storesList stays null.
            e.printStackTrace();
        }

        // The array of nine only provides room. index counts how many of the six checked
        // permissions are missing, and those names are then copied into an array of exactly that
        // size, so requestPermissions receives no null entries.
        String[] PERMISSIONS = new String[9];
        int index = 0;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            PERMISSIONS[index] = Manifest.permission.CAMERA;
            index++;
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            PERMISSIONS[index] = Manifest.permission.READ_PHONE_STATE;
            index++;
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            PERMISSIONS[index] = Manifest.permission.ACCESS_FINE_LOCATION;
            index++;
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            PERMISSIONS[index] = Manifest.permission.RECORD_AUDIO;
            index++;
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            PERMISSIONS[index] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            index++;
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            PERMISSIONS[index] = Manifest.permission.READ_EXTERNAL_STORAGE;
            index++;
        }
        String[] permissions = new String[index];
        for (int i = 0; i < index; i++) {
            permissions[i] = PERMISSIONS[i];
        }
        // If any permission is missing, the request goes out with code 0 and setup waits for
        // onRequestPermissionsResult. Setup runs here only when all six permissions are already
        // granted.
        if (index != 0) {
            Log.d("value of i: ", String.valueOf(permissions[0]));
            ActivityCompat.requestPermissions(this, permissions, 0);
        } else {

            // getDeviceId below needs READ_PHONE_STATE, which this branch knows to be granted.
            TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

            // round the storage size up to a common capacity
            mem = new DeviceCapacity().TotalMemory();
            // Each step of this ladder sets the upper bound of its range, and the next test uses a
            // strict greater-than, so a value is never bumped twice. For example, 3 becomes 4, 20
            // becomes 32 and 50 becomes 64. Exactly 64, 128, 256 or 512 stay as they are, and
            // values of 0 or below, or 1024 and above, are left unchanged.
            if (mem > 0 && mem <= 2) {
                mem = 2;
            }
            if (mem > 2 && mem <= 4) {
                mem = 4;
            }
            if (mem > 4 && mem <= 8) {
                mem = 8;
            }
            if (mem > 8 && mem <= 16) {
                mem = 16;
            }
            if (mem > 16 && mem <= 32) {
                mem = 32;
            }
            if (mem > 32 && mem < 64) {
                mem = 64;
            }
            if (mem > 64 && mem < 128) {
                mem = 128;
            }
            if (mem > 128 && mem < 256) {
                mem = 256;
            }
            if (mem > 256 && mem < 512) {
                mem = 512;
            }
            if (mem > 512 && mem < 1024) {
                mem = 1024;
            }
            // Fixed now from the current endPoint. The automatic session posts in the DeviceName
            // callbacks use this string even if a token later changes endPoint; the button
            // handlers build their own URL.
            String url = endPoint + "startSession";
            loading = (ProgressBar) findViewById(R.id.rotateloadingverification);
            loading.setVisibility(View.VISIBLE);
            textView = (TextView) findViewById(R.id.codeVerifiationInfo);
            textViewIMEI = (TextView) findViewById(R.id.IMEItext);
            imeiNumber = (TextView) findViewById(R.id.imeiNumber);
            button = (Button) findViewById(R.id.button3);
            // Declared final so the continue-button listener can append to it. It is created once
            // per setup run and holds the grouped IMEI.
            final StringBuilder finalImeiNew = new StringBuilder();
            // From Android 10 (Q) on, the IMEI comes from the saved "IMEI" preference or from the
            // entry form, not from TelephonyManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                // the IMEI cannot be read here, so the user has to enter it once
                if (pref.getString("IMEI", "").equalsIgnoreCase("")) {
                    eneterImeiLyt.setVisibility(View.VISIBLE);
                    findViewById(R.id.mainViewRL).setVisibility(View.GONE);
                    continueBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only the trimmed length is checked: 15 or more characters are
                            // accepted and the characters themselves are not verified. A
                            // 14-character entry gets the toast and the form stays open.
                            if (imeiEdt.getText().toString().trim().length() < 15) {

                                Toast.makeText(CodeVerification.this, "Please enter valid IMEI", Toast.LENGTH_SHORT).show();
                            }else{
                                eneterImeiLyt.setVisibility(View.GONE);
                                findViewById(R.id.mainViewRL).setVisibility(View.VISIBLE);
                                imei = imeiEdt.getText().toString().trim();
                                // commit writes synchronously, so the value is on disk before the
                                // session starts and later launches take the saved-IMEI branch.
                                editor.putString("IMEI", imei);
                                editor.commit();
                                // group the digits in threes for display
                                int countRound = 0;
                                // The counter resets after every third character, which puts a
                                // space before the 4th, 7th, 10th and 13th characters and none at
                                // the end. For example, "123456789012345" becomes "123 456 789 012
                                // 345".
                                for (int i = 0; i < imei.length(); i++) {
                                    if (countRound == 3) {
                                        finalImeiNew.append(" ");
                                        countRound = 0;
                                    }
                                    countRound++;

                                    char c = imei.charAt(i);
                                    finalImeiNew.append(c);
                                }
                                imei1 = finalImeiNew.toString();

                                // This path shows the grouped digits without the "Device IMEI: "
                                // label that the pre-Android-10 path adds.
                                String imeiS = "" + imei1;
                                imeiNumber.setText(imeiS);
                                // Build.DEVICE fills both deviceName and codename until the
                                // DeviceName callback replaces them.
                                deviceName = Build.DEVICE;
                                model = Build.MODEL;
                                codename = Build.DEVICE;

                                // The callback replaces the Build fallbacks with the resolved
                                // market name, model and codename, and only then starts the first
                                // startSession post, so that request carries the resolved names.
                                // onNewIntent at the end of this handler may run before the
                                // callback and then sends the Build-based names.
                                DeviceName.with(CodeVerification.this).request(new DeviceName.Callback() {
                                    @Override
                                    public void onFinished(DeviceName.DeviceInfo info, Exception error) {
                                        String manufacturer = info.manufacturer;
                                        deviceName = info.marketName;
                                        model = info.model;
                                        codename = info.codename;

                                        HttpPostCall httpPostCall = new HttpPostCall();
                                        // The task reads its arguments in order: the URL first,
                                        // then the IMEI to send.
                                        httpPostCall.execute(url, imei);
                                    }
                                });

                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        // String.valueOf on the Editable yields the typed text.
                                        // The field is set before the task starts because
                                        // doInBackground reads storeToken.
                                        storeToken = String.valueOf(storeTokenEdt.getText());
                                        // A token of two or more characters passes; a single
                                        // character, or an empty box, only gets the toast.
                                        if (storeToken.length() > 1) {

                                            String code = "";

                                                // the first four characters select the store program
                                                if (storeToken.length() > 3) {

                                                    String website = storeToken.substring(4);
                                                    code = storeToken.substring(0, 4);

                                                }
                                                // Each store's prefix key is compared with equals.
                                                // Every match overwrites endPoint, tnc, type and the
                                                // saved preferences, so the last matching store in
                                                // the list wins. With no match, endPoint is left
                                                // unchanged. A token of 2 or 3 characters leaves
                                                // code as "" and can only match an empty key.
                                                for (int i = 0; i < stores.size(); i++) {
                                                    if (stores.get(i).getPrefixKey().equals(code)) {
                                                        endPoint = stores.get(i).getUrl();
                                                        tnc = stores.get(i).getTnc();
                                                        type = stores.get(i).getType();
                                                        editor.putString("tnc",tnc);
                                                        editor.putInt("type",type);
                                                        editor.putString("endPoint",endPoint);
                                                        editor.apply();
                                                    }
                                                }


                                            // These controls stay hidden while the request runs;
                                            // onPostExecute makes them visible again on failure.
                                            button.setVisibility(View.INVISIBLE);

                                            textViewIMEI.setVisibility(View.INVISIBLE);
                                            imeiNumber.setVisibility(View.INVISIBLE);

                                            // Rebuilt from endPoint after the lookup, so a matched
                                            // store's server receives this request.
                                            String sessionUrl = endPoint + "startSession";

                                            // On a dual SIM phone this re-arms the single retry
                                            // with imei2. isSecond is cleared because this request
                                            // uses the first IMEI.
                                            if(isDual)
                                            {
                                                runSecond = true;
                                            }
                                            isSecond = false;

                                            // A new task is created for each request because an
                                            // AsyncTask instance can be executed only once.
                                            new HttpPostCall().execute(sessionUrl,imei);

                                            loading.setVisibility(View.VISIBLE);
                                            textView.setText(getString(R.string.loading_info_home));
                                        }
                                        else{
                                            Toast.makeText(CodeVerification.this, "Please enter valid Store Token", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });

                                // ScanQR receives "name,codename,model" as "newCode" with request
                                // code 5. Its answer arrives in onActivityResult and is acted on
                                // only when the result code is 1.
                                Button btScanQR = (Button) findViewById(R.id.scanQR);
                                btScanQR.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(CodeVerification.this, ScanQR.class);
                                        intent.putExtra("newCode", deviceName + "," + codename + "," + model);
                                        startActivityForResult(intent, 5);
                                    }
                                });

                                // Opens the quotation screen with no result expected back.
                                Button btQuotation = (Button) findViewById(R.id.getQuotation);
                                btQuotation.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(CodeVerification.this, QuotationDetailsActivity.class);
                                        startActivity(intent);
                                    }
                                });

                                // Handles the launch intent now that imei is set. This always
                                // posts a "scanQRCode" request, with empty hash, store and user
                                // values when the intent has neither a link nor a referrer.
                                onNewIntent(getIntent());
                            }
                        }
                    });
                } else {
                    // A saved IMEI exists, so the entry form is skipped and setup continues
                    // straight away.
                    eneterImeiLyt.setVisibility(View.GONE);
                    findViewById(R.id.mainViewRL).setVisibility(View.VISIBLE);
                    // This value was at least 15 characters long when the continue button saved
                    // it.
                    imei =  pref.getString("IMEI", "");
                    int countRound = 0;
                    for (int i = 0; i < imei.length(); i++) {
                        if (countRound == 3) {
                            finalImeiNew.append(" ");
                            countRound = 0;
                        }
                        countRound++;

                        char v = imei.charAt(i);
                        finalImeiNew.append(v);
                    }
                    imei1 = finalImeiNew.toString();

                    String imeiS = "" + imei1;
                    imeiNumber.setText(imeiS);
                    deviceName = Build.DEVICE;
                    model = Build.MODEL;
                    codename = Build.DEVICE;

                    // Same two-step order as the entry path: names are resolved first, then the
                    // automatic startSession post goes out with the saved IMEI.
                    DeviceName.with(this).request(new DeviceName.Callback() {
                        @Override
                        public void onFinished(DeviceName.DeviceInfo info, Exception error) {
                            String manufacturer = info.manufacturer;
                            deviceName = info.marketName;
                            model = info.model;
                            codename = info.codename;

                            HttpPostCall httpPostCall = new HttpPostCall();
                            httpPostCall.execute(url, imei);
                        }
                    });

                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The same token flow as in the entry path, bound here for launches
                            // that already have an IMEI.
                            storeToken = String.valueOf(storeTokenEdt.getText());
                            if (storeToken.length() > 1) {

                                String code = "";

                                if (storeToken.length() > 3) {

                                    String website = storeToken.substring(4);
                                    code = storeToken.substring(0, 4);

                                }
                                // The last store whose prefix key equals the first four token
                                // characters decides endPoint, tnc and type.
                                for (int i = 0; i < stores.size(); i++) {
                                    if (stores.get(i).getPrefixKey().equals(code)) {
                                        endPoint = stores.get(i).getUrl();
                                        tnc = stores.get(i).getTnc();
                                        type = stores.get(i).getType();
                                        editor.putString("tnc",tnc);
                                        editor.putInt("type",type);
                                        editor.putString("endPoint",endPoint);
                                        editor.apply();
                                    }
                                }


                                button.setVisibility(View.INVISIBLE);

                                textViewIMEI.setVisibility(View.INVISIBLE);
                                imeiNumber.setVisibility(View.INVISIBLE);

                                String sessionUrl = endPoint + "startSession";

                                if(isDual)
                                {
                                    runSecond = true;
                                }
                                isSecond = false;

                                // A request with the typed token, sent to the possibly switched
                                // server.
                                new HttpPostCall().execute(sessionUrl,imei);

                                loading.setVisibility(View.VISIBLE);
                                textView.setText(getString(R.string.loading_info_home));
                            }
                            else{
                                Toast.makeText(CodeVerification.this, "Please enter valid Store Token", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    Button btScanQR = (Button) findViewById(R.id.scanQR);
                    btScanQR.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(CodeVerification.this, ScanQR.class);
                            intent.putExtra("newCode", deviceName + "," + codename + "," + model);
                            startActivityForResult(intent, 5);
                        }
                    });

                    Button btQuotation = (Button) findViewById(R.id.getQuotation);
                    btQuotation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(CodeVerification.this, QuotationDetailsActivity.class);
                            startActivity(intent);
                        }
                    });

                    // Runs the deep-link or referrer handling for the launch intent with the saved
                    // IMEI.
                    onNewIntent(getIntent());
                }
            } else {

                // Before Android 10 the IMEI is read from the device. TelephonyInfo supplies the
                // second SIM's IMEI.
                TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(this);

                Log.d("value of i: ", String.valueOf(index));

                // Reads the first identifier from TelephonyManager. When it returns null, the
                // system serial-number property is tried next.
                imei = telephonyManager.getDeviceId();

                if (imei == null) {
                    try {
                        // SystemProperties is reached by reflection and its get method is static,
                        // so the object passed to invoke plays no part. If any step throws, imei
                        // stays null.
                        imei = (String) Class.forName("android.os.SystemProperties")
                                .getMethod("get", String.class)
                                .invoke(Class.forName("android.os.SystemProperties"),
                                        "ro.serialno");
                    } catch (Exception e) {
                        //serial number is not accessible
                    }
                }

                // May be null on single SIM phones, which sends the code into the single-IMEI
                // display below.
                imei2 = telephonyInfo.getImeiSIM2();
                Log.d("imei number", imei);
                int countRound = 0;
                for (int i = 0; i < imei.length(); i++) {
                    if (countRound == 3) {
                        finalImeiNew.append(" ");
                        countRound = 0;
                    }
                    countRound++;

                    char v = imei.charAt(i);
                    finalImeiNew.append(v);
                }
                imei1 = finalImeiNew.toString();
                String imeiS;

                // equals(null) is false, so the separate null test is what rules out a missing
                // second IMEI. Two different identifiers make the phone dual; a null or identical
                // second value shows only one.
                if (!imei.equals(imei2) && imei2 != null) {

                    StringBuilder imei2New = new StringBuilder();
                    countRound = 0;
                    for (int i = 0; i < imei2.length(); i++) {
                        if (countRound == 3) {
                            imei2New.append(" ");
                            countRound = 0;
                        }
                        countRound++;

                        char v = imei2.charAt(i);
                        imei2New.append(v);
                    }
                    String imei2S = imei2New.toString();
                    // Setting both flags here means the first failed startSession response
                    // triggers callSecond.
                    isDual = true;
                    runSecond = true;
                    // The two grouped identifiers are placed on separate lines.
                    imeiS = imei1 + "\n" + imei2S;
                    Log.d("imei is", imeiS);
                    imeiNumber.setText(imeiS);
                } else {
                    imeiNumber.setText(imei1);
                }

                // The label is prepended to whatever text was set, so on a dual SIM phone it
                // appears only in front of the first line.
                imeiS = "Device IMEI: " + imeiNumber.getText();
                imeiNumber.setText(imeiS);

                deviceName = Build.DEVICE;
                model = Build.MODEL;
                codename = Build.DEVICE;

                // Name resolution again comes before the automatic session post, which uses the
                // first IMEI.
                DeviceName.with(this).request(new DeviceName.Callback() {
                    @Override
                    public void onFinished(DeviceName.DeviceInfo info, Exception error) {
                        String manufacturer = info.manufacturer;
                        deviceName = info.marketName;
                        model = info.model;
                        codename = info.codename;

                        HttpPostCall httpPostCall = new HttpPostCall();
                        httpPostCall.execute(url, imei);
                    }
                });

                // Token submission is the same as in the Android 10 paths. When isDual is set, a
                // failed response still leads to a retry with imei2.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        storeToken = String.valueOf(storeTokenEdt.getText());
                        if (storeToken.length() > 1) {

                            String code = "";

                            if (storeToken.length() > 3) {

                                String website = storeToken.substring(4);
                                code = storeToken.substring(0, 4);

                            }
                            for (int i = 0; i < stores.size(); i++) {
                                if (stores.get(i).getPrefixKey().equals(code)) {
                                    endPoint = stores.get(i).getUrl();
                                    tnc = stores.get(i).getTnc();
                                    type = stores.get(i).getType();
                                    editor.putString("tnc",tnc);
                                    editor.putInt("type",type);
                                    editor.putString("endPoint",endPoint);
                                    editor.apply();
                                }
                            }


                            button.setVisibility(View.INVISIBLE);

                            textViewIMEI.setVisibility(View.INVISIBLE);
                            imeiNumber.setVisibility(View.INVISIBLE);

                            String sessionUrl = endPoint + "startSession";

                            if(isDual)
                            {
                                runSecond = true;
                            }
                            isSecond = false;

                            // The IMEI read from the device, not imei2, is sent first.
                            new HttpPostCall().execute(sessionUrl,imei);

                            loading.setVisibility(View.VISIBLE);
                            textView.setText(getString(R.string.loading_info_home));
                        }
                        else{
                            Toast.makeText(CodeVerification.this, "Please enter valid Store Token", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                Button btScanQR = (Button) findViewById(R.id.scanQR);
                btScanQR.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(CodeVerification.this, ScanQR.class);
                        intent.putExtra("newCode", deviceName + "," + codename + "," + model);
                        startActivityForResult(intent, 5);
                    }
                });

                Button btQuotation = (Button) findViewById(R.id.getQuotation);
                btQuotation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(CodeVerification.this, QuotationDetailsActivity.class);
                        startActivity(intent);
                    }
                });

                // Posts "scanQRCode" for the launch intent using the device-read IMEI.
                onNewIntent(getIntent());
            }
        }
    }

    /**
     * The token box read by every button3 handler.
     */
    private EditText storeTokenEdt;
    /**
     * The stores node; onDestroy detaches the listener from this reference.
     */
    private DatabaseReference mDatabase;
    private ValueEventListener storesListener;
    /**
     * Either the typed token or the one returned in an activity result. Every startSession post
     * includes it once it is non-null.
     */
    private String storeToken;
    private JSONArray storesList;
    /**
     * The rounded storage capacity. It is sent as "memory" and shown with a " GB" suffix.
     */
    private int mem;

    /**
     * Pulls a 32-character hash, a 4-character store id and a user id from either a VIEW link or a
     * "referrer" extra. It then always posts them to "scanQRCode" with the IMEI, the device string
     * and mem, and shows a store image when one was supplied. Setup calls it directly with
     * getIntent() besides the platform's own calls.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        String storeId = "";
        // This local shadows the field of the same name, so the user id parsed here never reaches
        // the field.
        String phoneNumber = "";
        String action = intent.getAction();
        String data = intent.getDataString();

        String hashCode = "";
        String storeImage = null;

        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            // Adding 6 skips past "store/". If that text is absent, indexOf gives -1, so the
            // substring starts at index 5.
            int start = data.indexOf("store/") + 6;
            String code = data.substring(start);
            // "::" separates the token from an optional image URL.
            String[] dataArr = code.split("::");
            hashCode = dataArr[0];
            // 32 characters of hash, then a 4 character store id, then the user id
            if (hashCode.length() > 32) {
                // For a 40-character token, characters 0–31 are the hash, 32–35 the store id and
                // 36–39 the user id. With 34 characters the store id stays "" and the last two
                // characters are dropped. With 32 or fewer characters the whole token is the hash.
                if (hashCode.length() >= 36)
                    storeId = hashCode.substring(32, 36);
                if (hashCode.length() > 36)
                    phoneNumber = hashCode.substring(36);
                hashCode = hashCode.substring(0, 32);
            }

            if (dataArr.length > 1)
                storeImage = dataArr[1];
        } else {

            // Without a VIEW link the token comes from a "referrer" extra in query-string form.
            Bundle bundle = intent.getExtras();

            if (bundle != null) {
                String referrer = bundle.getString("referrer");
                if (referrer != null) {
                    // The referrer is split on "&", and the first part containing "utm_content" is
                    // used. substring(12) drops "utm_content=", which is 12 characters long. For
                    // example, "utm_source=x&utm_content=abc::img" gives "abc::img".
                    String[] ref = referrer.split("\\&");
                    for (String str : ref) {
                        if (str.contains("utm_content")) {
                            referralId = str.substring(12);
                            break;
                        }
                    }

                    // referralId is a field, so when no part matches it keeps the value from an
                    // earlier intent, which starts as "". A value of one character is ignored.
                    if (referralId != null && referralId.length() > 1) {

                        String[] parts = referralId.split("::");
                        hashCode = parts[0];

                        // The same 32/4/rest split as for a link.
                        if (hashCode.length() > 32) {
                            if (hashCode.length() >= 36)
                                storeId = hashCode.substring(32, 36);
                            if (hashCode.length() > 36)
                                phoneNumber = hashCode.substring(36);
                            hashCode = hashCode.substring(0, 32);
                        }

                        if (parts.length > 1)
                            storeImage = parts[1];
                    }
                }
            }

        }

        String customDeviceName = deviceName + "," + codename + "," + model;


        // cityId and latLong are always sent empty, memory is the rounded mem, and userId is the
        // parsed user id.
        String callURL = endPoint + "scanQRCode";
        String[] parameterNames = new String[]{"hashCode", "IMEINumber",
                "device", "storeId", "cityId", "latLong", "memory", "userId"};

        String[] parameterValues = new String[]{hashCode, imei, customDeviceName,
                storeId, "", "", mem + "", phoneNumber};

        // This activity is passed as the listener. webCallResponse is the listener method it
        // implements, for the "scanQRCode" tag.
        new HttpApiCall(this, callURL, parameterNames, parameterValues,
                "scanQRCode");

        // A supplied image replaces the logo placeholder in imageView8.
        if (storeImage != null && storeImage.length() > 0) {
            Picasso.get().load(storeImage).noFade().placeholder(R.drawable.smart_exchange_logo).into((ImageView) findViewById(R.id.imageView8));
        }
    }

    /**
     * Handles ScanQR (code 5) and FindStore (code 6) in the same way, keyed only on result code 1;
     * every other result code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == 1) {

            String storeImage = data.getStringExtra("storeImage");
            // The returned endPoint replaces the current one, so this session and later requests
            // go to the chosen store's server.
            endPoint = data.getStringExtra("endPoint");
            // A missing "productAvailable" extra counts as false and leads to the device-not-found
            // view.
            if (data.getBooleanExtra("productAvailable", false)) {

                if (storeImage != null && storeImage.length() > 0) {
                    Picasso.get().load(storeImage).noFade().placeholder(R.drawable.placeholder_image_1).into((ImageView) findViewById(R.id.imageView8));
                }

                String storeName = data.getStringExtra("storeName");
                TextView tvStore = (TextView) findViewById(R.id.storeName);
                tvStore.setText(storeName);

                // The token from the result replaces any typed one and is sent with the session
                // post below.
                storeToken = data.getStringExtra("storeToken");

                Log.d("Store Token received", storeToken);


                // apiCalled blocks a second post until onPostExecute clears it. runSecond is set
                // false so this request never falls back to imei2, and isSecond is set false so
                // success saves imei as the device's IMEI.
                if (!apiCalled) {
                    apiCalled = true;
                    String url = endPoint + "startSession";
                    Log.d("url: ", url);
                    new HttpPostCall().execute(url, imei);
                    loading.setVisibility(View.VISIBLE);
                    this.button.setVisibility(View.GONE);
                    runSecond = false;
                    isSecond = false;
                }


            } else {

                // Swaps the main view for the not-found view showing the device codename.
                findViewById(R.id.deviceNotFoundViewRL).setVisibility(View.VISIBLE);
                findViewById(R.id.mainViewRL).setVisibility(View.GONE);
                TextView textView = (TextView) findViewById(R.id.productTV);
                textView.setText("Your Device: " + codename);
                // The register button only shows a toast and restores the main view; it sends no
                // request.
                Button button = (Button) findViewById(R.id.registerRequestButton);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(CodeVerification.this, "Thank You. Your Request has been registered", Toast.LENGTH_SHORT).show();
                        findViewById(R.id.deviceNotFoundViewRL).setVisibility(View.GONE);
                        findViewById(R.id.mainViewRL).setVisibility(View.VISIBLE);
                    }
                });

            }
        }
    }


    /**
     * Handles "scanQRCode" replies. The status is compared case-insensitively, and any value other
     * than success gets the long toast. A null body shows nothing, a JSON error is only printed,
     * and the tag is not checked.
     */
    @Override
    public void webCallResponse(String responseRaw, String tag) {
        try {
            if (responseRaw != null) {
                JSONObject response = new JSONObject(responseRaw);
                if (!response.getString("status").toLowerCase().equals("success")) {
                    Toast.makeText(this, "The user code is either expired or " +
                            "invalid. Please scan the QR Code from the Store terminal or enter the IMEI number shown on mobile screen in the terminal to " +
                            "continue.", Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the second SIM's IMEI to the current endPoint. runSecond is cleared so a second
     * failure shows the IMEI views instead of retrying again. isSecond is set so a success saves
     * imei2 as "imeiNumber".
     */
    public void callSecond() {
        String url;
        url = endPoint + "startSession";
        new HttpPostCall().execute(url, imei2);
        runSecond = false;
        isSecond = true;
    }

    /**
     * Reports the screen view through the application singleton. Any exception there is printed
     * and the screen carries on.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            SmartExchange application = SmartExchange.getInstance();
            application.trackScreenView("IMEI Verification");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Detaches the listener registered in onCreate before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        mDatabase.removeEventListener(storesListener);
        super.onDestroy();
    }

    /**
     * grantResults is not read. The same six permissions are checked again directly, and the
     * outcome decides between leaving the screen and running setup.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        String[] PERMISSIONS = new String[9];
        int index = 0;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            PERMISSIONS[index] = Manifest.permission.CAMERA;
            index++;
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            PERMISSIONS[index] = Manifest.permission.READ_PHONE_STATE;
            index++;
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            PERMISSIONS[index] = Manifest.permission.ACCESS_FINE_LOCATION;
            index++;
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            PERMISSIONS[index] = Manifest.permission.RECORD_AUDIO;
            index++;
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            PERMISSIONS[index] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            index++;
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            PERMISSIONS[index] = Manifest.permission.READ_EXTERNAL_STORAGE;
            index++;
        }
        String[] permission = new String[index];
        for (int i = 0; i < index; i++) {
            permission[i] = PERMISSIONS[i];
        }
        if (index != 0) {
            // Asking again from its own answer would loop; the user grants them and tries again.
            Log.d("value of i: ", String.valueOf(permission));
            // With any permission still missing, the user sees the toast and the activity closes.
            Toast.makeText(this, "Please provide required permissions and try again", Toast.LENGTH_SHORT).show();
            finish();
        } else {

            // Mirrors onCreate's setup step for step. The two copies have to be changed together,
            // or launches that needed the prompt would behave differently from launches that did
            // not.
            TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

            // The same rounding ladder as in onCreate: 3 becomes 4 and 20 becomes 32, while 64,
            // 128, 256 and 512 stay as they are.
            mem = new DeviceCapacity().TotalMemory();
            if (mem > 0 && mem <= 2) {
                mem = 2;
            }
            if (mem > 2 && mem <= 4) {
                mem = 4;
            }
            if (mem > 4 && mem <= 8) {
                mem = 8;
            }
            if (mem > 8 && mem <= 16) {
                mem = 16;
            }
            if (mem > 16 && mem <= 32) {
                mem = 32;
            }
            if (mem > 32 && mem < 64) {
                mem = 64;
            }
            if (mem > 64 && mem < 128) {
                mem = 128;
            }
            if (mem > 128 && mem < 256) {
                mem = 256;
            }
            if (mem > 256 && mem < 512) {
                mem = 512;
            }
            if (mem > 512 && mem < 1024) {
                mem = 1024;
            }
            // Computed before any token is typed. The automatic session post after name resolution
            // uses this string.
            String url = endPoint + "startSession";
            loading = (ProgressBar) findViewById(R.id.rotateloadingverification);
            loading.setVisibility(View.VISIBLE);
            textView = (TextView) findViewById(R.id.codeVerifiationInfo);
            textViewIMEI = (TextView) findViewById(R.id.IMEItext);
            imeiNumber = (TextView) findViewById(R.id.imeiNumber);
            button = (Button) findViewById(R.id.button3);
            final StringBuilder finalImeiNew = new StringBuilder();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                // With no saved IMEI, the entry form is shown before anything is sent.
                if (pref.getString("IMEI", "").equalsIgnoreCase("")) {
                    eneterImeiLyt.setVisibility(View.VISIBLE);
                    findViewById(R.id.mainViewRL).setVisibility(View.GONE);
                    continueBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Accepts any trimmed entry of 15 or more characters; shorter entries
                            // only get the toast.
                            if (imeiEdt.getText().toString().trim().length() < 15) {

                                Toast.makeText(CodeVerification.this, "Please enter valid IMEI", Toast.LENGTH_SHORT).show();
                            }else{
                                eneterImeiLyt.setVisibility(View.GONE);
                                findViewById(R.id.mainViewRL).setVisibility(View.VISIBLE);
                                imei = imeiEdt.getText().toString().trim();
                                editor.putString("IMEI", imei);
                                // Saved synchronously, so the next launch reads it from
                                // preferences and skips the form.
                                editor.commit();
                                int countRound = 0;
                                for (int i = 0; i < imei.length(); i++) {
                                    if (countRound == 3) {
                                        finalImeiNew.append(" ");
                                        countRound = 0;
                                    }
                                    countRound++;

                                    char c = imei.charAt(i);
                                    finalImeiNew.append(c);
                                }
                                imei1 = finalImeiNew.toString();

                                String imeiS = "" + imei1;
                                imeiNumber.setText(imeiS);
                                deviceName = Build.DEVICE;
                                model = Build.MODEL;
                                codename = Build.DEVICE;

                                // The session post waits until the device names are resolved.
                                DeviceName.with(CodeVerification.this).request(new DeviceName.Callback() {
                                    @Override
                                    public void onFinished(DeviceName.DeviceInfo info, Exception error) {
                                        String manufacturer = info.manufacturer;
                                        deviceName = info.marketName;
                                        model = info.model;
                                        codename = info.codename;

                                        HttpPostCall httpPostCall = new HttpPostCall();
                                        httpPostCall.execute(url, imei);
                                    }
                                });

                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        storeToken = String.valueOf(storeTokenEdt.getText());
                                        if (storeToken.length() > 1) {

                                            String code = "";

                                            if (storeToken.length() > 3) {

                                                String website = storeToken.substring(4);
                                                code = storeToken.substring(0, 4);

                                            }
                                            // Last-match-wins lookup by the token's four-character
                                            // prefix; the matched values are saved under "tnc",
                                            // "type" and "endPoint".
                                            for (int i = 0; i < stores.size(); i++) {
                                                if (stores.get(i).getPrefixKey().equals(code)) {
                                                    endPoint = stores.get(i).getUrl();
                                                    tnc = stores.get(i).getTnc();
                                                    type = stores.get(i).getType();
                                                    editor.putString("tnc",tnc);
                                                    editor.putInt("type",type);
                                                    editor.putString("endPoint",endPoint);
                                                    editor.apply();
                                                }
                                            }


                                            button.setVisibility(View.INVISIBLE);

                                            textViewIMEI.setVisibility(View.INVISIBLE);
                                            imeiNumber.setVisibility(View.INVISIBLE);

                                            String sessionUrl = endPoint + "startSession";

                                            // Re-arms the one-time retry with imei2 for dual SIM
                                            // phones.
                                            if(isDual)
                                            {
                                                runSecond = true;
                                            }
                                            isSecond = false;

                                            new HttpPostCall().execute(sessionUrl,imei);

                                            loading.setVisibility(View.VISIBLE);
                                            textView.setText(getString(R.string.loading_info_home));
                                        }
                                        else{
                                            Toast.makeText(CodeVerification.this, "Please enter valid Store Token", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });

                                Button btScanQR = (Button) findViewById(R.id.scanQR);
                                btScanQR.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(CodeVerification.this, ScanQR.class);
                                        intent.putExtra("newCode", deviceName + "," + codename + "," + model);
                                        startActivityForResult(intent, 5);
                                    }
                                });

                                Button btQuotation = (Button) findViewById(R.id.getQuotation);
                                btQuotation.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(CodeVerification.this, QuotationDetailsActivity.class);
                                        startActivity(intent);
                                    }
                                });

                                // Handles the launch intent only after the user has supplied the
                                // IMEI.
                                onNewIntent(getIntent());

                            }
                        }
                    });
                } else {
                    eneterImeiLyt.setVisibility(View.GONE);
                    findViewById(R.id.mainViewRL).setVisibility(View.VISIBLE);
                    // Reads the identifier stored by an earlier entry.
                    imei =  pref.getString("IMEI", "");
                    int countRound = 0;
                    for (int i = 0; i < imei.length(); i++) {
                        if (countRound == 3) {
                            finalImeiNew.append(" ");
                            countRound = 0;
                        }
                        countRound++;

                        char v = imei.charAt(i);
                        finalImeiNew.append(v);
                    }
                    imei1 = finalImeiNew.toString();

                    String imeiS = "" + imei1;
                    imeiNumber.setText(imeiS);
                    deviceName = Build.DEVICE;
                    model = Build.MODEL;
                    codename = Build.DEVICE;

                    DeviceName.with(this).request(new DeviceName.Callback() {
                        @Override
                        public void onFinished(DeviceName.DeviceInfo info, Exception error) {
                            String manufacturer = info.manufacturer;
                            deviceName = info.marketName;
                            model = info.model;
                            codename = info.codename;

                            HttpPostCall httpPostCall = new HttpPostCall();
                            httpPostCall.execute(url, imei);
                        }
                    });

                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            storeToken = String.valueOf(storeTokenEdt.getText());
                            if (storeToken.length() > 1) {

                                String code = "";

                                if (storeToken.length() > 3) {

                                    String website = storeToken.substring(4);
                                    code = storeToken.substring(0, 4);

                                }
                                for (int i = 0; i < stores.size(); i++) {
                                    if (stores.get(i).getPrefixKey().equals(code)) {
                                        endPoint = stores.get(i).getUrl();
                                        tnc = stores.get(i).getTnc();
                                        type = stores.get(i).getType();
                                        editor.putString("tnc",tnc);
                                        editor.putInt("type",type);
                                        editor.putString("endPoint",endPoint);
                                        editor.apply();
                                    }
                                }


                                button.setVisibility(View.INVISIBLE);

                                textViewIMEI.setVisibility(View.INVISIBLE);
                                imeiNumber.setVisibility(View.INVISIBLE);

                                String sessionUrl = endPoint + "startSession";

                                if(isDual)
                                {
                                    runSecond = true;
                                }
                                isSecond = false;

                                // The session post for a typed token, which goes to the endPoint
                                // chosen by the lookup.
                                new HttpPostCall().execute(sessionUrl,imei);

                                loading.setVisibility(View.VISIBLE);
                                textView.setText(getString(R.string.loading_info_home));
                            }
                            else{
                                Toast.makeText(CodeVerification.this, "Please enter valid Store Token", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    Button btScanQR = (Button) findViewById(R.id.scanQR);
                    btScanQR.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(CodeVerification.this, ScanQR.class);
                            intent.putExtra("newCode", deviceName + "," + codename + "," + model);
                            startActivityForResult(intent, 5);
                        }
                    });

                    Button btQuotation = (Button) findViewById(R.id.getQuotation);
                    btQuotation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(CodeVerification.this, QuotationDetailsActivity.class);
                            startActivity(intent);
                        }
                    });

                    // Runs the link or referrer handling with the saved identifier.
                    onNewIntent(getIntent());

                }
            } else {

                TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(this);

                Log.d("value of i: ", String.valueOf(index));

                // READ_PHONE_STATE was just confirmed, so the device identifier can be read here.
                imei = telephonyManager.getDeviceId();

                if (imei == null) {
                    try {
                        imei = (String) Class.forName("android.os.SystemProperties")
                                .getMethod("get", String.class)
                                .invoke(Class.forName("android.os.SystemProperties"),
                                        "ro.serialno");
                    } catch (Exception e) {
                        //serial number is not accessible
                    }
                }

                // A second SIM's IMEI, when one exists, becomes the retry value.
                imei2 = telephonyInfo.getImeiSIM2();
                Log.d("imei number", imei);
                int countRound = 0;
                for (int i = 0; i < imei.length(); i++) {
                    if (countRound == 3) {
                        finalImeiNew.append(" ");
                        countRound = 0;
                    }
                    countRound++;

                    char v = imei.charAt(i);
                    finalImeiNew.append(v);
                }
                imei1 = finalImeiNew.toString();
                String imeiS;

                // Only a non-null second IMEI that differs from the first makes the phone dual and
                // arms the retry.
                if (!imei.equals(imei2) && imei2 != null) {

                    StringBuilder imei2New = new StringBuilder();
                    countRound = 0;
                    for (int i = 0; i < imei2.length(); i++) {
                        if (countRound == 3) {
                            imei2New.append(" ");
                            countRound = 0;
                        }
                        countRound++;

                        char v = imei2.charAt(i);
                        imei2New.append(v);
                    }
                    String imei2S = imei2New.toString();
                    isDual = true;
                    runSecond = true;
                    imeiS = imei1 + "\n" + imei2S;
                    Log.d("imei is", imeiS);
                    imeiNumber.setText(imeiS);
                } else {
                    imeiNumber.setText(imei1);
                }

                // The label goes in front of the first line only.
                imeiS = "Device IMEI: " + imeiNumber.getText();
                imeiNumber.setText(imeiS);

                deviceName = Build.DEVICE;
                model = Build.MODEL;
                codename = Build.DEVICE;

                DeviceName.with(this).request(new DeviceName.Callback() {
                    @Override
                    public void onFinished(DeviceName.DeviceInfo info, Exception error) {
                        String manufacturer = info.manufacturer;
                        deviceName = info.marketName;
                        model = info.model;
                        codename = info.codename;

                        HttpPostCall httpPostCall = new HttpPostCall();
                        httpPostCall.execute(url, imei);
                    }
                });

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        storeToken = String.valueOf(storeTokenEdt.getText());
                        if (storeToken.length() > 1) {

                            String code = "";

                            if (storeToken.length() > 3) {

                                String website = storeToken.substring(4);
                                code = storeToken.substring(0, 4);

                            }
                            for (int i = 0; i < stores.size(); i++) {
                                if (stores.get(i).getPrefixKey().equals(code)) {
                                    endPoint = stores.get(i).getUrl();
                                    tnc = stores.get(i).getTnc();
                                    type = stores.get(i).getType();
                                    editor.putString("tnc",tnc);
                                    editor.putInt("type",type);
                                    editor.putString("endPoint",endPoint);
                                    editor.apply();
                                }
                            }


                            button.setVisibility(View.INVISIBLE);

                            textViewIMEI.setVisibility(View.INVISIBLE);
                            imeiNumber.setVisibility(View.INVISIBLE);

                            String sessionUrl = endPoint + "startSession";

                            // When isDual is set, a failed token session falls back to imei2
                            // through callSecond.
                            if(isDual)
                            {
                                runSecond = true;
                            }
                            isSecond = false;

                            new HttpPostCall().execute(sessionUrl,imei);

                            loading.setVisibility(View.VISIBLE);
                            textView.setText(getString(R.string.loading_info_home));
                        }
                        else{
                            Toast.makeText(CodeVerification.this, "Please enter valid Store Token", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                Button btScanQR = (Button) findViewById(R.id.scanQR);
                btScanQR.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(CodeVerification.this, ScanQR.class);
                        intent.putExtra("newCode", deviceName + "," + codename + "," + model);
                        startActivityForResult(intent, 5);
                    }
                });

                Button btQuotation = (Button) findViewById(R.id.getQuotation);
                btQuotation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(CodeVerification.this, QuotationDetailsActivity.class);
                        startActivity(intent);
                    }
                });

                // Handles the launch intent after the pre-Android-10 setup has finished.
                onNewIntent(getIntent());
            }
        }
    }

    /**
     * One-shot gate for the success path. It is cleared the first time a product match arrives, so
     * the permission check and the hand-off to MainActivity run at most once per activity
     * instance.
     */
    private boolean isRunning = true;
    /**
     * Holds the utm_content value from the last referrer that contained one.
     */
    private String referralId = "";
    private ArrayList<String> contactId = new ArrayList<>();

    /**
     * Posts a startSession form for one IMEI and turns the reply into the next step: the hand-off
     * on success, the second-IMEI retry, or the restored token controls. As an inner class it
     * reads and writes the activity's fields and views directly.
     */
    public class HttpPostCall extends AsyncTask<String, String, String> {
        HttpResponse response;

        /**
         * MemoryInfo.totalMem exists from API level 16.
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        protected String doInBackground(
                String... codeUrlEndPoint) {

            HttpClient httpClient = new DefaultHttpClient();
            // The URL comes first and the IMEI second, matching every execute call in this
            // activity.
            String codeUrl = codeUrlEndPoint[0];
            String imeiValue = codeUrlEndPoint[1];

            ActivityManager actManager = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            actManager.getMemoryInfo(memInfo);

            // Total RAM in bytes, sent raw as "ram", unlike the rounded storage value sent as
            // "memory".
            long totalMemory = memInfo.totalMem;

            String ram = "" + totalMemory;

            HttpPost httpPost = new HttpPost(codeUrl);
            try {
                // The 2 is only an initial capacity; the list grows to hold all the pairs.
                List<NameValuePair> pairs = new ArrayList<NameValuePair>(2);

                pairs.add(new BasicNameValuePair("IMEINumber", imeiValue));

                // Before a token is typed or returned, the field is null and the parameter is left
                // out.
                if (storeToken != null)
                    pairs.add(new BasicNameValuePair("storeToken", storeToken));
                isCodename = false;
                // The same "name,codename,model" string that is passed to ScanQR.
                String deviceNameFull = deviceName + "," + codename + "," + model;

                pairs.add(new BasicNameValuePair("device", deviceNameFull));
                pairs.add(new BasicNameValuePair("memory", mem + ""));
                pairs.add(new BasicNameValuePair("ram", ram + ""));

                // logged before the credentials are added
                Log.d(codeUrl, String.valueOf(pairs));

                // The API credentials come from string resources and are appended last.
                pairs.add(new BasicNameValuePair("userName",
                        getString(R.string.userName)));
                pairs.add(new BasicNameValuePair("apiKey",
                        getString(R.string.apiKey)));

                // Sent as a URL-encoded form body.
                httpPost.setEntity(new UrlEncodedFormEntity(pairs));
                response = httpClient.execute(httpPost);
                // Reads the whole reply body into a string for onPostExecute.
                return EntityUtils.toString(response.getEntity());
            } catch (IOException e) {
            } catch (ParseException e) {
                e.printStackTrace();
            } finally {
                // Each task builds its own client, and shutting its connection manager down here
                // closes its connections on every path. An IOException lands in the empty catch
                // and leads to the null return, which onPostExecute treats as no connection.
                httpClient.getConnectionManager().shutdown();
            }
            return null;
        }

        /**
         * Runs on the main thread. The spinner is hidden and apiCalled cleared before the reply is
         * looked at, so every outcome allows a new session from onActivityResult.
         */
        @Override
        protected void onPostExecute(String jsonResponse) {
            super.onPostExecute(jsonResponse);
            loading.setVisibility(View.GONE);
            apiCalled = false;
            try {
                if (jsonResponse != null) {
                    Log.d("response", jsonResponse);
                    JSONObject jsonObject = new JSONObject(jsonResponse);
                    // The comparison is case-sensitive ("Success"), unlike the lowercased check in
                    // webCallResponse. Missing keys below throw JSONException and end in the
                    // connection-error handling.
                    if (jsonObject.getString("status").equals("Success")) {
                        if (timer != null)
                            timer.cancel();
                        String customerId = jsonObject.getString("customerId");
                        phoneNumber = "";
                        String storeName = null;
                        // Captures the token that was current when the reply arrived; it is saved
                        // as "storeToken" only when it is not null.
                        String storeCode = storeToken;

                        storeName = jsonObject.getJSONObject("serverData").getString("storeName");
                        String storeCurrencyCode = jsonObject.getJSONObject("serverData").getString("currency");
                        String storeCurrencyJSON = jsonObject.getJSONObject("serverData").getString("currencyJson");
                        // The saved "store" value is the store name and its location on two lines.
                        String store = storeName + "\n" + jsonObject.getJSONObject("serverData").getString("location");
                        String storePhoneNumber = jsonObject.getJSONObject("serverData").getString("storeMobileNumber");
                        String storeImage = jsonObject.getJSONObject("serverData").getString("storeImage");


                        // getString turns any value into text, so an object comes back as its JSON
                        // text. A productData of 0 or 1 characters means no matched product and
                        // shows the not-found view.
                        if (jsonObject.getString("productData").length() > 1) {
                            editor.putString("onlineVerification", jsonObject.getString("onlineVerification"));
                            editor.commit();
                            String matchedDevice = jsonObject.getJSONObject("productData").getString("name");
                            String productId = jsonObject.getJSONObject("productData").getString("id");
                            // The label joins the device name with the rounded capacity. For
                            // example, deviceName "X" and mem 64 give "X (64 GB)".
                            String memory = mem + " GB";
                            String device = (deviceName + " (" + memory + ")");

                            if (isRunning) {
                                isRunning = false;
                                // This check covers five permissions and leaves out
                                // READ_EXTERNAL_STORAGE. Any missing one is requested with code 0,
                                // and that answer goes to onRequestPermissionsResult.
                                String[] PERMISSIONS = new String[9];
                                int index = 0;
                                if (ActivityCompat.checkSelfPermission(CodeVerification.this, Manifest.permission.CAMERA)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    PERMISSIONS[index] = Manifest.permission.CAMERA;
                                    index++;
                                }
                                if (ActivityCompat.checkSelfPermission(CodeVerification.this, Manifest.permission.READ_PHONE_STATE)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    PERMISSIONS[index] = Manifest.permission.READ_PHONE_STATE;
                                    index++;
                                }
                                if (ActivityCompat.checkSelfPermission(CodeVerification.this, Manifest.permission.ACCESS_FINE_LOCATION)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    PERMISSIONS[index] = Manifest.permission.ACCESS_FINE_LOCATION;
                                    index++;
                                }

                                if (ActivityCompat.checkSelfPermission(CodeVerification.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    PERMISSIONS[index] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                                    index++;
                                }

                                if (ActivityCompat.checkSelfPermission(CodeVerification.this, Manifest.permission.RECORD_AUDIO)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    PERMISSIONS[index] = Manifest.permission.RECORD_AUDIO;
                                    index++;
                                }

                                String[] permission = new String[index];
                                for (int i = 0; i < index; i++) {
                                    permission[i] = PERMISSIONS[i];
                                }
                                if (index != 0) {
                                    ActivityCompat.requestPermissions(CodeVerification.this, permission, 0);
                                    Toast.makeText(CodeVerification.this, "Please provide required permissions and try again", Toast.LENGTH_SHORT).show();
                                } else {

                                    // The hand-off to MainActivity: the intent carries the phone
                                    // number, store name and customer id, while the store,
                                    // currency, device and token details go to preferences.
                                    Intent intent = new Intent(CodeVerification.this, MainActivity.class);
                                    intent.putExtra("phoneNumber", phoneNumber);
                                    intent.putExtra("storeName", storeName);
                                    intent.putExtra("customerId", customerId);
                                    // A local editor on the same "MyPref" file; it shadows the
                                    // field of the same name.
                                    SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE).edit();
                                    editor.putString("customerId", customerId);
                                    editor.putString("store", store);
                                    editor.putString("storeCurrencyCode", storeCurrencyCode);
                                    editor.putString("storeCurrencyJSON", storeCurrencyJSON);
                                    editor.putString("deviceName", deviceName);
                                    editor.putString("storeImage", storeImage);
                                    if (productId != null)
                                        editor.putString("productId", productId);
                                    editor.putString("deviceNameFull", device);
                                    editor.putString("matchedDevice", matchedDevice);
                                    if (storeCode != null)
                                        editor.putString("storeToken", storeCode);
                                    // Chooses which identifier the next screen receives. After a
                                    // second-SIM retry it saves imei2, otherwise imei.
                                    if (isSecond) {
                                        editor.putString("imeiNumber", imei2);
                                        isSecond = false;
                                    } else
                                        editor.putString("imeiNumber", imei);

                                    // apply writes in the background; the values are already in
                                    // memory for readers of the same preferences file.
                                    editor.apply();

                                    // finish only schedules closing this screen, so the
                                    // startActivity call after it still launches MainActivity.
                                    finish();
                                    startActivity(intent);
                                }
                            }
                        } else {

                            ((TextView) findViewById(R.id.productTV)).setText("Your Device: " + model);
                            ((TextView) findViewById(R.id.imeiTV)).setText("Your IMEI: " + imei);
                            // Shows the model and IMEI in place of the main view when the server
                            // found no matching product.
                            findViewById(R.id.deviceNotFoundViewRL).setVisibility(View.VISIBLE);
                            findViewById(R.id.mainViewRL).setVisibility(View.GONE);

                            ((Button) findViewById(R.id.registerRequestButton)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Toast.makeText(CodeVerification.this, "Thank You. Your Request has been registered", Toast.LENGTH_SHORT).show();
                                    findViewById(R.id.deviceNotFoundViewRL).setVisibility(View.GONE);
                                    findViewById(R.id.mainViewRL).setVisibility(View.VISIBLE);
                                }
                            });

                        }

                    } else {

                        // Any status other than "Success" brings the token button back.
                        button.setVisibility(View.VISIBLE);
                        // on a dual SIM device retry with the second IMEI
                        if (runSecond) {

                            // callSecond clears runSecond, so each armed retry runs at most once.
                            callSecond();

                        } else {
                            button.setVisibility(View.VISIBLE);

                            // With no retry left, the loading text is hidden and the IMEI views
                            // return so the user can try a token again.
                            textView.setVisibility(View.GONE);
                            textViewIMEI.setVisibility(View.VISIBLE);
                            imeiNumber.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // A null body means the request failed or returned no content; the user sees a
                    // connectivity message and the controls come back.
                    Toast.makeText(CodeVerification.this, "Internet  seems to be disconnected please make sure it is on.", Toast.LENGTH_SHORT).show();

                    button.setVisibility(View.VISIBLE);

                    textView.setVisibility(View.GONE);
                    textViewIMEI.setVisibility(View.VISIBLE);
                    imeiNumber.setVisibility(View.VISIBLE);

                }

            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that is not valid JSON, or lacks a required key, is handled like a lost
                // connection.
                Toast.makeText(CodeVerification.this, "Internet seems to be disconnected please make sure it is on.", Toast.LENGTH_SHORT).show();


                button.setVisibility(View.VISIBLE);

                textView.setVisibility(View.GONE);
                textViewIMEI.setVisibility(View.VISIBLE);
                imeiNumber.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Taken from the matched store and saved under "tnc" and "type".
     */
    private String tnc = "";
    private int type = 0 ;
    /**
     * Mirrors the Firebase stores node; the token lookups read it.
     */
    private ArrayList<StoresModel> stores = new ArrayList<>();

    /**
     * Returns true when any inner list contains str by equals, and false for an empty outer list.
     */
    public boolean contains1(final String str, ArrayList<ArrayList<String>> lst) {
        for (ArrayList<String> elem : lst) {
            if (elem.contains(str)) {
                return true;
            }
        }
        return false;
    }

}
