/*
 * Builds the form fields on the caller's thread, runs the request on a new plain thread, and posts
 * the outcome through a Handler on the main looper. The Context passed in is also the receiver. It
 * is called back only if it implements CallResponseListener; otherwise the answer is dropped. The
 * tag lets one listener tell several concurrent calls apart.
 */
package in.zalvelin.store_exchange_instacash.HelperClasses;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import in.zalvelin.store_exchange_instacash.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Creating this object starts a form-encoded POST of the key/value pairs (pairs with a null value
 * are left out) plus userName and apiKey. The body, or null when there was no answer, reaches the
 * listener's webCallResponse on the main thread together with the tag.
 */
public class HttpApiCall {

    public interface CallResponseListener {
        void webCallResponse(String response, String tag);
    }

    public HttpApiCall(final Context listener, final String url, String[] keys, String[] values, final String tag) {
        final List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        // Stops at the shorter array. For example, 3 keys with 2 values send only the first two
        // pairs, and a null array sends none.
        for (int i = 0; keys != null && values != null && i < keys.length && i < values.length; i++) {
            if (values[i] != null)
                pairs.add(new BasicNameValuePair(keys[i], values[i]));
        }
        // The credentials come from string resources and are always added after the caller's
        // pairs.
        pairs.add(new BasicNameValuePair("userName", listener.getString(R.string.userName)));
        pairs.add(new BasicNameValuePair("apiKey", listener.getString(R.string.apiKey)));
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    HttpPost httpPost = new HttpPost(url);
                    httpPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
                    HttpResponse response = httpClient.execute(httpPost);
                    body = EntityUtils.toString(response.getEntity());
                } catch (Exception e) {
                    // Failures are only logged with the tag, and body stays null.
                    Log.d("HttpApiCall", tag + ": " + e);
                } finally {
                    // Runs in finally so the client's connections are released whether or not the
                    // request succeeded.
                    httpClient.getConnectionManager().shutdown();
                }
                // Copied into a final local so the posted Runnable can read it.
                final String result = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener instanceof CallResponseListener)
                            ((CallResponseListener) listener).webCallResponse(result, tag);
                    }
                });
            }
        }).start();
    }
}
