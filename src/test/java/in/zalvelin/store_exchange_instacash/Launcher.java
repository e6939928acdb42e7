/*
 * Drives the app from launch to the screen it settles on. After preparing the host it builds
 * SplashScreen, then repeatedly waits for the app to ask for a new activity and builds that
 * activity from the same intent, so each hop runs the real create and resume chain. The last
 * activity built is the one whose decor view is walked for visible texts and drawn into a PNG.
 */
package in.zalvelin.store_exchange_instacash;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import in.zalvelin.store_exchange_instacash.UI.SplashScreen;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone would, with Robolectric as its host: the README's start command runs it
 * (the plain test run leaves it out). It launches SplashScreen, follows each activity that the app
 * starts, then prints the screen it ends on and saves its screenshot as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void run() throws Exception {
        TestSupport.setUpHost();
        Activity screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Capped at 20 hops so screens that keep starting each other cannot loop forever.
        for (int step = 0; step < 20; step++) {
            Intent next = null;
            // Each hop waits up to 3 seconds of wall time. waitFor with an always-true condition
            // idles the main looper once, so posted work and network callbacks run before the
            // started-activity queue is polled.
            long end = System.currentTimeMillis() + 3000;
            while (next == null && System.currentTimeMillis() < end) {
                TestSupport.waitFor(() -> true);
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                Thread.sleep(50);
            }
            // If no request comes within the window, or an implicit intent has no component, the
            // chain ends and screen stays on the last activity built.
            if (next == null || next.getComponent() == null) {
                break;
            }
            // The class comes from the intent's component; asSubclass throws if the named class is
            // not an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("started " + type.getSimpleName());
            screen = Robolectric.buildActivity(type, next).setup().get();
        }
        View root = screen.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        TestSupport.visibleTexts(root, texts);
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : texts) {
            System.out.println("  " + text);
        }
        // The bitmap takes the decor view's laid-out size; createBitmap throws if either dimension
        // is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screen.png");
        // Creates target first so the very first run can write the file.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }
}
