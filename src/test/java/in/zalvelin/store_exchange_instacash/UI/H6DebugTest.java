package in.zalvelin.store_exchange_instacash.UI;

import android.content.Intent;
import android.widget.ImageView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import in.zalvelin.store_exchange_instacash.R;
import in.zalvelin.store_exchange_instacash.TestSupport;
import static in.zalvelin.store_exchange_instacash.UI.SessionSteps.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class H6DebugTest {
    @Test
    public void debug() throws Exception {
        TestSupport.setUpHost();
        prefs().edit().putString("IMEI", "359000000000002").commit();
        String image = "http://127.0.0.1:8765/api/v1/public/store-ST01.png";
        Intent intent = new Intent().putExtra("referrer",
                "utm_source=store&utm_content=" + CodeVerificationTest.md5("ASIA5524") + "ST02" + "77::" + image);
        com.squareup.picasso.Picasso.get().setLoggingEnabled(true);
        CodeVerification a = Robolectric.buildActivity(CodeVerification.class, intent).setup().get();
        ImageView logo = a.findViewById(R.id.imageView8);
        long end = System.currentTimeMillis() + 6000;
        while (System.currentTimeMillis() < end) { TestSupport.waitFor(() -> true); Thread.sleep(200);
            System.out.println("DRAW " + logo.getDrawable()); }
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast() + " NEXT " + shadowOf(a).peekNextStartedActivity());
        com.squareup.picasso.Picasso.get().load(image).into(logo, new com.squareup.picasso.Callback() {
            public void onSuccess() { System.out.println("PICASSO OK"); }
            public void onError(Exception e) { System.out.println("PICASSO ERR " + e); e.printStackTrace(System.out); }
        });
        end = System.currentTimeMillis() + 4000;
        while (System.currentTimeMillis() < end) { TestSupport.waitFor(() -> true); Thread.sleep(200); }
        System.out.println("DRAW2 " + logo.getDrawable());
    }
}
