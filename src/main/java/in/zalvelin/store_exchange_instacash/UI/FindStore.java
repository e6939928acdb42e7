/*
 * Fetches a store list over HTTP, walks the user through country, program and city dialogs, then
 * lists that city's stores with swipe actions and a search box. When the user picks a store, the
 * first four characters of its token are matched against a program list that Firebase keeps in
 * `stores`, and the match's url becomes the endpoint. A startSession request is then posted with
 * device and memory details. On a "Success" reply the endpoint, token and server data go into the
 * "MyPref" preferences, and the activity finishes with result code 1 and store extras. The dialog
 * level lives in showStore, and isRunning stops new dialogs once the user has pressed back.
 */
package in.zalvelin.store_exchange_instacash.UI;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.zalvelin.store_exchange_instacash.Adapter.CityListAdapter;
import in.zalvelin.store_exchange_instacash.HelperClasses.CreateStoreList;
import in.zalvelin.store_exchange_instacash.HelperClasses.CustomAdapter;
import in.zalvelin.store_exchange_instacash.HelperClasses.DeviceCapacity;
import in.zalvelin.store_exchange_instacash.HelperClasses.HttpApiCall;
import in.zalvelin.store_exchange_instacash.HelperClasses.LoadStoresAdapter;
import in.zalvelin.store_exchange_instacash.HelperClasses.SearchListing;
import in.zalvelin.store_exchange_instacash.HelperClasses.StoresModel;
import in.zalvelin.store_exchange_instacash.R;
import in.zalvelin.store_exchange_instacash.SmartExchange;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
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

public class FindStore extends AppCompatActivity implements HttpApiCall.CallResponseListener {
    ListView drawerList;
    ProgressBar loading;
    Spinner spinner;
    SharedPreferences preferences;
    /**
     * Six parallel lists filled by showStores; index i in each describes the same store, and the
     * list adapter and swipe actions read them by row position.
     */
    ArrayList<String> storeName = new ArrayList<>();
    ArrayList<String> storeId = new ArrayList<>();
    ArrayList<String> storeLoc = new ArrayList<>();
    ArrayList<String> storeImg = new ArrayList<>();
    ArrayList<String> storeToken = new ArrayList<>();
    ArrayList<String> storeGeo = new ArrayList<>();
    CityListAdapter adapter;
    CustomAdapter searchAdapter;
    /**
     * Parsed from the fixed literal in onCreate; stays null if that literal fails to parse.
     */
    private JSONArray storesList;
    private String imei;
    private String newCode;
    /**
     * Token of the store chosen in interaction(), kept so webCallResponse can save and return it
     * after the asynchronous reply.
     */
    private String storeT;
    /**
     * Url of the matched program, set in interaction() and saved again on a successful
     * startSession reply.
     */
    private String endPoint;
    private ProgressDialog progressDialog;
    private SwipeMenuCreator creator;
    /**
     * Store array of the chosen city, kept by showStores so the search box can build its
     * suggestions from it.
     */
    private JSONArray mList;
    private MenuItem mSearchAction;
    private boolean isSearchOpened = false;
    private AutoCompleteTextView edtSeach;
    /**
     * Cleared by onBackPressed; failedCall, loadList and the list fetch's onPostExecute check it
     * before showing any dialog.
     */
    boolean isRunning = true;
    /**
     * Dialog level: 0 chooses a country, 1 a program and 2 a city. The OK button raises it and
     * Back lowers it.
     */
    private int showStore = 0;
    private String mCity;
    private String mCountry;
    private String mStore;
    /**
     * -1 until the user taps a choice in the current dialog; OK while it is still -1 reopens the
     * same dialog.
     */
    private int mChecked;
    /**
     * Country-keyed result of the first successful list fetch, and the source Back uses to rebuild
     * earlier levels. It is assigned only in onPostExecute.
     */
    private JSONObject mFinalStoreList;
    private int mem;
    private ArrayList<SearchListing> searchListings = new ArrayList<>();
    /**
     * Program entries mirrored from the database; interaction() scans them for a prefix key.
     */
    private ArrayList<StoresModel> stores = new ArrayList<>();
    private String tnc = "";
    private int type = 0;
    private DatabaseReference mDatabase;
    private ValueEventListener storesListener;
    /**
     * Row of the last swipe-menu click, read later by the confirmation dialog's button.
     */
    private int mPos;

