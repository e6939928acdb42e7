/*
 * Turns the diagnosis results into a product id, then hands everything on to the next screen.
 * Intent extras and the rounded storage size are gathered in onCreate. Once the device-name lookup
 * reports back, a form POST is sent to the "selectProduct" endpoint. HttpPostCallProduct reads the
 * reply and opens DeviceCondition when a product id was chosen, or CheckPrice with "not found"
 * otherwise. A first "Error" reply starts one retry that sends the codename instead of the market
 * name, with the shared isCodename flag choosing which name each request sends.
 */
package in.zalvelin.store_exchange_instacash.UI;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.jaredrummler.android.device.DeviceName;
import com.victor.loading.rotate.RotateLoading;

import in.zalvelin.store_exchange_instacash.HelperClasses.DeviceCapacity;
import in.zalvelin.store_exchange_instacash.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetProductId extends BaseActivity {

	String[] testName;

	int[] results;

	String device;

	String deviceName;

	/**
	 * Built in onCreate from the stored device name plus the rounded capacity, and forwarded to
	 * the next screen as "fullname".
	 */
	String deviceNameFull = "";

	String codename;

	boolean doubleBackToExitPressedOnce = false;

	String hash;

	String user;

	String logJson;
	String phoneNumber;
	String logID;
	/**
	 * Holds text such as "64 GB"; it is part of the full name and is also the substring looked for
	 * in each returned product name.
	 */
	String deviceCapacityString;
	private SharedPreferences sharedPreferences;
	String customerId = "";

	/**
	 * Flipped by every request: false before the first one means the market name goes first, and
	 * true afterwards means an "Error" reply leads to one more request, this time with the
	 * codename.
	 */
	boolean isCodename = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_product_id);
		super.onCreateDrawer();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window w = getWindow();
			w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			w.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
		}

		RotateLoading rotateLoading = (RotateLoading) findViewById(R.id.rotateloadingPrice);
		rotateLoading.start();
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			getSupportActionBar().setCustomView(R.layout.actionbar);
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_back));

			TextView tv = (TextView) findViewById(R.id.titleText);
			tv.setTextSize(16);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			tv.setText(getString(R.string.title_activity_save_result));
		}

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}

		// Without any extras every forwarded field stays null and customerId stays "", and the
		// flow still carries on.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			// A missing array only shows a toast; the activity keeps going and later forwards null
			// under "testNames" or "results".
			if (extras.getStringArray("testNames") != null) {
				testName = extras.getStringArray("testNames");
			} else {
				Toast.makeText(this, "Your Phone is not supported", Toast.LENGTH_SHORT).show();
			}

			if (extras.getIntArray("results") != null) {
				results = extras.getIntArray("results");
			} else {

				Toast.makeText(this, "Your Phone is not supported", Toast.LENGTH_SHORT).show();

			}

			if (extras.getString("user") != null) {
				user = extras.getString("user");

			} else {
				user = "";
			}

			if (extras.getString("logId") != null) {
				logID = extras.getString("logId");

			} else {
				logID = "";
			}

			if (extras.getString("resultCode") != null) {
				hash = extras.getString("resultCode");
			} else {
				hash = "";
			}

			if (extras.getString("deviceName") != null) {
				device = extras.getString("deviceName");
			} else {
				device = "";
			}

			if (extras.getString("phoneNumber") != null) {
				phoneNumber = extras.getString("phoneNumber");
			} else {
				phoneNumber = "";
			}

			if (extras.getString("json") != null) {
				logJson = extras.getString("json");
			} else {
				logJson = "";
			}

			// Set only when extras exist, so this screen always forwards "7" in that case.
			customerId = "7";
		}
		sharedPreferences = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		// Read before the lookup callback replaces deviceName with the market name, so
		// deviceNameFull uses this stored value, or "" if none was saved.
		deviceName = sharedPreferences.getString("deviceName", "");
		// Round the total storage up to the usual marketed capacity
		int deviceCapacity = new DeviceCapacity().TotalMemory();
		// For example 3 becomes 4, 12 becomes 16 and 48 becomes 64, while 0 or less, exactly 64,
		// and 128 or more pass through unchanged.
		if (deviceCapacity > 0 && deviceCapacity <= 2) {
			deviceCapacity = 2;

		}
		if (deviceCapacity > 2 && deviceCapacity <= 4) {
			deviceCapacity = 4;

		}
		if (deviceCapacity > 4 && deviceCapacity <= 8) {
			deviceCapacity = 8;

		}
		if (deviceCapacity > 8 && deviceCapacity <= 16) {
			deviceCapacity = 16;

		}
		if (deviceCapacity > 16 && deviceCapacity <= 32) {
			deviceCapacity = 32;

		}
		if (deviceCapacity > 32 && deviceCapacity < 64) {
			deviceCapacity = 64;

		}
		if (deviceCapacity > 64 && deviceCapacity < 128) {
			deviceCapacity = 128;

		}

		deviceCapacityString = deviceCapacity + " GB";

		deviceNameFull = deviceName + " (" + deviceCapacityString + ")";

		// Uses the saved "endPoint" preference, or the base_url resource when none is saved, and
		// appends "selectProduct".
		final String yourURL = sharedPreferences.getString("endPoint",
				getResources().getString(R.string.base_url)) + "selectProduct";

		// The lookup runs asynchronously, and the POST is started only from onFinished, so
		// deviceName and codename are already set when doInBackground reads them.
		DeviceName.with(this).request(new DeviceName.Callback() {
			@Override
			public void onFinished(DeviceName.DeviceInfo info, Exception error) {

				String manufacturer = info.manufacturer;
				deviceName = info.marketName;
				String model = info.model;
				codename = info.codename;
				new HttpPostCallProduct().execute(yourURL);
			}
		});

	}

	/**
	 * Each instance sends one POST, because an AsyncTask can run only once; the retry therefore
	 * creates a new instance.
	 */
	public class HttpPostCallProduct extends AsyncTask<String, String, String> {


		HttpResponse response;
		@Override
		protected String doInBackground(String... params) {
			// A new client is made for each call, and its connection manager is shut down in the
			// finally block whether the call succeeds or fails.
			HttpClient httpClient = new DefaultHttpClient();
			String postUrl = params[0];
			HttpPost post = new HttpPost(postUrl);
			try {

				// Alternate between the market name and the codename on successive calls
				List<NameValuePair> nameValuePair = new ArrayList<>(2);
				if(isCodename){
					nameValuePair.add(new BasicNameValuePair("device",codename));
					isCodename=false;
				}
				else {
					isCodename=true;
					nameValuePair.add(new BasicNameValuePair("device",deviceName));
				}
				nameValuePair.add(new BasicNameValuePair("userName", getString(R.string.userName)));
				nameValuePair.add(new BasicNameValuePair("apiKey", getString(R.string.apiKey)));



				post.setEntity(new UrlEncodedFormEntity(nameValuePair));
				response = httpClient.execute(post);
				// The body is read into a string before the finally block closes the connection
				// manager.
				return EntityUtils.toString(response.getEntity());
			} catch (IOException e) {
			} catch (ParseException e) {
				e.printStackTrace();
				Log.i("Parse Exception", ""+e);
			} finally {
				httpClient.getConnectionManager().shutdown();
			}

			return null;
		}
		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);

			try {
				if (s != null) {
					// Text that is not valid JSON, or a missing "msg" array, throws JSONException
					// and ends up in the catch at the bottom.
					JSONObject jsnobject = new JSONObject(s);

					String status = (jsnobject.getString("status"));

					// Any status other than "Error" counts as success. A missing "status" key
					// throws JSONException, caught below, which shows a toast and finishes.
					if (!(status.equals("Error"))) {

						JSONArray jsonArray = jsnobject.getJSONArray("msg");
						// This value stays "not found" only when the array is empty, because every
						// non-matching entry sets it to the first entry's id.
						String productId ="not found";
						// With "64 GB" and names ["X 32 GB", "X 64 GB"], index 0 does not match
						// and sets the id of entry 0. Index 1 matches, takes its own id and
						// breaks.
						for (int i = 0; i < jsonArray.length(); i++) {

							String productFullName =jsonArray.getJSONObject(i).getString("name");

							if(productFullName.contains(deviceCapacityString))
							{
								productId = jsonArray.getJSONObject(i).getString("id");
								break;
							}
							else
							{
								productId = jsonArray.getJSONObject(0).getString("id");
							}

						}

						// With a non-empty array an id was always assigned, so this branch runs
						// for an empty list unless a returned id is literally "not found".
						if(productId.equals("not found"))
						{
							Intent intent = new Intent(GetProductId.this, CheckPrice.class);
							intent.putExtra("productId", productId);
							intent.putExtra("results", results);
							intent.putExtra("customerId", customerId);
							intent.putExtra("testNames", testName);
							intent.putExtra("json", String.valueOf(logJson));
							intent.putExtra("fullname", deviceNameFull);
							intent.putExtra("resultCode", hash);
							intent.putExtra("deviceName", device);
							intent.putExtra("phoneNumber", phoneNumber);
							intent.putExtra("user", user);
							intent.putExtra("logId", logID);
							finish();
							startActivity(intent);
						}
						else {

							Intent intent = new Intent(GetProductId.this, DeviceCondition.class);
							intent.putExtra("productId", productId);
							intent.putExtra("results", results);
							intent.putExtra("testNames", testName);
							intent.putExtra("customerId", customerId);
							intent.putExtra("fullname", deviceNameFull);
							intent.putExtra("resultCode", hash);
							intent.putExtra("json", String.valueOf(logJson));
							intent.putExtra("deviceName", device);
							intent.putExtra("phoneNumber", phoneNumber);
							intent.putExtra("user", user);
							intent.putExtra("logId", logID);

							finish();
							startActivity(intent);
						}
					} else {
						// True only right after the first request, which sent the market name, so
						// a failing market name gets exactly one retry with the codename. A second
						// "Error" reaches the else branch.
						if(isCodename)
						{
							final String yourURL = sharedPreferences.getString("endPoint",
									getResources().getString(R.string.base_url)) + "selectProduct";
							new HttpPostCallProduct().execute(yourURL);
						}
						else {
							Intent intent = new Intent(GetProductId.this, CheckPrice.class);
							intent.putExtra("productId", "not found");
							intent.putExtra("results", results);
							intent.putExtra("testNames", testName);
							intent.putExtra("fullname", deviceNameFull);
							intent.putExtra("user", user);
							intent.putExtra("customerId", customerId);
							intent.putExtra("json", String.valueOf(logJson));
							intent.putExtra("resultCode", hash);
							intent.putExtra("deviceName", device);
							intent.putExtra("phoneNumber", phoneNumber);
							intent.putExtra("logId", logID);
							finish();
							startActivity(intent);
						}
					}
				} else {
					// A null body means doInBackground caught an exception, so the screen closes
					// with a connectivity message.
					Toast.makeText(GetProductId.this, "Your Device is not connected to internet.",
							Toast.LENGTH_SHORT).show();
					finish();

				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(GetProductId.this, "An error occurred please try again later.",
						Toast.LENGTH_SHORT).show();
				finish();
			}

		}
	}

	@Override
	public void onBackPressed() {
		// A second Back within 2000 ms of the first really exits and starts CloseSessionCall;
		// otherwise the flag is set and cleared again by the delayed runnable.
		if (doubleBackToExitPressedOnce) {
			super.onBackPressed();
			new CloseSessionCall(getApplicationContext());
			return;
		}

		this.doubleBackToExitPressedOnce = true;
		Toast.makeText(this, "Please click Back again to quit Diagnosis.", Toast.LENGTH_SHORT).show();

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				doubleBackToExitPressedOnce = false;
			}
		}, 2000);
	}

}
