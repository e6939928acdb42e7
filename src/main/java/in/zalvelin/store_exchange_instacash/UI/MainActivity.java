/*
 * Home screen that shows the phone's manufacturer, market name and model and starts the diagnosis.
 * The network state is checked in onCreate and again on every later onResume, and a non-cancelable
 * dialog offers Wi-Fi settings or quitting when no connection is found. The start button opens
 * StartTest with the phone number and a customer id taken from the launching intent. Back must be
 * pressed twice within two seconds to leave, and leaving starts CloseSessionCall.
 */
package in.zalvelin.store_exchange_instacash.UI;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaredrummler.android.device.DeviceName;

import in.zalvelin.store_exchange_instacash.R;
import in.zalvelin.store_exchange_instacash.SmartExchange;
import in.zalvelin.store_exchange_instacash.ZeroWasteLibrary.StartTest;

public class MainActivity extends Activity {

	private GridView testsGv;
	Button buttonStartDiagnosis;
	@Override
	public void  onCreate(Bundle savedInstanceState) {
		Log.d("MainActivity", "Added the view");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
			Window w = getWindow();
			w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			w.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
		}

		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			// Stays "" from the field initializer when there are no extras, and becomes null if
			// the key is absent.
			storeName = extras.getString("storeName");
		}

		// The first check happens here; onResume skips its own check on this first pass because
		// comingBack is still false.
		isConnected = haveNetworkConnection();
		if(!isConnected){
			Toast.makeText(this, "No Internet connectivity found. Please connect your phone to the Internet to continue..", Toast.LENGTH_SHORT).show();
			alertBuild();
			makingAlert = true;
		}
		buttonStartDiagnosis = (Button) findViewById(R.id.startButton);

		String deviceMan = Build.MANUFACTURER;
		String marketName = DeviceName.getDeviceName();
		String model = Build.MODEL;

		TextView tvManufacturer = (TextView)findViewById(R.id.deviceManufacturer);
		tvManufacturer.setText(deviceMan);
		TextView tvDeviceName = (TextView)findViewById(R.id.deviceName);
		tvDeviceName.setText(marketName +" (" + model +")");

		buttonStartDiagnosis.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, StartTest.class);
				// Reads the intent that started this screen. If "phoneNumber" is missing,
				// getString returns null and null is forwarded.
				Bundle extras = getIntent().getExtras();
				String phoneNumber = "";
				String customerId = "";
				if (extras != null) {
					phoneNumber = extras.getString("phoneNumber");
					// "17" is sent only when the launching intent had extras; otherwise an empty
					// customer id goes to StartTest.
					customerId = "17" ;
				}
				intent.putExtra("phoneNumber", phoneNumber);
				intent.putExtra("customerId", customerId);
				finish();
				startActivity(intent);

			}
		});


	}

	boolean doubleBackToExitPressedOnce = false;

	@Override
	public void onBackPressed() {
		// The flag is reset by the runnable below, so only two presses within 2000 ms exit.
		if (doubleBackToExitPressedOnce) {
			super.onBackPressed();
			new CloseSessionCall(getApplicationContext());

			return;
		}

		this.doubleBackToExitPressedOnce = true;
		Toast.makeText(this, getString(R.string.back_press_info_text), Toast.LENGTH_SHORT).show();

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				doubleBackToExitPressedOnce = false;
			}
		}, 2000);
	}


	/**
	 * The dialog cannot be dismissed with Back or an outside tap. Returning from Wi-Fi settings
	 * triggers onResume, which checks again and shows a new dialog if still offline.
	 */
	private void alertBuild(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Connect to wifi or quit")
				.setCancelable(false)
				.setPositiveButton("Connect to WIFI",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								startActivity(new   Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));

							}
						})
				.setNegativeButton("Quit",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								finish();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
	boolean isConnected = true;

	/**
	 * Becomes true at the end of the first onResume, so only later resumes, such as coming back
	 * from Wi-Fi settings, repeat the network check.
	 */
	boolean comingBack = false;
	String storeName = "";
	/**
	 * Only entries typed "WIFI" or "MOBILE" are counted, case-insensitively. A connection of any
	 * other type, or an empty list, gives false.
	 */
	private boolean haveNetworkConnection() {
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					haveConnectedWifi = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					haveConnectedMobile = true;
		}
		return haveConnectedWifi || haveConnectedMobile;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Any failure in screen tracking is caught and printed, so it cannot stop the resume or
		// the network check.
		try {
			SmartExchange.getInstance().trackScreenView("Home Screen");
		}
		catch (Exception e){
			e.printStackTrace();
		}
		makingAlert = false;
		if(comingBack) {
			isConnected = haveNetworkConnection();
			if (!isConnected) {
				Toast.makeText(this, "No Internet Connection Found", Toast.LENGTH_SHORT).show();
				alertBuild();
			}
		}
		comingBack = true;
	}

	boolean makingAlert = false;


}
