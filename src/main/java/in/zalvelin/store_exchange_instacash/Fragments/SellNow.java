/*
 * Shows one question of a step-by-step sell flow, built from a JSON array passed in as an
 * argument, and hands the answer to the hosting activity through
 * OnSellNowFragmentInteractionListener. newInstance packs five arguments, onCreate unpacks them,
 * and onCreateView sets the title and grid columns, then calls setLayouts when mParam3 is 3 or
 * more. setLayouts picks a radio grid, a checkbox grid, a Yes/No switch or a hidden auto-answer
 * from the first element's "viewType". Grid answers leave after a staggered slide-out, and
 * selectedPos keeps the chosen positions so a revisited question shows its earlier answer.
 * onResume slides the tiles back in.
 */
package in.zalvelin.store_exchange_instacash.Fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.markushi.ui.RevealColorView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import in.zalvelin.store_exchange_instacash.HelperClasses.CheckboxGridAdapter;
import in.zalvelin.store_exchange_instacash.HelperClasses.QStrings;
import in.zalvelin.store_exchange_instacash.HelperClasses.RadioGridAdapter;
import in.zalvelin.store_exchange_instacash.HelperClasses.StaggeredGridView.StaggeredGridView;
import in.zalvelin.store_exchange_instacash.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class SellNow extends Fragment {
    /**
     * Spinner shown while the activity handles a question with no options, and hidden again on
     * every resume.
     */
    CircularProgressView progressBar;
    RelativeLayout rl;

    /**
     * mParam1 holds the question as JSON array text; mParam2 is the header text and the key looked
     * up in QStrings.
     */
    private String mParam1;
    private String mParam2;
    /**
     * mParam3 is passed back to the listener as the question index, and setLayouts only runs when
     * it is at least 3.
     */
    private int mParam3;
    /**
     * mParam4 is set once a hidden question has reported its answer, so a later setLayouts call on
     * the same instance does not report it again.
     */
    private boolean mParam4;
    /**
     * Parsed form of mParam1; only element 0 is read, and it holds the options, "viewType",
     * "appViewType" and the switch texts.
     */
    private JSONArray msg;
    StaggeredGridView gv;
    GridView gvAlt;
    /**
     * Floating button that lives in the activity layout, not in this fragment's view, so each
     * question sets its own click listener on the shared button.
     */
    FloatingActionButton next;
    private CountDownTimer colorChangeTimer;
    /**
     * Tile of the most recent radio tap, used to clear its highlight when the radio adapter has no
     * stored selection views.
     */
    View lastSelected;
    TextView title;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    private static final String ARG_PARAM5 = "param5";

    LinearLayout switchLayout;

    private OnSellNowFragmentInteractionListener mListener;
    private View view;
    String name=" ";
    /**
     * Radio position restored from selectedPos, or -1 when none; it decides whether the next
     * button is shown for a revisited question.
     */
    int checked = -1;
    /**
     * False until the first onResume, so the slide-in animation only plays when the fragment is
     * shown again.
     */
    boolean comingBack = false;
    int selected = 0;
    private RadioGridAdapter radioAdapter;
    private CheckboxGridAdapter checkboxAdapter;
    /**
     * Current switch state, kept across view rebuilds so the switch comes back in the state last
     * chosen.
     */
    boolean isCheck = false;

    /**
     * Grid positions the user picked: at most one entry for radio questions, any number for
     * checkbox questions; positions are removed as Integer objects, not by index.
     */
    List<Integer> selectedPos = new ArrayList<>();
    /**
     * Records which adapter was last installed: 1 for radio, 2 for checkbox.
     */
    int adapterNo = 0;
    private int i= 0;
    private boolean isAppCode = false;
    /**
     * Set to 1 for the "alpha" and "beta" view types and passed to RadioGridAdapter as its layout
     * choice.
     */
    private int layoutForQuestion = 0;

    public SellNow() {
        // Required empty public constructor
    }

    /**
     * Read from the "MyPref" preferences with "0" as the default; "0" builds the radio adapter
     * without the per-option default values.
     */
    private String appMode;

    /**
     * Packs the question JSON, header text, question index, the already-reported flag and the
     * app-code flag into the arguments Bundle, so they survive re-creation of the fragment.
     */
    public static SellNow newInstance(String param1, String param2, int param3, boolean param4, boolean param5) {
        SellNow fragment = new SellNow();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putInt(ARG_PARAM3, param3);
        args.putBoolean(ARG_PARAM4, param4);
        args.putBoolean(ARG_PARAM5, param5);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all parameters keep their defaults, and onCreateView then skips the
        // whole question setup because mParam1 is null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            mParam3 = getArguments().getInt(ARG_PARAM3);
            mParam4 = getArguments().getBoolean(ARG_PARAM4);
            isAppCode = getArguments().getBoolean(ARG_PARAM5);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_sell_now, container, false);
        // Looked up in the activity, so this works only once the fragment is attached to a host
        // whose layout contains nextFab.
        next = (FloatingActionButton) getActivity().findViewById(R.id.nextFab);
        switchLayout = (LinearLayout) view.findViewById(R.id.switch_layout);
        // The switch row stays hidden unless setLayouts meets a "switch" question.
        switchLayout.setVisibility(View.INVISIBLE);
        SharedPreferences modePref = getContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        appMode = modePref.getString("appMode", "0");
        RelativeLayout sellNowTitleBar = (RelativeLayout) view.findViewById(R.id.sellNowTitleBar);

        sellNowTitleBar.setBackgroundColor(getResources().getColor(R.color.z_waste_green));

        progressBar = (CircularProgressView) view.findViewById(R.id.progress_view);
        if (mParam1 != null) {
            try {

                // A malformed mParam1 throws here and jumps to the catch, leaving the header empty
                // and the grid unset.
                msg = new JSONArray(mParam1);
                title = (TextView) view.findViewById(R.id.sellNowHeader);

                title.setMovementMethod(new ScrollingMovementMethod());

                // For the Chinese, Thai and Vietnamese display languages the header is looked up
                // in QStrings, with mParam2 as the fallback when no entry exists.
                if (Locale.getDefault().getDisplayLanguage().contains("中文") || Locale.getDefault().getDisplayLanguage().contains("ไทย") || Locale.getDefault().getDisplayLanguage().contains("Tiếng Việt")) {
                    // Spaces become underscores to form the lookup key, so "Network Lock / Telco
                    // Lock" becomes "Network_Lock_/_Telco_Lock".
                    String stringForLocale = new QStrings().get(mParam2.replace(" ", "_"));
                    if(stringForLocale != null)
                        Log.d("replacement String", stringForLocale);
                    else
                        Log.d("replacement String", mParam2.replace(" ", "_"));
                    title.setText(stringForLocale != null ? stringForLocale : mParam2);
                } else {
                    Log.d("Locale ", Locale.getDefault().getDisplayLanguage());
                    title.setText(mParam2);
                }

                gv = (StaggeredGridView) view.findViewById(R.id.stgv);

                // Vietnamese uses one column, and setLayouts repeats this check so that its
                // view-type rules cannot switch Vietnamese back to two columns.
                if(Locale.getDefault().getDisplayLanguage().contains("Tiếng Việt")) {
                    gv.setColumnCount(1);
                } else
                    gv.setColumnCount(2);

                // Fixes the grid height at 350 pixels for this one question in Vietnamese only.
                if(Locale.getDefault().getDisplayLanguage().contains("Tiếng Việt") && mParam2.replace(" ", "_").equalsIgnoreCase("Network_Lock_/_Telco_Lock")) {
                    gv.getLayoutParams().height = 350;
                }
                gv.setOnLoadmoreListener(new StaggeredGridView.OnLoadmoreListener() {
                    @Override
                    public void onLoadmore() {

                    }
                });
                gv.setItemMargin(20);

                gv.setVisibility(View.VISIBLE);

                rl = (RelativeLayout) view.findViewById(R.id.sellNowMain);

                // Hidden until a layout that needs it shows it again: radio with a restored
                // answer, checkbox or switch.
                next.setVisibility(View.INVISIBLE);
                // Questions from index 3 onwards are built here
                if(mParam3 >= 3){
                    setLayouts();
                }

            } catch (JSONException e) {
                // On a JSON error the view is still returned, with whatever parts were already set
                // up.
                e.printStackTrace();
            }
        }
        return view;
    }

    /**
     * Builds the question from msg element 0 and needs msg, gv, title, next and mListener to be
     * set first, so it must run after onCreateView has parsed mParam1 and while the fragment is
     * attached. Option and key errors surface as JSONException to the caller.
     */
    public void setLayouts() throws JSONException {
        // Options come from "specificationValue" when "type" is "specification", and from
        // "conditionValue" for any other type.
        JSONArray options = msg.getJSONObject(0).getString("type").equals("specification") ?
                msg.getJSONObject(0).getJSONArray("specificationValue") :
                msg.getJSONObject(0).getJSONArray("conditionValue");
        // Column rules in order: Vietnamese always gets 1; otherwise "default" and "alpha" get 1,
        // "beta" gets 2 and any other value gets 2. Only "alpha" and "beta" change
        // layoutForQuestion, and the Vietnamese branch leaves it at 0.
        if (Locale.getDefault().getDisplayLanguage().contains("Tiếng Việt")) {
            gv.setColumnCount(1);
        }
        else if(msg.getJSONObject(0).getString("appViewType").equals("default")){
            gv.setColumnCount(1);
        }
        else if(msg.getJSONObject(0).getString("appViewType").equals("alpha")){
            gv.setColumnCount(1);
            layoutForQuestion = 1;
        }
        else if(msg.getJSONObject(0).getString("appViewType").equals("beta")){
            gv.setColumnCount(2);
            layoutForQuestion = 1;
        }
        else {
            gv.setColumnCount(2);
        }

        switch (msg.getJSONObject(0).getString("viewType")) {
            case "radio":
            case "accordion":
            case "select":
                // A choice question with no options reports a null answer at once, still typed
                // "radio", and shows the spinner while the activity moves on.
                if(options.length() == 0){
                    mListener.onSellNowFragmentInteraction(null, null, mParam3, false, "radio");
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                }

                final String[] nameArray = new String[options.length()];
                final String[] appCodes = new String[options.length()];
                final String[] imgUrlArray= new String[options.length()];
                final String[] defaultArray= new String[options.length()];

                // Each option supplies "appCode", "value" and "image"; a "dafault" entry is copied
                // only when present, so defaultArray keeps null for options without it.
                for (int i = 0; i < options.length(); i++) {
                    if(isAppCode)
                        appCodes[i] = options.getJSONObject(i).getString("appCode");
                    else
                        appCodes[i] = options.getJSONObject(i).getString("appCode");
                    nameArray[i] = options.getJSONObject(i).getString("value");
                    imgUrlArray[i] = options.getJSONObject(i).getString("image");
                    if(options.getJSONObject(i).has("dafault")){
                        defaultArray[i] = options.getJSONObject(i).getString("dafault");
                    }
                }

               // Restores the earlier radio choice from the first saved position when the question
               // is shown again.
               if(selectedPos.size()>0 )
                    checked = selectedPos.get(0);
                else
                    checked = -1;
                this.adapterNo = 1;
                if(appMode.equals("0"))
                    radioAdapter = new RadioGridAdapter(getActivity(), nameArray, appCodes, checked, imgUrlArray, options, layoutForQuestion);
                else
                    radioAdapter = new RadioGridAdapter(getActivity(), nameArray, appCodes, checked, imgUrlArray, options, defaultArray, layoutForQuestion);
                gv.setAdapter(radioAdapter);

                // Tells the grid to redraw so the restored checked position is painted.
                radioAdapter.notifyDataSetChanged();

                // A previous answer exists, so allow moving on without picking again
                if(checked >=0)
                {
                    // The next button here confirms the restored answer: after 340 ms each tile
                    // slides out, delayed by 50 ms per index, and the last tile's callback reports
                    // nameArray[checked] and the adapter's selected code. With no tiles in the
                    // grid the loop never reaches a last tile, and nothing is reported.
                    next.setVisibility(View.VISIBLE);
                    next.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            next.setVisibility(View.GONE);
                            new Handler().postDelayed(new Runnable() {
                                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                                @Override
                                public void run() {
                                    final int count = gv.getChildCount();
                                    for (int i = 0; i < count; i++) {
                                        final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left);
                                        // Staggers the slide-out by position: tile 0 starts at
                                        // once, tile 3 after 150 ms.
                                        int offset = i * 50;
                                        animation.setStartOffset(offset);
                                        gv.getChildAt(i).startAnimation(animation);

                                        if(i == gv.getChildCount()-1) {
                                            final int finalI = i;
                                            // postOnAnimation runs the callback on the next
                                            // animation frame, not when the slide ends, so the
                                            // listener is called early in the animation.
                                            gv.getChildAt(i).postOnAnimation(new Runnable() {
                                                @Override
                                                public void run() {
                                                    gv.getChildAt(finalI).setVisibility(View.INVISIBLE);
                                                    name=nameArray[checked];
                                                    mListener.onSellNowFragmentInteraction(radioAdapter.getItemselected(),name, mParam3, false, "radio");
                                                }
                                            });
                                        }
                                        else
                                        {
                                            final int finalI = i;
                                            gv.getChildAt(i).postOnAnimation(new Runnable() {
                                                @Override
                                                public void run() {
                                                    gv.getChildAt(finalI).setVisibility(View.INVISIBLE);
                                                }
                                            });
                                        }
                                    }
                                }
                            },340);
                        }
                    });
                }
                // A tap highlights the tile, deselects any other radio tile, and after 340 ms
                // slides all tiles out and reports the tapped option.
                gv.setOnItemClickListener(new StaggeredGridView.OnItemClickListener() {
                        @Override
                        public void onItemClick(StaggeredGridView gridview, View v, final int position,
                                long id) {
                            int color = getColor(v);

                            if(selectedPos.size() > 0 )//this is assuming that the previous selection are single selection if there is multiselection handle it
                            {
                                // Tapping the already chosen tile skips the removal and the
                                // add below, so get(0) still names that tile.
                                if(!selectedPos.contains(position))
                                {
                                    // Removes the single earlier position by index 0, then fades
                                    // that tile back to white: a 3 ms colour reveal followed by a
                                    // 340 ms hide.
                                    selectedPos.remove(0);
                                    // The adapter's selection array is read as reveal view, reveal
                                    // label and text label, in that order; lastSelected is the
                                    // fallback when it is null.
                                    View [] selectedViews = radioAdapter.getViewSelection();
                                    if(selectedViews !=null) {
                                        RevealColorView revealColorView = (RevealColorView) selectedViews[0];
                                        Point point = getLocationInView(revealColorView, selectedViews[1]);

                                       TextView radioLabelview =(TextView)selectedViews[2];
                                       radioLabelview.setTextColor(getResources().getColor(android.R.color.primary_text_light));
                                        revealColorView.reveal(point.x, point.y, color, selectedViews[1].getHeight() / 2, 3, null);
                                        revealColorView.hide(point.x, point.y, Color.parseColor("#FFFFFF"), 0, 340, null);
                                    }
                                    else if(lastSelected != null ) {
                                        RevealColorView revealColorView = (RevealColorView) lastSelected.findViewById(R.id.reveal);
                                        TextView revealLabel = (TextView)lastSelected.findViewById(R.id.radioReveal);
                                        Point point = getLocationInView(revealColorView, revealLabel);
                                        TextView radioLabelview =(TextView)lastSelected.findViewById(R.id.radioLabel);
                                        radioLabelview.setTextColor(getResources().getColor(android.R.color.primary_text_light));
                                        revealColorView.reveal(point.x, point.y, color, revealLabel.getHeight() / 2, 3, null);
                                        revealColorView.hide(point.x, point.y, Color.parseColor("#FFFFFF"), 0, 340, null);
                                    }
                                }
                            }

                            lastSelected = v;
                            if(!selectedPos.contains(position))
                                selectedPos.add(position);

                            // Highlights the tapped tile with a 340 ms reveal from the centre of
                            // its reveal label, with white text, and records it in the adapter
                            // before the transition.
                            selected = position;
                            RevealColorView revealColorView = (RevealColorView) v.findViewById(R.id.reveal);
                            TextView radioLabelview =(TextView)v.findViewById(R.id.radioLabel);
                            TextView revealLabel = (TextView)v.findViewById(R.id.radioReveal);
                            radioLabelview.setTextColor(getResources().getColor(android.R.color.white));
                            Point point = getLocationInView(revealColorView, revealLabel);
                            revealColorView.reveal(point.x, point.y, color, revealLabel.getHeight() / 2, 340, null);
                            radioAdapter.setItemSelection(position);
                            name=nameArray[position];
                            // The 340 ms delay matches the reveal duration, so the highlight
                            // completes before the tiles start to slide out.
                            new Handler().postDelayed(new Runnable() {
                                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                                @Override
                                public void run() {
                                    final int count = gv.getChildCount();
                                    for (int i = 0; i < count; i++) {
                                        final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left);
                                        final int offset = i * 50;
                                        animation.setStartOffset(offset);
                                        gv.getChildAt(i).startAnimation(animation);

                                        if(i == gv.getChildCount()-1) {
                                            final int finalI = i;
                                            gv.getChildAt(i).postOnAnimation(new Runnable() {
                                                @Override
                                                public void run() {
                                                    gv.getChildAt(finalI).setVisibility(View.INVISIBLE);
                                                    // Runs on the last tile's frame callback and reports
                                                    // the adapter's selected code with the tapped label
                                                    // as a "radio" answer.
                                                    mListener.onSellNowFragmentInteraction(radioAdapter.getItemselected(),name, mParam3, false, "radio");
                                                }
                                            });
                                        }
                                        else
                                        {
                                            final int finalI = i;
                                            gv.getChildAt(i).postOnAnimation(new Runnable() {
                                                @Override
                                                public void run() {
                                                    gv.getChildAt(finalI).setVisibility(View.INVISIBLE);
                                                }
                                            });
                                        }

                                    }
                                }
                            }, 340);
                        }



                    });

                break;
            case "checkbox": {
                // Checkbox questions always need an explicit confirm, so the next button is shown
                // at once.
                next.setVisibility(View.VISIBLE);

                // Local copy of the field that the click listener below captures and hides.
                FloatingActionButton next = this.next;
                final String[] nameArrayCheckBox = new String[options.length()];
                final String[] appCodesCheckBox = new String[options.length()];
                for (int i = 0; i < options.length(); i++) {
                    appCodesCheckBox[i] = options.getJSONObject(i).getString("appCode");
                    nameArrayCheckBox[i] = options.getJSONObject(i).getString("value");

                }
                // The question's own "image", or an empty string when absent, is passed to the
                // adapter along with the saved positions and the app-code flag.
                if(msg.getJSONObject(0).has("image"))
                    checkboxAdapter = new CheckboxGridAdapter(getActivity(), options, msg.getJSONObject(0).getString("image"), selectedPos, isAppCode);
                else
                    checkboxAdapter = new CheckboxGridAdapter(getActivity(), options, "", selectedPos, isAppCode);
                this.adapterNo = 2;
                gv.setAdapter(checkboxAdapter);
                checkboxAdapter.notifyDataSetChanged();
                gv.setOnItemClickListener(new StaggeredGridView.OnItemClickListener() {
                    @Override
                    public void onItemClick(StaggeredGridView gridview, View v, final int position,
                            long id) {
                        // Each tap toggles the position in selectedPos; Integer.valueOf makes
                        // remove() delete the value and not the entry at that index.
                        if(selectedPos.contains(position)) {
                            Integer pos = Integer.valueOf(position);
                            selectedPos.remove(pos);
                        }
                        else{
                            selectedPos.add(position);
                        }

                        // A position equal to options.length() is one past the last option; it
                        // clears every pick and runs the transition with isSkipClick true, which
                        // reports empty lists.
                        if(position == options.length()) {
                            selectedPos.clear();
                            animateTransition(checkboxAdapter, nameArrayCheckBox, true);
                        }
                        RevealColorView revealColorView = (RevealColorView) v.findViewById(R.id.reveal);
                        int finalColor = Color.parseColor("#FFFFFF");
                        TextView lLabel = (TextView) v.findViewById(R.id.radioLabel);
                        TextView revealLabel = (TextView) v.findViewById(R.id.radioReveal);
                        int color = getColor(v);
                        // The adapter's own state after setSelect decides the look: selected tiles
                        // get white text and a 340 ms reveal, others fade back to white over 300
                        // ms.
                        checkboxAdapter.setSelect(position);
                        if (checkboxAdapter.getSelect(position)){
                            lLabel.setTextColor(getResources().getColor(android.R.color.white));
                            Point point = getLocationInView(revealColorView, revealLabel);
                            revealColorView.reveal(point.x, point.y, color, revealLabel.getHeight()/2, 340, null);
                        }
                        else {
                            lLabel.setTextColor(getResources().getColor(android.R.color.primary_text_light));
                            Point point = getLocationInView(revealColorView, revealLabel);
                            revealColorView.reveal(point.x, point.y, color, revealLabel.getHeight()/2, 3, null);
                            revealColorView.hide(point.x, point.y, finalColor, 0, 300, null);
                        }

                    }
                });

                next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming with nothing picked only shows a toast, and the question
                        // stays on screen.
                        if(selectedPos.isEmpty())
                            Toast.makeText(getActivity(), "Please select Something", Toast.LENGTH_SHORT).show();
                        else {
                            next.setVisibility(View.GONE);
                            animateTransition(checkboxAdapter, nameArrayCheckBox, false);
                        }
                    }
                });

                break;
            }

             case "invisible":
                 // A hidden question takes the first option's appCode as its answer without
                 // showing anything; it needs at least one option.
                 String appCode = options.getJSONObject(0).getString("appCode");
                 if(!mParam4) {
                     mListener.onSellNowFragmentInteraction(appCode, null, mParam3, false, "invisible");
                     mParam4 = true;
                 }
                 break;

             case "invisibleCity":
                 ArrayList<String> cityArrayCode = new ArrayList<>();
                 ArrayList<String> cityArrayValue = new ArrayList<>();

                 // Collects codes and display values in parallel lists so that index i of one
                 // matches index i of the other.
                 for (int i = 0; i < options.length(); i++) {
                     cityArrayCode.add(options.getJSONObject(i).getString("appCode"));
                     cityArrayValue.add(options.getJSONObject(i).getString("value"));
                 }
                 SharedPreferences sp = getContext().getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                 String customerCity = sp.getString("cityName", "");
                 String defaultValue = null;
                 String otherValue = null;
                 // An option whose value matches the saved city ignoring case wins and stops the
                 // search; otherwise the code of an option named "other" is remembered. With
                 // options Pune, Other, Delhi and city "delhi", Delhi's code is chosen; with "Goa"
                 // it is Other's code; with no "other" option, null is reported.
                 for (int i = 0; i < cityArrayCode.size(); i++) {
                     if(cityArrayValue.get(i).toLowerCase().equals(customerCity.toLowerCase())){
                         defaultValue = cityArrayCode.get(i);
                         break;
                     }
                     else if(cityArrayValue.get(i).toLowerCase().equals("other")){
                         otherValue = cityArrayCode.get(i);
                     }
                 }
                 defaultValue = defaultValue == null && otherValue != null ? otherValue : defaultValue;
                 // Reported with the "invisible" type at most once per fragment instance, as with
                 // the plain hidden question.
                 if(!mParam4) {
                     mListener.onSellNowFragmentInteraction(defaultValue, null, mParam3, false, "invisible");
                     mParam4 = true;
                 }
                 break;
            case "switch":
                // A non-empty "conditionName" replaces the header; "conditionSubHead" always
                // becomes the switch's own label.
                if(msg.getJSONObject(0).getString("conditionName").length() > 0)
                    title.setText(msg.getJSONObject(0).getString("conditionName"));
                else
                    msg.getJSONObject(0).getString("conditionSubHead");
                switchLayout.setVisibility(View.VISIBLE);
                next.setVisibility(View.VISIBLE);

                // The grid is hidden so that only the switch row shows for this question.
                gv.setVisibility(View.INVISIBLE);
                SwitchCompat switchCompat = (SwitchCompat) view.findViewById(R.id.switch_item);

                switchCompat.setText(msg.getJSONObject(0).getString("conditionSubHead"));
                // Restores the last chosen state when the view is rebuilt.
                switchCompat.setChecked(isCheck);
                switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        isCheck = isChecked;
                    }
                });
                next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        next.setVisibility(View.GONE);
                        String value;
                        String code;
                        try {
                            // Maps the switch to an option code: option 0's code when its value
                            // matches the chosen "Yes" or "No", else option 1's. With options
                            // No→a1 and Yes→a2, switching on gives a2 and leaving it off gives a1.
                            if (isCheck) {
                                value = "Yes";
                                code = options.
                                        getJSONObject(0).getString("value").
                                        equals("Yes") ? options.
                                        getJSONObject(0).getString("appCode") :
                                        options.getJSONObject(1).getString("appCode");
                            } else {
                                value = "No";
                                code = options.
                                        getJSONObject(0).getString("value").
                                        equals("No") ? options.
                                        getJSONObject(0).getString("appCode") :
                                        options.getJSONObject(1).getString("appCode");

                            }


                            // Reported with the "radio" type, so the host handles it like a single
                            // choice.
                            mListener.onSellNowFragmentInteraction(code, value, mParam3, false, "radio");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            // Any other viewType builds nothing beyond the header and the empty grid.
            default:
                break;
        }

    }

    /**
     * Returns the centre of target in src's coordinates, the origin for the reveal animation. With
     * src at screen (100,200) and an 80×40 target at (140,260), the result is (40+40, 60+20) =
     * (80,80).
     */
    private Point getLocationInView(View src, View target) {
        final int[] l0 = new int[2];
        src.getLocationOnScreen(l0);

        final int[] l1 = new int[2];
        target.getLocationOnScreen(l1);

        l1[0] = l1[0] - l0[0] + target.getWidth() / 2;
        l1[1] = l1[1] - l0[1] + target.getHeight() / 2;

        return new Point(l1[0], l1[1]);
    }

    /**
     * Every tile uses the same green highlight; the view argument does not affect the result.
     */
    private int getColor(final View view) {

        return Color.parseColor("#1eba5c");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener fails at once, and the error
        // message names the context.
        if (context instanceof OnSellNowFragmentInteractionListener) {
            mListener = (OnSellNowFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; onResume sets it again from the activity.
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Casts the current activity to the listener again on every resume.
        mListener = (OnSellNowFragmentInteractionListener) getActivity();
        progressBar.setVisibility(View.INVISIBLE);
        if(colorChangeTimer != null) {
            colorChangeTimer.cancel();
        }
        // On a return visit the main layout is shown and each tile is made visible, then slides in
        // from the right, delayed by 50 ms per index, reversing the slide-out used when the
        // fragment was left.
        if(comingBack) {
            rl.setVisibility(View.VISIBLE);
            for (int i = 0; i < gv.getChildCount(); i++) {
                gv.getChildAt(i).setVisibility(View.VISIBLE);
                final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
                int offset = i * 50;
                animation.setStartOffset(offset);
                gv.getChildAt(i).startAnimation(animation);
            }
        }
        else {
            comingBack = true;
        }
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void animateTransition(final CheckboxGridAdapter checkboxAdapter, final String[] nameArrayCheckBox, final boolean isSkipClick){
        for(int i = 0;i<gv.getChildCount();i++)
        {
            final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left);
            int offset = i * 50;
            animation.setStartOffset(offset);
            gv.getChildAt(i).startAnimation(animation);

            if(i == gv.getChildCount()-1) {
                final int finalI = i;
                gv.getChildAt(i).postOnAnimation(new Runnable() {
                    @Override
                    public void run() {
                        gv.getChildAt(finalI).setVisibility(View.INVISIBLE);
                        ArrayList<String> newAppCode = new ArrayList<>();
                        final ArrayList<String> cbNameArray = new ArrayList<String>();
                        boolean[] checkArray;

                        checkArray = checkboxAdapter.getSelectedFlags();
                        // Walks the adapter's flag array but keeps index j only when selectedPos
                        // contains it: with selectedPos [0,2] and four flags, names 0 and 2 and
                        // their adapter items are reported, in index order.
                        for(int j = 0; j < checkArray.length; j++)
                        {
                            if(!isSkipClick && selectedPos.contains(j)){
                                cbNameArray.add(nameArrayCheckBox[j]);
                                newAppCode.add(checkboxAdapter.getItem(j));
                            }
                        }
                        mListener.onSellNowFragmentInteraction1(newAppCode, cbNameArray, mParam3, false);
                    }
                });
            }
            else
            {
                final int finalI = i;
                gv.getChildAt(i).postOnAnimation(new Runnable() {
                    @Override
                    public void run() {
                        gv.getChildAt(finalI).setVisibility(View.INVISIBLE);
                    }
                });
            }
        }
    }

    public interface OnSellNowFragmentInteractionListener {
        /**
         * Reports a single answer for radio, switch and hidden questions, with the question index
         * as questionIndex.
         */
        void onSellNowFragmentInteraction(String appCode, String label, int questionIndex, boolean isCheckbox, String type);
        /**
         * Reports checkbox answers as parallel lists of codes and labels with the question index;
         * empty lists mean the skip tile was chosen.
         */
        void onSellNowFragmentInteraction1(ArrayList<String> appcode, ArrayList<String> labels, int questionIndex, boolean stop);

    }
}
