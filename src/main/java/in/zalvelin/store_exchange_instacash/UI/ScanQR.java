/*
 * Scans a store QR code, finds the server that the code belongs to, and starts a session there.
 * onCreate keeps the stores list in step with a Firebase node through a value listener, and reads
 * a device description and a device identifier. handleResult matches the first four characters of
 * the scan against each store's prefixKey, then posts the token, identifier, device text and two
 * memory figures to that store's startSession endpoint. webCallResponse saves the session data to
 * the MyPref preferences and returns it to the caller with result code 1, while failedCall shows a
 * retry dialog for network or code errors.
 */
package in.zalvelin.store_exchange_instacash.UI;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.zxing.Result;

import in.zalvelin.store_exchange_instacash.HelperClasses.DeviceCapacity;
import in.zalvelin.store_exchange_instacash.HelperClasses.HttpApiCall;
import in.zalvelin.store_exchange_instacash.HelperClasses.PointsOverlayView;
import in.zalvelin.store_exchange_instacash.HelperClasses.StoresModel;
import in.zalvelin.store_exchange_instacash.R;

import java.lang.reflect.Method;
import java.util.ArrayList;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanQR extends Activity implements ZXingScannerView.ResultHandler, HttpApiCall.CallResponseListener {
    private ZXingScannerView mScannerView;
    private PointsOverlayView pointsOverlayView;
    /**
     * hash holds the full scanned text, which is sent as storeToken and saved on success; endPoint
     * is the matched store's base URL, and call names such as startSession are appended to it.
     */
    private String newCode = "",imei = "", endPoint, hash;
    private int mem;
    private JSONArray storesList;
    private ProgressDialog progressDialog;
    /**
     * The Firebase listener rebuilds this list on every change, so it is empty until the first
     * snapshot arrives; a scan made before then matches no store and is reported as an invalid
     * code.
     */
    private ArrayList<StoresModel> stores = new ArrayList<>();
    SharedPreferences preferences;
    private DatabaseReference mDatabase;
    private ValueEventListener storesListener;
    /**
     * The terms link and store type of the last matched store are kept in fields so
     * webCallResponse can save them after the network round trip.
     */
    private String tnc="";
    private int type=0;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // UserDetails reads endPoint, customerId and tnc from this same MyPref file, so these key
        // names must stay in step between the two screens.
        preferences = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        mScannerView = new ZXingScannerView(this);

        setContentView(mScannerView);
        mDatabase = FirebaseDatabase.getInstance().getReference().child(getResources().getString(R.string.stores));
        // Asks Firebase to keep this node cached and up to date locally, so snapshots can be
        // served from the local copy.
        mDatabase.keepSynced(true);
        storesListener = mDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // Clearing first makes each snapshot replace the list instead of appending
                // duplicates of stores already held.
                stores.clear();
                for (DataSnapshot ds : dataSnapshot.getChildren()) {

                    StoresModel model = ds.getValue(StoresModel.class);

                    stores.add(model);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A failed read only shows a toast; the list keeps whatever it held last.
                Toast.makeText(ScanQR.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
            try {
                storesList = new JSONArray("[\n" +
                        "  {\n" +
                        "    \"country\": \"IN\",\n" +
                        "    \"prefixKey\": \"9101\",\n" +
                        "    \"program\" : \"store\",\n" +
                        "    \"url\": \"https://api.vendor.example/seatest/api/v1/public/\"\n" +
                        "  },\n" +
                        "  {\n" +
                        "    \"country\": \"IN\",\n" +
                        "    \"prefixKey\": \"9102\",\n" +
                        "    \"program\" : \"partner-a\",\n" +
                        "    \"url\": \"https://api.vendor.example/seatest/api/v1/public/\"\n" +
                        "  },\n" +
                        "  {\n" +
                        "    \"country\": \"IN\",\n" +
                        "    \"prefixKey\": \"9103\",\n" +
                        "    \"program\" : \"partner-b\",\n" +
                        "    \"url\": \"https://api.vendor.example/seatest/api/v1/public/\"\n" +
                        "  },\n" +
                        "  {\n" +
                        "    \"country\": \"MY\",\n" +
                        "    \"prefixKey\": \"6001\",\n" +
                        "    \"program\" : \"store-asia\",\n" +
                        "    \"url\": \"https://api.vendor.example/store-asia/api/v1/public/\"\n" +
                        "  },\n" +
                        "  {\n" +
                        "    \"country\": \"MY\",\n" +
                        "    \"prefixKey\": \"6002\",\n" +
                        "    \"program\" : \"partner-c\",\n" +
                        "    \"url\": \"https://api.vendor.example/seatest/api/v1/public/\"\n" +
                        "  },\n" +
                        "  {\n" +
                        "    \"country\": \"PH\",\n" +
                        "    \"prefixKey\": \"6301\",\n" +
                        "    \"program\" : \"store-asia\",\n" +
                        "    \"url\": \"https://api.vendor.example/seatest/api/v1/public/\"\n" +
                        "  },\n" +
                        "  {\n" +
                        "    \"country\": \"TW\",\n" +
                        "    \"prefixKey\": \"9001\",\n" +
                        "    \"program\" : \"store-asia\",\n" +
                        "    \"url\": \"https://api.vendor.example/seatest/api/v1/public/\"\n" +
                        "  }\n" +
                        "]");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        // A caller can pass the device text as the newCode extra; if extras exist but lack that
        // key, newCode becomes null. With no extras at all it is built as "device,product,model"
        // from the Build fields.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            newCode = bundle.getString("newCode");
        } else {
            newCode = Build.DEVICE + "," + Build.PRODUCT + "," + Build.MODEL;
        }

        // From Android 10 on, the identifier comes from the IMEI preference, with a fixed default
        // when it is absent; older versions ask TelephonyManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            imei = preferences.getString("IMEI", "000000000000000");
        } else {
            TelephonyManager phoneMgr = (TelephonyManager)
                    getSystemService(TELEPHONY_SERVICE);

            imei = phoneMgr.getDeviceId();

            if (imei == null) {

                // Fall back to the device serial number
                try {
                    // SystemProperties is not a public API, so it is reached through reflection;
                    // any failure leaves imei null.
                    Class<?> c = Class.forName("android.os.SystemProperties");
                    Method get = c.getMethod("get", String.class);
                    imei = (String) (get.invoke(c, "ro.serialno"));
                } catch (Exception e) {
                    // ignored
                }
            }
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // The camera runs only while the activity is in the foreground and onPause releases it;
        // the handler is set again on each resume so decoded codes reach handleResult.
        mScannerView.setResultHandler(this);

        mScannerView.startCamera();          // Start camera on resume
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    @Override
    protected void onDestroy() {
        // Removing the listener that onCreate registered stops Firebase from delivering snapshots
        // to a finished activity.
        mDatabase.removeEventListener(storesListener);
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void handleResult(Result rawResult) {
        hash = rawResult.getText();

        // A code of four or more characters uses its first four as the prefix, so "91021234" gives
        // "9102". A shorter code gets the text "wrong", which matches only a store whose prefixKey
        // is exactly that text.
        String currentPrefix =  rawResult.getText().length() > 3? rawResult.getText().substring(0,4): "wrong";
        Log.e("ASdasd","===>" + stores.size());
        // Every match overwrites the previous one, so if two stores share a prefix the last one in
        // the list wins. With no match the code is refused as invalid and nothing is sent.
        endPoint = null;
        for(int i=0;i<stores.size();i++){
            if(stores.get(i).getPrefixKey().equals(currentPrefix)){
                endPoint = stores.get(i).getUrl();
                tnc = stores.get(i).getTnc();
                type = stores.get(i).getType();
            }
        }
        if (endPoint == null) {
            failedCall(2);
            return;
        }



        // The chain rounds the reported total up to the next power of two between 2 and 1024, so 3
        // becomes 4 and 600 becomes 1024. Each rounded value fails every later test, so at most
        // one step applies. Exact powers of two, values of zero or less, and values above 1024 are
        // sent unchanged.
        DeviceCapacity capacity = new DeviceCapacity();
        mem = capacity.TotalMemory();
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
        // totalRAM is the platform's total memory in bytes, sent as it is, alongside the rounded
        // figure.
        ActivityManager actManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        android.app.ActivityManager.MemoryInfo memInfo = new android.app.ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        String totalRAM = "" +memInfo.totalMem;

        String url = endPoint + "startSession";
        Log.e("Url", "Url==>" + url + "     ===>" + endPoint);
        // keys and values are paired by position, so both arrays must keep the same order and
        // length.
        String[] keys = {"storeToken", "IMEINumber", "device", "memory", "ram"};
        String[] values = {hash, imei, newCode, mem + "", totalRAM};
        new HttpApiCall(this, url, keys, values, "scanQRCode");

        // webCallResponse dismisses this dialog when the call reports back.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Please Wait");
        progressDialog.setMessage("Sending data to server");
        progressDialog.setIndeterminate(true);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.ic_load));
        progressDialog.show();
    }

    @Override
    public void webCallResponse(String result, String tag) {
        // The dialog is dismissed before any branch runs, so the spinner closes on success and on
        // every failure path.
        progressDialog.dismiss();
        if (result != null) {
            Log.d("response", result);
            try {
                JSONObject response = new JSONObject(result);
                // A body that is not JSON, or that lacks status, throws into the catch below and
                // is shown as an invalid code, the same as any status other than Success.
                if (response.getString("status").equals("Success")) {

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("endPoint", endPoint);
                    editor.putString("storeToken", hash);
                    editor.putString("tnc", tnc);
                    // this.type is the store type from the scan.
                    editor.putInt("type", this.type);
                    editor.putString("productData", response.getString("productData"));
                    editor.putString("customerId", response.getString("customerId"));

                    // The preferences are applied only once serverData has been read, so a
                    // JSONException below leaves them unwritten while the scan is reported as invalid.
                    Intent myIntent = new Intent();
                    myIntent.putExtra("storeToken", hash);
                    myIntent.putExtra("endPoint", endPoint);
                    myIntent.putExtra("storeName", response.getJSONObject("serverData").getString("storeName"));
                    if(response.getJSONObject("serverData").has("storeImage")){
                        myIntent.putExtra("storeImage", response.getJSONObject("serverData").getString("storeImage"));
                    }
                    // An empty productData string marks the store as having no product, so ""
                    // gives productAvailable false.
                    if(response.getString("productData").length()>0){
                        myIntent.putExtra("productAvailable", true);
                    }else{
                        myIntent.putExtra("productAvailable", false);
                    }

                    editor.apply();
                    // The launching activity receives result code 1 with these extras, and finish
                    // returns control to it.
                    setResult(1,myIntent);
                    finish();
                } else {
                    failedCall(2);

                }
            } catch (JSONException e) {
                e.printStackTrace();
                failedCall(2);
            }

        } else {
            // A null result counts as a connection failure and gets the network message instead of
            // the invalid-code one.
            failedCall(1);
        }
    }

    /**
     * type 1 selects the connection message and any other value selects the invalid-code message;
     * this parameter shadows the store type field.
     */
    private void failedCall(int type) {
        // Stopping the camera means no further codes are handled while the dialog is up; Retry
        // restarts it and registers this activity as the result handler again.
        mScannerView.stopCamera();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Coudn't Sync!");
        if (type == 1) {
            builder.setMessage("No active internet connection found. Please check your connection and try again.");
        } else {
            builder.setMessage("Invalid QR Code! Please try again.");
        }
        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                mScannerView.startCamera();
                mScannerView.setResultHandler(ScanQR.this);
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }
}
