package in.zalvelin.store_exchange_instacash.UI;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import in.zalvelin.store_exchange_instacash.R;
import in.zalvelin.store_exchange_instacash.SmartExchange;
import in.zalvelin.store_exchange_instacash.ZeroWasteLibrary.ScreenDiagnosis;

/**
 * Instructions for the screen touch test. Start opens ScreenDiagnosis; its "testResult", or its
 * "isStopping", is handed back to the caller unchanged.
 */
public class ScreenDiagnosisInfo extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_diagnosis_info);
        super.onCreateDrawer();
        if (Build.VERSION.SDK_INT >= 21) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_back));
            TextView titleText = (TextView) findViewById(R.id.titleText);
            titleText.setTextColor(getResources().getColor(R.color.Black));
            titleText.setText(getString(R.string.title_activity_screen_diagnosis_info));
        }

        Button start = (Button) findViewById(R.id.screenInfoStart);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(ScreenDiagnosisInfo.this, ScreenDiagnosis.class), 5);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5 && data != null) {
            Intent result = new Intent();
            if (data.getBooleanExtra("isStopping", false)) {
                result.putExtra("isStopping", true);
            } else {
                result.putExtra("testResult", data.getIntExtra("testResult", 0));
            }
            setResult(resultCode, result);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        quitOnSecondBack();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SmartExchange.getInstance().trackScreenView("Screen Calibration Info");
    }
}
