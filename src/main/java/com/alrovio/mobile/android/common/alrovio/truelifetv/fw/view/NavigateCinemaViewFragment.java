/*
 * Shows a cinema catalogue as a vertical list of sections, each a horizontal grid of movie tiles,
 * with a search popup and a genre popup in the header. onCreateView builds the header and then
 * calls getGenre and getList. getList draws any cached response from tbl_mycache at once through
 * rendercallback2, then requests fresh data. Every network reply arrives in rendercallback, which
 * branches on the request key: "getList" refreshes the cache, "getSearch" opens a results screen,
 * and "getCATLIST" stores the genre JSON that the genre popup parses later. rendercallback2 fills
 * free_list and the HEADER_* maps keyed by section index, and ListAdapter reads them by row
 * position.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.jess.ui.TwoWayGridView;
import com.alrovio.mobile.android.callback.ResponseCallback;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.CommonUtilities;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.MainActivity;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.R;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.db.adapter.DatabasePoolAdapter;
import com.alrovio.mobile.android.util.http.UtilHttpConnection;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class NavigateCinemaViewFragment extends Fragment implements ResponseCallback, OnClickListener {
    /**
     * These hold the same numeric values as Android's View.VISIBLE, View.INVISIBLE and View.GONE.
     */
    public final static int VISIBLE = 0;
    public final static int INVISIBLE = 4;
    public final static int GONE = 8;
    /**
     * Header text passed to the constructor and written into def_header_title in onCreateView.
     */
    String Title = "";
    /**
     * Maps a request key such as "getList" or "getCATLIST" to its full query URL, URL-encoded with
     * every '%' turned into '_'. That string is the row key in tbl_mycache, and rendercallback
     * looks it up again when the reply arrives.
     */
    HashMap<String, String> URLs = new HashMap<String, String>();
    /**
     * Posts dismissals, adapter swaps and dialogs onto the thread that created the fragment.
     * onDestroy sets it to null, and the callbacks check it before acting on a late reply.
     */
    Handler handle = new Handler();
    /**
     * Section title by section index as a string ("0", "1", ...), filled by rendercallback2 and
     * read by ListAdapter for the row at the same position.
     */
    HashMap<String, String> HEADER_TITLE = new HashMap<String, String>();
    /**
     * Section "total" by section index; ListAdapter hides the more button when it is below 10. A
     * section whose total is missing or unparsable is stored as 0.
     */
    HashMap<String, Integer> HEADER_TOTAL = new HashMap<String, Integer>();
    /**
     * Section "category" by section index, passed to MoreFragment together with the title; stored
     * as "" when absent.
     */
    HashMap<String, String> HEADER_CAT = new HashMap<String, String>();
    /**
     * Reassigned by every showAlertDialog call, so it holds only the builder of the most recent
     * alert.
     */
    AlertDialog.Builder builder;

    private Button def_search_btn_genre;
    private EditText def_search_etxt_search;
    private ListView cinema_fragment_all;
    /**
     * One list of item maps per section, in response order, so list position k matches HEADER_*
     * key "k". ListAdapter later appends a "moremovie" sentinel to some of these lists.
     */
    List<List<HashMap<String, String>>> free_list;
    ExpandableListAdapter exAdapter;
    private ExpandableListView exp_list;
    /**
     * Group names and their category rows for the genre popup. HintQuickAction2.onCreate rebuilds
     * both each time the popup is created.
     */
    private List<String> listDataHeader;
    private HashMap<String, List<HashMap<String, String>>> listDataChild;
    /**
     * Kept as a field so a child click inside ExpandableListAdapter can dismiss the popup it
     * belongs to.
     */
    HintQuickAction2 hq2;
    private View include_header, include_search;
    private InputMethodManager imm;
    private ProgressDialog loadingdialog;

    /**
     * setRetainInstance keeps this instance, and so its fields such as free_list and the HEADER_*
     * maps, across configuration changes that recreate the activity.
     */
    public NavigateCinemaViewFragment(String Title) {
        this.Title = Title;
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Used later by hideKeyboard, showKeyboard and the editor listener; all three run only
        // after this view has been created.
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.cinema_fragment, null);

        include_header = v.findViewById(R.id.include_header);
        include_search = v.findViewById(R.id.include_search);

        TextView def_header_title = (TextView) include_header.findViewById(R.id.def_header_title);
        def_header_title.setText(Title);

        View def_header_bt_right = include_header.findViewById(R.id.def_header_bt_right);
        View def_header_bt_right1 = include_header.findViewById(R.id.def_header_bt_right1);
        View def_header_bt_search1 = include_header.findViewById(R.id.def_header_bt_search1);

        // The second right button and the search button are shown and the first right button is
        // hidden but still takes space. On tablets, right1 is sized and wired below.
        def_header_bt_right1.setVisibility(View.VISIBLE);
        def_header_bt_search1.setVisibility(View.VISIBLE);
        def_header_bt_right.setVisibility(View.INVISIBLE);

        // Opens a popup anchored to the tapped button. The popup holds the search field and its
        // Search button.
        def_header_bt_search1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HintQuickAction hq = new HintQuickAction(v);
                hq.showLikePopDownMenuRightFull();
            }
        });

        // The included search bar stays hidden. Setting TYPE_NULL on its field stops a tap on it
        // from raising the soft keyboard.
        include_search.setVisibility(View.GONE);
        EditText edit_a = (EditText) include_search.findViewById(R.id.edit_a);
        edit_a.setInputType(InputType.TYPE_NULL);

        cinema_fragment_all = (ListView) v.findViewById(R.id.cinema_fragment_all);
        // Starts with an empty adapter so the list has one before data arrives. rendercallback2
        // replaces it once sections are parsed.
        cinema_fragment_all.setAdapter(new ListAdapter(getActivity(), R.layout.ondemand_othergrid_view, new Vector<List<HashMap<String, String>>>()));
        cinema_fragment_all.setSmoothScrollbarEnabled(true);

        def_search_btn_genre = (Button) v.findViewById(R.id.def_search_btn_genre);
        def_search_btn_genre.setOnClickListener(this);

        // Tablet layout: the genre button and divider are hidden, and the header's right1 button
        // forwards taps to the hidden genre button instead.
        if (((MainActivity) getActivity()).isTablet(getActivity())) {
            View def_line_view = v.findViewById(R.id.def_line_view);
            def_line_view.setVisibility(View.GONE);
            def_search_btn_genre.setVisibility(View.GONE);

            LinearLayout def_search_layout = (LinearLayout) v.findViewById(R.id.def_search_layout);
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            int display_width = 0;
            int display_hight = 0;
            // Display.getSize exists from API 13 (HONEYCOMB_MR2). Older devices fall back to the
            // deprecated getWidth and getHeight.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point size = new Point();
                display.getSize(size);
                display_width = size.x;
                display_hight = size.y;
            } else {
                display_width = display.getWidth();  // deprecated
                display_hight = display.getHeight();  // deprecated
            }

            // Takes a third of the shorter screen side. For example, both 800x1280 and 1280x800
            // give 800 / 3 = 266 px, so the search layout keeps its width after rotation.
            int w_h;
            if (display_hight > display_width) {
                w_h = (display_width / 3);
            } else {
                w_h = (display_hight / 3);
            }

            def_search_layout.setLayoutParams(new LinearLayout.LayoutParams(w_h, LinearLayout.LayoutParams.WRAP_CONTENT));

            def_header_bt_right1.setVisibility(View.VISIBLE);
            // Both sides are set to the dp45 dimension, converted to pixels for this screen.
            def_header_bt_right1.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.dp45), getResources().getDimensionPixelSize(R.dimen.dp45)));
            def_header_bt_right1.setBackgroundResource(R.drawable.btn_submenu);
            def_header_bt_right1.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // performClick calls this fragment's onClick directly, so the genre popup
                    // still opens while def_search_btn_genre is GONE.
                    def_search_btn_genre.performClick();

                }
            });
        }


        // Both requests are asynchronous and reply through rendercallback. getList may also render
        // cached sections synchronously before it returns.
        getGenre();
        getList();
        return v;
    }

    /**
     * Runs a "search_all" query for the given text. The reply reaches rendercallback under the key
     * "getSearch".
     */
    public void getSearch(String key) {
        // Closes any dialog still open so that only one loading dialog exists. The new one is
        // indeterminate and cannot be cancelled by the user.
        if (loadingdialog != null) {
            loadingdialog.dismiss();
        }
        loadingdialog = ProgressDialog.show(getActivity(), "", "Loading...", true, false);

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("method", "search_all");
        param.put("format", "json");
        try {
            // The text is URL-encoded before it goes into the parameters; for example, a space
            // becomes "+". UTF-8 is always supported, so the catch branch is not expected to run.
            param.put("search", URLEncoder.encode(key, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        UtilHttpConnection.get(getActivity(), getString(R.string.api_ondemand), param, "getSearch", null, 0, this, false, true);
    }

    /**
     * Requests the genre list. The reply is handled by the "getCATLIST" branch of rendercallback,
     * which saves it for HintQuickAction2.
     */
    public void getGenre() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("format", "json");

        // The loop appends each parameter to this base URL only to build the string stored in
        // URLs. The request itself gets the base URL and the map separately.
        String url = getString(R.string.api_ondemand_categorylist);
        Set<String> key = param.keySet();
        Object[] obj = key.toArray();
        // The first parameter is joined with '?' and the rest with '&'. The order follows the
        // HashMap's key order; with only "format" here the result is "base?format=json".
        for (int i = 0; i < obj.length; i++) {
            if (i == 0) {
                url += "?" + ((String) obj[i]) + "=" + ((String) param.get(String.valueOf(obj[i])));
            } else {
                url += "&" + ((String) obj[i]) + "=" + ((String) param.get(String.valueOf(obj[i])));
            }
        }
        // Encoding and then replacing '%' with '_' turns, for example, ':' into "%3A" and then
        // "_3A". The same transformation is used everywhere a cache key is built.
        URLs.put("getCATLIST", URLEncoder.encode(url).replace("%", "_"));
        UtilHttpConnection.get(getActivity(), getString(R.string.api_ondemand_categorylist), param, "getCATLIST", null, 0, this, false, true);
    }

    /**
     * Loads the section list, cache first. Cached data is drawn immediately, and the network reply
     * only refreshes the cache unless no cached row existed.
     */
    public void getList() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("method", "getlist");
        param.put("format", "json");

        // Built the same way as in getGenre. The same url string serves both the cache lookup
        // below and the key saved in URLs, so lookup and later store agree.
        String url = getString(R.string.api_cinemalist);
        Set<String> key = param.keySet();
        Object[] obj = key.toArray();
        for (int i = 0; i < obj.length; i++) {
            if (i == 0) {
                url += "?" + ((String) obj[i]) + "=" + ((String) param.get(String.valueOf(obj[i])));
            } else {
                url += "&" + ((String) obj[i]) + "=" + ((String) param.get(String.valueOf(obj[i])));
            }
        }
        // show the cached response right away, then refresh from the network
        List<HashMap<String, String>> d = (List<HashMap<String, String>>) DatabasePoolAdapter.getInstance(getActivity()).getMyDownloadList(null, null, "tbl_mycache", URLEncoder.encode(url).replace("%", "_"));
        // With a cached row, the page is drawn from it and no dialog is shown. Without one, a
        // loading dialog stays up until rendercallback dismisses it.
        if (d.size() > 0) {
            // The cache is queried a second time here; the "data" column of the first returned row
            // holds the raw JSON passed to rendercallback2.
            rendercallback2(((HashMap<String, String>) DatabasePoolAdapter.getInstance(getActivity()).getMyDownloadList(null, null, "tbl_mycache", URLEncoder.encode(url).replace("%", "_")).get(0)).get("data"), "getList");
        } else {
            loadingdialog = ProgressDialog.show(getActivity(), "", "Loading...", true);
        }
        // Must be set before the request is sent, because rendercallback reads URLs.get("getList")
        // to delete and insert the cache row.
        URLs.put("getList", URLEncoder.encode(url).replace("%", "_"));
        UtilHttpConnection.get(getActivity(), getString(R.string.api_cinemalist), param, "getList", null, 0, this, false, true);
    }

    /**
     * Only defers to the superclass; the retained instance keeps its fields without writing them
     * to the bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Posts the dismissal to handle so it runs on the UI thread whatever thread calls it. The
     * dialog reference is captured when the call is made.
     */
    public void dismiss(final ProgressDialog p) {
        handle.post(new Runnable() {
            public void run() {
                if (p != null) {
                    p.dismiss();
                }
            }
        });
    }

    /**
     * A failed request only closes the loading dialog. No message is shown, and any cached
     * sections stay on screen.
     */
    @Override
    public void errorcallback(String message) {
        if (handle != null) {
            dismiss(loadingdialog);
        }
    }

    /**
     * Single entry point for every network reply, branching on the key given when the request was
     * made. Nothing runs once onDestroy has cleared handle.
     */
    @Override
    public void rendercallback(final String datas, String keys) {
        if (handle != null) {
            dismiss(loadingdialog);
            // The parse below only checks the response shape. Every section must have "items", or
            // def.get throws, the catch runs, and the bad reply is neither drawn nor cached.
            if (keys.equals("getList")) {
                try {
                    JSONObject json = new JSONObject(datas);
                    JSONObject response = json.getJSONObject("response");
                    JSONObject data = response.getJSONObject("data");
                    JSONArray section = data.getJSONArray("section");

                    for (int j = 0; j < section.length(); j++) {
                        JSONObject def = section.getJSONObject(j);
                        def.get("items");
                    }

                    // The reply is drawn only when no cached row exists, which is the first load.
                    // Otherwise the screen keeps showing the cached version and this reply is
                    // shown on the next visit.
                    if (DatabasePoolAdapter.getInstance(getActivity()).getMyDownloadList(null, null, "tbl_mycache", URLs.get(keys).replace("%", "_")).size() <= 0) {
                        rendercallback2(datas, keys);
                    }
                    // Delete then insert keeps a single cache row per URL key, holding the newest
                    // raw response.
                    DatabasePoolAdapter.getInstance(getActivity()).delete("tbl_mycache", null, URLs.get(keys).replace("%", "_"));
                    HashMap<String, String> value = new HashMap<String, String>();
                    value.put("url", URLs.get(keys).replace("%", "_"));
                    value.put("data", datas);
                    DatabasePoolAdapter.getInstance(getActivity()).insert("tbl_mycache", value);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (keys.equalsIgnoreCase("getSearch")) {
                // Result rows of the search reply, each item flattened to a map of string values.
                final List<HashMap<String, String>> search_data = new Vector<HashMap<String, String>>();
                try {
                    JSONObject json = new JSONObject(datas);
                    JSONObject response = json.getJSONObject("response");
                    JSONObject data = response.getJSONObject("data");
                    JSONObject section = data.getJSONObject("section");
                    JSONObject items = section.getJSONObject("items");
                    Object item;
                    // getJSONArray throws when "item" is a single object, so the fallback reads it
                    // as an object. Anything else makes the outer catch show the no-data alert.
                    try {
                        item = items.getJSONArray("item");
                    } catch (Exception e1) {
                        item = items.getJSONObject("item");
                    }
                    if (item instanceof JSONArray) {
                        JSONArray jobs = (JSONArray) item;
                        for (int i = 0; i < jobs.length(); i++) {
                            JSONObject js = jobs.getJSONObject(i);
                            HashMap<String, String> h = new HashMap<String, String>();
                            // getString turns non-string values, including nested objects, into
                            // their string form, so every field becomes a string entry.
                            for (int j = 0; j < js.names().length(); j++) {
                                h.put(js.names().getString(j), js.getString(js.names().getString(j)));
                            }

                            search_data.add(h);
                        }
                    } else if (item instanceof JSONObject) {
                        JSONObject js = (JSONObject) item;
                        HashMap<String, String> h = new HashMap<String, String>();
                        for (int j = 0; j < js.names().length(); j++) {
                            h.put(js.names().getString(j), js.getString(js.names().getString(j)));
                        }

                        search_data.add(h);
                    }

                    // Posted so that the dialog or the fragment change happens on the UI thread.
                    handle.post(new Runnable() {
                        public void run() {
                            if (search_data != null) {

                                // An empty result shows the fixed not-found alert. Otherwise the
                                // current search text and the raw JSON reply, not the parsed list,
                                // are handed to SearchMoreFragment.
                                if (search_data.size() <= 0) {
                                    showAlertDialog("ไม่พบข้อมูล");
                                } else {
                                    Fragment contents = new SearchMoreFragment(def_search_etxt_search.getText().toString(), datas);
                                    ((MainActivity) getActivity()).stackFragment(contents, "searchmore");
                                }
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse failure, such as a missing "section" object, shows the same alert
                    // as an empty result.
                    handle.post(new Runnable() {
                        public void run() {
                            showAlertDialog("ไม่พบข้อมูล");
                        }
                    });
                }
            } else if (keys.equals("getCATLIST")) {
                try {

                    JSONObject json = new JSONObject(datas);
                    JSONObject data = json.getJSONObject("data");
                    data.get("item");
                    if (!CommonUtilities.getMovieGenre(getActivity()).equals(datas)) {
                        CommonUtilities.setMovieGenre(getActivity(), datas);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Parses a section-list response into free_list and the HEADER_* maps, then swaps in a new
     * ListAdapter. It is called with cached data from getList and with the first network reply
     * from rendercallback.
     */
    public void rendercallback2(final String datas, String keys) {
        dismiss(loadingdialog);
        if (keys.equals("getList")) {
            try {
                JSONObject json = new JSONObject(datas);
                JSONObject response = json.getJSONObject("response");
                JSONObject data = response.getJSONObject("data");
                JSONArray section = data.getJSONArray("section");
                // A new Vector replaces the old list each time. The HEADER_* maps are not cleared,
                // and their entries for indices 0 to n-1 are overwritten.
                free_list = new Vector<List<HashMap<String, String>>>();
                for (int k = 0; k < section.length(); k++) {
                    JSONObject def = section.getJSONObject(k);
                    // When "items" is an object, its "item" is parsed. Any other value, for
                    // example an empty string, adds an empty list in the else branch so section
                    // indices stay aligned.
                    Object jsf = def.get("items");
                    if (jsf instanceof JSONObject) {
                        JSONObject items = (JSONObject) jsf;
                        Object jsi = items.get("item");
                        final List<HashMap<String, String>> ondemand_other_data = new Vector<HashMap<String, String>>();
                        // For example, sections [{title:"A", total:25, items:{item:[3 objects]}},
                        // {title:"B", items:""}] give free_list sizes [3, 0], HEADER_TOTAL
                        // {"0":25, "1":0} and HEADER_TITLE {"0":"A", "1":""}.
                        int total = 0;
                        try {
                            total = def.getInt("total");
                        } catch (Exception e) {
                            total = 0;
                        }
                        HEADER_TOTAL.put(String.valueOf(k), total);

                        String cats = "";
                        try {
                            cats = def.getString("category");
                        } catch (Exception e) {
                            cats = "";
                        }
                        HEADER_CAT.put(String.valueOf(k), cats);

                        // A missing title leaves no HEADER_TITLE entry for this index, and
                        // ListAdapter then shows the text "null" via String.valueOf.
                        try {
                            HEADER_TITLE.put(String.valueOf(k), def.getString("title"));
                        } catch (Exception e) {
                        }

                        // A JSON array means several items and anything else is read as one
                        // object. A value of another type throws ClassCastException, and the outer
                        // catch drops the whole render.
                        if (jsi instanceof JSONArray) {
                            JSONArray item = (JSONArray) jsi;
                            for (int i = 0; i < item.length(); i++) {
                                JSONObject js = item.getJSONObject(i);
                                HashMap<String, String> h = new HashMap<String, String>();
                                for (int j = 0; j < js.names().length(); j++) {
                                    h.put(js.names().getString(j), js.getString(js.names().getString(j)));
                                }

                                ondemand_other_data.add(h);
                            }

                        } else {
                            JSONObject js = (JSONObject) jsi;
                            HashMap<String, String> h = new HashMap<String, String>();
                            for (int j = 0; j < js.names().length(); j++) {
                                h.put(js.names().getString(j), js.getString(js.names().getString(j)));
                            }

                            ondemand_other_data.add(h);
                        }

                        // Appended in loop order, so the position in free_list equals k, the key
                        // used in the HEADER_* maps.
                        free_list.add(ondemand_other_data);
                    } else {
                        // A placeholder empty list so the row at this index still exists; its
                        // title is forced to "".
                        List<HashMap<String, String>> ondemand_other_data = new Vector<HashMap<String, String>>();
                        free_list.add(ondemand_other_data);
                        int total = 0;
                        try {
                            total = def.getInt("total");
                        } catch (Exception e) {
                            total = 0;
                        }
                        HEADER_TOTAL.put(String.valueOf(k), total);

                        String cats = "";
                        try {
                            cats = def.getString("category");
                        } catch (Exception e) {
                            cats = "";
                        }
                        HEADER_CAT.put(String.valueOf(k), cats);
                        HEADER_TITLE.put(String.valueOf(k), "");
                    }
                }

                // The adapter swap is posted to handle so it runs on the UI thread when this
                // method is called from a network callback.
                handle.post(new Runnable() {
                    public void run() {
                        cinema_fragment_all.setAdapter(new ListAdapter(getActivity(), R.layout.ondemand_othergrid_view, free_list));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * A one-button alert with the app icon and name; OK just closes it.
     */
    private void showAlertDialog(String text) {
        builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.ic_launcher2);
        builder.setTitle(R.string.app_name);
        builder.setMessage(text);
        builder.setPositiveButton(R.string.truelifelogin_button_ok, null);

        builder.show();
    }

    /**
     * Asks the user to sign in. OK passes the same platform and parameters on to
     * MainActivity.callLogin, and Cancel only closes the dialog.
     */
    public void callLogin(final String platform, final HashMap<String, String> param) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.ic_launcher2);
        builder.setTitle(R.string.app_name);
        builder.setMessage(getString(R.string.not_login));
        builder.setNegativeButton(R.string.truelifelogin_button_cancel, null);
        builder.setPositiveButton(R.string.truelifelogin_button_ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        MainActivity fca = (MainActivity) getActivity();
                        fca.callLogin(platform, param);
                    }
                });

        builder.show();
    }

    /**
     * Handles the genre button: each tap builds a new genre popup anchored to the header and
     * stores it in hq2 for ExpandableListAdapter to dismiss.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.def_search_btn_genre:
                hq2 = new HintQuickAction2(include_header);
                hq2.showLikePopDownMenuRightFullWH();
                break;
            default:
                break;
        }
    }

    /**
     * Treats next, go, search, send and done actions, or a key-up with action id 0, as submit, and
     * then hides the keyboard. Returning true consumes every editor action.
     */
    private TextView.OnEditorActionListener editActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            int keyEvent;
            // The KeyEvent is null for plain IME actions, so getAction throws. -2 then matches no
            // KeyEvent action, and only the action id decides.
            try {
                keyEvent = event.getAction();
            } catch (Exception e) {
                e.printStackTrace();
                keyEvent = -2;
            }
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE || (actionId == 0 && keyEvent == KeyEvent.ACTION_UP)) {
                try {
                    def_search_etxt_search.getText().toString();

                    imm.hideSoftInputFromWindow(def_search_etxt_search.getWindowToken(), 0);
                } catch (Exception e) {
                }
            }

            return true;
        }
    };

    /**
     * Hides the keyboard using the activity's decor view token, so it works whichever view holds
     * focus. The work is posted to the handler.
     */
    public void hideKeyboard() {

        try {
            handle.post(new Runnable() {
                public void run() {
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
                    }

                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * SHOW_FORCED keeps the keyboard up until it is explicitly hidden, for example by
     * hideKeyboard.
     */
    public void showKeyboard() {

        try {
            handle.post(new Runnable() {
                public void run() {
                    if (imm != null) {
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }

                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Genre popup: builds an expandable list from the genre JSON that rendercallback saved through
     * CommonUtilities.
     */
    private class HintQuickAction2 extends QuickAction {

        public HintQuickAction2(View anchor) {
            super(anchor);

        }

        @Override
        protected void onCreate() {
            LayoutInflater inflater = (LayoutInflater) anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup root = (ViewGroup) inflater.inflate(R.layout.popup2, null);
            exp_list = (ExpandableListView) root.findViewById(R.id.exp_list);
            listDataHeader = new Vector<String>();
            listDataChild = new HashMap<String, List<HashMap<String, String>>>();
            try {
                // Expected shape: data.item is an array of groups, each with "name" and
                // categories.category, where the category is one object or an array. A
                // single-object data.item adds no groups.
                JSONObject json = new JSONObject(CommonUtilities.getMovieGenre(getActivity()));
                JSONObject data = json.getJSONObject("data");
                Object item = data.get("item");

                if (item instanceof JSONArray) {
                    JSONArray jobs = (JSONArray) item;
                    for (int i = 0; i < jobs.length(); i++) {
                        JSONObject js = jobs.getJSONObject(i);
                        listDataHeader.add(js.getString("name"));
                        // Two groups with the same name add two headers, and both show the
                        // category list of the last one, because listDataChild is keyed by name.
                        JSONObject categories = js.getJSONObject("categories");
                        Object category = categories.get("category");
                        List<HashMap<String, String>> child = new Vector<HashMap<String, String>>();
                        if (category instanceof JSONArray) {
                            JSONArray cjs = (JSONArray) category;
                            for (int j = 0; j < cjs.length(); j++) {
                                JSONObject js2 = cjs.getJSONObject(j);
                                HashMap<String, String> h = new HashMap<String, String>();
                                for (int k = 0; k < js2.names().length(); k++) {
                                    h.put(js2.names().getString(k), js2.getString(js2.names().getString(k)));
                                }

                                child.add(h);
                            }

                            listDataChild.put(js.getString("name"), child);
                        } else if (category instanceof JSONObject) {
                            JSONObject js2 = (JSONObject) category;
                            HashMap<String, String> h = new HashMap<String, String>();
                            for (int k = 0; k < js2.names().length(); k++) {
                                h.put(js2.names().getString(k), js2.getString(js2.names().getString(k)));
                            }

                            child.add(h);
                            listDataChild.put(js.getString("name"), child);
                        }
                    }
                }

                // Skipped if parsing throws; the popup still gets its content view below, but with
                // an empty list.
                exAdapter = new ExpandableListAdapter(getActivity(), listDataHeader, listDataChild);
                exp_list.setAdapter(exAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Called outside the try so the popup always has content, even when the stored genre
            // JSON is missing or malformed.
            setContentView(root);

        }

    }

    /**
     * Search popup built from the comment_row layout, with its button relabelled "Search".
     */
    private class HintQuickAction extends QuickAction {

        public HintQuickAction(View anchor) {
            super(anchor);

        }

        @Override
        protected void onCreate() {
            LayoutInflater inflater = (LayoutInflater) anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup root = (ViewGroup) inflater.inflate(R.layout.comment_row, null);

            // Stored in the fragment field because rendercallback later reads this field's text to
            // title the search results screen.
            def_search_etxt_search = (EditText) root.findViewById(R.id.comment_row_edit);
            Button comment_row_btn = (Button) root.findViewById(R.id.comment_row_btn);
            comment_row_btn.setText("Search");
            def_search_etxt_search.setSingleLine(true);

            comment_row_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String key = def_search_etxt_search.getText().toString();
                    // An empty field sends no request. The popup is dismissed in both cases, and
                    // its dismiss listener hides the keyboard.
                    if (!key.equals("")) {
                        getSearch(key);
                    }
                    dismiss();
                }
            });

            setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    hideKeyboard();
                }
            });

            // The content must be set before the delayed touch below. The 250 ms delay lets the
            // popup appear before the field receives the tap.
            setContentView(root);
            // simulate a tap so the search field takes focus and opens the keyboard
            handle.postDelayed(new Runnable() {
                public void run() {
                    // The down and up events at (0,0) with meta state 0 form one tap on the field.
                    def_search_etxt_search.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                    def_search_etxt_search.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));

                }
            }, 250);
        }

    }

    /**
     * Adapter for the genre popup: the groups are the header names, and the children are the
     * category maps listed under each name in the child map.
     */
    public class ExpandableListAdapter extends BaseExpandableListAdapter {

        private Context _context;
        private List<String> _listDataHeader; // header titles
        // child data in format of header title, child title
        private HashMap<String, List<HashMap<String, String>>> _listDataChild;

        public ExpandableListAdapter(Context context, List<String> listDataHeader,
                                     HashMap<String, List<HashMap<String, String>>> listChildData) {
            this._context = context;
            this._listDataHeader = listDataHeader;
            this._listDataChild = listChildData;
        }

        /**
         * The child is found by looking up the group's name in the child map and then taking the
         * child position in that list.
         */
        @Override
        public Object getChild(int groupPosition, int childPosititon) {
            return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                    .get(childPosititon);
        }

        /**
         * Positions double as ids, which is why hasStableIds returns false.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Recycles convertView when given one. The click listener is set on every bind so a reused
         * row always refers to its current child.
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) this._context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.list_child_item, null);
            }
            final HashMap<String, String> o = (HashMap<String, String>) getChild(groupPosition, childPosition);
            TextView txtListChild = (TextView) convertView
                    .findViewById(R.id.lblListItem);

            txtListChild.setText(o.get("title"));

            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hq2.dismiss();
                    // For group "Action Movies" and child "Thriller", the label is "Action
                    // Movies:Thriller" and the second argument "actionmovies"; the child's "id"
                    // goes last.
                    Fragment newContent = new MoreFragment(getGroup(groupPosition) + ":" + o.get("title"), ((String) getGroup(groupPosition)).toLowerCase().replace(" ", ""), "", o.get("id"));
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).stackFragment(newContent, "more");
                    }
                }
            });

            return convertView;
        }

        /**
         * Looks up the group's list by name; every header is expected to have an entry in the
         * child map.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                    .size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return this._listDataHeader.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return this._listDataHeader.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Inflates list_group on first use and shows the group name in bold.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) this._context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.list_group, null);
            }

            String headerTitle = (String) getGroup(groupPosition);
            TextView lblListHeader = (TextView) convertView
                    .findViewById(R.id.lblListHeader);
            lblListHeader.setTypeface(null, Typeface.BOLD);
            lblListHeader.setText(headerTitle);

            return convertView;
        }

        /**
         * Ids come from positions, so they change if the data changes.
         */
        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    /**
     * One row per section of free_list. Each row shows the section title, a more button and a
     * horizontal TwoWayGridView of tiles fed by ListAdapter2.
     */
    class ListAdapter extends ArrayAdapter<List<HashMap<String, String>>> {
        int resId = 0;
        private List<List<HashMap<String, String>>> items;
        Context context;

        /**
         * Keeps the caller's list reference, so rows read and change free_list directly.
         */
        @SuppressWarnings("unused")
        public ListAdapter(Context context, int textViewResourceId,
                           List<List<HashMap<String, String>>> items) {
            super(context, textViewResourceId, items);
            this.items = items;
            this.context = context;
            resId = textViewResourceId;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public List<HashMap<String, String>> getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The ViewHolder in the tag avoids repeated findViewById on recycled rows.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(resId, null);
                holder = new ViewHolder();
                holder.ondemand_views_other_title = (TextView) v.findViewById(R.id.ondemand_views_other_title);
                holder.ondemand_views_other_more = (Button) v.findViewById(R.id.ondemand_views_other_more);
                holder.gridview = (TwoWayGridView) v.findViewById(R.id.gridview);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            final List<HashMap<String, String>> o = items.get(position);
            // The more button is reset to visible on each bind because a recycled row may have
            // hidden it.
            holder.ondemand_views_other_more.setVisibility(View.VISIBLE);
            if (o != null) {
                holder.ondemand_views_other_title.setText(String.valueOf(HEADER_TITLE.get(String.valueOf(position))));

                // Sections with a total under 10 hide the more button. Sections with 10 or more
                // also get a trailing load-more tile.
                if (HEADER_TOTAL.get(String.valueOf(position)) < 10) {
                    holder.ondemand_views_other_more.setVisibility(View.INVISIBLE);
                } else {
                    // append a trailing "load more" tile once
                    if (!String.valueOf(o.get((o.size() - 1)).get("title")).equals("moremovie")) {
                        // The sentinel is added to the shared section list itself. The check above
                        // keeps a rebind from adding a second one; for example, 10 items with
                        // total 25 become 11 tiles.
                        HashMap<String, String> os = new HashMap<String, String>();
                        os.put("title", "moremovie");
                        o.add(os);
                    }

                    // Opens the full list for this section in "cinema" mode, using the section's
                    // title and category.
                    holder.ondemand_views_other_more.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Fragment newContent = new MoreFragment(HEADER_TITLE.get(String.valueOf(position)), HEADER_CAT.get(String.valueOf(position)), "cinema");
                            if (getActivity() instanceof MainActivity) {
                                ((MainActivity) getActivity()).stackFragment(newContent, "more");
                            }
                        }
                    });
                }

                // A new tile adapter is created on each bind, carrying the section title and
                // category for the load-more tile.
                holder.gridview.setAdapter(new ListAdapter2(context, R.layout.ondemand_items2, o, HEADER_TITLE.get(String.valueOf(position)), HEADER_CAT.get(String.valueOf(position))));
            }
            return v;
        }

    }

    /**
     * Tile adapter for one section. Tiles show an image, a title and at most one badge overlay,
     * and a tile titled "moremovie" is drawn as the load-more tile.
     */
    class ListAdapter2 extends ArrayAdapter<HashMap<String, String>> {
        int resId = 0;
        /**
         * Section title and category, used only when the load-more tile is clicked.
         */
        String title = "", category = "";
        private List<HashMap<String, String>> items;
        Context context;

        @SuppressWarnings("unused")
        public ListAdapter2(Context context, int textViewResourceId,
                            List<HashMap<String, String>> items, String title, String category) {
            super(context, textViewResourceId, items);
            this.items = items;
            this.context = context;
            resId = textViewResourceId;
            this.title = title;
            this.category = category;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public HashMap<String, String> getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Tiles are recycled through ViewHolder2, so every bind resets the overlay and the click
         * listener.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            final int positions = position;
            ViewHolder2 holder;
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(resId, null);
                holder = new ViewHolder2();
                holder.ondemand_item_img = (ImageView) v.findViewById(R.id.ondemand_item_img);
                holder.ondemand_item_img_hd = (ImageView) v.findViewById(R.id.ondemand_item_img_hd);
                holder.ondemand_item_img_syncs = (ImageView) v.findViewById(R.id.ondemand_item_img_syncs);
                holder.ondemand_item_txt = (TextView) v.findViewById(R.id.ondemand_item_txt);
                v.setTag(holder);
            } else {
                holder = (ViewHolder2) v.getTag();
            }

            // AQuery is created per bind and handles the image loading below.
            AQuery aq = new AQuery(context);
            // The overlay starts hidden on each bind, so a tile with an unknown badge and no HD
            // flag shows none.
            holder.ondemand_item_img_hd.setVisibility(View.GONE);
            final HashMap<String, String> o = items.get(positions);
            if (o != null) {
                if (!String.valueOf(o.get("title")).equals("moremovie")) {
                    holder.ondemand_item_txt.setText(String.valueOf(o.get("title")));

                    String badge = "";
                    boolean ishd = false;
                    // The HD flag is set when "hd" is neither empty nor the text "null". A missing
                    // key makes s null, equals throws, and the tile counts as not HD.
                    try {
                        String s = o.get("hd");
                        if (!s.equals("null") && !s.equals("")) {
                            ishd = true;
                        }
                    } catch (Exception e) {
                        ishd = false;
                    }
                    // A missing "badge" leaves null here, and the text "null" is normalised to "".
                    // Either way the tile takes the no-badge branch below.
                    try {
                        badge = o.get("badge");
                    } catch (Exception e) {
                    }
                    try {
                        if (String.valueOf(badge).equalsIgnoreCase("null")) {
                            badge = "";
                        }
                    } catch (Exception e1) {
                    }

                    // With no badge, only an HD tile gets an overlay, the plain HD icon.
                    if (String.valueOf(badge).equalsIgnoreCase("null") || String.valueOf(badge).equals("")) {

                        if (ishd) {
                            holder.ondemand_item_img_hd.setVisibility(View.VISIBLE);
                            holder.ondemand_item_img_hd.setBackgroundResource(R.drawable.hd);
                        }
                    } else {
                        // Six badges each have an HD and a non-HD drawable. For example, hd "1"
                        // with badge "hot" gives hdhot, and no hd with "hot" gives hot; any other
                        // badge shows nothing.
                        if (ishd) {
                            if (badge.equalsIgnoreCase("best_seller")) {
                                holder.ondemand_item_img_hd.setVisibility(View.VISIBLE);
                                holder.ondemand_item_img_hd.setBackgroundResource(R.drawable.hdbs);
                            } else if (badge.equalsIgnoreCase("dont_miss")) {
                                holder.ondemand_item_img_hd.setVisibility(View.VISIBLE);
                                holder.ondemand_item_img_hd.setBackgroundResource(R.drawable.hddm);
                            } else if (badge.equalsIgnoreCase("new")) {
                                holder.ondemand_item_img_hd.setVisibility(View.VISIBLE);
                                holder.ondemand_item_img_hd.setBackgroundResource(R.drawable.hdnews);
                            } else if (badge.equalsIgnoreCase("hot")) {
                                holder.ondemand_item_img_hd.setVisibility(View.VISIBLE);
                                holder.ondemand_item_img_hd.setBackgroundResource(R.drawable.hdhot);
                            } else if (badge.equalsIgnoreCase("free")) {
                                holder.ondemand_item_img_hd.setVisibility(View.VISIBLE);
                                holder.ondemand_item_img_hd.setBackgroundResource(R.drawable.hdfree);
                            } else if (badge.equalsIgnoreCase("editor_pick")) {
                                holder.ondemand_item_img_hd.setVisibility(View.VISIBLE);
                                holder.ondemand_item_img_hd.setBackgroundResource(R.drawable.hdep);
                            }
                        } else {
                            if (badge.equalsIgnoreCase("best_seller")) {
                                holder.ondemand_item_img_hd.setVisibility(View.VISIBLE);
                                holder.ondemand_item_img_hd.setBackgroundResource(R.drawable.bs);
                            } else if (badge.equalsIgnoreCase("dont_miss")) {
                                holder.ondemand_item_img_hd.setVisibility(View.VISIBLE);
                                holder.ondemand_item_img_hd.setBackgroundResource(R.drawable.dm);
                            } else if (badge.equalsIgnoreCase("new")) {
                                holder.ondemand_item_img_hd.setVisibility(View.VISIBLE);
                                holder.ondemand_item_img_hd.setBackgroundResource(R.drawable.news);
                            } else if (badge.equalsIgnoreCase("hot")) {
                                holder.ondemand_item_img_hd.setVisibility(View.VISIBLE);
                                holder.ondemand_item_img_hd.setBackgroundResource(R.drawable.hot);
                            } else if (badge.equalsIgnoreCase("free")) {
                                holder.ondemand_item_img_hd.setVisibility(View.VISIBLE);
                                holder.ondemand_item_img_hd.setBackgroundResource(R.drawable.free);
                            } else if (badge.equalsIgnoreCase("editor_pick")) {
                                holder.ondemand_item_img_hd.setVisibility(View.VISIBLE);
                                holder.ondemand_item_img_hd.setBackgroundResource(R.drawable.ep);
                            }
                        }
                    }

                    // A missing thumbnail field yields the literal "null" as the image parameter.
                    String url = "http://imageservice.example/file.php?size=375x500&image=" + String.valueOf(o.get("thumbnail"));
                    // The syncs view is given to AQuery as the progress indicator while the image
                    // downloads.
                    aq.id(holder.ondemand_item_img).progress(holder.ondemand_item_img_syncs).image(url);
                    v.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Fragment newContent;
                            MainActivity fca = (MainActivity) getActivity();
                            // The detail screen depends on the device: tablets get
                            // DetailsFragmentTab and phones DetailsFragment, both given the tile's
                            // full item map.
                            if (fca.isTablet(getActivity())) {
                                newContent = new DetailsFragmentTab(o, false, false);
                            } else {
                                newContent = new DetailsFragment(o, false, false);
                            }
                            if (getActivity() instanceof MainActivity) {
                                fca.stackFragment(newContent, "detail");
                            }
                        }
                    });
                } else {
                    // The load-more tile has no text and uses a bundled drawable, decoded at each
                    // bind.
                    holder.ondemand_item_txt.setText("");
                    aq.id(holder.ondemand_item_img).image(BitmapFactory.decodeResource(getResources(), R.drawable.loadmore));
                    v.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same destination as the row's more button: the full list for this
                            // section in "cinema" mode.
                            Fragment newContent = new MoreFragment(title, category, "cinema");
                            if (getActivity() instanceof MainActivity) {
                                ((MainActivity) getActivity()).stackFragment(newContent, "more");
                            }
                        }
                    });
                }

            }
            return v;
        }

    }

    /**
     * Clearing handle makes rendercallback and errorcallback ignore replies that arrive after the
     * fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handle = null;
    }

    /**
     * Caches the title, more button and grid of a section row between binds.
     */
    static class ViewHolder {
        TextView ondemand_views_other_title;
        Button ondemand_views_other_more;
        TwoWayGridView gridview;

    }

    /**
     * Caches a tile's image, overlay, progress indicator and title between binds.
     */
    static class ViewHolder2 {
        ImageView ondemand_item_img;
        ImageView ondemand_item_img_hd;
        ImageView ondemand_item_img_syncs;
        TextView ondemand_item_txt;

    }
}
