/*
 * Shows the price offered for this device. It reads product, device and test details from the
 * extras. When a product id is known, it posts the getPrice request through HttpApiCall, and
 * webCallResponse fills the price and reference views. The test codes come either as an int array
 * or are rebuilt from the JSON test log. The codes and the price text are both passed to
 * FullResult when the button is tapped.
 */
package in.zalvelin.store_exchange_instacash.UI;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import in.zalvelin.store_exchange_instacash.HelperClasses.HttpApiCall;
import in.zalvelin.store_exchange_instacash.HelperClasses.ParseConstants;
import in.zalvelin.store_exchange_instacash.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks getPrice for the offer on this device and shows the product, the price in the store's
 * currency and the quotation reference. Started by GetProductId (productId "not found", no price
 * asked) or by UserDetails; its button opens FullResult.
 */
public class CheckPrice extends AppCompatActivity implements HttpApiCall.CallResponseListener {

    /**
     * Filled from the "results" extra or, failing that, by resultsFromLog, so it is never null
     * when FullResult is opened.
     */
    private int[] results;
    /**
     * price stays "" until a getPrice reply succeeds, so FullResult receives an empty string when
     * the lookup was skipped, failed or has not answered yet.
     */
    private String price = "", deviceName;
    private TextView priceValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_price);

        Bundle extras = getIntent().getExtras();
        // With no extras, every lookup below yields null and the screen shows the no-price
        // message.
        if (extras == null)
            extras = new Bundle();
        String productId = extras.getString("productId");
        String productName = extras.getString("productName");
        // The name falls back to "fullname", and then to deviceName when the label is set.
        if (productName == null)
            productName = extras.getString("fullname");
        deviceName = extras.getString("deviceName");
        results = extras.getIntArray("results");
        // UserDetails sends no "results", only the test log, keyed as StartTest writes it.
        if (results == null)
            results = resultsFromLog(extras.getString("json"));

        ((TextView) findViewById(R.id.priceProductName)).setText(productName != null ? productName : deviceName);
        priceValue = (TextView) findViewById(R.id.priceValue);

        // A missing id and the "not found" marker both skip the network call.
        if (productId == null || productId.equals("not found")) {
            priceValue.setText("Sorry, there is no price for this device.");
        } else {
            SharedPreferences preferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
            // A stored endPoint replaces the base URL from resources, and "getPrice" is appended
            // directly to whichever is used.
            String url = preferences.getString("endPoint", getResources().getString(R.string.base_url)) + "getPrice";
            // A customerId saved in preferences wins over the one in the extras.
            String customerId = preferences.getString("customerId", extras.getString("customerId"));
            String[] keys = {"productId", "customerId", "IMEINumber", "appCode", "skipStr"};
            // Values pair with keys by index; the "user" extra is sent as IMEINumber.
            String[] values = {productId, customerId, extras.getString("user"), extras.getString("appCode"), extras.getString("skipStr")};
            findViewById(R.id.rotateloadingprice).setVisibility(View.VISIBLE);
            // The reply arrives in webCallResponse, which hides the spinner shown just before.
            new HttpApiCall(CheckPrice.this, url, keys, values, "getPrice");
        }

        Button fullResult = (Button) findViewById(R.id.showFullResult);
        fullResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CheckPrice.this, FullResult.class);
                intent.putExtra("results", results);
                intent.putExtra("price", price);
                intent.putExtra("deviceName", deviceName);
                startActivity(intent);
            }
        });
    }

    /** One code per FullResult row from the log's KEY_FIELDS; a missing one counts as skipped. */
    static int[] resultsFromLog(String json) {
        // Holds 21 codes, read by key from KEY_FIELDS[0..20]. Example: a log holding only the
        // first key with value 1 gives {1, -1, -1, …}.
        int[] codes = new int[21];
        JSONObject log;
        try {
            // A null or unparsable log falls back to an empty object, so every code becomes -1,
            // skipped.
            log = new JSONObject(json);
        } catch (Exception e) {
            log = new JSONObject();
        }
        for (int i = 0; i < codes.length; i++)
            codes[i] = log.optInt(ParseConstants.KEY_FIELDS[i], -1);
        return codes;
    }

    @Override
    public void webCallResponse(String response, String tag) {
        findViewById(R.id.rotateloadingprice).setVisibility(View.GONE);
        // A null response means no reply came back, and it is reported as no connection.
        if (response == null) {
            Toast.makeText(this, "Internet seems to be disconnected please make sure it is on.", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject object = new JSONObject(response);
            if (object.getString("status").equals("Success")) {
                JSONObject msg = object.getJSONObject("msg");
                // Example: currency "INR" and price "5000" show as "INR 5000", and this same text
                // goes to FullResult.
                price = msg.getString("currency") + " " + msg.getString("price");
                priceValue.setText(price);
                ((TextView) findViewById(R.id.priceReference)).setText("Quotation reference: " + msg.getString("quotationId"));
            } else {
                // On any other status the server's msg is shown in place of the price, and price
                // stays empty.
                priceValue.setText(object.getString("msg"));
            }
        } catch (JSONException e) {
            // A missing key or a reply that is not JSON lands here; the user sees a toast only.
            Toast.makeText(this, "Something went wrong. Please try again later", Toast.LENGTH_SHORT).show();
        }
    }
}
