/*
 * Sits between its caller and ScreenDiagnosis. It starts the test with request code 5, forwards
 * the result code with exactly one extra, and closes.
 */
package in.zalvelin.store_exchange_instacash.UI;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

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
        showTitleBar(R.string.title_activity_screen_diagnosis_info);

        Button start = (Button) findViewById(R.id.screenInfoStart);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 5 matches the check in onActivityResult and the code FailoverTests
                // uses for the Screen test.
                startActivityForResult(new Intent(ScreenDiagnosisInfo.this, ScreenDiagnosis.class), 5);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent leaves this screen open, so Start can be tapped again.
        if (requestCode == 5 && data != null) {
            Intent result = new Intent();
            if (data.getBooleanExtra("isStopping", false)) {
                result.putExtra("isStopping", true);
            } else {
                // A missing testResult is relayed as 0, a fail.
                result.putExtra("testResult", data.getIntExtra("testResult", 0));
            }
            setResult(resultCode, result);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back follows the same double-press rule as the test screens.
        quitOnSecondBack();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SmartExchange.getInstance().trackScreenView("Screen Calibration Info");
    }
}
