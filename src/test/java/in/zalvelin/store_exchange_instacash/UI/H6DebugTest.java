package in.zalvelin.store_exchange_instacash.UI;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import in.zalvelin.store_exchange_instacash.TestSupport;
import static in.zalvelin.store_exchange_instacash.UI.SessionSteps.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class H6DebugTest {
    @Test
    public void debug() throws Exception {
        TestSupport.setUpHost();
        String link = "https://shop.example/store/" + CodeVerificationTest.md5("ZWIN7731") + "ST01" + "42";
        prefs().edit().putString("IMEI", "359000000000001").commit();
        System.out.println("LINK " + link);
        CodeVerification a = Robolectric.buildActivity(CodeVerification.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) { TestSupport.waitFor(() -> true); Thread.sleep(100); }
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast() + " count " + ShadowToast.shownToastCount());
        System.out.println("NEXT " + shadowOf(a).peekNextStartedActivity());
        for (int i = 0; i < 3; i++) {
            final CodeVerification next = codeVerification("359000000000001");
            try { TestSupport.waitFor(() -> next.findViewById(in.zalvelin.store_exchange_instacash.R.id.button3).getVisibility() == android.view.View.VISIBLE
                    || shadowOf(next).peekNextStartedActivity() != null); } catch (AssertionError e) { System.out.println("TIMEOUT"); }
            System.out.println("NEXT" + i + " " + shadowOf(next).peekNextStartedActivity() + " toast " + ShadowToast.getTextOfLatestToast());
        }
    }
}
