package in.zalvelin.store_exchange_instacash.UI;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the test screens; onCreateDrawer is called after setContentView. No drawer items are
 * defined, so it builds none.
 */
public class BaseActivity extends AppCompatActivity {

    protected void onCreateDrawer() {
    }
}
