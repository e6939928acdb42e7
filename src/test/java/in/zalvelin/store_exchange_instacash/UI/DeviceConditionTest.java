/*
 * Tests the condition questionnaire, which shows one question page at a time as a fragment in
 * list_view_condition. server builds the activity with extras, so it loads a product's questions
 * from the local StoreServer. local builds it bare, fills testName and results, and feeds a
 * hand-made success JSON straight to jsonParsing. The helpers wait for a page by its header, tap a
 * tile in its grid and catch the next started activity. The tests then check the app codes, skip
 * string and answer lists handed on.
 */
package in.zalvelin.store_exchange_instacash.UI;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import in.zalvelin.store_exchange_instacash.R;
import in.zalvelin.store_exchange_instacash.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceConditionTest {

    @Before
    public void setUp() {
        TestSupport.setUpHost();
    }

    /**
     * Each round moves the main looper clock forward 50 ms before checking, so delayed posts run;
     * waitFor on its own only idles at the current time.
     */
    private static void await(BooleanSupplier condition) {
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /**
     * Returns null until the fragment exists and has created its view.
     */
    private static View page(DeviceCondition a) {
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.list_view_condition);
        return f == null ? null : f.getView();
    }

    private static void awaitPage(DeviceCondition a, String title) {
        // A page is recognised only by its header text, so two pages with the same title cannot be
        // told apart.
        await(() -> page(a) != null && title.equals(((TextView) page(a).findViewById(R.id.sellNowHeader)).getText().toString()));
    }

    /**
     * tile counts the children of the stgv grid in their shown order, starting at 0.
     */
    private static void tap(DeviceCondition a, int tile) {
        ((ViewGroup) page(a).findViewById(R.id.stgv)).getChildAt(tile).performClick();
    }

    private static Intent awaitNext(DeviceCondition a) {
        // peek leaves the intent queued until one exists; get then removes it, so the next call
        // waits for a new start.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * testNames and results are parallel arrays: results[i] is the outcome of testNames[i].
     */
    private static DeviceCondition server(String[] tests, int[] results) {
        return Robolectric.buildActivity(DeviceCondition.class, new Intent(RuntimeEnvironment.getApplication(), DeviceCondition.class)
                .putExtra("productId", "P1-64").putExtra("customerId", "c1").putExtra("testNames", tests)
                .putExtra("results", results)).setup().get();
    }

    /** Questions of the test's own, without a request: "radio:A,invisibleCity:C". */
    private static DeviceCondition local(String questions) throws Exception {
        DeviceCondition a = Robolectric.buildActivity(DeviceCondition.class).setup().get();
        // Six passing Camera results replace the test data that the bare build lacks.
        a.testName = new String[]{"Camera", "Camera", "Camera", "Camera", "Camera", "Camera"};
        a.results = new int[]{1, 1, 1, 1, 1, 1};
        StringBuilder json = new StringBuilder();
        // Each spec item is "viewType:name". For example, "radio:A" gives header A with options A1
        // and A2, whose app codes match their values. "invisibleCity:C" always gives CITY01 "Pune"
        // and CITY03 "Other", whatever the name. Names containing ',' or ':' cannot be used.
        for (String q : questions.split(",")) {
            String[] kv = q.split(":");
            String name = kv[1];
            String options = kv[0].equals("invisibleCity")
                    ? "{\"appCode\":\"CITY01\",\"value\":\"Pune\",\"image\":\"\"},{\"appCode\":\"CITY03\",\"value\":\"Other\",\"image\":\"\"}"
                    : "{\"appCode\":\"" + name + "1\",\"value\":\"" + name + "1\",\"image\":\"\"},{\"appCode\":\"" + name + "2\",\"value\":\"" + name + "2\",\"image\":\"\"}";
            // A comma goes before every question except the first.
            json.append(json.length() == 0 ? "" : ",").append("{\"type\":\"condition\",\"viewType\":\"").append(kv[0])
                    .append("\",\"appViewType\":\"default\",\"isInput\":\"1\",\"conditionName\":\"\",\"conditionSubHead\":\"")
                    .append(name).append("\",\"conditionValue\":[").append(options).append("]}");
        }
        a.jsonParsing("{\"status\":\"Success\",\"msg\":{\"name\":\"X\",\"image\":\"\",\"questions\":[" + json + "]}}");
        return a;
    }

    @Test
    public void everyKindIsAnsweredAndTheCodesGoToUserDetails() {
        FindStore find = Robolectric.buildActivity(FindStore.class).setup().get();
        SessionSteps.startExchange(find, SessionSteps.puneStoreRow(find)); // the store's city answers the city question
        DeviceCondition a = server(new String[]{"Camera", "Autofocus", "Dead Pixels", "Screen", "Device Buttons", "Battery", "Wifi", "Earphone Jack"},
                new int[]{1, 1, 1, 1, -1, 0, 1, 1});
        awaitPage(a, "Screen condition");
        tap(a, 1);
        awaitPage(a, "Missing accessories");
        tap(a, 0);
        // Missing accessories allows more than one answer, so a tap does not advance the page and
        // the next button has to.
        a.findViewById(R.id.nextFab).performClick();
        awaitPage(a, "Body condition");
        tap(a, 1);
        awaitPage(a, "Warranty");
        assertEquals(View.VISIBLE, a.findViewById(R.id.nextFab).getVisibility());
        // The warranty page takes a switch, not a tile, and nextFab confirms it.
        page(a).findViewById(R.id.switch_item).performClick();
        a.findViewById(R.id.nextFab).performClick();

        Intent next = awaitNext(a);
        assertEquals(UserDetails.class.getName(), next.getComponent().getClassName());
        // skipped Device Buttons fails CISS02/03 but stays out of skipStr; Battery's CISS06 never goes there
        assertEquals("STON01;SPTS02;CACC01;CISS02;CISS03;CISS06;CBOD02;WRTY01;CITY01;", next.getStringExtra("appCode"));
        assertEquals("STON01;SPTS02;CACC01;CBOD02;WRTY01;CITY01;", next.getStringExtra("skipStr"));
        // The skipped Device Buttons test is reported under the name "Hardware Buttons".
        assertEquals(Arrays.asList("Hardware Buttons"), next.getStringArrayListExtra("skippedTests"));
        assertEquals(Arrays.asList("Screen condition", "Body condition", "The phone is still under warranty", "Device test results"),
                next.getStringArrayListExtra("singleSelectedConditionsName"));
        // The last single answer joins the device test findings with newlines under the name
        // "Device test results".
        assertEquals(Arrays.asList("Minor scratches", "Light wear", "Yes",
                "Switches on\nHardware buttons faulty\nVolume keys faulty\nBattery faulty"),
                next.getStringArrayListExtra("singleSelectedConditions"));
        assertEquals(Arrays.asList("Charger missing"), next.getStringArrayListExtra("multiSelectedConditions"));
    }

    @Test
    public void noAnswerShowsReloadWhichRetries() {
        // Points the endpoint away from the local server, so the question request fails and the
        // reload view appears.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString("endPoint", "http://127.0.0.1:9/").commit();
        DeviceCondition a = server(new String[]{"Camera"}, new int[]{1});
        View reload = a.findViewById(R.id.reloadContainerdevicecond);
        await(() -> reload.getVisibility() == View.VISIBLE);
        // With the override removed, the retry reaches the local server, as the page that loads
        // afterwards shows.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().remove("endPoint").commit();
        a.findViewById(R.id.reloadButton).performClick();
        // Checked without waiting: the reload view hides on the click itself, before any answer
        // comes back.
        assertEquals(View.GONE, reload.getVisibility());
        awaitPage(a, "Screen condition");
    }

    @Test
    public void backUndoesTheLastAnswerAndYesOnTheFirstQuits() throws Exception {
        DeviceCondition a = local("radio:A,radio:B");
        awaitPage(a, "A");
        tap(a, 0);
        awaitPage(a, "B");
        // Answers are recorded by the option's value.
        assertEquals(Arrays.asList("A1"), a.singleSelectedConditions);
        // Back on the second page drops the last answer and shows the first page again.
        a.onBackPressed();
        awaitPage(a, "A");
        assertTrue(a.singleSelectedConditions.isEmpty());
        // On the first page the previous button opens the quit dialog; Yes starts MainActivity and
        // finishes.
        a.findViewById(R.id.prevFab).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), awaitNext(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void backOverACityPageKeepsAnswersUnderTheirQuestions() throws Exception {
        // The city page sits between A and B and is answered without a tap. After A is answered
        // again, its new code replaces the old one, CITY03 stays between A and B, and C appears in
        // no answer list.
        DeviceCondition a = local("radio:A,invisibleCity:C,radio:B");
        awaitPage(a, "A");
        tap(a, 0);
        awaitPage(a, "B");
        a.onBackPressed();
        awaitPage(a, "A");
        tap(a, 1);
        awaitPage(a, "B");
        tap(a, 0);
        Intent next = awaitNext(a);
        assertEquals("STON01;A2;CITY03;B1;", next.getStringExtra("appCode"));
        assertEquals(Arrays.asList("A", "B"), next.getStringArrayListExtra("singleSelectedConditionsName"));
        assertEquals(Arrays.asList("A2", "B1"), next.getStringArrayListExtra("singleSelectedConditions"));
    }

    @Test
    public void noInTheQuitDialogLeavesCityPagesAnsweringAndOnlineVerificationAsksForEmail() throws Exception {
        // With online verification on, the final step starts EnterAlternateEmailActivity instead
        // of UserDetails.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString("onlineVerification", "1").commit();
        DeviceCondition a = local("radio:A,invisibleCity:C");
        awaitPage(a, "A");
        // Back on the first page opens the quit dialog; No keeps the activity running.
        a.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(a.isFinishing());
        tap(a, 0);
        Intent next = awaitNext(a);
        assertEquals(EnterAlternateEmailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("STON01;A1;CITY03;", next.getStringExtra("appCode"));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.nextFab).getVisibility()); // the city page offers no second answer
    }

    @Test
    public void titlesAreTranslatedAndOthersKept() throws Exception {
        // The default locale is saved and restored in finally, so other tests keep theirs.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.TAIWAN);
        try {
            // Under the Taiwan locale the four known titles show translated, while "Screen
            // condition" stays in English.
            DeviceCondition a = local("radio:Display & Touch Screen,radio:Speakers,radio:wifi or bluetooth or gps,radio:volume button,radio:Screen condition");
            for (String title : new String[]{"液晶螢幕/螢幕玻璃", "喇叭", "wifi/藍牙/GPS", "音量按鈕"}) {
                awaitPage(a, title);
                tap(a, 0);
            }
            awaitPage(a, "Screen condition");
            String apple = "radio:Phone Locks for Apple (Network lock or Network or Passcode or iCloud)";
            // The phone-locks title is checked in Thai and then Vietnamese, each time on a fresh
            // activity built after the locale switch.
            Locale.setDefault(new Locale("th", "TH"));
            awaitPage(local(apple), "ติดล้อคสำหรับเครื่อง Apple (ติดล้อคเครือข่าย หรือรหัสหน้าจอ หรือ iCloud)");
            Locale.setDefault(new Locale("vi", "VN"));
            awaitPage(local(apple), "Khóa điện thoại Apple (khóa mạng hoặc mật mã hoặc iCloud)");
        } finally {
            Locale.setDefault(before);
        }
    }
}
