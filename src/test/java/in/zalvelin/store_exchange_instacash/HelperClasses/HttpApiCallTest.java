package in.zalvelin.store_exchange_instacash.HelperClasses;

import android.content.ContextWrapper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import in.zalvelin.store_exchange_instacash.R;
import in.zalvelin.store_exchange_instacash.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpApiCallTest {

    static class Listener extends ContextWrapper implements HttpApiCall.CallResponseListener {
        boolean called;
        String response, tag;

        Listener() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void webCallResponse(String response, String tag) {
            this.called = true;
            this.response = response;
            this.tag = tag;
        }
    }

    @Before
    public void setUp() {
        TestSupport.setUpHost();
    }

    @Test
    public void handsTheServersAnswerToTheListener() throws Exception {
        final Listener listener = new Listener();
        String url = listener.getString(R.string.base_url) + "storeList";
        new HttpApiCall(listener, url, new String[]{"city"}, new String[]{null}, "storeList");
        TestSupport.waitFor(() -> listener.called);
        assertEquals("storeList", listener.tag);
        JSONObject answer = new JSONObject(listener.response);
        assertEquals("Success", answer.getString("status"));
        assertTrue(answer.getString("msg").contains("Zalvelin Central"));
    }

    @Test
    public void handsNullForADeadServerOrABadUrl() {
        final Listener dead = new Listener();
        new HttpApiCall(dead, "http://127.0.0.1:1/api/v1/public/storeList", new String[0], new String[0], "dead");
        final Listener bad = new Listener();
        new HttpApiCall(bad, "not a url", null, null, "bad");
        TestSupport.waitFor(() -> dead.called && bad.called);
        assertNull(dead.response);
        assertEquals("dead", dead.tag);
        assertNull(bad.response);
        assertEquals("bad", bad.tag);
    }
}
