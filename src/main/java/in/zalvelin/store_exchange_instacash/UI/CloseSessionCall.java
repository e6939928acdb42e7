/*
 * Tells the server that the current customer's session has ended, and starts the request as soon
 * as an instance is constructed. The constructor reads the customer id, IMEI and endpoint from the
 * "MyPref" preferences and hands the endSession URL to a CloseCall task. That task posts the
 * values as a form on a background thread. The reply comes back on the main thread, where only a
 * missing or unparsable reply produces a visible message.
 */
package in.zalvelin.store_exchange_instacash.UI;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import in.zalvelin.store_exchange_instacash.R;

import java.io.IOException;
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

public class CloseSessionCall {

    Context mContext;

    SharedPreferences pref;
    String customerId,imeiNumber;

    public CloseSessionCall(Context mContext) {
        this.mContext = mContext;
        pref =  mContext.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        customerId = pref.getString("customerId","");
        imeiNumber = pref.getString("imeiNumber", "");

        // The stored endpoint takes precedence over the base_url resource, and either one is
        // joined directly with "endSession", so it must already end with the path separator.
        String endPoint = pref.getString("endPoint",this.mContext.getResources().getString(R.string.base_url)) + "endSession";
        new CloseCall().execute(endPoint);
    }


    public class CloseCall extends  AsyncTask<String,String,String> {
        HttpResponse response;

        @Override
        protected String doInBackground(String... params) {

            HttpClient httpClient = new DefaultHttpClient();

            String url = params[0];
            HttpPost httpPost = new HttpPost(url);

            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("IMEINumber",imeiNumber));
                nameValuePairs.add(new BasicNameValuePair("customerId",customerId));
                nameValuePairs.add((new BasicNameValuePair("userName",mContext.getString(R.string.userName))));
                nameValuePairs.add((new BasicNameValuePair("apiKey",mContext.getString(R.string.apiKey))));

                // Sends the IMEI, the customer id and the app's userName and apiKey resources as a
                // URL-encoded form body.
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                response  =  httpClient.execute(httpPost);

                return EntityUtils.toString(response.getEntity());

            } catch (IOException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
                Log.i("Parse Exception", "" + e);
            } finally {
                // Runs on every exit path, so each call releases its own one-off client.
                httpClient.getConnectionManager().shutdown();
            }
            // Reached only after an I/O or parse failure, and the null makes onPostExecute show
            // the disconnected message.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {

                // A null body and a body that is not valid JSON both end in the same connection
                // message.
                if (s != null) {
                    JSONObject jresponse = new JSONObject(s);

                } else {
                    Toast.makeText(mContext, "Internet seems to be disconnected please make sure it is on.", Toast.LENGTH_SHORT).show();

                }
            } catch (JSONException e) {
                Toast.makeText(mContext, "Internet seems to be disconnected please make sure it is on.", Toast.LENGTH_SHORT).show();

            }

        }
    }
}
