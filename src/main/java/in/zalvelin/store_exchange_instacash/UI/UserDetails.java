/*
 * Collects the customer's name, mobile number and email, sends them to the store server's
 * updateCustomer call, and then opens CheckPrice. onCreate reads many extras from the launching
 * intent and keeps them in fields only so they can be forwarded unchanged. The continue button
 * checks the form and starts the call, and webCallResponse opens CheckPrice once a reply arrives.
 * The endpoint, customer id and terms link come from the MyPref preferences that ScanQR writes
 * after a successful scan.
 */
package in.zalvelin.store_exchange_instacash.UI;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import in.zalvelin.store_exchange_instacash.HelperClasses.HttpApiCall;
import in.zalvelin.store_exchange_instacash.R;

import java.util.ArrayList;
import java.util.Locale;

public class UserDetails extends AppCompatActivity implements HttpApiCall.CallResponseListener{

    private String appCodesJSON,fullname,user,json,deviceName,customerId,phoneNumber,logId, skipStr,productImage,productName;
    private int results;
    private String resultCode,productId;
    private ArrayList<String> skippedTests,singleSelectedConditions,multiSelectedConditions,singleSelectedConditionsName,multiSelectedConditionsName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_details);
        TextView tAndCLink = (TextView) findViewById(R.id.tAndCLink);
        if (tAndCLink != null) {
            tAndCLink.setText(Html.fromHtml(getString(R.string.tandC)));
            tAndCLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences preferences = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                    // Opens the terms link saved for the scanned store, falling back to a fixed
                    // page when none has been saved.
                    String tnc = preferences.getString("tnc", "https://vendor.example/terms-conditions.php");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tnc));
                    startActivity(intent);
                }
            });
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar);
            TextView titleText = (TextView) findViewById(R.id.titleText);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_back));
            if (titleText != null) {
                // Uses the Vietnamese title when the default locale's display language name
                // contains the Vietnamese language name; every other language gets the app name.
                if (Locale.getDefault().getDisplayLanguage().contains("Tiếng Việt"))
                    titleText.setText("THÔNG TIN KHÁCH HÀNG");
                else
                    titleText.setText("SmartExchange");
                titleText.setTextColor(getResources().getColor(R.color.Black));
            }
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
            titleText.setTextSize(16);
        }



        Bundle extras = getIntent().getExtras();

        // Without extras, every forwarded field stays null and camera stays 0, and those values
        // pass on to CheckPrice as they are.
        if (extras != null) {
            appCodesJSON = extras.getString("appCode");
            results = extras.getInt("camera");
            resultCode = extras.getString("resultCode");
            productId = extras.getString("productId");
            fullname = extras.getString("fullname");
            user =extras.getString("user");
            json = extras.getString("json");
            deviceName = extras.getString("deviceName");
            customerId = extras.getString("customerId");
            phoneNumber = extras.getString("phoneNumber");
            logId = extras.getString("logId");
            skipStr = extras.getString("skipStr");
            productImage = extras.getString("productImage");
            skippedTests = extras.getStringArrayList("skippedTests");
            productName = extras.getString("productName");
            singleSelectedConditions=extras.getStringArrayList("singleSelectedConditions");
            singleSelectedConditionsName=extras.getStringArrayList("singleSelectedConditionsName");
            multiSelectedConditions=extras.getStringArrayList("multiSelectedConditions");
            multiSelectedConditionsName=extras.getStringArrayList("multiSelectedConditionsName");
        }

        Button btn = (Button) findViewById(R.id.continueButton);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText customerName = (EditText)findViewById(R.id.customerName);
                EditText customerMobile = (EditText)findViewById(R.id.customerMobile);
                EditText customerEmail = (EditText)findViewById(R.id.customerEmail);
                // Only the email and mobile lengths are checked: email needs at least 3 characters
                // and mobile at least 9, so an 8-digit number is refused; the name may be empty.
                if(customerEmail.getText().length()>2&&customerMobile.getText().length()>8) {
                    CheckBox acceptance = (CheckBox) findViewById(R.id.acceptance);
                    // The terms checkbox must be ticked, and a missing checkbox view is treated
                    // the same as an unticked one.
                    if(acceptance!=null&&acceptance.isChecked()){

                        SharedPreferences preferences = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                        // The endPoint that ScanQR saved decides which store server receives the
                        // update; base_url is used only when nothing was saved.
                        String url = preferences.getString("endPoint", getResources().getString(R.string.base_url));

                        // The customer id sent here comes from preferences, while the one
                        // forwarded to CheckPrice comes from the intent extras; the two are read
                        // separately.
                        String customerId = preferences.getString("customerId", "");
                        String serverUrl = url + "updateCustomer";
                        String[] keys = {"customerId", "name", "mobile", "email"};
                        String[] values = {customerId, String.valueOf(customerName.getText()), String.valueOf(customerMobile.getText()), String.valueOf(customerEmail.getText())};
                        // The reply arrives in webCallResponse; keys and values pair by position.
                        HttpApiCall apiCall = new HttpApiCall(UserDetails.this, serverUrl, keys, values, "updateCustomer");
                        ProgressBar p = (ProgressBar) findViewById(R.id.rotateloadingverification);

                        // The spinner shows while the update is in flight; on a reply the activity
                        // moves on and finishes.
                        p.setVisibility(View.VISIBLE);

                    }else{
                        Toast.makeText(UserDetails.this, "Please Accept The Terms of Service Countinue", Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    Toast.makeText(UserDetails.this, "Please Enter your correct details to continue", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public void webCallResponse(String result, String type) {
        // Any non-null reply moves on whatever its content; a null reply leaves the user on this
        // screen.
        if(result!=null){
            Intent intent = new Intent(UserDetails.this, CheckPrice.class);
            intent.putExtra("appCode", appCodesJSON);
            intent.putExtra("camera", results);
            intent.putExtra("resultCode", resultCode);
            intent.putExtra("productId", productId);
            intent.putExtra("fullname", fullname);
            intent.putExtra("user", user);
            intent.putExtra("json", json);
            intent.putExtra("deviceName", deviceName);
            intent.putExtra("customerId", customerId);
            intent.putExtra("phoneNumber", phoneNumber);
            intent.putExtra("logId", logId);
            intent.putExtra("skipStr", skipStr);
            // The values extra is always sent empty from here.
            intent.putExtra("values", "");
            intent.putExtra("skippedTests", skippedTests);
            intent.putExtra("productImage", productImage);
            intent.putExtra("productName", productName);
            intent.putExtra("singleSelectedConditions", singleSelectedConditions);
            intent.putExtra("singleSelectedConditionsName", singleSelectedConditionsName);
            intent.putExtra("multiSelectedConditions", multiSelectedConditions);
            intent.putExtra("multiSelectedConditionsName", multiSelectedConditionsName);
            // finish removes this form, so Back from CheckPrice does not return to it.
            startActivity(intent);
            finish();
        }
    }
}
