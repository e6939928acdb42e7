/*
 * Tests the hardware keys as a screen. Volume up, volume down and Back each have a spinner and an
 * icon, and pressing a key turns its icon green and stops its spinner. After each press the screen
 * checks whether all three have been pressed; if so, it logs this and returns result code 8 with
 * testResult 1. The skip dialog returns code 8 with testResult -1. Back is captured as a test key,
 * and a menu key press is recorded but is not needed to pass.
 */
package in.zalvelin.store_exchange_instacash.ZeroWasteLibrary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaredrummler.android.device.DeviceName;
import com.victor.loading.rotate.RotateLoading;

import in.zalvelin.store_exchange_instacash.HelperClasses.AppendLog;
import in.zalvelin.store_exchange_instacash.HelperClasses.NewLog;
import in.zalvelin.store_exchange_instacash.R;
import in.zalvelin.store_exchange_instacash.SmartExchange;
import in.zalvelin.store_exchange_instacash.UI.BaseActivity;

import java.text.DateFormat;
import java.util.Date;

public class VolumeRockersDiagnosis extends BaseActivity {

    /**
     * Each flag is set when its key is pressed and is never cleared; down, up and back together
     * decide the pass.
     */
    boolean down = false;
    boolean up = false;
    boolean back = false;
    boolean menu = false;
    /**
     * Starts from hasSoftKeys() and is forced true in onCreate when there are neither soft keys
     * nor a permanent menu key; result() checks the same three keys either way.
     */
    boolean hasSoftwareKey = false;
    /**
     * Indices match across both arrays: 0 volume up, 1 volume down, 2 back, 3 menu.
     */
    RotateLoading[] loading = new RotateLoading[4];
    ImageView[] iv = new ImageView[4];
    TextView tv;
    String deviceName;

    /**
     * Sets up the action bar, looks up the four spinner and icon pairs, decides the key layout,
     * and starts the spinners for the keys that are tested.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volume_rockers_diagnosis);
        super.onCreateDrawer();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
        }



        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(getSupportActionBar().DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar);
            TextView mTitleTextView = (TextView) findViewById(R.id.titleText);
            mTitleTextView.setTextColor(getResources().getColor(R.color.Black));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_back));

            String mActivityTitle = getString(R.string.title_activity_volume_rockers_diagnosis);
            mTitleTextView.setText(mActivityTitle);

        }
        deviceName = DeviceName.getDeviceName();
        SmartExchange.getInstance().trackEvent("Hardware Buttons", "Started", deviceName);

        loading[0] = (RotateLoading) findViewById(R.id.rotateloadingVolumeUp);
        loading[1] = (RotateLoading) findViewById(R.id.rotateloadingVolumeDown);
        loading[2] = (RotateLoading) findViewById(R.id.rotateloadingback);
        loading[3] = (RotateLoading) findViewById(R.id.rotateloadingmenu);

        iv[0] = (ImageView) findViewById(R.id.volume_up_image);
        iv[1] = (ImageView) findViewById(R.id.volume_down_image);
        iv[2] = (ImageView) findViewById(R.id.back_image);
        iv[3] = (ImageView) findViewById(R.id.menu_image);

        tv = (TextView) findViewById(R.id.menu_text_press);

        hasSoftwareKey = hasSoftKeys();

        // The menu row is hidden before any branch, and its spinner at index 3 is never started,
        // because every loop below covers indices 0 to 2.
        iv[3].setVisibility(View.GONE);

        // All three branches show the same info text and start the same three spinners; they
        // differ in the log line and in whether hasSoftwareKey ends up true.
        if (hasSoftwareKey) {

            TextView tv2 = (TextView) findViewById(R.id.textView9);
            tv2.setText(R.string.volume_info);
            AppendLog.appendLog("Device has software keys in use.");
            NewLog.newLog("Device has software keys in use.");

            iv[3].setVisibility(View.GONE);

            for (int i = 0; i < 3; i++) {
                loading[i].start();
            }
        } else {

            if (ViewConfiguration.get(this).hasPermanentMenuKey()) {
                TextView tv2 = (TextView) findViewById(R.id.textView9);
                tv2.setText(R.string.volume_info);
                AppendLog.appendLog("Device has hardware keys in use.");
                NewLog.newLog("Device has hardware keys in use.");
                for (int i = 0; i < 3; i++) {
                    loading[i].start();
                }
            } else {

                TextView tv2 = (TextView) findViewById(R.id.textView9);
                tv2.setText(R.string.volume_info);
                AppendLog.appendLog("Device has hardware keys in use.");
                NewLog.newLog("Device has hardware keys in use.");
                // Forcing the flag here means the only path that leaves it false is a permanent
                // menu key without soft keys.
                hasSoftwareKey = true;
                iv[3].setVisibility(View.GONE);
                for (int i = 0; i < 3; i++) {
                    loading[i].start();
                }
            }

        }
        Button skip = (Button) findViewById(R.id.skipVolume);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertBuild();
            }
        });
    }

    /**
     * Yes logs the skip, returns code 8 with testResult -1 and finishes. No, or dismissing the
     * cancelable dialog, keeps waiting for key presses.
     */
    public void alertBuild() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:

