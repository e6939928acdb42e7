package in.zalvelin.store_exchange_instacash.UI;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

/**
 * Base of the test screens; onCreateDrawer is called after setContentView. No drawer items are
 * defined, so it builds none.
 */
public class BaseActivity extends AppCompatActivity {

    private boolean backPressedOnce = false;

    protected void onCreateDrawer() {
    }

    /**
     * A test screen's Back: the second press within 2 seconds stops the diagnosis (isStopping)
     * and ends the session.
     */
    protected void quitOnSecondBack() {
        if (backPressedOnce) {
            Intent intent = new Intent();
            intent.putExtra("isStopping", true);
            setResult(2, intent);
            finish();
            new CloseSessionCall(getApplicationContext());
            return;
        }

        backPressedOnce = true;
        Toast.makeText(this, "Please click Back again to quit Diagnosis.", Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
    }
}
