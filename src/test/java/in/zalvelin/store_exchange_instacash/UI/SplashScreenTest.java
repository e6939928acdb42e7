/*
 * Starts the splash screen and checks that it starts the code-verification screen and finishes
 * itself. It then builds that screen from the intent the splash handed over and checks that the
 * IMEI entry layout is visible.
 */
package in.zalvelin.store_exchange_instacash.UI;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import in.zalvelin.store_exchange_instacash.R;
import in.zalvelin.store_exchange_instacash.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void startEndsOnCodeVerificationAskingForImei() {
        TestSupport.setUpHost();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // getNextStartedActivity takes the intent off the shadow's queue, so it can be read only
        // once.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(CodeVerification.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        CodeVerification code = Robolectric.buildActivity(CodeVerification.class, next).setup().get();
        TestSupport.waitFor(() -> true);
        assertEquals(View.VISIBLE, code.findViewById(R.id.eneterImeiLyt).getVisibility());
    }
}