    /**
     * Sets up the window and action bar, attaches the database listener and reads device
     * identifiers, then starts the store-list fetch. The dialog chain only begins when that fetch
     * returns.
     */
    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_store);

        // setStatusBarColor exists only from Lollipop, so older devices keep the theme's status
        // bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.status_bar_color));
        }

        // Holds endPoint, IMEI, storeToken and the other values that this activity reads here and
        // writes in interaction() and webCallResponse.
        preferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_back));
            // titleText lives in the custom action bar layout, and createAlert later replaces this
            // title with the chosen city.
            TextView textView = findViewById(R.id.titleText);
            textView.setText("Find Store");
        }
        // This listener keeps `stores` in step with the database node until onDestroy removes it.
        // interaction() matches token prefixes against this list, so a match is only possible once
        // the first snapshot has arrived.
        mDatabase = FirebaseDatabase.getInstance().getReference().child(getResources().getString(R.string.stores));
        mDatabase.keepSynced(true);
        storesListener = mDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Cleared first so each snapshot replaces the list instead of appending to it.
                stores.clear();

                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    StoresModel model = snapshot.getValue(StoresModel.class);
                    stores.add(model);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A cancelled listener only shows a toast, and `stores` keeps whatever the last
                // snapshot gave.
                Toast.makeText(FindStore.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        try {
            // Parses a fixed array of country, prefixKey, program and url entries. A parse error
            // is only printed.
            storesList = new JSONArray("[\n" +
                    "  {\n" +
                    "    \"country\": \"IN\",\n" +
                    "    \"prefixKey\": 9101,\n" +
                    "    \"program\" : \"store\",\n" +
                    "    \"url\": \"https://exchange.store-service.example/seatest/api/v1/public/\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"country\": \"IN\",\n" +
                    "    \"prefixKey\": 9102,\n" +
                    "    \"program\" : \"djnni\",\n" +
                    "    \"url\": \"https://exchange.store-service.example/seatest/api/v1/public/\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"country\": \"IN\",\n" +
                    "    \"prefixKey\": 9103,\n" +
                    "    \"program\" : \"partner-one\",\n" +
                    "    \"url\": \"https://exchange.store-service.example/seatest/api/v1/public/\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"country\": \"MY\",\n" +
                    "    \"prefixKey\": 6001,\n" +
                    "    \"program\" : \"store-asia\",\n" +
                    "    \"url\": \"https://exchange.store-service.example/store-asia/api/v1/public/\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"country\": \"MY\",\n" +
                    "    \"prefixKey\": 6002,\n" +
                    "    \"program\" : \"partner-two\",\n" +
                    "    \"url\": \"https://exchange.store-service.example/seatest/api/v1/public/\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"country\": \"PH\",\n" +
                    "    \"prefixKey\": 6301,\n" +
                    "    \"program\" : \"store-asia\",\n" +
                    "    \"url\": \"https://exchange.store-service.example/seatest/api/v1/public/\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"country\": \"TW\",\n" +
                    "    \"prefixKey\": \"9001\",\n" +
                    "    \"program\" : \"store-asia\",\n" +
                    "    \"url\": \"https://exchange.store-service.example/seatest/api/v1/public/\"\n" +
                    "  }\n" +
                    "]");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The spinner stays visible until the first selection dialog is built from a successful
        // fetch.
        loading = findViewById(R.id.rotatefindStore);
        loading.setVisibility(View.VISIBLE);

        // Build identifiers are joined with commas and later sent as the "device" field of
        // startSession.
        newCode = Build.DEVICE + "," + Build.PRODUCT + "," + Build.MODEL;

        // From Android 10 ordinary apps cannot read the device ID, so a stored "IMEI" preference
        // is used, with a fixed default when none is stored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            imei = preferences.getString("IMEI", "000000000000000");
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can return null, which triggers the fallback below.
            imei = telephonyManager.getDeviceId();

            if (imei == null) {
                // fall back to the hardware serial number
                try {
                    Class<?> c = Class.forName("android.os.SystemProperties");
                    Method get = c.getMethod("get", String.class);
                    // get is static, so the Class object passed as receiver is ignored. Any
                    // exception is swallowed and leaves imei null.
                    imei = (String) (get.invoke(c, "ro.serialno"));
                } catch (Exception ignored) {
                }
            }
        }

        // The stored endpoint wins over the resource base url, and "storeList" is appended to
        // either one.
        String url = preferences.getString("endPoint", getResources().getString(R.string.base_url)) + "storeList";
        new HttpPostCallProduct().execute(url);
    }

    @Override
    public void webCallResponse(String responseString, String requestTag) {
        // Dismisses the dialog that interaction() opened after starting the request. requestTag is
        // not read, so every call reply lands here the same way.
        progressDialog.dismiss();
        String status;

        // A null reply, a status other than exactly "Success" and any JSON error all end in the
        // same failedCall() dialog.
        if (responseString != null) {
            try {
                JSONObject object = new JSONObject(responseString);
                status = object.getString("status");

                if (status.equals("Success")) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("endPoint", endPoint);
                    editor.putString("storeToken", storeT);
                    editor.putBoolean("remoteDiagnosis", true);

                    // getString throws if productData is missing, which sends the flow to
                    // failedCall() before anything is applied. A phone not in the catalogue gets "".
                    editor.putString("productData", object.getString("productData"));
                    editor.putString("customerId", object.getString("customerId"));

                    // Preferences are applied only once serverData has been read. If serverData is
                    // missing, nothing is saved and failedCall() runs.
                    Intent intent = new Intent();
                    intent.putExtra("storeToken", storeT);
                    intent.putExtra("endPoint", endPoint);
                    // storeName is required. Its absence throws JSONException before
                    // editor.apply(), so the partly built editor is dropped.
                    intent.putExtra("storeName", object.getJSONObject("serverData").getString("storeName"));

                    // storeImage is optional and is added only when present.
                    if (object.getJSONObject("serverData").has("storeImage")) {
                        intent.putExtra("storeImage", object.getJSONObject("serverData").getString("storeImage"));
                    }

                    // optJSONObject returns null when productData is a string, such as the empty
                    // one, so productAvailable is false. An object with an "id" key gives true.
                    JSONObject productData = object.optJSONObject("productData");
                    if (productData != null && productData.has("id")) {
                        intent.putExtra("productAvailable", true);
                    } else {
                        intent.putExtra("productAvailable", false);
                    }

                    editor.apply();
                    // The caller receives result code 1 with storeToken, endPoint, storeName,
                    // productAvailable and, when sent, storeImage.
                    setResult(1, intent);
                    finish();
                } else {
                    failedCall();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                failedCall();
            }
        } else {
            failedCall();
        }
    }

    /**
     * Shows nothing after onBackPressed has cleared isRunning, so no dialog is attached to a
     * finishing activity. Retry fetches the store list again while none has loaded.
     */
    private void failedCall() {
        // The Retry button triggers a new fetch only while mFinalStoreList is null. Once a list
        // has loaded, Retry just closes the dialog.
        if (isRunning) {
            AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
            alertBox.setTitle("Coudn't Sync!");
            alertBox.setMessage("No active internet connection found. Please check your connection and try again.");
            alertBox.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    if (mFinalStoreList == null)
                        new HttpPostCallProduct().execute(preferences.getString("endPoint", getResources().getString(R.string.base_url)) + "storeList");
                }
            });

            AlertDialog alertDialog = alertBox.create();
            alertDialog.show();
        }
    }

    /**
     * Collects the keys of root whose values are JSON arrays and offers them as choices. Non-array
     * values are skipped, so {"IN":[…],"MY":[…],"n":2} offers IN and MY, in the iterator's key
     * order.
     */
    protected void loadList(JSONObject root) throws JSONException {
        List<String> items = new ArrayList<>();
        Iterator<String> iter = root.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            Log.e("Key", key);
            if (root.get(key) instanceof JSONArray) {
                items.add(key);
            }
        }
        // No dialog is built once back has been pressed, but the key scan above still runs.
        if (isRunning)
            createAlert(items, -1, root);
    }

    /**
     * Shows one single-choice dialog for the current showStore level and moves between levels. OK
     * descends using the CreateStoreList builders, Back rebuilds the previous level from
     * mFinalStoreList, and Back at level 0 finishes the activity.
     */
    protected void createAlert(List<String> items, int checked, JSONObject root) {
        CharSequence[] cs = new CharSequence[items.size()];
        for (int i = 0; i < items.size(); i++) {
            cs[i] = items.get(i);
        }
        // checked is always -1 from loadList, so nothing is preselected and OK stays blocked until
        // a tap sets mChecked.
        mChecked = checked;
        final String[] mItem = new String[1];

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

        // The titles run in reverse of the code order: level 0 asks for a country, level 1 for a
        // store (the program keys) and level 2 for a city.
        if (showStore == 2) {
            builder.setTitle("Please select your City");
        } else if (showStore == 1) {
            builder.setTitle("Please select your Store");
        } else {
            builder.setTitle("Please select your Country");
        }

        // A tap only records the chosen key for this level. mChecked = 0 just marks that some
        // choice exists; the real index does not matter.
        builder.setSingleChoiceItems(cs, checked, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (showStore == 2) {
                    mCity = items.get(item);
                    mChecked = 0;
                } else if (showStore == 1) {
                    mStore = items.get(item);
                    mChecked = 0;
                } else {
                    mCountry = items.get(item);
                    mChecked = 0;
                }
            }
        });
        // The dialog cannot be dismissed by touch or the back key, so the user always leaves
        // through OK or Back.
        builder.setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The builder closes the dialog after OK, so with no choice made the same
                        // items are shown again in a fresh dialog.
                        if (mChecked == -1) {
                            createAlert(items, -1, root);
                        } else {
                            if (showStore == 2) {
                                try {
                                    TextView textView = findViewById(R.id.titleText);

                                    textView.setText(mCity);
                                    // Final level: the chosen city's array of store objects is
                                    // handed to showStores, and no further dialog follows.
                                    showStores(root.getJSONArray(mCity));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if (showStore == 1) {
                                try {
                                    // Level 1: the chosen program's array becomes a city-keyed
                                    // object, and showStore is raised before loadList reads it for
                                    // the title.
                                    JSONObject storeList = CreateStoreList.cityList(root.getJSONArray(mStore));

                                    showStore++;
                                    loadList(storeList);
                                    loading.setVisibility(View.GONE);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    // Level 0: the chosen country's array becomes a program-keyed
                                    // object for the next dialog.
                                    JSONObject storeList = CreateStoreList.projectList(root.getJSONArray(mCountry));

                                    showStore++;
                                    loadList(storeList);
                                    loading.setVisibility(View.GONE);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                });
        // Back reuses mCountry from the earlier choice to rebuild the program level, because only
        // mFinalStoreList is kept and not the intermediate objects.
        builder.setNegativeButton("Back", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                if (showStore == 2) {
                    try {
                        JSONObject storeList = CreateStoreList.projectList(mFinalStoreList.getJSONArray(mCountry));

                        showStore -= 1;
                        loadList(storeList);
                        loading.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (showStore == 1) {
                    try {
                        showStore -= 1;
                        // From level 1, Back returns to the country choices built from the whole
                        // fetched list.
                        loadList(mFinalStoreList);
                        loading.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Back at the country level leaves the activity without setting a result.
                    finish();
                }
            }
        });
        builder.create().show();
    }

    /**
     * Fills the parallel lists from the city's stores, binds them to the swipe list and wires
     * three swipe actions. list is also captured for the map, call and city lookups by row.
     */
    public void showStores(final JSONArray list) throws JSONException {
        // Makes onCreateOptionsMenu show the search item when the menu is rebuilt by the next
        // call.
        refreshVisible = true;
        invalidateOptionsMenu();
        // Keeps the array for handleMenuSearch; the search item is hidden until this point, so
        // mList is set before search can open.
        mList = list;

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "map" item
                SwipeMenuItem map = new SwipeMenuItem(
                        FindStore.this);
                // set item background
                map.setBackground(new ColorDrawable(Color.rgb(0x3C, 0x55,
                        0x6B)));
                // set item width
                map.setWidth(dp2px(110));
                // set a icon
                map.setIcon(R.drawable.placeholder);
                // add to menu
                menu.addMenuItem(map);

                // create "call" item
                SwipeMenuItem call = new SwipeMenuItem(
                        FindStore.this);
                // set item background
                call.setBackground(new ColorDrawable(Color.rgb(0x63,
                        0x66, 0x69)));
                // set item width
                call.setWidth(dp2px(110));
                // set a icon
                call.setIcon(R.drawable.phone);
                // add to menu
                menu.addMenuItem(call);

                // create "start session" item
                SwipeMenuItem start = new SwipeMenuItem(
                        FindStore.this);
                // set item background
                start.setBackground(new ColorDrawable(Color.rgb(0x51,
                        0x5A, 0x5A)));
                // set item width
                start.setWidth(dp2px(110));
                start.setTitle("Start Session");
                start.setTitleSize(16);
                start.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(start);
            }
        };

        // Each store must have all six fields. A missing one throws JSONException out to
        // createAlert, which prints it, and no adapter is set.
        for (int i = 0; i < list.length(); i++) {
            storeName.add(list.getJSONObject(i).getString("storeName"));
            storeLoc.add(list.getJSONObject(i).getString("storeLocation"));
            storeId.add(list.getJSONObject(i).getString("storeCode"));
            storeImg.add(list.getJSONObject(i).getString("storeImage"));
            storeGeo.add(list.getJSONObject(i).getString("geoCoordinates"));
            storeToken.add(list.getJSONObject(i).getString("storeToken"));
        }

        SwipeMenuListView storeList = (SwipeMenuListView) findViewById(R.id.storeLL);
        // The adapter gets the name, location, code and image lists. Tokens and coordinates stay
        // here for the swipe actions.
        storeList.setAdapter(new LoadStoresAdapter(this, storeName, storeLoc, storeId, storeImg, storeList));
        storeList.setMenuCreator(creator);

        // listener for menu item clicks
        storeList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                mPos = position;
                // index follows the order the creator added items: 0 map, 1 call, 2 start session.
                switch (index) {
                    case 0:
                        try {
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                    Uri.parse("http://maps.google.com/maps?daddr=" + list.getJSONObject(mPos).getString("geoCoordinates")));
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                    case 1:
                        // A store without mobileNumber still starts the dialer intent, with a
                        // single space as the number.
                        String number = " ";
                        try {
                            number = list.getJSONObject(mPos).getString("mobileNumber");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Intent intent1 = new Intent(Intent.ACTION_CALL);
                        intent1.setData(Uri.parse("tel:" + number));
                        startActivity(intent1);
                        break;

                    case 2:
                        // A missing city becomes a single space, which interaction() then saves as
                        // cityName.
                        String city1 = " ";
                        try {
                            city1 = list.getJSONObject(mPos).getString("city");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        final String city = city1;

                        AlertDialog.Builder builder = new AlertDialog.Builder(FindStore.this);
                        builder.setMessage("Do You want to start an Exchange with this store?");

                        builder.setPositiveButton("Start Exchange Process", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                // mPos is read when the button is pressed, so it refers to the row
                                // most recently swiped.
                                interaction(storeId.get(mPos), city, storeGeo.get(mPos), storeToken.get(mPos));
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.create().show();
                        break;
                }
                return false;
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            SmartExchange.getInstance().trackScreenView("Find Store");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean refreshVisible = false;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.global, menu);
        mSearchAction = menu.findItem(R.id.action_search);

        // The search item stays hidden until showStores sets refreshVisible and invalidates the
        // menu.
        mSearchAction.setVisible(refreshVisible);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            handleMenuSearch();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one SearchListing per store for the autocomplete box; every store needs all seven
     * fields or JSONException aborts the build. Choosing a suggestion asks for confirmation before
     * starting a session.
     */
    private void setSearch(final JSONArray list) throws JSONException {
        String qrCode;

        searchListings.clear();

        for (int i = 0; i < list.length(); i++) {
            String name = list.getJSONObject(i).getString("storeName");
            String photo = list.getJSONObject(i).getString("storeImage");
            qrCode = list.getJSONObject(i).getString("storeCode");
            String store = list.getJSONObject(i).getString("storeLocation");
            String geo = list.getJSONObject(i).getString("geoCoordinates");
            String city = list.getJSONObject(i).getString("city");
            String storeT = list.getJSONObject(i).getString("storeToken");

            SearchListing searchListing = new SearchListing(photo, name, qrCode, store,
                    geo, city, storeT);

            searchListings.add(searchListing);
        }

        // A fresh adapter replaces any earlier one each time the search bar opens, because
        // searchListings is cleared first.
        searchAdapter = new CustomAdapter(this, searchListings);
        edtSeach.setAdapter(searchAdapter);
        edtSeach.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtSeach.getWindowToken(), 0);

                AlertDialog.Builder builder = new AlertDialog.Builder(FindStore.this);
                builder.setMessage("Do You want to start an Exchange with this store?");

                builder.setPositiveButton("Start Exchange Process", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The position refers to the filtered suggestions, so values are read from
                        // searchAdapter and not from the parallel lists.
                        interaction(searchAdapter.getId(position), searchAdapter.getCity(position),
                                searchAdapter.getGeo(position), searchAdapter.getToken(position));
                        // The box is cleared only after confirming; Cancel keeps the typed text.
                        edtSeach.setText(null);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.create().show();

                // The search bar is closed as soon as a suggestion is picked, before the user
                // answers the dialog.
                android.support.v7.app.ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayShowCustomEnabled(false);
                    actionBar.setDisplayShowTitleEnabled(true);
                }
                mSearchAction.setIcon(getResources().getDrawable(R.drawable.ic_search1));
                isSearchOpened = false;
            }
        });
    }

    /**
     * Toggles between the title and the search bar. isSearchOpened and the menu icon change only
     * when an action bar exists.
     */
    @SuppressLint("ClickableViewAccessibility")
    protected void handleMenuSearch() {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (isSearchOpened) {
            if (actionBar != null) {
                actionBar.setDisplayShowCustomEnabled(false);
                actionBar.setDisplayShowTitleEnabled(true);

                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(edtSeach.getWindowToken(), 0);

                mSearchAction.setIcon(getResources().getDrawable(R.drawable.ic_search1));
                isSearchOpened = false;
            }
        } else {
            if (actionBar != null) {
                actionBar.setDisplayShowCustomEnabled(true);

                Resources activityRes = getResources();
                ArrayList<Drawable> compoundDrawables = new ArrayList<>();

                // The search layout replaces the custom title view, so closing search shows the
                // default title and not the titleText view.
                actionBar.setCustomView(R.layout.search_bar);
                actionBar.setDisplayShowTitleEnabled(false);

                edtSeach = (AutoCompleteTextView) actionBar.getCustomView().findViewById(R.id.edtSearch);
                // Suggestions appear after one typed character.
                edtSeach.setThreshold(1);

                try {
                    setSearch(mList);
                    edtSeach.setDropDownBackgroundDrawable(activityRes.getDrawable(R.drawable.white));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                edtSeach.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable arg0) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before,
                                              int count) {
                        // The leading search icon shows only while the box is empty.
                        if (s.toString().length() > 0) {
                            edtSeach.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        } else {
                            edtSeach.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search1, 0, 0, 0);
                        }
                    }
                });

                edtSeach.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is requested with SHOW_IMPLICIT right after focus so typing can
                // begin at once, and the menu icon turns into close.
                imm.showSoftInput(edtSeach, InputMethodManager.SHOW_IMPLICIT);
                mSearchAction.setIcon(getResources().getDrawable(R.drawable.ic_close));
                isSearchOpened = true;
            }
        }
    }

    /**
     * Rounds the memory figure, finds the program url by token prefix, saves it with the store's
     * city to preferences and posts startSession. The reply arrives in webCallResponse.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void interaction(String storeId, String city, String latlong, String token) {
        DeviceCapacity deviceCapacity = new DeviceCapacity();
        // The range checks run in order, but a rounded value never passes a later lower bound: 3
        // becomes 4 and then fails mem > 4, and 20 becomes 32. Values of 0 or less, of 1024 or
        // more, and exactly 64, 128, 256 or 512 pass unchanged.
        mem = deviceCapacity.TotalMemory();

        // round the storage size up to a standard capacity
        if (mem > 0 && mem <= 2) {
            mem = 2;
        }

        if (mem > 2 && mem <= 4) {
            mem = 4;
        }

        if (mem > 4 && mem <= 8) {
            mem = 8;
        }

        if (mem > 8 && mem <= 16) {
            mem = 16;
        }

        if (mem > 16 && mem <= 32) {
            mem = 32;
        }

        // From here the upper bounds are exclusive; the boundary values themselves already equal a
        // target.
        if (mem > 32 && mem < 64) {
            mem = 64;
        }

        if (mem > 64 && mem < 128) {
            mem = 128;
        }

        if (mem > 128 && mem < 256) {
            mem = 256;
        }

        if (mem > 256 && mem < 512) {
            mem = 512;
        }

        if (mem > 512 && mem < 1024) {
            mem = 1024;
        }

        // Kept in a field because webCallResponse saves and returns it once the reply comes back.
        storeT = token;
        String prefix = "";

        // the first four characters of the token are the program prefix key
        if (storeT.length() > 3) {
            // A token "9101A7" gives prefix "9101". A token of three characters or fewer keeps the
            // empty prefix.
            prefix = storeT.substring(0, 4);
        }

        // No break, so with duplicate prefix keys the last match wins. With no match nothing is
        // saved or sent and failedCall() runs.
        endPoint = null;
        for (int i = 0; i < stores.size(); i++) {
            // The prefix is compared as a String with equals, so the key must match the characters
            // exactly, e.g. "9101".
            if (stores.get(i).getPrefixKey().equals(prefix)) {
                endPoint = stores.get(i).getUrl();
                tnc = stores.get(i).getTnc();
                type = stores.get(i).getType();
            }
        }
        if (endPoint == null) {
            failedCall();
            return;
        }

        // MemoryInfo.totalMem needs Jelly Bean, which is what the TargetApi annotation covers.
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);

        // These values are written before the request is sent, so they persist even if
        // startSession fails.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("endPoint", endPoint);
        editor.putString("tnc", tnc);
        editor.putInt("type", type);
        editor.putString("cityName", city);
        editor.apply();

        // totalMem is the device RAM in bytes and is sent as the "ram" field.
        String totalMemory = "" + mi.totalMem;

        String url = endPoint + "startSession";
        String[] finalKeys = {"storeToken", "IMEINumber", "device", "memory", "ram"};
        Log.d("Start Session URL: ", url);

        // Values pair with finalKeys by index, so storeToken=storeT, IMEINumber=imei,
        // device=newCode, memory=mem and ram=totalMemory.
        String[] finalVals = {storeT, imei, newCode, mem + "", totalMemory};

        // The tag "scanQRCode" goes back as requestTag, and this activity receives the reply
        // through CallResponseListener.
        new HttpApiCall(this, url, finalKeys, finalVals, "scanQRCode");

        // The dialog blocks further picks until webCallResponse dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Please Wait");
        progressDialog.setMessage("Sending data to server");
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    /**
     * Scales by horizontal dpi over the 160 dpi baseline; at xdpi 320, 110 dp gives 220 px.
     */
    private int dp2px(int dp) {
        return Math.round(dp * (getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    @Override
    protected void onDestroy() {
        // Stops snapshot updates from reaching `stores` after the activity is gone.
        mDatabase.removeEventListener(storesListener);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Cleared before finishing so later callbacks skip their dialogs.
        isRunning = false;
        super.onBackPressed();
    }

    /**
     * Posts the API credentials to the storeList url off the main thread and, on the main thread,
     * turns a "Success" reply into the first selection dialog.
     */
    public class HttpPostCallProduct extends AsyncTask<String, String, String> {
        HttpResponse response;

        @Override
        protected String doInBackground(String... uri) {

            HttpClient httpclient = new DefaultHttpClient();

            HttpPost httppost = new HttpPost(uri[0]);
            try {
                // Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<>(2);
                // Credentials come from string resources and are sent as form fields userName and
                // apiKey.
                nameValuePairs.add(new BasicNameValuePair("userName", getString(R.string.userName)));
                nameValuePairs.add(new BasicNameValuePair("apiKey", getString(R.string.apiKey)));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                // Execute HTTP Post Request
                response = httpclient.execute(httppost);

                // The body is read before finally shuts the client down, since the entity cannot
                // be read afterwards.
                return EntityUtils.toString(response.getEntity());
            } catch (IOException e) {
            } catch (ParseException e) {
                e.printStackTrace();
            } finally {
                // Runs on success and on failure, so each fetch releases its connections.
                httpclient.getConnectionManager().shutdown();
            }
            // Reached after an IOException or a ParseException; the null makes onPostExecute show
            // failedCall().
            return null;
        }

        @Override
        protected void onPostExecute(String responseString) {
            super.onPostExecute(responseString);
            String status;
            // A null, non-"Success" or unreadable response shows the failedCall() dialog, and the
            // loading spinner stays visible until Retry loads the list.
            if (isRunning) {
                if (responseString != null) {
                    try {
                        JSONObject object = new JSONObject(responseString);
                        status = object.getString("status");

                        if (status.equals("Success")) {
                            // The store array is under "msg"; a missing key throws and goes to
                            // failedCall().
                            JSONArray list = object.getJSONArray("msg");

                            // Stored before loadList, which stops later Retry presses from
                            // fetching again and gives Back its source.
                            mFinalStoreList = CreateStoreList.countryList(list);
                            loadList(mFinalStoreList);
                            // The spinner is hidden only here or after later dialog steps, so a
                            // failed fetch leaves it showing.
                            loading.setVisibility(View.GONE);
                        } else {
                            failedCall();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        failedCall();
                    }
                } else {
                    failedCall();
                }
            }
        }
    }
}
