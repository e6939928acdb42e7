/*
 * Shows the outcome of 21 hardware checks as a list, together with the quoted price and device
 * model passed in by the previous screen. onCreate pairs a fixed list of check names with the
 * intent's "results" int array by position. It wraps each pair in a ResultItem and binds the items
 * through ResultListAdapter. Leaving the screen takes two back presses within two seconds.
 */
package in.zalvelin.store_exchange_instacash.UI;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import in.zalvelin.store_exchange_instacash.Adapter.ResultItem;
import in.zalvelin.store_exchange_instacash.Adapter.ResultListAdapter;
import in.zalvelin.store_exchange_instacash.R;
import in.zalvelin.store_exchange_instacash.SmartExchange;

public class FullResult extends Activity {

    protected ListView mResultList;
    /**
     * A zero-filled default, used when the activity is started without extras.
     */
    int[] results = new int[21];
    ResultItem[] mItems = new ResultItem[23];
    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_full_result);

        //If Lollipop or above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // The translucent flag must be cleared and system-bar backgrounds enabled for
            // setStatusBarColor to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.status_bar_color));
        }

        // Order matters: name i is shown with results[i], so this list must follow the order in
        // which the sender fills the results array.
        String[] values = new String[]{"Phone number Verification",
                "GSM Network",
                "Wifi",
                "Bluetooth",
                "GPS",
                "Camera",
                "Storage",
                "Torch",
                "Battery",
                "Dead Pixels",
                "Speaker",
                "Vibrator",
                "Screen",
                "Microphone",
                "Auto Rotation",
                "Proximity",
                "Device Buttons",
                "Autofocus",
                "Earphone Jack",
                "microUSB slot",
                "NFC"};

        Bundle extras = getIntent().getExtras();

        if(extras != null){
            results = extras.getIntArray("results");

            String price = extras.getString("price");
            String deviceModel = extras.getString("deviceName");

            ((TextView)findViewById(R.id.priceQuoted)).setText(price);
            ((TextView)findViewById(R.id.deviceName)).setText(deviceModel);
        }

        // Each result integer drives both the row's icon and its value, so results[5], for
        // example, is shown against "Camera".
        for(int i = 0; i < 21; i++) {
            mItems[i] = new ResultItem();
            mItems[i].setName(values[i]);
            mItems[i].setIcon(results[i]);
            mItems[i].setValue(results[i]);
        }

        mResultList = (ListView) findViewById(R.id.list_view_results);

        ResultListAdapter adapter = new ResultListAdapter(this, mItems);

        // Binding items to Activity
        mResultList.setAdapter(adapter);




    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reports this screen to the app-wide tracker each time it becomes visible.
        SmartExchange.getInstance().trackScreenView("Results Screen");
    }

    @Override
    public void onBackPressed() {

        // A second press while the flag is still set performs the normal back action.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click Back again to exit", Toast.LENGTH_SHORT).show();

        // Clears the flag after 2000 ms, so presses further apart than that each only show the
        // toast.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() { doubleBackToExitPressedOnce = false; }
        }, 2000);
    }
}
