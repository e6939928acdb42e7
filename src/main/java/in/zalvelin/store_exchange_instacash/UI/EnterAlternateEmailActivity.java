/*
 * Collects an e-mail address and sends it, with the customer id and the device's user value, to
 * the sendOVLink endpoint. On success it opens the waiting screen and closes itself, so Back from
 * there does not return here.
 */
package in.zalvelin.store_exchange_instacash.UI;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import in.zalvelin.store_exchange_instacash.HelperClasses.HttpApiCall;
import in.zalvelin.store_exchange_instacash.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * For stores that verify online: asks the e-mail that gets the verification link, posts
 * sendOVLink and hands DeviceCondition's extras plus the returned referenceString on to
 * EligibleWaitingScreen.
 */
public class EnterAlternateEmailActivity extends AppCompatActivity implements HttpApiCall.CallResponseListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_alternate_email);

        Button send = (Button) findViewById(R.id.sendLinkButton);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = String.valueOf(((EditText) findViewById(R.id.alternateEmail)).getText()).trim();
                // Only the length is checked. Example: "a@b" is sent, while "ab" shows the toast.
                if (email.length() > 2) {
                    SharedPreferences preferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
                    String url = preferences.getString("endPoint", getResources().getString(R.string.base_url)) + "sendOVLink";
                    // A customerId saved in preferences wins over the one passed in the intent.
                    String customerId = preferences.getString("customerId", getIntent().getStringExtra("customerId"));
                    String[] keys = {"email", "customerId", "IMEINumber"};
                    // The intent's "user" extra is sent as IMEINumber.
                    String[] values = {email, customerId, getIntent().getStringExtra("user")};
                    findViewById(R.id.rotateloadingemail).setVisibility(View.VISIBLE);
                    // The reply comes back to webCallResponse, which hides the spinner.
                    new HttpApiCall(EnterAlternateEmailActivity.this, url, keys, values, "sendOVLink");
                } else {
                    Toast.makeText(EnterAlternateEmailActivity.this, "Please Enter your correct details to continue", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void webCallResponse(String response, String tag) {
        findViewById(R.id.rotateloadingemail).setVisibility(View.GONE);
        if (response == null) {
            Toast.makeText(this, "Internet seems to be disconnected please make sure it is on.", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject object = new JSONObject(response);
            if (object.getString("status").equals("Success")) {
                Intent intent = new Intent(this, EligibleWaitingScreen.class);
                // All incoming extras are copied, so the waiting screen gets the same session data
                // as this one.
                if (getIntent().getExtras() != null)
                    intent.putExtras(getIntent().getExtras());
                // On success the msg field carries the reference string rather than a message
                // text.
                intent.putExtra("referenceString", object.getString("msg"));
                startActivity(intent);
                finish();
            } else {
                // The server's msg is shown and the screen stays open, so the address can be
                // corrected and sent again.
                Toast.makeText(this, object.getString("msg"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            Toast.makeText(this, "Something went wrong. Please try again later", Toast.LENGTH_SHORT).show();
        }
    }
}
