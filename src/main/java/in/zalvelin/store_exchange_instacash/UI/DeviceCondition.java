/*
 * Runs the device-condition questionnaire that follows the automatic tests: it fetches a product's
 * question list from the server, shows the questions one page at a time in SellNow fragments, then
 * turns the test results and chosen answers into a semicolon-separated code string for the next
 * screen. onCreate reads the test results and device details from the intent extras and starts
 * HttpPostCall. Its onPostExecute hands the reply to jsonParsing, which sorts the questions and
 * calls initFragment. Each answer comes back through one of two fragment callbacks, which push
 * codes, display names and page types onto parallel stacks, advance nextActivity and call
 * initFragment again. The back key and the floating back button undo the top of those stacks, and
 * once the last page is answered appCodeJSON builds the codes and starts the next activity.
 */
package in.zalvelin.store_exchange_instacash.UI;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import in.zalvelin.store_exchange_instacash.Fragments.SellNow;
import in.zalvelin.store_exchange_instacash.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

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

/**
 * Acts as the listener that SellNow pages report answers to; all progress is kept in fields
 * because the answers arrive over many separate callbacks.
 */
public class DeviceCondition extends AppCompatActivity implements SellNow.OnSellNowFragmentInteractionListener {

    private ListView conditionListView;

    /**
     * Spinner shown while the product request runs; setpDialog looks it up, and every use checks
     * for null in case the layout lacks the view.
     */
    private ProgressBar pDialog;
    /**
     * Values copied from the intent extras in onCreate and forwarded unchanged as extras of the
     * next activity; productId and customerId are also posted to the server.
     */
    String productId, deviceNameFull, user, logJson, device, number, hash, logId;
    private SellNow mFragment;
    private ViewGroup mContainer;
    private SharedPreferences preferences;
    /**
     * stringArrayList holds the answer codes in the order pages were answered. appCodeJSON builds
     * stringArrayList1 from every failing-test code plus all answers, and stringArrayList2 from
     * the same codes minus those of tests the user skipped.
     */
    private ArrayList<String> stringArrayList, stringArrayList1, stringArrayList2;
    /**
     * Stack of the type of each answered page as the fragment reported it (radio, check, invisible
     * and so on); the back handlers read its top to know what to undo.
     */
    private ArrayList<String> typeString;
    /**
     * Display text of each multi-choice answer and the question it belongs to, kept index-aligned;
     * an entry is added only when at least one option was picked.
     */
    private ArrayList<String> multiSelectedConditions, multiSelectedConditionsName;
    /**
     * Display text of each single-choice answer and its question title, index-aligned; a repeat
     * answer to the same title replaces the text in place.
     */
    ArrayList<String> singleSelectedConditions, singleSelectedConditionsName;
    /**
     * questionName holds the title of each page that has been shown, pushed in initFragment and
     * popped by the back handlers.
     */
    private ArrayList<String> questionName, singleSelectedConditions1, singleSelectedConditionsName1;
    /**
     * questionsArray holds the pages the user answers. questionsArrayAlt holds questions with
     * isInput 0 or an invisible view type; these are never shown, and appCodeJSON fills them in
     * from matching codes.
     */
    private JSONArray questionsArray, questionsArrayAlt;

