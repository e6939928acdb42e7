/*
 * Runs one GET on the AsyncTask worker thread, using only the first URL passed to execute. The
 * body, or null on failure, is available only through get() or an overriding onPostExecute.
 */
package in.zalvelin.store_exchange_instacash.HelperClasses;

import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * GETs the URL given to execute; network errors are swallowed.
 */
public class WebURLCall extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... urls) {
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(new HttpGet(urls[0]));
            return EntityUtils.toString(response.getEntity());
        } catch (Exception e) {
            // The error is logged at debug level, and null is returned.
            Log.d("WebURLCall", String.valueOf(e));
        }
        return null;
    }
}