                        SmartExchange.getInstance().trackEvent("Hardware Buttons", "Skipped", deviceName);
                        String text = (DateFormat.getDateTimeInstance().format(new Date()) + " Volume rocker test skipped. \n");
                        AppendLog.appendLog(text);
                        NewLog.newLog(text);
                        Intent intent = new Intent();
                        intent.putExtra("testResult", -1);
                        setResult(8, intent);
                        finish();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        /*No button clicked */
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.skip_alert_title).setPositiveButton(R.string.yes, dialogClickListener)
                .setNegativeButton(R.string.no, dialogClickListener).setCancelable(true).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // super runs first for every key. Back is not matched below, so its key-down goes to the
        // default handling, which leads on to the onBackPressed override.
        boolean handled = super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            down = true;
            iv[1].setImageResource(R.drawable.volume_down_green);
            loading[1].stop();
            result();
            // Returning true marks the volume key event as handled by this screen.
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            up = true;

            iv[0].setImageResource(R.drawable.volume_up_green);
            loading[0].stop();
            result();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            menu = true;

            iv[3].setImageResource(R.drawable.menu_green);
            loading[3].stop();
            result();
            return true;
        } else {
            return handled;
        }
    }
    /**
     * Both branches require the same three keys and differ only in log text. A key pressed again
     * after a pass calls finish() again.
     */
    protected void result() {
        if (hasSoftwareKey) {
            if (down && up && back) {
                SmartExchange.getInstance().trackEvent("Hardware Buttons", "Completed(passed)", deviceName);
                String text = (DateFormat.getDateTimeInstance().format(new Date()) + " All keys working. \n");
                AppendLog.appendLog(text);
                NewLog.newLog(text);
                Intent intent = new Intent();
                intent.putExtra("testResult", 1);
                setResult(8, intent);
                finish();
            }
        } else {
            if (down && up && back) {
                SmartExchange.getInstance().trackEvent("Hardware Buttons", "Completed(passed)", deviceName);
                String text = (DateFormat.getDateTimeInstance().format(new Date()) + " All hardware keys woking. \n");
                AppendLog.appendLog(text);
                NewLog.newLog(text);
                Intent intent = new Intent();
                intent.putExtra("testResult", 1);
                setResult(8, intent);
                finish();
            }
        }
    }
    /**
     * On API 17 and later, compares the full display size with the size available to apps; any gap
     * means system bars such as an on-screen navigation bar take space. Example: a real size of
     * 1080x1920 and a usable size of 1080x1794 leave a 126 px gap, so it returns true, while equal
     * sizes return false.
     */
    public boolean hasSoftKeys() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Display d = getWindowManager().getDefaultDisplay();

            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            d.getRealMetrics(realDisplayMetrics);

            int realHeight = realDisplayMetrics.heightPixels;
            int realWidth = realDisplayMetrics.widthPixels;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            d.getMetrics(displayMetrics);

            int displayHeight = displayMetrics.heightPixels;
            int displayWidth = displayMetrics.widthPixels;

            return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
        } else {
            // Before API 17 the real size is not available, so soft keys are assumed only when the
            // device has neither a permanent menu key nor a back key.
            boolean hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

            return !hasMenuKey && !hasBackKey;
        }
    }

    /**
     * Does not call super, so Back marks the back key as tested and never closes the screen here.
     */
    @Override
    public void onBackPressed() {
        back = true;
        iv[2].setImageResource(R.drawable.back_green);
        loading[2].stop();
        result();
    }

    /**
     * Only records the screen view; the key flags live in fields, so presses made before a pause
     * still count after resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SmartExchange.getInstance().trackScreenView("Hardware Buttons");

    }
}