    private JSONArray allQuestions;
    /**
     * results and testName are parallel arrays from the extras: results[i] is the outcome of the
     * test named testName[i]. appCodeJSON treats -1 and -2 as special values and rewrites them in
     * place.
     */
    int[] results;
    String[] testName;
    /**
     * Number of codes each multi-choice answer added, used as a stack indexed by num so a back
     * step can remove exactly that many codes; it has room for 15 such answers.
     */
    int[] checkNums = new int[15];
    int num = 0;
    boolean doubleBackToExitPressedOnce = false;
    String customerId = "";
    int objectNo = -1;
    private int[] mSpinnerIds, mIds, mRGIds;
    private String[] mValueCodes;
    /**
     * Page counter offset by 3: the value 3 is the first question, and the questionsArray index is
     * nextActivity - 3. The value also names the fragment's back-stack entry.
     */
    private int nextActivity = 3;
    /**
     * True until the first fragment transaction, which runs without slide animations.
     */
    private boolean first = true;
    /**
     * Passed to each new SellNow page; it is set true while a back step is in progress and false
     * once the back stack has been popped.
     */
    private boolean stopInvisible;
    private String type;
    private ArrayList<String> appCodeString;
    private boolean backToPrev = false;
    private boolean notDone = true;
    private String lastElement;
    /**
     * Pass flags, one per code, starting at 1 so that appCodeJSON can AND in each test result; a
     * single 0 result keeps the flag at 0 for the rest of the loop.
     */
    int ston01 = 1, ston02 = 1, SBRK01 = 1,
            ciss01 = 1, ciss02 = 1, ciss03 = 1, ciss04 = 1, ciss05 = 1, ciss06 = 1, ciss07 = 1, ciss08 = 1, ciss11 = 1, ciss10 = 1;
    int ciss12 = 1;
    /**
     * Set when a matching test returned -1 (for the earphone jack, anything but 1); a skipped
     * test's code is kept out of stringArrayList2.
     */
    boolean ciss01Skipped, ciss02Skipped, ciss03Skipped, ciss04Skipped, ciss05Skipped, ciss11Skipped, ciss10Skipped;
    private int i = 0;
    private boolean ciss12Skipped = false;
    private LinearLayout reloadContainer;
    /**
     * Cleared when the activity finishes, so a server reply that arrives afterwards does not touch
     * the views.
     */
    private boolean isRunning = true;
    String productImage;
    String productName;
    /**
     * Display names of tests that were skipped, sent on to the next activity.
     */
    ArrayList<String> skippedTests;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_condition);

        // The status-bar colour can only be set from API 21 on. Translucency is cleared and
        // system-bar drawing enabled first, because setStatusBarColor has no effect without both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
        }

        // The same private preferences file is read later for the server endpoint and the
        // onlineVerification switch.
        preferences = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        Bundle extras = getIntent().getExtras();
        singleSelectedConditions = new ArrayList<>();
        singleSelectedConditionsName = new ArrayList<>();
        singleSelectedConditions1 = new ArrayList<>();
        singleSelectedConditionsName1 = new ArrayList<>();

        stringArrayList1 = new ArrayList<>();
        stringArrayList2 = new ArrayList<>();
        skippedTests = new ArrayList<>();

        // Without extras no request is sent, so no question page is ever shown.
        if (extras != null) {
            results = extras.getIntArray("results");
            testName = extras.getStringArray("testNames");
            deviceNameFull = extras.getString("fullname");
            productId = extras.getString("productId");
            user = extras.getString("user");
            customerId = extras.getString("customerId");
            logJson = extras.getString("json");
            device = extras.getString("deviceName");
            number = extras.getString("phoneNumber");
            hash = extras.getString("resultCode");
            logId = extras.getString("logId");

            setpDialog();

            // An endpoint stored in preferences takes priority over the base URL resource; the
            // path is appended directly, so the stored value must already end where the path can
            // follow.
            String url = preferences.getString("endPoint", getResources().getString(R.string.base_url)) + "getProductDetail";
            new HttpPostCall().execute(url);

        }

        // The floating back button repeats the onBackPressed steps, and its quit dialog also has
        // localized text.
        FloatingActionButton button = (FloatingActionButton) findViewById(R.id.prevFab);
        if(button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View view) {
                                              stopInvisible = true;

                                              if (nextActivity > 3) {
                                                  // An invisible page is stepped over: its code, type
                                                  // and question name are dropped, nextActivity moves
                                                  // back one extra step, and one extra page is popped.
                                                  if (typeString.get(typeString.size() - 1).equals("invisible") || typeString.get(typeString.size() - 1).equals("invisibleCity")) {
                                                      stringArrayList.remove(stringArrayList.size() - 1);
                                                      nextActivity--;
                                                      typeString.remove(typeString.size() - 1);
                                                      questionName.remove(questionName.size() - 1);
                                                      getSupportFragmentManager().popBackStackImmediate();
                                                  }
                                                  // A radio page pushed one code, one display entry,
                                                  // one title and one type; they are dropped together,
                                                  // but only when there is a code to drop.
                                                  if (typeString.get(typeString.size() - 1).equals("radio")) {
                                                      if (stringArrayList.size() > 0) {
                                                          stringArrayList.remove(stringArrayList.size() - 1);
                                                          singleSelectedConditions.remove(singleSelectedConditions.size() - 1);
                                                          singleSelectedConditionsName.remove(singleSelectedConditionsName.size() - 1);
                                                          questionName.remove(questionName.size() - 1);
                                                          typeString.remove(typeString.size() - 1);
                                                      }
                                                  } else if (typeString.get(typeString.size() - 1).equals("check")) {
                                                      // num is moved back first, so that checkNums[num]
                                                      // gives the number of codes that check answer
                                                      // pushed; display entries exist only if that count
                                                      // was above 0.
                                                      num--;
                                                      if (checkNums[num] > 0) {
                                                          for (int i = 0; i < checkNums[num]; i++)
                                                              stringArrayList.remove(stringArrayList.size() - 1);
                                                          multiSelectedConditions.remove(multiSelectedConditions.size() - 1);
                                                          multiSelectedConditionsName.remove(multiSelectedConditionsName.size() - 1);
                                                      }
                                                      questionName.remove(questionName.size() - 1);
                                                      typeString.remove(typeString.size() - 1);
                                                  }
                                                  // One decrement for the page being left, on top of
                                                  // the extra one for a stepped-over invisible page.
                                                  // Example: at 6 with an invisible page on top,
                                                  // nextActivity goes to 5 and then to 4.
                                                  nextActivity--;
                                              } else if (nextActivity == 3) {
                                                  // On the first question there is nothing to undo, so
                                                  // quitting is offered instead.
                                                  stopInvisible = false;
                                                  AlertDialog.Builder builder = new AlertDialog.Builder(DeviceCondition.this);
                                                  builder.setTitle("Quit diagnosis?");
                                                  DialogInterface.OnClickListener quitListener = new DialogInterface.OnClickListener() {
                                                      @Override
                                                      public void onClick(DialogInterface dialogInterface, int i) {
                                                          // Drops every collected answer before returning to
                                                          // MainActivity; isRunning is cleared so that a late
                                                          // server reply is ignored.
                                                          questionsArray = new JSONArray();
                                                          nextActivity--;
                                                          stringArrayList.clear();
                                                          questionName.clear();
                                                          singleSelectedConditions.clear();
                                                          singleSelectedConditionsName.clear();
                                                          multiSelectedConditions.clear();
                                                          multiSelectedConditionsName.clear();
                                                          backToPrev = true;

                                                          Intent intent = new Intent(DeviceCondition.this, MainActivity.class);
                                                          startActivity(intent);
                                                          isRunning = false;
                                                          finish();
                                                      }
                                                  };
                                                  builder.setMessage("Do you really want to quit diagnosis?")
                                                          .setPositiveButton("Yes", quitListener);
                                                  builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                      @Override
                                                      public void onClick(DialogInterface dialogInterface, int i) {
                                                      }
                                                  });
                                                  // Replaces the English dialog text when the default
                                                  // locale's display language name contains one of
                                                  // three language names; the same quitListener is
                                                  // used in every case.
                                                  if (Locale.getDefault().getDisplayLanguage().contains("中文")) {
                                                      builder.setTitle("退出診斷");
                                                      builder.setMessage("您真的要退出診斷嗎？")
                                                              .setPositiveButton("是", quitListener);
                                                      builder.setNegativeButton("沒有", new DialogInterface.OnClickListener() {
                                                          @Override
                                                          public void onClick(DialogInterface dialogInterface, int i) {
                                                          }
                                                      });
                                                  } else if (Locale.getDefault().getDisplayLanguage().contains("ไทย")) {
                                                      builder.setMessage("คุณต้องการออกจากการวินิจฉัยจริงหรือไม่?")
                                                              .setPositiveButton("ใช่", quitListener);
                                                      builder.setTitle("ออกจากการวินิจฉัย");
                                                      builder.setNegativeButton("ไม่", new DialogInterface.OnClickListener() {
                                                          @Override
                                                          public void onClick(DialogInterface dialogInterface, int i) {
                                                          }
                                                      });
                                                  } else if (Locale.getDefault().getDisplayLanguage().contains("Tiếng Việt")) {
                                                      builder.setMessage("Bạn có thực sự muốn bỏ chẩn đoán?")
                                                              .setPositiveButton("Đúng", quitListener);
                                                      builder.setTitle("Bỏ chẩn đoán");
                                                      builder.setNegativeButton("Không", new DialogInterface.OnClickListener() {
                                                          @Override
                                                          public void onClick(DialogInterface dialogInterface, int i) {
                                                          }
                                                      });
                                                  }
                                                  AlertDialog dialog = builder.create();
                                                  dialog.show();
                                              }
                                              // Pops the page being left; with only the first
                                              // question's entry left, nothing is popped.
                                              if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                                                  getSupportFragmentManager().popBackStackImmediate();
                                                  stopInvisible = false;
                                              }


                                          }
                                      }
            );
        }


        // These lists are created after the request starts, but onPostExecute runs on the UI
        // thread only after onCreate returns, so jsonParsing always sees them.
        // singleSelectedConditions and its name list are replaced here by new empty lists.
        typeString = new ArrayList<>();
        stringArrayList = new ArrayList<>();
        multiSelectedConditions = new ArrayList<>();
        multiSelectedConditionsName = new ArrayList<>();
        singleSelectedConditions = new ArrayList<>();
        singleSelectedConditionsName = new ArrayList<>();
        questionName = new ArrayList<>();

        // The reload layout is inflated into its container here; it is made visible when the
        // product request fails.
        mContainer = (ViewGroup) findViewById(R.id.deviceconditionlayout);
        reloadContainer = (LinearLayout) findViewById(R.id.reloadContainerdevicecond);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        reloadContainer.addView(inflater.inflate(R.layout.fragment_reload, mContainer, false));

        // Shows a custom action bar layout whose title text is set from the activity's title
        // resource.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar);
            TextView t = (TextView) findViewById(R.id.titleText);
            t.setTextSize(16);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
            t.setText(getString(R.string.title_activity_device_condition));
        }
    }


    /**
     * Reads the product name, image and questions from the msg object, then splits the questions
     * into shown and hidden lists, keeping server order in each. A missing key throws
     * JSONException, which is logged and rethrown so that onPostExecute shows the reload button.
     */
    protected void jsonParsing(String json) throws JSONException {
        try {
            JSONObject obj = new JSONObject(json);
            productName = obj.getJSONObject("msg").getString("name");
            productImage = obj.getJSONObject("msg").getString("image");

            allQuestions = obj.getJSONObject("msg").getJSONArray("questions");

            questionsArray = new JSONArray();
            questionsArrayAlt = new JSONArray();

            for (int i = 0; i < allQuestions.length(); i++) {
                String optional = "1", viewType;
                // Both branches read isInput and viewType. The name lookups discard their result;
                // they make a question without its name key fail here rather than later.
                if (allQuestions.getJSONObject(i).has("specificationName")) {
                    optional = allQuestions.getJSONObject(i).getString("isInput");
                    viewType = allQuestions.getJSONObject(i).getString("viewType");
                    allQuestions.getJSONObject(i).getString("specificationName");
                } else {
                    optional = allQuestions.getJSONObject(i).getString("isInput");
                    viewType = allQuestions.getJSONObject(i).getString("viewType");
                    allQuestions.getJSONObject(i).getString("conditionSubHead");
                }

                // Example: isInput 1 with viewType Invisible goes to questionsArrayAlt, because
                // the view type is lower-cased before comparing; isInput 1 with any other view
                // type is shown.
                if (optional.equals("0") || viewType.toLowerCase().equals("invisible")) {
                    questionsArrayAlt.put(allQuestions.getJSONObject(i));
                } else {
                    questionsArray.put(allQuestions.getJSONObject(i));
                }
            }
            // Restarts paging at the first question.
            nextActivity = 3;
            initFragment();
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Shows the page at index nextActivity - 3 or, once past the last one, builds the codes.
     * Example: with 4 shown questions, values 3 to 6 each show a page and 7 calls appCodeJSON. The
     * page gets a one-element array so SellNow sees a single question. Its title comes from
     * specificationName for specification questions and from conditionSubHead otherwise, and it is
     * pushed on questionName.
     */
    private void initFragment() throws JSONException {
        if (nextActivity < questionsArray.length() + 3) {
            JSONArray currentQuestion = new JSONArray();
            currentQuestion.put(questionsArray.getJSONObject(nextActivity - 3));
            if (questionsArray.getJSONObject(nextActivity - 3).getString("type").equals("specification")) {
                setAdapter(currentQuestion, questionsArray.getJSONObject(nextActivity - 3).getString("specificationName"));
                questionName.add(questionsArray.getJSONObject(nextActivity - 3).getString("specificationName"));
            } else {
                setAdapter(currentQuestion, questionsArray.getJSONObject(nextActivity - 3).getString("conditionSubHead"));
                questionName.add(questionsArray.getJSONObject(nextActivity - 3).getString("conditionSubHead"));
            }
        } else {
            appCodeJSON(questionsArray, allQuestions);
        }
    }

    /**
     * Creates a SellNow page from the JSON text and title and swaps it into the list container. It
     * adds a back-stack entry named after nextActivity, which the back handlers pop.
     * commitAllowingStateLoss lets the commit go through after onSaveInstanceState, where a plain
     * commit would throw; any other exception is only logged.
     */
    public void setAdapter(JSONArray array, String name) {
        mFragment = SellNow.newInstance(String.valueOf(array), name, nextActivity, stopInvisible, true);          // adding the fragments
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!first) {
            // The four animations cover enter and exit, plus their reverse when the entry is
            // popped.
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        } else first = false;
        try {
            transaction.replace(R.id.list_view_condition, mFragment).addToBackStack(nextActivity + "").commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onSellNowFragmentInteraction(String returnQuery, String name, int nextActivity, boolean status, String type) {
        // The page reports its own number, and the next page is that number plus one. Example: the
        // first page reports 3, so nextActivity becomes 4 and questionsArray index 1 is shown
        // next.
        this.nextActivity = nextActivity + 1;

        if (this.nextActivity > 3) {
            Log.e("returnQuery", "===>" + returnQuery);
            // A code already in the list is not added a second time.
            if(!stringArrayList.contains(returnQuery))
                stringArrayList.add(returnQuery);
            lastElement = returnQuery;
            // Invisible pages add a code but no display entry. Other pages store their text
            // against the title on top of questionName. Example: answering the same titled
            // question twice finds its index and overwrites the text, so the two display lists
            // stay the same length.
            if (!type.equals("invisible")) {
                if (singleSelectedConditionsName.contains(questionName.get(questionName.size() - 1))) {
                    int index = 0;
                    while (index < singleSelectedConditionsName.size() && !singleSelectedConditionsName.get(index).equals(questionName.get(questionName.size() - 1)))
                        index++;
                    singleSelectedConditions.remove(index);
                    singleSelectedConditions.add(index, name);
                } else {
                    singleSelectedConditions.add(name);
                    singleSelectedConditionsName.add(questionName.get(questionName.size() - 1));
                }
            }
            // The type is pushed for invisible pages too, so the back handlers can recognize and
            // step over them.
            typeString.add(type);
        }
        try {
            initFragment();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSellNowFragmentInteraction1(ArrayList<String> returnQuery, ArrayList<String> name, int nextActivity, boolean status) {
        // Multi-choice callback: unlike the single-choice one, it ignores the page number passed
        // in and advances the field by one.
        type = "check";
        Log.e("returnQuery2222", "===>" + (returnQuery.size() > 2 ? returnQuery.get(2) : ""));
        // Records how many codes this answer pushes, so a back step can pop the same number.
        checkNums[num] = returnQuery.size();
        num++;
        stringArrayList.addAll(returnQuery);
        String result = "";
        // Joins the picked names with commas. Example: A and B give "A, B, ", and the last two
        // characters are cut, leaving "A, B". An empty pick leaves an empty string.
        for (int i = 0; i < name.size(); i++) {
            result = result + name.get(i) + ", ";
        }
        if (result.length() > 2)
            result = result.substring(0, result.length() - 2);


        // With no pick there is no display entry, yet the page type is still pushed so the back
        // step stays lined up.
        if (returnQuery.size() > 0) {
            multiSelectedConditionsName.add(questionName.get(questionName.size() - 1));
            multiSelectedConditions.add(result);
        }
        typeString.add(type);
        this.nextActivity++;

        try {
            initFragment();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the parallel results and testName arrays into codes. -1 and -2 are rewritten in place
     * (-1 to 0, and -2 to 1 for most tests), and each group of tests is ANDed into a flag that
     * starts at 1. Example: Camera 1 and Autofocus -1 give 1 & 1 = 1, then 1 & 0 = 0, so CISS01 is
     * added. stringArrayList1 gets every failing code, while stringArrayList2 leaves out the codes
     * of skipped tests; both then get the answer codes, hidden questions are resolved, and the
     * next activity starts.
     */
    protected void appCodeJSON(JSONArray questionArray, JSONArray allQuestions) throws JSONException {
        // function to create appcodes from json and test scores

        stringArrayList1 = new ArrayList<>();    // THE STRING ARRAY FOR APPCODE LIST
        stringArrayList2 = new ArrayList<>();    // THE STRING ARRAY FOR APPCODE LIST

        int counter = 0;

        for (int i = 0; i < results.length; i++) {                       // put results in the arraylist

            // STON01 is put first in both lists on the first pass; with an empty results array,
            // neither list gets it.
            if (!stringArrayList1.contains("STON01")) {
                stringArrayList1.add(0, "STON01");
            }

            if (!stringArrayList2.contains("STON01")) {
                stringArrayList2.add(0, "STON01");
            }


            if (testName[i].equals("Camera") || testName[i].equals("Autofocus")) {                      // for camera
                if (results[i] == -1) results[i] = 0;
                if (results[i] == -2) results[i] = 1;
                ciss01 = ciss01 & results[i];
                if (ciss01 == 0) {
                    if (!stringArrayList1.contains("CISS01"))
                        stringArrayList1.add("CISS01");
                }
                if (!ciss01Skipped && ciss01 == 0) {
                    if (!stringArrayList2.contains("CISS01"))
                        stringArrayList2.add("CISS01");
                }
            }


            // counter counts screen tests, and only at the second one is the combined SBRK01 flag
            // used. A pass copies the first answer code into both lists; a fail adds SBRK01 to the
            // first list only. Either way the first answer is then removed so it is not appended
            // again below, but only when one of the four screen codes was answered.
            if (testName[i].equals("Dead Pixels") || testName[i].equals("Screen")) {
                if (results[i] == -1)
                    results[i] = 0;
                if (results[i] == -2)
                    results[i] = 1;

                SBRK01 = SBRK01 & results[i];

                counter++;
                if (counter == 2) {
                    if (SBRK01 == 0) {
                        boolean screenAnswered = (stringArrayList.contains("SPTS01") || stringArrayList.contains("SPTS02") || stringArrayList.contains("SPTS03") || stringArrayList.contains("SBRK01"));
                        if (screenAnswered) {
                            stringArrayList1.add("SBRK01");
                            stringArrayList.remove(0);
                        }
                    } else {
                        boolean screenAnswered = (stringArrayList.contains("SPTS01") || stringArrayList.contains("SPTS02") || stringArrayList.contains("SPTS03") || stringArrayList.contains("SBRK01"));
                        if (screenAnswered) {
                            stringArrayList1.add(stringArrayList.get(0));
                            stringArrayList2.add(stringArrayList.get(0));
                            stringArrayList.remove(0);
                        }
                    }

                    // Each CACC code the user chose is added to both lists once, and each time the
                    // head of the answer list is removed.
                    if (stringArrayList.contains("CACC01") && !stringArrayList1.contains("CACC01")) {
                        stringArrayList.remove(0);
                        stringArrayList1.add("CACC01");
                        stringArrayList2.add("CACC01");
                    }
                    if (stringArrayList.contains("CACC02") && !stringArrayList1.contains("CACC02")) {
                        stringArrayList.remove(0);
                        stringArrayList1.add("CACC02");
                        stringArrayList2.add("CACC02");
                    }
                    if (stringArrayList.contains("CACC03") && !stringArrayList1.contains("CACC03")) {
                        stringArrayList.remove(0);
                        stringArrayList1.add("CACC03");
                        stringArrayList2.add("CACC03");
                    }
                }

            }



            // A skipped button test (-1) is marked skipped and named in skippedTests. CISS03
            // always follows CISS02, and the second list gets both at once.
            if (testName[i].equals("Device Buttons")) {                      // for hardware buttons
                if (results[i] == -1) {
                    results[i] = 0;
                    ciss02Skipped = true;
                    if (!skippedTests.contains("Hardware Buttons"))
                        skippedTests.add("Hardware Buttons");
                }
                if (results[i] == -2) results[i] = 1;
                ciss02 = ciss02 & results[i];
                ciss03 = ciss02;
                if (ciss02 == 0) {
                    if (!stringArrayList1.contains("CISS02"))
                        stringArrayList1.add("CISS02");
                }

                if (ciss03 == 0) {
                    if (!stringArrayList1.contains("CISS03"))
                        stringArrayList1.add("CISS03");
                }
                if (!ciss02Skipped && ciss02 == 0) {
                    if (!stringArrayList2.contains("CISS02")) {
                        stringArrayList2.add("CISS02");
                        stringArrayList2.add("CISS03");
                    }
                }
            }


            if (testName[i].equals("Wifi") || testName[i].equals("Bluetooth")) {                      // for Wifi and Bluetooth
                // A skip here sets the flag but adds no skippedTests entry.
                if (results[i] == -1) {
                    results[i] = 0;
                    ciss04Skipped = true;
                }
                if (results[i] == -2) results[i] = 1;
                ciss04 = ciss04 & results[i];
                if (ciss04 == 0) {
                    if (!stringArrayList1.contains("CISS04"))
                        stringArrayList1.add("CISS04");
                }
                if (!ciss04Skipped && ciss04 == 0) {
                    if (!stringArrayList2.contains("CISS04"))
                        stringArrayList2.add("CISS04");
                }
            }

            // NFC produces no code; a -1 or 0 result only names it once in skippedTests.
            if (testName[i].equals("NFC") && !skippedTests.contains("NFC") && (results[i] == -1 || results[i] == 0)) {
                skippedTests.add("NFC");
            }
            if (testName[i].equals("microUSB slot")) {
                if (results[i] == -1) {
                    results[i] = 0;
                    ciss05Skipped = true;
                    if (!skippedTests.contains("Charger"))
                        skippedTests.add("Charger");

                }
                if (results[i] == -2) results[i] = 1;
                ciss05 = ciss05 & results[i];
                if (ciss05 == 0) {
                    if (!stringArrayList1.contains("CISS05"))
                        stringArrayList1.add("CISS05");
                }
                if (!ciss05Skipped && ciss05 == 0) {
                    if (!stringArrayList2.contains("CISS05"))
                        stringArrayList2.add("CISS05");
                }
            }

            // Battery, speaker and microphone failures go only into the first list; no skip flag
            // applies to them.
            if (testName[i].equals("Battery")) {
                if (results[i] == -1) results[i] = 0;
                if (results[i] == -2) results[i] = 1;
                ciss06 = ciss06 & results[i];
                if (ciss06 == 0) {
                    if (!stringArrayList1.contains("CISS06"))
                        stringArrayList1.add("CISS06");
                }
            }

            if (testName[i].equals("Speaker")) {
                if (results[i] == -1) results[i] = 0;
                if (results[i] == -2) results[i] = 1;
                ciss07 = ciss07 & results[i];
                if (ciss07 == 0) {
                    if (!stringArrayList1.contains("CISS07"))
                        stringArrayList1.add("CISS07");
                }
            }

            if (testName[i].equals("Microphone")) {
                if (results[i] == -1) results[i] = 0;
                if (results[i] == -2) results[i] = 1;

                ciss08 = ciss08 & results[i];
                if (ciss08 == 0) {
                    if (!stringArrayList1.contains("CISS08"))
                        stringArrayList1.add("CISS08");
                }
            }
            if (testName[i].equals("Earphone Jack")) {                      // for earphones
                // Any result other than 1, including -2, counts as both skipped and failed. CISS11
                // is then added to the first list, and the skip flag keeps it out of the second.
                if (results[i] != 1) {
                    results[i] = 0;
                    ciss11Skipped = true;
                    if (!skippedTests.contains("Earphone"))
                        skippedTests.add("Earphone");
                }
                ciss11 = ciss11 & results[i];
                if (ciss11 == 0) {
                    if (!stringArrayList1.contains("CISS11"))
                        stringArrayList1.add("CISS11");
                }
                if (!ciss11Skipped && ciss11 == 0) {
                    if (!stringArrayList2.contains("CISS11"))
                        stringArrayList2.add("CISS11");
                }
            }


            if (testName[i].equals("Phone number Verification")) {
                if (results[i] == -1) {
                    results[i] = 0;
                    ciss10Skipped = true;
                    if (!skippedTests.contains("SMS Test"))
                        skippedTests.add("SMS Test");
                }
                if (results[i] == -2) results[i] = 1;
                ciss10 = ciss10 & results[i];
                if (ciss10 == 0) {
                    if (!stringArrayList1.contains("CISS10"))
                        stringArrayList1.add("CISS10");
                }
                if (!ciss10Skipped && ciss10 == 0) {
                    if (!stringArrayList2.contains("CISS10"))
                        stringArrayList2.add("CISS10");
                }
            }

            if (testName[i].equals("Fingerprint Scanner")) {
                if (results[i] == -1) {
                    results[i] = 0;
                    ciss12Skipped = true;
                }
                if (results[i] == -2) results[i] = 1;
                ciss12 = ciss12 & results[i];
                if (ciss12 == 0) {
                    if (!stringArrayList1.contains("CISS12"))
                        stringArrayList1.add("CISS12");
                }
                if (!ciss12Skipped && ciss12 == 0) {
                    if (!stringArrayList2.contains("CISS12"))
                        stringArrayList2.add("CISS12");
                }
            }
        }

        // The answer codes follow the test codes in both lists, in the order the pages were
        // answered.
        stringArrayList1.addAll(stringArrayList);
        stringArrayList2.addAll(stringArrayList);

        // Each hidden question takes the value of every option whose appCode is in the first list,
        // joined by newlines. The string "null" marks no match, so a question with no matching
        // option gets no display entry. Example: options coded CISS06 and CISS07, both present,
        // give their two values on two lines.
        for (int z = 0; z < questionsArrayAlt.length(); z++) {
            JSONObject object = questionsArrayAlt.getJSONObject(z);
            JSONArray options;
            String questionName = "";
            if (object.getString("type").equals("specification")) {
                options = object.getJSONArray("specificationValue");
                questionName = object.getString("specificationName");
            } else {
                options = object.getJSONArray("conditionValue");
                questionName = object.getString("conditionSubHead");
            }
            String result = "null";
            for (int i = 0; i < options.length(); i++) {
                if (stringArrayList1.contains(options.getJSONObject(i).getString("appCode"))) {
                    if (result.equals("null"))
                        result = options.getJSONObject(i).getString("value");
                    else
                        result = result + "\n" + options.getJSONObject(i).getString("value");
                }
            }
            if (!result.equals("null")) {
                singleSelectedConditions.add(result);
                singleSelectedConditionsName.add(questionName);
            }
        }

        // Each code is followed by a semicolon. Example: STON01 and CISS01 become
        // "STON01;CISS01;".
        String appcodes = "", skippedCodes = "";
        for (int i = 0; i < stringArrayList1.size();i++) {
            appcodes = appcodes + stringArrayList1.get(i) + ";";
        }

        for(int j=0; j < stringArrayList2.size();j++)
            skippedCodes = skippedCodes + stringArrayList2.get(j) + ";";

        Log.e("appCodesJSON", "===>" + appcodes);
        Log.e("appCodesSkipped", "===>" + skippedCodes);

        notDone = false;
        Intent intentR;
        // onlineVerification "1", in any case, leads to EnterAlternateEmailActivity; any other
        // value, or none, leads to UserDetails.
        if (preferences.getString("onlineVerification", "0").equalsIgnoreCase("1"))
            intentR = new Intent(DeviceCondition.this, EnterAlternateEmailActivity.class);
        else
            intentR = new Intent(DeviceCondition.this, UserDetails.class);
        intentR.putExtra("appCode", appcodes);
        // Passes results[5] by position, so results must hold at least six entries or this line
        // throws.
        intentR.putExtra("camera", results[5]);
        intentR.putExtra("resultCode", hash);
        intentR.putExtra("productId", productId);
        intentR.putExtra("fullname", deviceNameFull);
        intentR.putExtra("user", user);
        intentR.putExtra("json", String.valueOf(logJson));
        intentR.putExtra("deviceName", device);
        intentR.putExtra("customerId", customerId);
        intentR.putExtra("phoneNumber", number);
        intentR.putExtra("logId", logId);
        intentR.putExtra("skipStr", skippedCodes);
        intentR.putExtra("values", "");
        intentR.putExtra("skippedTests", skippedTests);
        intentR.putExtra("productImage", productImage);
        intentR.putExtra("productName", productName);
        intentR.putExtra("singleSelectedConditions", singleSelectedConditions);
        intentR.putExtra("singleSelectedConditionsName", singleSelectedConditionsName);
        intentR.putExtra("multiSelectedConditions", multiSelectedConditions);
        intentR.putExtra("multiSelectedConditionsName", multiSelectedConditionsName);
        // Finishing here, with isRunning cleared, takes the questionnaire out of the back stack.
        startActivity(intentR);
        isRunning = false;
        finish();
    }

    /**
     * Undoes the answer of the page being left and pops its fragment; on the first question it
     * asks whether to quit. Example: on page 5 with a radio answer on top, one code, one display
     * entry, the title and the type are dropped, nextActivity becomes 4, and the page-4 fragment
     * is shown again. super.onBackPressed is never called, so the key never closes the activity
     * directly.
     */
    @Override
    public void onBackPressed() {
        // for back button of phone
        stopInvisible = true;
        if (nextActivity > 3) {
            // The pop here plus the shared pop at the end removes two fragments, landing on the
            // page before the hidden one.
            if (typeString.get(typeString.size() - 1).equals("invisible") || typeString.get(typeString.size() - 1).equals("invisibleCity")) {
                stringArrayList.remove(stringArrayList.size() - 1);
                nextActivity--;
                typeString.remove(typeString.size() - 1);
                questionName.remove(questionName.size() - 1);
                getSupportFragmentManager().popBackStackImmediate();
            }
            if (typeString.get(typeString.size() - 1).equals("radio")) {
                if (stringArrayList.size() > 0) {
                    stringArrayList.remove(stringArrayList.size() - 1);
                    singleSelectedConditions.remove(singleSelectedConditions.size() - 1);
                    singleSelectedConditionsName.remove(singleSelectedConditionsName.size() - 1);
                    questionName.remove(questionName.size() - 1);
                    typeString.remove(typeString.size() - 1);
                }
            } else if (typeString.get(typeString.size() - 1).equals("check")) {
                // num is moved back first so that checkNums[num] gives the number of codes that
                // answer pushed.
                num--;
                if (checkNums[num] > 0) {
                    for (int i = 0; i < checkNums[num]; i++)
                        stringArrayList.remove(stringArrayList.size() - 1);
                    multiSelectedConditions.remove(multiSelectedConditions.size() - 1);
                    multiSelectedConditionsName.remove(multiSelectedConditionsName.size() - 1);
                }
                questionName.remove(questionName.size() - 1);
                typeString.remove(typeString.size() - 1);
            }
            nextActivity--;
        } else if (nextActivity == 3) {
            stopInvisible = false;
            // This dialog uses English text only.
            AlertDialog.Builder builder = new AlertDialog.Builder(DeviceCondition.this);
            builder.setTitle("Quit diagnosis?");
            builder.setMessage("Do you really want to quit diagnosis?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            questionsArray = new JSONArray();
                            nextActivity--;
                            stringArrayList.clear();
                            questionName.clear();
                            singleSelectedConditions.clear();
                            singleSelectedConditionsName.clear();
                            multiSelectedConditions.clear();
                            multiSelectedConditionsName.clear();
                            backToPrev = true;

                            Intent intent = new Intent(DeviceCondition.this, MainActivity.class);
                            startActivity(intent);
                            isRunning = false;
                            finish();
                        }
                    });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        // With only the first question's entry left, nothing is popped.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStackImmediate();
            stopInvisible = false;
        }
    }

    /**
     * Looks up the progress bar and shows it; onCreate calls this before the request starts.
     */
    protected void setpDialog() {
        pDialog = (ProgressBar) findViewById(R.id.progress_view_device_condition);
        if(pDialog != null)
        pDialog.setVisibility(View.VISIBLE);
    }

    /**
     * Posts productId, customerId and the userName and apiKey string resources as a form to the
     * given URL. It returns the body text, or null when an IO or parse error occurs. The client's
     * connections are shut down in finally, after the body has been read into a String.
     */
    public class HttpPostCall extends AsyncTask<String, String, String> {
        HttpResponse response;

        @Override
        protected String doInBackground(String... args) {
            HttpClient httpClient = new DefaultHttpClient();
            String url = args[0];
            HttpPost post = new HttpPost(url);
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<>(2);
                nameValuePairs.add(new BasicNameValuePair("productId", (productId)));
                nameValuePairs.add(new BasicNameValuePair("customerId", (customerId)));
                nameValuePairs.add(new BasicNameValuePair("userName", getString(R.string.userName)));
                nameValuePairs.add(new BasicNameValuePair("apiKey", getString(R.string.apiKey)));
                post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                response = httpClient.execute(post);
                return EntityUtils.toString(response.getEntity());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
                Log.i("Parse Exception", "" + e);
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String responce) {
            super.onPostExecute(responce);

            // Does nothing once the activity has finished.
            if (isRunning) {
                if (pDialog != null)
                    pDialog.setVisibility(View.INVISIBLE);

                // A null response means the request failed, and so does a reply that cannot be
                // parsed. A reload button then repeats the same request.
                if (responce != null) {
                    try {
                        Log.e("responce", "===>" + responce);
                        jsonParsing(responce);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        responce = null;
                    }
                }
                if (responce == null) {
                    reloadContainer.setVisibility(View.VISIBLE);
                    // Each failure sets a fresh listener. A click hides the reload layout, shows
                    // the spinner and runs a new task, because an AsyncTask instance can execute
                    // only once.
                    Button reloadButton = (Button) findViewById(R.id.reloadButton);
                    reloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            reloadContainer.setVisibility(View.GONE);
                            if (pDialog != null)
                                pDialog.setVisibility(View.VISIBLE);

                            String url = preferences.getString("endPoint", getResources().getString(R.string.base_url)) + "getProductDetail";
                            new HttpPostCall().execute(url);
                        }
                    });


                }
            }
        }
    }

}
