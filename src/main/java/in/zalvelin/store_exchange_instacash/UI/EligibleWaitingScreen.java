/*
 * Keeps the user on a full-screen, always-on waiting page that polls a checkOVUpload endpoint
 * until it answers with status Success and msg "1", and then hands off to UserDetails. onCreate
 * resolves a device identifier to display and the endpoint, then starts a Handler loop. In that
 * loop, runColorChange swaps the page between dark-on-light and light-on-dark and fires an
 * HttpPostCall carrying the intent's referenceString. The task's onPostExecute either forwards
 * every intent extra to UserDetails or reschedules the loop. The handler, the color flag and the
 * views are shared between the runnable and the task callback, and both run on the main thread.
 */
package in.zalvelin.store_exchange_instacash.UI;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.zalvelin.store_exchange_instacash.R;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class EligibleWaitingScreen extends Activity {

    private Handler handler;
    private TextView imeiTxt,linksentTxt,noteTxt;
    private LinearLayout mainLyt;
    private String color = "white",imei,endPoint;

    private SharedPreferences pref;

    private void setFullScreen() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, because requesting a window feature after
        // content has been set throws.
        setFullScreen();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eligible_waiting);
        // Keeps the display awake while the polling loop runs.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        pref = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        initView();
    }

    @SuppressLint("MissingPermission")
    private void initView() {
        imeiTxt = (TextView) findViewById(R.id.imeiTxt);
        linksentTxt = (TextView) findViewById(R.id.linksentTxt);
        noteTxt = (TextView) findViewById(R.id.noteTxt);
        mainLyt = (LinearLayout) findViewById(R.id.mainLyt);

        int currentApiVersion = android.os.Build.VERSION.SDK_INT;
        // From Android 10 the identifier comes from the "IMEI" preference, with a fixed default
        // when none is stored, while older versions ask TelephonyManager.
        if (currentApiVersion >= android.os.Build.VERSION_CODES.Q) {
            imei = pref.getString("IMEI", "000000000000000");
        } else {
            imei = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

            if (imei == null) {
                // When getDeviceId returns null, the SystemProperties class is read by reflection
                // for ro.serialno, and any failure is swallowed, leaving imei null.
                try {

                    Class<?> c = Class.forName("android.os.SystemProperties");
                    Method get = c.getMethod("get", String.class);

                    imei = (String) get.invoke(c, "ro.serialno");
                } catch (Exception ignored) {
                }
            }
        }

        imeiTxt.setText("IMEI: "+imei);
        // The stored endpoint, or the base_url resource when none is stored, gets "checkOVUpload"
        // appended for each poll.
        endPoint = pref.getString("endPoint",this.getResources().getString(R.string.base_url));

        handler = new Handler();
        // The first poll runs 5 seconds after creation, and later ones run about 10 seconds apart.
        handler.postDelayed(runColorChange,5000);

    }

    public Runnable runColorChange = new Runnable() {
        @Override
        public void run() {
            // color starts as "white", so the first run switches to a black background with white
            // text, and the next run switches back.
            if (color.equalsIgnoreCase("white")) {
                mainLyt.setBackgroundResource(android.R.color.black);
                // getColor(id, theme) exists from API 23, and the one-argument form is used below
                // that level.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    imeiTxt.setTextColor(getResources().getColor(android.R.color.white, null));
                    linksentTxt.setTextColor(getResources().getColor(android.R.color.white, null));
                    noteTxt.setTextColor(getResources().getColor(android.R.color.white, null));
                }else{
                    imeiTxt.setTextColor(getResources().getColor(android.R.color.white));
                    linksentTxt.setTextColor(getResources().getColor(android.R.color.white));
                    noteTxt.setTextColor(getResources().getColor(android.R.color.white));
                }
                color = "black";

            } else {
                mainLyt.setBackgroundResource(android.R.color.white);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    imeiTxt.setTextColor(getResources().getColor(android.R.color.black, null));
                    linksentTxt.setTextColor(getResources().getColor(android.R.color.black, null));
                    noteTxt.setTextColor(getResources().getColor(android.R.color.black, null));
                }else{
                    imeiTxt.setTextColor(getResources().getColor(android.R.color.black));
                    linksentTxt.setTextColor(getResources().getColor(android.R.color.black));
                    noteTxt.setTextColor(getResources().getColor(android.R.color.black));
                }
                color = "white";
            }

            uploadVideoCheck();
            // This post keeps the loop alive even when the request fails and onPostExecute does
            // not reschedule.
            handler.postDelayed(runColorChange, 10000);
        }
    };

    private void uploadVideoCheck() {

        // The runnable is already executing when this is called, so this clears only a duplicate
        // queued by onPostExecute. For example, a run at t=0 posts t=10 and its reply at t=1 posts
        // t=11; the t=10 run then removes the t=11 post and queues t=20, leaving one pending run.
        handler.removeCallbacks(runColorChange);
        String sURL = endPoint + "checkOVUpload";
        // The URL and the launching intent's referenceString become params[0] and params[1] of the
        // task.
        new HttpPostCall().execute(sURL,getIntent().getStringExtra("referenceString"));
    }

    /**
     * Posts the reference and the app's credentials off the main thread and acts on the reply back
     * on it.
     */
    public class HttpPostCall extends AsyncTask<String, String, String> {

        HttpResponse response;

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        protected String doInBackground(String... params) {

            HttpClient httpClient = new DefaultHttpClient();
            String urlString = params[0]; // URL to call
            String referenceString = params[1];

            ActivityManager activityManager = (ActivityManager) EligibleWaitingScreen.this.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            HttpPost httpPost = new HttpPost(urlString);

            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add((new BasicNameValuePair("referenceString", referenceString)));
                nameValuePairs.add((new BasicNameValuePair("userName", EligibleWaitingScreen.this.getString(R.string.userName))));
                nameValuePairs.add((new BasicNameValuePair("apiKey", EligibleWaitingScreen.this.getString(R.string.apiKey))));

                // Only the reference is logged, never the credentials
                Log.d(urlString,String.valueOf(nameValuePairs.get(0)));
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                response = httpClient.execute(httpPost);

                // The raw body goes to onPostExecute, and an IOException or ParseException yields
                // null instead.
                return EntityUtils.toString(response.getEntity());

            } catch (IOException e) {

            } catch (ParseException e) {
                e.printStackTrace();
            } finally {
                // Runs on every exit path, closing this call's one-off client.
                httpClient.getConnectionManager().shutdown();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A reply that comes after onDestroy (e.g. on rotation) is dropped, so it neither
            // restarts the loop nor acts on the dead screen.
            if (isDestroyed()) {
                return;
            }
            try {
                if (s!= null) {
                    Log.d("response", s);

                    JSONObject obj = new JSONObject(s);

                    // status is compared case-sensitively but msg case-insensitively, and a
                    // Success with any msg other than "1" simply keeps polling.
                    if (obj.getString("status").equals("Success")) {

                        if (obj.getString("msg").equalsIgnoreCase("1")) {


                            // Copies every extra this screen was started with, replacing values
                            // with an empty string, so UserDetails receives the same state.
                            Intent intent = new Intent(EligibleWaitingScreen.this,UserDetails.class);

                            intent.putExtra("appCode",getIntent().getStringExtra("appCode"));
                            intent.putExtra("camera",getIntent().getIntExtra("camera",0));
                            intent.putExtra("resultCode",getIntent().getStringExtra("resultCode"));
                            intent.putExtra("productId",getIntent().getStringExtra("productId"));
                            intent.putExtra("fullname",getIntent().getStringExtra("fullname"));
                            intent.putExtra("user",getIntent().getStringExtra("user"));
                            intent.putExtra("json",getIntent().getStringExtra("json"));
                            intent.putExtra("deviceName",getIntent().getStringExtra("deviceName"));
                            intent.putExtra("customerId",getIntent().getStringExtra("customerId"));
                            intent.putExtra("phoneNumber",getIntent().getStringExtra("phoneNumber"));
                            intent.putExtra("logId",getIntent().getStringExtra("logId"));
                            intent.putExtra("skipStr",getIntent().getStringExtra("skipStr"));
                            intent.putExtra("values","");
                            intent.putExtra("skippedTests",getIntent().getStringArrayListExtra("skippedTests"));
                            intent.putExtra("productImage",getIntent().getStringExtra("productImage"));
                            intent.putExtra("productName",getIntent().getStringExtra("productName"));
                            intent.putExtra("singleSelectedConditions",getIntent().getStringArrayListExtra("singleSelectedConditions"));
                            intent.putExtra("singleSelectedConditionsName",getIntent().getStringArrayListExtra("singleSelectedConditionsName"));
                            intent.putExtra("multiSelectedConditions",getIntent().getStringArrayListExtra("multiSelectedConditions"));
                            intent.putExtra("multiSelectedConditionsName",getIntent().getStringArrayListExtra("multiSelectedConditionsName"));

                            startActivity(intent);
                            // After finish() the code still falls through to the reschedule below,
                            // and onDestroy's removeCallbacks later drops that post.
                            finish();
                        }


                    }else{

                        // A missing msg throws JSONException, which is caught here so the generic
                        // message shows instead.
                        try {
                            Toast.makeText(EligibleWaitingScreen.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                        }catch (Exception e){
                            Toast.makeText(EligibleWaitingScreen.this, "An error occurred please try again later.", Toast.LENGTH_SHORT).show();
                        }

                    }


                // Any parsed reply reschedules the poll, and uploadVideoCheck clears the resulting
                // duplicate.
                handler.postDelayed(runColorChange, 10000);

                } else {


                    // A null reply does not reschedule here, and the post at the end of
                    // runColorChange keeps the loop going.
                    Toast.makeText(EligibleWaitingScreen.this, "Internet  seems to be disconnected please make sure it is on.", Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {

                // Reached for a body that isn't JSON or lacks status, and no reschedule happens on
                // this path either.
                e.printStackTrace();
                Toast.makeText(EligibleWaitingScreen.this, "Internet seems to be disconnected please make sure it is on.", Toast.LENGTH_SHORT).show();
            }

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the loop so it no longer touches this activity's views or starts new requests.
        handler.removeCallbacks(runColorChange);

    }

    /**
     * Left empty so the back key cannot leave this screen, which is closed by finish() after the
     * hand-off in onPostExecute.
     */
    @Override
    public void onBackPressed() {

    }


}
