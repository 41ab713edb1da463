/*
 * Builds a home screen that stacks a highlight carousel, a recently-watched strip, a favorites
 * strip and a list of server-defined content rows, plus a header search popup and a genre popup.
 * Each data source is requested through UtilHttpConnection with a string key. The answer comes
 * back to rendercallback, which dispatches on that key, parses the JSON into lists of string maps
 * and posts the view updates to a Handler. The rows list is drawn first from a response cached in
 * the local tbl_mycache table and then refreshed from the network. Watching a highlight fetches
 * its details, resolves a streaming URL on a worker thread and hands it to a video player fragment
 * through streamUrlHandler, while login state from createSSO gates favorites, history and
 * playback.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.jess.ui.TwoWayGridView;
import com.alrovio.mobile.android.access_blocking.util.Statistic;
import com.alrovio.mobile.android.callback.ResponseCallback;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.CommonUtilities;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.MainActivity;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.R;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.db.adapter.DatabasePoolAdapter;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.parser.ParserMovieDetail;
import com.alrovio.mobile.android.media.util.GenerateUrlStreaming;
import com.alrovio.mobile.android.util.file.CacheObj;
import com.alrovio.mobile.android.util.file.UtilFileObject;
import com.alrovio.mobile.android.util.http.UtilHttpConnection;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the ResponseCallback for every request it starts, so rendercallback and errorcallback
 * receive all of their answers; it is also the click listener for the genre button.
 */
public class SlimHomeViewFragment extends Fragment implements ResponseCallback, OnClickListener {

    AlertDialog.Builder builder;
    /**
     * One shared progress dialog. Each path that shows a new one replaces this reference, and
     * every response path dismisses whichever dialog is current at that moment.
     */
    ProgressDialog loadingdialog;
    String Title = "";

    ViewPager hi_fragment_pager;
    TwoWayGridView fav_fragment_grid;
    private ListView ondemand_fragment_all;

    private View ondemand_history_view;
    private View ondemand_fav_view;
    private View ondemand_hilight_view;

    /**
     * One inner list per server section, in section order. Its index is the key used in
     * HEADER_TITLE, HEADER_TOTAL, HEADER_CAT and API, so the list and those maps must be filled
     * together.
     */
    List<List<HashMap<String, String>>> other_list;
    /**
     * Maps a request key (getOther, getCATLIST, initmovieinfo) to the cache key derived from that
     * request's full URL; rendercallback reads the getOther entry to find the matching tbl_mycache
     * row.
     */
    HashMap<String, String> URLs = new HashMap<String, String>();
    /**
     * Set to null in onDestroy. Code that posts through it afterwards either checks for null first
     * or sits in a try block that swallows the resulting NullPointerException.
     */
    Handler handle = new Handler();
    private Button def_search_btn_genre;
    private EditText def_search_etxt_search;
    DisplayMetrics metrics;
    /**
     * Kept in a field so the genre adapter's child click can dismiss the popup that contains it.
     */
    HintQuickAction2 hq2;
    private InputMethodManager imm;
    int display_width = 0;
    int display_hight = 0;

    /**
     * setRetainInstance(true) keeps this instance, with its fields, across activity recreation, so
     * the title and the loaded lists survive a configuration change.
     */
    public SlimHomeViewFragment(String title) {
        this.Title = title;
        setRetainInstance(true);
    }

    /**
     * Favorites and highlights as parsed rows. Each is replaced with a fresh Vector on every
     * response rather than cleared, so an adapter built on the old list keeps showing it until a
     * new adapter is set.
     */
    private List<HashMap<String, String>> fav_data = new Vector<HashMap<String, String>>();
    private List<HashMap<String, String>> hi_data = new Vector<HashMap<String, String>>();
    private FavListAdapter favadapter;
    private HiListAdapter hiadapter;
    /**
     * A second Handler, used for the favorites and highlight updates and the favorite tap lock;
     * unlike handle it is never set to null.
     */
    private Handler handler = new Handler();

    private CacheObj cache = null;
    private String fObject_config_name = "";
    private String fObject_config_path = "";
    private UtilFileObject file = null;
    /**
     * Serialized login settings read by createSSO. Null means no user is logged in; its userid and
     * access_token entries feed the account and playback requests.
     */
    private HashMap<String, String> login_config = null;
    /**
     * Per-section header data keyed by the section index as a string: display name, the count that
     * decides whether the more button appears, and the category.
     */
    HashMap<String, String> HEADER_TITLE = new HashMap<String, String>();
    HashMap<String, Integer> HEADER_TOTAL = new HashMap<String, Integer>();
    HashMap<String, String> HEADER_CAT = new HashMap<String, String>();
    /**
     * Per-section API value from the server, passed on to SlimMoreFragment when the user opens a
     * whole section.
     */
    HashMap<String, String> API = new HashMap<String, String>();
    /**
     * Recently watched items shown in the history strip, taken either from MainActivity's local
     * list or from the getRecentlyViewed response.
     */
    private List<HashMap<String, String>> recently = new Vector<HashMap<String, String>>();
    public static final String BANNER_URL = "http://ads.example/test_openx/movie.php";
    /**
     * Same values as View.GONE, View.INVISIBLE and View.VISIBLE.
     */
    public static final int GONE = 8;
    public static final int INVISIBLE = 4;
    public static final int VISIBLE = 0;

    ExpandableListAdapter exAdapter;
    private ExpandableListView exp_list;

    /**
     * Genre popup data: group names in server order, and for each name its list of category maps.
     * Both are rebuilt each time HintQuickAction2 is created.
     */
    private List<String> listDataHeader;
    private HashMap<String, List<HashMap<String, String>>> listDataChild;
    private View include_header;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // createSSO must run first, because addHistory and getFav below read login_config.
        createSSO();

        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // The highlight, history and favorites sections are inflated separately and later stacked
        // into one header of the rows list, so they scroll together with the rows.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.ondemand_fragment, null);
        ondemand_history_view = LayoutInflater.from(getActivity()).inflate(R.layout.ondemand_history_view, null);
        ondemand_fav_view = LayoutInflater.from(getActivity()).inflate(R.layout.ondemand_fav_view, null);
        ondemand_hilight_view = LayoutInflater.from(getActivity()).inflate(R.layout.ondemand_hilight_view, null);
        fav_fragment_grid = (TwoWayGridView) ondemand_fav_view.findViewById(R.id.gridview);
        hi_fragment_pager = (ViewPager) ondemand_hilight_view.findViewById(R.id.viewpager);
        // The carousel stays hidden until a getHilight response with at least one item arrives.
        hi_fragment_pager.setVisibility(View.GONE);
        include_header = v.findViewById(R.id.include_header);
        LinearLayout def_toplayout = (LinearLayout) v.findViewById(R.id.def_toplayout);
        def_toplayout.setVisibility(View.GONE);

        TextView def_header_title = (TextView) include_header.findViewById(R.id.def_header_title);
        def_header_title.setText(Title);
        View def_header_bt_right = include_header.findViewById(R.id.def_header_bt_right);
        View def_header_bt_right1 = include_header.findViewById(R.id.def_header_bt_right1);
        View def_header_bt_search1 = include_header.findViewById(R.id.def_header_bt_search1);
        def_header_bt_right1.setVisibility(View.GONE);
        def_header_bt_search1.setVisibility(View.VISIBLE);

        // Invisible rather than gone, so the right header button still takes its space in the
        // header layout.
        def_header_bt_right.setVisibility(View.INVISIBLE);
        def_header_bt_search1.setVisibility(View.GONE);
        // Opens the search popup anchored to the tapped button; creating the popup assigns the
        // text field that search handling later reads.
        def_header_bt_search1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                HintQuickAction hq = new HintQuickAction(v);
                hq.showLikePopDownMenuRightFull();

            }
        });

        ondemand_fragment_all = (ListView) v.findViewById(R.id.ondemand_fragment_all);
        View def_banner = LayoutInflater.from(getActivity()).inflate(R.layout.def_banner, null);
        // The banner runs JavaScript. bannerWebviewClient sends tapped links to an external viewer
        // and wraps image resource URLs.
        WebView def_banner_web = (WebView) def_banner.findViewById(R.id.def_banner_web);
        def_banner_web.getSettings().setJavaScriptEnabled(true);
        def_banner_web.loadUrl(BANNER_URL);
        def_banner_web.setBackgroundColor(Color.TRANSPARENT);
        def_banner_web.setWebViewClient(bannerWebviewClient);

        def_search_btn_genre = (Button) v.findViewById(R.id.def_search_btn_genre);
        LinearLayout l = new LinearLayout(getActivity());
        l.setOrientation(LinearLayout.VERTICAL);
        l.addView(ondemand_hilight_view);
        l.addView(ondemand_history_view);
        l.addView(ondemand_fav_view);
        // Favorites start hidden and are shown only when getFav returns at least one item.
        ondemand_fav_view.setVisibility(View.GONE);

        // Added as a non-selectable header, so position 0 in ListAdapter is the first content row,
        // not this header block.
        ondemand_fragment_all.addHeaderView(l, null, false);
        // An empty adapter keeps the list valid until rendercallback2 supplies the parsed rows.
        ondemand_fragment_all.setAdapter(new ListAdapter(getActivity(), R.layout.ondemand_othergrid_view,
                new Vector<List<HashMap<String, String>>>()));
        ondemand_fragment_all.setSmoothScrollbarEnabled(true);

        def_search_btn_genre.setOnClickListener(this);
        // On tablets the genre button is hidden and its action moves to the header's right button,
        // and the search column is sized to a third of the shorter screen side.
        if (((MainActivity) getActivity()).isTablet(getActivity())) {

            View def_line_view = v.findViewById(R.id.def_line_view);
            def_line_view.setVisibility(View.GONE);
            def_search_btn_genre.setVisibility(View.GONE);

            LinearLayout def_search_layout = (LinearLayout) v.findViewById(R.id.def_search_layout);

            Display display = getActivity().getWindowManager().getDefaultDisplay();
            int display_width;
            int display_hight;
            int w_h = 0;
            // Display.getSize exists from API 13; older releases fall back to the deprecated
            // getWidth and getHeight.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point size = new Point();
                display.getSize(size);
                display_width = size.x;
                display_hight = size.y;
            } else {
                display_width = display.getWidth(); // Deprecated
                display_hight = display.getHeight(); // Deprecated
            }
            // Worked example: a 1280x800 display gives 800 / 3 = 266 pixels for the search column,
            // whichever way the device is held.
            if (display_hight > display_width) {
                w_h = display_width / 3;
            } else {
                w_h = display_hight / 3;
            }
            def_search_layout.setLayoutParams(new LinearLayout.LayoutParams(w_h, LinearLayout.LayoutParams.WRAP_CONTENT));
            def_header_bt_right1.setVisibility(View.VISIBLE);
            // 45 dp converted with dpToPx, for example 90 pixels at density 2.0.
            def_header_bt_right1.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(45), dpToPx(45)));
            def_header_bt_right1.setBackgroundResource(R.drawable.btn_submenu);
            def_header_bt_right1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    def_search_btn_genre.performClick();
                }
            });
        }

        def_header_bt_right1.setVisibility(View.INVISIBLE);
        // addHistory reads login_config's userid, so it is only called when a login exists.
        if (login_config != null && ondemand_history_view != null) {
            addHistory();
        }
        def_header_bt_search1.setVisibility(View.VISIBLE);
        // Four independent requests. Their answers can return in any order, because each is
        // handled by its own key branch in rendercallback.
        getOther();
        getGenre();
        getFav();
        getHilight();
        return v;
    }

    /**
     * Requests the user's favorites under the key getFav. The list is cleared first even without a
     * login; in that case nothing is requested and the favorites view keeps its current
     * visibility.
     */
    public void getFav() {
        fav_data = new Vector<HashMap<String, String>>();
        // String.valueOf on a null map yields the text null, so this test passes only when a login
        // exists.
        if (!String.valueOf(login_config).equalsIgnoreCase("null")) {
            String api = getString(R.string.api_mystuff_get_fav);
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("apiID", getString(R.string.api_mystuff_id));
            param.put("apiKey", getString(R.string.api_mystuff_key));
            param.put("sso_id", String.valueOf(login_config.get("userid")));
            param.put("format", "json");
            UtilHttpConnection.get(getActivity(), api, param, "getFav", null, 0, this, false, false);
        }

    }

    /**
     * Requests the carousel items under the key getHilight; it needs no login.
     */
    public void getHilight() {
        String api = getString(R.string.api_hilight);
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("category", "hilight");
        param.put("format", "json");
        UtilHttpConnection.get(getActivity(), api, param, "getHilight", null, 0, this, false, false);
    }

    /**
     * Loads login settings from a serialized object file at filesDir/<cache
     * id>/cache/setting/<name from resources>, creating the directory first. It runs on create and
     * on every resume, so a login or logout made elsewhere is picked up. The read value is cast
     * unchecked to a string map.
     */
    private void createSSO() {
        cache = new CacheObj(getActivity(), getString(R.string.cache_name));
        fObject_config_name = getString(R.string.fobject_login_config);
        fObject_config_path = getActivity().getFilesDir() + "/" + cache.getcacheId() + "/cache/setting";
        UtilFileObject.chkDir(fObject_config_path);
        file = new UtilFileObject(fObject_config_path + "/" + fObject_config_name);
        login_config = (HashMap<String, String>) file.read();
    }

    /**
     * On return to this screen it re-reads login state and, when logged in, refreshes history and
     * favorites. The content rows and highlights are not reloaded here.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        createSSO();
        if (login_config != null)
        {
            if (ondemand_history_view != null)
            {
                addHistory();
            }
            if (ondemand_fav_view != null) {
                getFav();
            }
        }

    }

    /**
     * Starts a search-all query for the given text, with the answer arriving under getSearch. Any
     * open progress dialog is closed before a new one is shown, so repeated searches never stack
     * dialogs.
     */
    public void getSearch(String key) {
        if (loadingdialog != null) {
            loadingdialog.dismiss();
        }
        loadingdialog = ProgressDialog.show(getActivity(), "", "Loading...", true, false);
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("method", "search_all");
        param.put("format", "json");
        // UnsupportedEncodingException is checked, but UTF-8 is always available on Java
        // platforms, so the catch is not reached in practice.
        try {
            param.put("search", URLEncoder.encode(key, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        UtilHttpConnection.get(getActivity(), getString(R.string.api_ondemand), param, "getSearch", null, 0, this,
                false, false);
    }

    /**
     * Loads the content rows cache first. A stored response for the same URL is rendered at once;
     * otherwise a loading dialog is shown. In both cases a network request follows, and
     * rendercallback refreshes the cache.
     */
    public void getOther()
    {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("format", "json");

        String url = getString(R.string.api_slim_home);

        // The full URL is built only to derive the cache key; the request itself gets the base URL
        // and the parameter map. The first parameter is joined with a question mark and the rest
        // with ampersands, so with only format=json the result is base?format=json.
        Set<String> key = param.keySet();
        Object[] obj = key.toArray();
        for (int i = 0; i < obj.length; i++)
        {
            if (i == 0)
            {
                url = url + "?" + String.valueOf(obj[i]) + "=" + String.valueOf(param.get(String.valueOf(obj[i])));
            } else {
                url = url + "&" + String.valueOf(obj[i]) + "=" + String.valueOf(param.get(String.valueOf(obj[i])));
            }
        }

        // Cache key: URLEncoder output with every percent sign turned into an underscore, for
        // example ?format=json becomes _3Fformat_3Djson. The same key is saved in URLs for
        // rendercallback.
        if (DatabasePoolAdapter.getInstance(getActivity()).getMyDownloadList(null, null, "tbl_mycache",
                URLEncoder.encode(url).replace("%", "_")).size() > 0)
        {
            // The cached JSON goes through the same rendercallback2 used for a first network
            // answer, so both paths fill other_list and the header maps identically.
            rendercallback2(
                    (String) ((HashMap) DatabasePoolAdapter.getInstance(getActivity())
                            .getMyDownloadList(null, null, "tbl_mycache", URLEncoder.encode(url).replace("%", "_"))
                            .get(0)).get("data"),
                    "getOther");
        } else {
            loadingdialog = ProgressDialog.show(getActivity(), "", "Loading...", true, false);
        }
        URLs.put("getOther", URLEncoder.encode(url).replace("%", "_"));
        UtilHttpConnection.get(getActivity(), getString(R.string.api_slim_home), param, "getOther", null, 0, this,
                false, false);
    }

    /**
     * Requests the genre tree under getCATLIST. Its answer is only stored through
     * CommonUtilities.setMovieGenre; the genre popup reads that stored copy when it opens.
     */
    public void getGenre()
    {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("format", "json");
        String url = getString(R.string.api_ondemand_categorylist);

        Set<String> key = param.keySet();
        Object[] obj = key.toArray();
        for (int i = 0; i < obj.length; i++)
        {
            if (i == 0)
            {
                url = url + "?" + String.valueOf(obj[i]) + "=" + String.valueOf(param.get(String.valueOf(obj[i])));
            } else {
                url = url + "&" + String.valueOf(obj[i]) + "=" + String.valueOf(param.get(String.valueOf(obj[i])));
            }
        }
        URLs.put("getCATLIST", URLEncoder.encode(url).replace("%", "_"));
        UtilHttpConnection.get(getActivity(), getString(R.string.api_ondemand_categorylist), param, "getCATLIST",
                null, 0, this, false, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Dismisses a dialog on handle's thread. After onDestroy handle is null, and the exception
     * this raises is swallowed, so late responses do not crash.
     */
    public void dismiss(final ProgressDialog p) {
        try {
            handle.post(new Runnable() {
                @Override
                public void run() {
                    if (p != null) {
                        p.dismiss();
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * A failed request only closes the loading dialog; no message is shown and the views keep
     * their previous contents.
     */
    @Override
    public void errorcallback(String arg0) {
        dismiss(loadingdialog);
    }

    /**
     * Dispatches every response by the key given to UtilHttpConnection.get. Most branches turn a
     * JSON item field that may be either an array or a single object into a list of string maps,
     * then post view changes to a Handler. The loading dialog is dismissed first, whatever the
     * key.
     */
    @Override
    public void rendercallback(String datas, String keys)
    {
        dismiss(loadingdialog);
        // The network answer for the rows is rendered only when no cached copy existed, since
        // getOther already drew the cache. Otherwise the fresh data is only stored, and it shows
        // on the next load.
        if (keys.equals("getOther"))
        {
            try {
                // Parsing down to response.data.section before touching the cache means an answer
                // without that path throws here and leaves the stored copy unchanged.
                JSONObject json = new JSONObject(datas);
                JSONObject response = json.getJSONObject("response");
                JSONObject data = response.getJSONObject("data");
                JSONArray section = data.getJSONArray("section");
                for (int j = 0; j < section.length(); j++) {
                    JSONObject def = section.getJSONObject(j);
                    Object jsf = def.get("items");
                }

                if (DatabasePoolAdapter.getInstance(getActivity()).getMyDownloadList(null, null, "tbl_mycache",
                        URLs.get(keys).replace("%", "_")).size() <= 0)
                {
                    rendercallback2(datas, keys);
                }
                // The old row is deleted and the new one inserted under the same key, replacing
                // any answer stored for this URL.
                DatabasePoolAdapter.getInstance(getActivity()).delete("tbl_mycache", null,
                        URLs.get(keys).replace("%", "_"));
                HashMap<String, String> value = new HashMap<String, String>();
                value.put("url", URLs.get(keys).replace("%", "_"));
                value.put("data", datas);
                DatabasePoolAdapter.getInstance(getActivity()).insert("tbl_mycache", value);

            } catch (final Exception e) {
                e.printStackTrace();
            }

        } else if (keys.equalsIgnoreCase("getSearch"))
        {
            // Search items are collected only to choose between the alert and opening
            // SearchMoreFragment, which receives the raw response instead.
            final List<HashMap<String, String>> search_data = new Vector<HashMap<String, String>>();

            try {
                JSONObject json = new JSONObject(datas);
                JSONObject response = json.getJSONObject("response");
                JSONObject data = response.getJSONObject("data");
                JSONObject section = data.getJSONObject("section");
                JSONObject items = section.getJSONObject("items");
                Object item;

                // The item field is an array for several results and a single object for one.
                // getJSONArray throws on an object, so the fallback reads it as an object.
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
                        // Every field is stored through getString, so numbers and nested objects
                        // become their text form.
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
                handle.post(new Runnable() {
                    @Override
                    public void run() {
                        if (search_data != null) {
                            if (search_data.size() <= 0) {
                                // The same fixed alert text is used for an empty result here and
                                // for an unparsable answer below.
                                showAlertDialog("ไม่พบข้อมูล");
                            } else {
                                Fragment contents;
                                // Reads the text still in the search popup's field, which
                                // HintQuickAction assigns, so the popup must have been created
                                // before a search answer arrives.
                                contents = new SearchMoreFragment(def_search_etxt_search.getText().toString(), datas);
                                ((MainActivity) getActivity()).stackFragment(contents, "searchmore");
                            }
                        }
                    }
                });
            } catch (Exception e1) {
                e1.printStackTrace();
                // A malformed answer, including a missing section or items field, ends in the same
                // alert as an empty result.
                handle.post(new Runnable() {
                    @Override
                    public void run() {
                        showAlertDialog("ไม่พบข้อมูล");
                    }
                });
            }

        } else if (keys.equals("getCATLIST"))
        {

            try {
                // data.item is read only to validate the answer, so a missing field throws before
                // the stored genre copy is overwritten. Writing only on change avoids rewriting
                // identical data.
                JSONObject json = new JSONObject(datas);
                JSONObject data = json.getJSONObject("data");
                Object item = data.get("item");
                if (!CommonUtilities.getMovieGenre(getActivity()).equals(datas))
                {
                    CommonUtilities.setMovieGenre(getActivity(), datas);
                }

            } catch (final Exception e) {
                e.printStackTrace();
            }
        } else if (keys.equals("getRecentlyViewed"))
        {

            try {
                JSONObject json = new JSONObject(datas);
                JSONObject data = json.getJSONObject("data");
                Object items = data.get("items");
                // A new list is assigned before filling, and the posted runnable reads this field
                // when it later runs on the handler's thread.
                recently = new Vector<HashMap<String, String>>();
                if (items instanceof JSONArray) {
                    JSONArray jobs = (JSONArray) items;
                    for (int i = 0; i < jobs.length(); i++) {
                        JSONObject js = jobs.getJSONObject(i);
                        HashMap<String, String> h = new HashMap<String, String>();
                        for (int j = 0; j < js.names().length(); j++) {
                            h.put(js.names().getString(j), js.getString(js.names().getString(j)));
                        }
                        recently.add(h);
                    }
                } else if (items instanceof JSONObject) {
                    JSONObject js = (JSONObject) items;
                    HashMap<String, String> h = new HashMap<String, String>();
                    for (int j = 0; j < js.names().length(); j++) {
                        h.put(js.names().getString(j), js.getString(js.names().getString(j)));
                    }
                    recently.add(h);
                }
                handle.post(new Runnable() {
                    @Override
                    public void run() {
                        // With no items the whole history block is hidden; the adapter is still
                        // reset, so the grid does not keep stale entries.
                        if (recently.size() <= 0)
                        {
                            ondemand_history_view.findViewById(R.id.ondemand_history_view_layout).setVisibility(
                                    View.GONE);

                            TwoWayGridView gridview = (TwoWayGridView) ondemand_history_view.findViewById(R.id.gridview);
                            gridview.setVisibility(View.GONE);
                            gridview.setAdapter(new ListAdapter3(getActivity(), R.layout.ondemand_items3, recently));
                        } else {
                            ondemand_history_view.findViewById(R.id.ondemand_history_view_layout).setVisibility(
                                    View.VISIBLE);
                            TwoWayGridView gridview = (TwoWayGridView) ondemand_history_view.findViewById(R.id.gridview);
                            gridview.setVisibility(View.VISIBLE);
                            gridview.setAdapter(new ListAdapter3(getActivity(), R.layout.ondemand_items3, recently));
                        }
                    }
                });
            } catch (final Exception e) {
                e.printStackTrace();
            }
        } else if (keys.equals("getFav"))
        {
            try {
                // Reset before parsing, so a failed parse leaves an empty list; the catch branch
                // also hides the favorites view.
                fav_data = new Vector<HashMap<String, String>>();
                JSONObject json = new JSONObject(datas);
                JSONObject data = json.getJSONObject("data");
                Object items = data.get("items");
                if (items instanceof JSONArray) {
                    JSONArray jobs = (JSONArray) items;
                    for (int i = 0; i < jobs.length(); i++) {
                        JSONObject js = jobs.getJSONObject(i);
                        HashMap<String, String> h = new HashMap<String, String>();
                        for (int j = 0; j < js.names().length(); j++) {
                            h.put(js.names().getString(j), js.getString(js.names().getString(j)));
                        }
                        fav_data.add(h);
                    }
                } else if (items instanceof JSONObject) {
                    JSONObject js = (JSONObject) items;
                    HashMap<String, String> h = new HashMap<String, String>();
                    for (int j = 0; j < js.names().length(); j++) {
                        h.put(js.names().getString(j), js.getString(js.names().getString(j)));
                    }
                    fav_data.add(h);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fav_data.size() > 0)
                        {
                            ondemand_fav_view.setVisibility(View.VISIBLE);
                        } else {
                            ondemand_fav_view.setVisibility(View.GONE);
                        }

                        // A new FavListAdapter is set each time, because fav_data was replaced by
                        // a new Vector above.
                        if (fav_fragment_grid != null && fav_data != null)
                        {
                            favadapter = new FavListAdapter(getActivity(), R.layout.row_fav_list3, fav_data);
                            fav_fragment_grid.setAdapter(favadapter);
                        }
                    }
                });
            } catch (final Exception e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ondemand_fav_view.setVisibility(View.GONE);
                    }
                });
            }
        } else if (keys.equals("getHilight"))
        {
            try {
                hi_data = new Vector<HashMap<String, String>>();
                JSONObject json = new JSONObject(datas.replace("ï»¿", ""));
                JSONObject response = json.getJSONObject("response");
                JSONObject data = response.getJSONObject("data");
                // Highlights sit one level deeper than the other lists, at
                // response.data.items.item.
                JSONObject item = data.getJSONObject("items");
                Object items = item.get("item");
                if (items instanceof JSONArray) {
                    JSONArray jobs = (JSONArray) items;
                    for (int i = 0; i < jobs.length(); i++) {
                        JSONObject js = jobs.getJSONObject(i);
                        HashMap<String, String> h = new HashMap<String, String>();
                        for (int j = 0; j < js.names().length(); j++) {
                            h.put(js.names().getString(j), js.getString(js.names().getString(j)));
                        }
                        hi_data.add(h);
                    }
                } else if (items instanceof JSONObject) {
                    JSONObject js = (JSONObject) items;
                    HashMap<String, String> h = new HashMap<String, String>();
                    for (int j = 0; j < js.names().length(); j++) {
                        h.put(js.names().getString(j), js.getString(js.names().getString(j)));
                    }
                    hi_data.add(h);
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter is set even when empty; only the pager's visibility depends
                        // on the item count.
                        if (hi_data.size() > 0)
                        {
                            hi_fragment_pager.setVisibility(View.VISIBLE);
                        } else {
                            hi_fragment_pager.setVisibility(View.GONE);
                        }
                        hiadapter = new HiListAdapter(getActivity(), R.layout.row_hilight_list, hi_data);
                        hi_fragment_pager.setAdapter(hiadapter);

                    }
                });
            } catch (final Exception e) {
                e.printStackTrace();
            }
        } else if (keys.equals("initmovieinfo")) {

            // ParserMovieDetail supplies entry and suggestion as JSON strings. An empty map posts
            // nothing, leaving the dismissed loading dialog as the only effect.
            ParserMovieDetail t = new ParserMovieDetail(datas);
            final HashMap<String, String> main_data = (HashMap<String, String>) t.getHash();
            if (!main_data.isEmpty() && handle != null) {
                handle.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            JSONObject entry = new JSONObject((String) main_data.get("entry"));

                            HashMap<String, String> fullmovie = new HashMap<String, String>();
                            // The fields of entry.full_movie.item become the map handed to genUrl.
                            JSONObject item = entry.getJSONObject("full_movie").getJSONObject("item");
                            for (int j = 0; j < item.names().length(); j++) {
                                fullmovie.put(item.names().getString(j), item.getString(item.names().getString(j)));
                            }
                            Object item1 = (Object) new JSONObject((String) main_data.get("suggestion")).get("item");
                            List<HashMap<String, String>> suggestion_list = new Vector<HashMap<String, String>>();
                            if (item1 instanceof JSONArray) {
                                JSONArray jobs = (JSONArray) item1;
                                for (int i = 0; i < jobs.length(); i++) {
                                    JSONObject js = jobs.getJSONObject(i);
                                    HashMap<String, String> h = new HashMap<String, String>();
                                    for (int j = 0; j < js.names().length(); j++) {
                                        h.put(js.names().getString(j), js.getString(js.names().getString(j)));
                                    }
                                    suggestion_list.add(h);
                                }
                            } else if (item1 instanceof JSONObject) {
                                JSONObject js = (JSONObject) item1;
                                HashMap<String, String> h = new HashMap<String, String>();
                                for (int j = 0; j < js.names().length(); j++) {
                                    h.put(js.names().getString(j), js.getString(js.names().getString(j)));
                                }
                                suggestion_list.add(h);
                            }
                            // Stored in a field because the player is created later, in
                            // streamUrlHandler, once the stream URL is ready.
                            suggestion_list1 = suggestion_list;
                            genUrl(fullmovie);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }

        }
    }

    /**
     * Parses the rows response into other_list and the per-section header maps, then posts a new
     * ListAdapter. Each section adds exactly one list, even one without an items object, so list
     * index k always matches header key k.
     */
    public void rendercallback2(String datas, String keys) {
        dismiss(loadingdialog);

        if (keys.equals("getOther")) {
            try {
                JSONObject json = new JSONObject(datas);
                JSONObject response = json.getJSONObject("response");
                JSONObject data = response.getJSONObject("data");
                JSONArray section = data.getJSONArray("section");
                // Header maps are not cleared; keys from an earlier parse are overwritten section
                // by section, because the keys are section indexes.
                other_list = new Vector<List<HashMap<String, String>>>();
                for (int k = 0; k < section.length(); k++) {
                    JSONObject def = (JSONObject) section.getJSONObject(k);
                    Object jsf = def.get("items");
                    if (jsf instanceof JSONObject) {
                        JSONObject items = (JSONObject) jsf;
                        Object jsi = items.get("item");
                        List<HashMap<String, String>> ondemand_other_data = new Vector<HashMap<String, String>>();

                        // total starts from the section's total field (0 if absent), and each
                        // parsed item adds one.
                        int total = 0;
                        String cats ="";
                        try {
                            total = def.getInt("total");
                        } catch (Exception e) {
                        }
                        try {
                            cats = def.getString("category");
                        } catch (Exception e) {
                        }
                        HEADER_CAT.put(String.valueOf(k), cats);
                        try {
                            HEADER_TITLE.put(String.valueOf(k), def.getString("name"));
                        } catch (Exception e) {
                        }

                        try {
                            API.put(String.valueOf(k), def.getString("API"));
                        } catch (Exception e) {
                        }

                        if (jsi instanceof JSONArray) {
                            JSONArray j = (JSONArray) jsi;

                            for (int i = 0; i < j.length(); i++) {
                                JSONObject js = j.getJSONObject(i);
                                HashMap<String, String> h = new HashMap<String, String>();
                                for (int m = 0; m < js.names().length(); m++) {
                                    h.put(js.names().getString(m), js.getString(js.names().getString(m)));
                                }
                                ondemand_other_data.add(h);
                                total++;
                            }
                        } else {
                            JSONObject js = (JSONObject) jsi;
                            HashMap<String, String> h = new HashMap<String, String>();
                            for (int m = 0; m < js.names().length(); m++) {
                                h.put(js.names().getString(m), js.getString(js.names().getString(m)));
                            }
                            ondemand_other_data.add(h);
                            total++;
                        }

                        // Worked example: a total field of 20 and 8 items give 28, which exceeds
                        // 8, so 20 is stored. With no total field, 8 items give 8, which is not
                        // above 8, so 8 is stored. The result is the server total when positive,
                        // otherwise the item count.
                        HEADER_TOTAL.put(String.valueOf(k), total > ondemand_other_data.size()
                                ? total - ondemand_other_data.size() : total);
                        other_list.add(ondemand_other_data);
                    } else {
                        // A section whose items value is not an object gets an empty row and an
                        // empty title, so ListAdapter falls back to the category name.
                        List<HashMap<String, String>> ondemand_other_data = new Vector<HashMap<String, String>>();
                        other_list.add(ondemand_other_data);

                        int total = 0;
                        try {
                            total = def.getInt("total");
                        } catch (Exception e) {
                        }
                        HEADER_TOTAL.put(String.valueOf(k), total);

                        String cats ="";
                        try {
                            cats = def.getString("category");
                        } catch (Exception e) {
                        }
                        HEADER_CAT.put(String.valueOf(k), cats);

                        HEADER_TITLE.put(String.valueOf(k), "");

                    }

                }

                // The new adapter replaces the empty one set in onCreateView.
                handle.post(new Runnable() {
                    @Override
                    public void run() {
                        ondemand_fragment_all.setAdapter(new ListAdapter(getActivity(), R.layout.ondemand_othergrid_view,
                                other_list));
                    }
                });

            }

            catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Fills the history strip. MainActivity's in-memory recently list is used directly when it is
     * not empty; otherwise the server's list is requested under getRecentlyViewed. login_config
     * must be non-null, because its userid is read while building the parameters.
     */
    public void addHistory() {
        MainActivity m = (MainActivity) getActivity();
        List<HashMap<String, String>> datas = m.getRecently();

        String api = getString(R.string.api_mystuff_get_recent);
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("apiID", getString(R.string.api_mystuff_id));
        param.put("apiKey", getString(R.string.api_mystuff_key));
        param.put("sso_id", String.valueOf(login_config.get("userid")));
        param.put("b_logic", "digitalrama");
        param.put("format", "json");

        if (datas.size() > 0) {
            recently = datas;
            ondemand_history_view.findViewById(R.id.ondemand_history_view_layout).setVisibility(View.VISIBLE);
            TwoWayGridView gridview = (TwoWayGridView) ondemand_history_view.findViewById(R.id.gridview);
            gridview.setVisibility(View.VISIBLE);
            gridview.setAdapter(new ListAdapter3(getActivity(), R.layout.ondemand_items3, recently));
        } else {
            UtilHttpConnection.get(getActivity(), api, param, "getRecentlyViewed", null, 0, this, false, false);
        }
    }

    /**
     * Shows a one-button alert with the app icon and name. Callers on other threads post to a
     * Handler before calling it.
     */
    private void showAlertDialog(String string) {
        builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.ic_launcher2);
        builder.setTitle(R.string.app_name);
        builder.setMessage(string);
        builder.setPositiveButton(R.string.truelifelogin_button_ok, null);
        builder.show();

    }

    /**
     * Nulling handle is the signal other code checks: streamUrlHandler and the genUrl worker skip
     * their work once it is null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handle = null;
    }

    /**
     * Treats a screen size class of LARGE or XLARGE (value 4) as a tablet. The highlight adapter
     * uses this method; other code asks MainActivity instead.
     */
    public boolean isTablet(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    /**
     * Sends an add-favorite request when logged in, then re-fetches favorites two seconds later.
     * The delayed refresh is scheduled whether or not the request was sent, and the answer under
     * key addFav matches no branch in rendercallback.
     */
    public void addFav(final String content_id) {
        if (!String.valueOf(login_config).equalsIgnoreCase("null")) {
            String api = getString(R.string.api_mystuff_add_fav);
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("apiID", getString(R.string.api_mystuff_id));
            param.put("apiKey", getString(R.string.api_mystuff_key));
            param.put("sso_id", String.valueOf(login_config.get("userid")));
            param.put("content_id", content_id);
            param.put("format", "json");

            UtilHttpConnection.get(getActivity(), api, param, "addFav", null, 0, this, false, false);
        }
        handle.postDelayed(new Runnable() {

            @Override
            public void run() {
                getFav();
            }
        }, 2000);

    }

    /**
     * Only the genre button is wired to this listener; it opens the genre popup anchored at the
     * header.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.def_search_btn_genre) {
            hq2 = new HintQuickAction2(include_header);
            hq2.showLikePopDownMenuRightFullWH();
        }
    }

    /**
     * Binds favorite items into the favorites grid: title, a badge icon chosen from hd and badge,
     * a poster loaded by AQuery, and a tap that opens the item's detail fragment.
     */
    class FavListAdapter extends ArrayAdapter<HashMap<String, String>> {

        int RES = 0;
        private List<HashMap<String, String>> items;
        Context context;

        public FavListAdapter(Context context, int textViewResourceId, List<HashMap<String, String>> items) {
            super(context, textViewResourceId, items);
            this.items = items;
            this.context = context;
            RES = textViewResourceId;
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            final int positions = position;
            ViewHolder3 holder;
            // Holder pattern: child views are looked up once per inflated row and reused when the
            // grid recycles that row.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(RES, null);

                holder = new ViewHolder3();
                holder.row_fav_image = (ImageView) v.findViewById(R.id.row_fav_image);
                holder.row_fav_image_progress = (ImageView) v.findViewById(R.id.row_fav_image_progress);
                holder.row_fav_del = (ImageView) v.findViewById(R.id.row_fav_del);
                holder.row_fav_hd = (ImageView) v.findViewById(R.id.row_fav_hd);
                holder.row_fav_title = (TextView) v.findViewById(R.id.row_fav_title);
                v.setTag(holder);
            } else {
                holder = (ViewHolder3) v.getTag();
            }
            AQuery aq = new AQuery(SlimHomeViewFragment.this.getActivity());

            final HashMap<String, String> o = items.get(positions);
            if (o != null) {
                String content_typeo = "";

                try {
                    content_typeo = o.get("content_type");
                } catch (Exception e) {
                }

                if (String.valueOf(content_typeo).equalsIgnoreCase("null")) {
                }

                // Reset first because a recycled row may still show the previous item's badge; it
                // stays hidden when no badge rule matches.
                holder.row_fav_hd.setVisibility(View.GONE);
                holder.row_fav_title.setText(String.valueOf(o.get("title")));

                boolean ishd = false;
                String badge = "";

                // An item counts as HD when hd is present and neither empty nor the text null. A
                // missing hd makes equals throw, which leaves ishd false.
                try {
                    String s = (String) o.get("hd");
                    if (s.equals("null") || s.equals("")) {
                        ishd = false;
                    } else {
                        ishd = true;
                    }
                } catch (Exception e) {
                }

                try {
                    badge = (String) o.get("badge");
                } catch (Exception e) {
                }
                try {
                    if (String.valueOf(badge).equalsIgnoreCase("null")) {
                        badge = "";
                    }
                } catch (Exception e) {
                }
                // With no badge, only the HD icon can show. With best_seller, dont_miss, new, hot,
                // free or editor_pick, the HD or non-HD form of that badge is shown, and any other
                // badge shows nothing. Example: hd 1 with badge hot gives the hdhot icon.
                if (String.valueOf(badge).equalsIgnoreCase("null") || String.valueOf(badge).equals("")) {
                    if (ishd) {
                        holder.row_fav_hd.setVisibility(View.VISIBLE);
                        holder.row_fav_hd.setBackgroundResource(R.drawable.hd);
                    }
                } else {

                    if (ishd) {
                        if (badge.equalsIgnoreCase("best_seller")) {
                            holder.row_fav_hd.setVisibility(View.VISIBLE);
                            holder.row_fav_hd.setBackgroundResource(R.drawable.hdbs);
                        } else if (badge.equalsIgnoreCase("dont_miss")) {
                            holder.row_fav_hd.setVisibility(View.VISIBLE);
                            holder.row_fav_hd.setBackgroundResource(R.drawable.hddm);
                        } else if (badge.equalsIgnoreCase("new")) {
                            holder.row_fav_hd.setVisibility(View.VISIBLE);
                            holder.row_fav_hd.setBackgroundResource(R.drawable.hdnews);
                        } else if (badge.equalsIgnoreCase("hot")) {
                            holder.row_fav_hd.setVisibility(View.VISIBLE);
                            holder.row_fav_hd.setBackgroundResource(R.drawable.hdhot);
                        } else if (badge.equalsIgnoreCase("free")) {
                            holder.row_fav_hd.setVisibility(View.VISIBLE);
                            holder.row_fav_hd.setBackgroundResource(R.drawable.hdfree);
                        } else if (badge.equalsIgnoreCase("editor_pick")) {
                            holder.row_fav_hd.setVisibility(View.VISIBLE);
                            holder.row_fav_hd.setBackgroundResource(R.drawable.hdep);
                        }
                    } else {
                        if (badge.equalsIgnoreCase("best_seller")) {
                            holder.row_fav_hd.setVisibility(View.VISIBLE);
                            holder.row_fav_hd.setBackgroundResource(R.drawable.bs);
                        } else if (badge.equalsIgnoreCase("dont_miss")) {
                            holder.row_fav_hd.setVisibility(View.VISIBLE);
                            holder.row_fav_hd.setBackgroundResource(R.drawable.dm);
                        } else if (badge.equalsIgnoreCase("new")) {
                            holder.row_fav_hd.setVisibility(View.VISIBLE);
                            holder.row_fav_hd.setBackgroundResource(R.drawable.news);
                        } else if (badge.equalsIgnoreCase("hot")) {
                            holder.row_fav_hd.setVisibility(View.VISIBLE);
                            holder.row_fav_hd.setBackgroundResource(R.drawable.hot);
                        } else if (badge.equalsIgnoreCase("free")) {
                            holder.row_fav_hd.setVisibility(View.VISIBLE);
                            holder.row_fav_hd.setBackgroundResource(R.drawable.free);
                        } else if (badge.equalsIgnoreCase("editor_pick")) {
                            holder.row_fav_hd.setVisibility(View.VISIBLE);
                            holder.row_fav_hd.setBackgroundResource(R.drawable.ep);
                        }
                    }
                }

                // The delete button is hidden for every favorite.
                holder.row_fav_del.setVisibility(View.GONE);

                // Requests the poster at 280x400 for the thumbnail value; AQuery shows the
                // progress image until it loads.
                String url = "http://images.example/file.php?size=280x400&image=" + String.valueOf(o.get("thumbnail"));

                aq.id(holder.row_fav_image).progress(holder.row_fav_image_progress).image(url);

                final View vs = holder.row_fav_image;
                // The image's tag is a tap lock: it is set on tap, cleared a second later, and
                // cleared here whenever the row is rebound.
                vs.setTag(null);
                holder.row_fav_image.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // the tag blocks repeated taps for a second
                        if (vs.getTag() == null) {
                            vs.setTag("click");
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    vs.setTag(null);
                                }
                            }, 1000);

                            // Taps do nothing without a login in MainActivity. Items with
                            // selling_alacarte 1 open the a la carte detail fragment and others
                            // the regular one, each in a tablet or phone form.
                            if (!String.valueOf(((MainActivity) getActivity()).getLoginConfig()).equalsIgnoreCase("null")) {
                                if (String.valueOf(o.get("selling_alacarte")).equals("1"))
                                {
                                    if (getActivity() instanceof MainActivity)
                                    {

                                        Fragment contents;
                                        MainActivity fca = (MainActivity) getActivity();
                                        if (fca.isTablet(context)) {
                                            contents = new AlacartDetailsFragmentTab(o, false, false);
                                        } else {
                                            contents = new AlacartDetailsFragment(o, false, false);
                                        }
                                        fca.stackFragment(contents, "detail");
                                    }
                                } else {
                                    if (getActivity() instanceof MainActivity)
                                    {

                                        Fragment contents;
                                        MainActivity fca = (MainActivity) getActivity();
                                        if (fca.isTablet(context)) {
                                            contents = new DetailsFragmentTab(o, false, false);
                                        } else {
                                            contents = new DetailsFragment(o, false, false);
                                        }

                                        fca.stackFragment(contents, "detail");
                                    }
                                }
                            }
                        }

                    }
                });

                holder.row_fav_del.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
            }
            return v;
        }
    }

    /**
     * Carousel pager that repeats its highlight list without end. Each page shows a title, a wide
     * image, a favorite button that needs a login, and a watch button that starts playback through
     * initmovieinfo.
     */
    private class HiListAdapter extends PagerAdapter {

        int RES = 0;
        private List<HashMap<String, String>> items;
        Context context;

        public HiListAdapter(Context context, int textViewResourceId, List<HashMap<String, String>> items) {
            this.items = items;
            this.context = context;
            RES = textViewResourceId;
        }

        @Override
        public int getCount() {
            // effectively endless paging; instantiateItem wraps the position around the items
            return Integer.MAX_VALUE;
        }

        @Override
        public Object instantiateItem(View collection, int position) {
            // Worked example: with 3 items, pager position 7 shows item 7 % 3 = 1.
            int positions = position % items.size();
            final HashMap<String, String> item = items.get(positions);
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = vi.inflate(RES, null);

            ImageView hi_progress = (ImageView) v.findViewById(R.id.hi_progress);
            ImageView hi_image = (ImageView) v.findViewById(R.id.hi_image);
            Button hi_fav = (Button) v.findViewById(R.id.hi_fav);
            Button hi_watch = (Button) v.findViewById(R.id.hi_watch);
            TextView hi_title = (TextView) v.findViewById(R.id.hi_title);
            FrameLayout hi_emp_layout = (FrameLayout) v.findViewById(R.id.hi_emp_layout);
            // An extra layout inside the page is shown only on tablets.
            if (isTablet(getActivity())) {
                hi_emp_layout.setVisibility(View.VISIBLE);
            }
            hi_title.setText(item.get("title"));
            FrameLayout layout = (FrameLayout) v.findViewById(R.id.hi_content);
            AQuery aq = new AQuery(context);

            hi_fav.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Without a login, the login prompt is shown instead of adding.
                    if (String.valueOf(login_config).equalsIgnoreCase("null")) {
                        callLogin();
                        return;
                    }
                    // The confirmation alert appears at once, without waiting for the server's
                    // answer.
                    showAlertDialog("เพิ่มรายการโปรดของคุณเรียบร้อยแล้วค่ะ");
                    addFav(item.get("id"));
                }
            });
            hi_watch.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    initmovieinfo(item.get("id"), item.get("content_type"));
                }
            });

            // A thumbnail that is empty or the text null, including a missing key, falls back to
            // the default poster.
            if (!String.valueOf(item.get("thumbnail")).equals("")
                    && !String.valueOf(item.get("thumbnail")).equalsIgnoreCase("null")) {
                if (isTablet(getActivity())) {
                    aq.id(hi_image).progress(hi_progress)
                            .image("http://images.example/file.php?size=1200x500&image=" + item.get("thumbnail"));
                } else {
                    aq.id(hi_image).progress(hi_progress)
                            .image("http://images.example/file.php?size=1200x500&image=" + item.get("thumbnail"));
                }
            } else {
                hi_image.setBackgroundResource(R.drawable.default_poster);
            }

            ((ViewPager) collection).addView(v, 0);
            return v;
        }

        /**
         * Pages are added at index 0 and removed by identity; isViewFromObject matches because
         * instantiateItem returns the page view itself.
         */
        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager) collection).removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((View) object);
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }
    }

    /**
     * Holder for favorite tiles.
     */
    static class ViewHolder3 {
        ImageView row_fav_image;
        ImageView row_fav_image_progress;
        ImageView row_fav_del;
        ImageView row_fav_hd;
        TextView row_fav_title;
    }

    /**
     * Shared by the content-tile and history adapters; only ListAdapter3 fills the seek bar.
     */
    static class ViewHolder2 {
        ImageView ondemand_item_img;
        ImageView ondemand_item_img_hd;
        ImageView ondemand_item_img_syncs;
        SeekBar mediacontroller_progress;
        TextView ondemand_item_txt;
    }

    /**
     * Holder for one content row: its title, more button and horizontal grid.
     */
    static class ViewHolder {
        TwoWayGridView gridview;
        Button ondemand_views_other_more;
        TextView ondemand_views_other_title;
    }

    /**
     * Starts playback for an item. Without a login it prompts to log in; otherwise it requests
     * item details from an endpoint chosen by content type, and the answer under initmovieinfo
     * leads to genUrl. The dialog here can be cancelled, unlike the one shown for list loading.
     */
    private void initmovieinfo(String id, String type) {
        if (login_config == null) {
            callLogin();
            return;
        }
        loadingdialog = ProgressDialog.show(getActivity(), "", "Loading...", true, true);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "getinfo");
        params.put("content_id", id);
        params.put("m_ssoid", String.valueOf(login_config.get("userid")));
        try {
            params.put("access_token", URLEncoder.encode(String.valueOf(login_config.get("access_token")), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("format", "json");

        String content_type = type;
        String base_url = "";
        // Anime, freezone, tvseries and movie each have their own endpoint; any other type uses
        // the feature detail endpoint.
        if (content_type.equals("anime"))
        {
            base_url = getString(R.string.api_getep_anime);
        } else if (content_type.equals("freezone")) {
            base_url = getString(R.string.api_freezoneinfo);
        } else if (content_type.equals("tvseries")) {
            base_url = getString(R.string.api_serieinfo);
        } else if (content_type.equals("movie")) {
            base_url = getString(R.string.api_movie_info);
        } else {
            base_url = getString(R.string.api_feature_detail);
        }

        // As in getOther, the joined URL only feeds the cache-key map; the request itself uses
        // base_url with params.
        String url = base_url;

        Set<String> key = params.keySet();
        Object[] obj = key.toArray();
        for (int i = 0; i < obj.length; i++)
        {
            if (i == 0)
            {
                url = url + "?" + String.valueOf(obj[i]) + "=" + String.valueOf(params.get(String.valueOf(obj[i])));
            } else {
                url = url + "&" + String.valueOf(obj[i]) + "=" + String.valueOf(params.get(String.valueOf(obj[i])));
            }
        }
        URLs.put("initmovieinfo", URLEncoder.encode(url).replace("%", "_"));

        UtilHttpConnection.get(getActivity(), base_url, params, "initmovieinfo", null, 0, this, false, false);
    }

    /**
     * Receives the handler messages given to GenerateUrlStreaming in genUrl and ignores them after
     * onDestroy. On the ready message it closes the dialog and adds a player fragment built from
     * the stored title, the message's map, the URL, the data's arg0 and the saved suggestions.
     */
    private Handler streamUrlHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (handle != null) {
                switch (msg.what) {
                    // streaming url is ready
                    case 9852:
                        dismiss(loadingdialog);
                        String url = msg.getData().getString("url");
                        VideoPlayerFragment vp = new VideoPlayerFragment(
                                SlimHomeViewFragment.this.video_title,
                                (HashMap<String, String>) msg.obj, url, msg.getData().getString("arg0"),
                                true);

                        vp.setSuggesstion(suggestion_list1);

                        MainActivity m = (MainActivity) getActivity();
                        m.addViedoView(vp);
                        break;
                }
                super.handleMessage(msg);
            }
        }
    };
    List<HashMap<String, String>> suggestion_list1 = null;
    String video_title = "";

    private void genUrl(HashMap<String, String> job) {
        loadingdialog = ProgressDialog.show(getActivity(), "", "Loading...", true, true);
        try {
            video_title = job.get("title");
        } catch (Exception e) {
        }
        HashMap<String, String> maps = new HashMap<String, String>();
        // login_config must be set; initmovieinfo checks this before the chain reaches genUrl.
        maps.put("sso_id", String.valueOf(login_config.get("userid")));
        try {
            try {
                maps.put("content_id", String.valueOf(job.get("content_id")));
            } catch (Exception e) {
                maps.put("content_id", String.valueOf(job.get("id")));
            }
            // Missing fields become the text null through String.valueOf rather than being left
            // out of the map.
            maps.put("product_id", String.valueOf(job.get("product_id")));
            maps.put("project_id", String.valueOf(job.get("project_id")));
            maps.put("scope", String.valueOf(job.get("scope")));
            maps.put("content_type", String.valueOf(job.get("content_type")));
            maps.put("lifestyle", String.valueOf(job.get("lifestyle")));
        } catch (Exception e) {
        }

        try {
            maps.put("ref", "MODTV");
        } catch (Exception e) {
            maps.put("ref", "");
        }
        maps.put("channel", "app");
        maps.put("eplisode", "");
        maps.put("sample_flag", "");
        maps.put("device", "android");
        MainActivity main = ((MainActivity) getActivity());
        // The item is recorded in MainActivity before addHistory rebuilds the strip from
        // MainActivity's list or from the server.
        main.addRecentlyViewed(String.valueOf(job.get("id")));
        addHistory();
        final GenerateUrlStreaming gen = new GenerateUrlStreaming(getActivity(), streamUrlHandler, maps, "YOUR_STREAMING_KEY");
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                String url = gen.getUrl();
                if (handle != null) {
                    if (url.equalsIgnoreCase("error://network")) {
                        // dismiss posts to handle, so the dialog is closed on the handler's thread
                        // even though this code runs on the worker thread.
                        dismiss(loadingdialog);
                        // dialogs must be shown on the UI thread
                        handle.post(new Runnable() {
                            @Override
                            public void run() {
                                showAlertDialog(getString(R.string.error_msg_002));
                            }
                        });
                    }
                }
            }
        });
        t.start();
    }

    /**
     * Converts dp to pixels with rounding: 45 dp at density 1.5 is 67.5, plus 0.5, truncated to
     * 68.
     */
    public int dpToPx(int value) {
        metrics = getResources().getDisplayMetrics();
        return (int) (value * metrics.density + 0.5f);
    }

    /**
     * Adapter for the vertical list of content rows. Each row is a titled horizontal grid backed
     * by its own ListAdapter2, and the header maps are looked up by row position.
     */
    class ListAdapter extends ArrayAdapter<List<HashMap<String, String>>> {

        int resId = 0;
        private List<List<HashMap<String, String>>> items;
        Context context;

        public ListAdapter(Context context, int textViewResourceId, List<List<HashMap<String, String>>> items) {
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

            List<HashMap<String, String>> o = items.get(position);
            holder.ondemand_views_other_more.setVisibility(View.VISIBLE);
            if (o != null) {
                // The title falls back to the category when the section name is empty.
                holder.ondemand_views_other_title.setText(String.valueOf(HEADER_TITLE.get(String.valueOf(position))));
                if (String.valueOf(holder.ondemand_views_other_title.getText()).equals("")) {
                    holder.ondemand_views_other_title.setText(String.valueOf(HEADER_CAT.get(String.valueOf(position))));
                }
                // Rows whose stored total is below 10 hide the more button; larger ones show it
                // and get a load-more tile. Example: a total of 20 shows the button, a total of 6
                // hides it.
                if (HEADER_TOTAL.get(String.valueOf(position)) < 10) {
                    holder.ondemand_views_other_more.setVisibility(View.INVISIBLE);
                } else {
                    // append a single "load more" tile at the end of the row
                    if (o.isEmpty() || !String.valueOf(o.get(o.size() - 1).get("title")).equals("moremovie")) {
                        // The tile is added to the row's own list inside other_list, so the check
                        // against the last entry stops later rebinds from adding a second one.
                        HashMap<String, String> os = new HashMap<String, String>();
                        os.put("title", "moremovie");
                        os.put("api", API.get(String.valueOf(position)));
                        o.add(os);
                    }
                    // The title view's tag serves as the one-second tap lock for the more button.
                    final View vs = holder.ondemand_views_other_title;
                    vs.setTag(null);
                    holder.ondemand_views_other_more.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (vs.getTag() == null) {
                                vs.setTag("click");
                                handle.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        vs.setTag(null);
                                    }
                                }, 1000);
                                // Records a tracking event before the whole section opens.
                                Statistic.tracking("MovieTV_ODANIME_APP_Android_Paid_C", "");
                                Fragment contents;
                                contents = new SlimMoreFragment(HEADER_TITLE.get(String.valueOf(position)),
                                        HEADER_CAT.get(String.valueOf(position)));
                                ((SlimMoreFragment) contents).setAPI(API.get(String.valueOf(position)));
                                if (getActivity() instanceof MainActivity)
                                    ((MainActivity) getActivity()).stackFragment(contents, "more");
                            }
                        }
                    });
                }
                // A new inner adapter is made on each bind, carrying the section's title, category
                // and API for the load-more tile.
                holder.gridview.setAdapter(new ListAdapter2(context, R.layout.ondemand_items2, o,
                        HEADER_TITLE.get(String.valueOf(position)), HEADER_CAT.get(String.valueOf(position)),
                        API.get(String.valueOf(position))));
            }
            return v;
        }

    }

    /**
     * Binds one content tile: either a normal item with badge, poster and a tap to its details, or
     * the moremovie sentinel that opens the whole section.
     */
    class ListAdapter2 extends ArrayAdapter<HashMap<String, String>> {

        int resId = 0;
        String title = "";
        String category = "";
        private List<HashMap<String, String>> items;
        Context context;
        String api;

        public ListAdapter2(Context context, int textViewResourceId, List<HashMap<String, String>> items,
                            String title, String category, String api) {
            super(context, textViewResourceId, items);
            this.items = items;
            this.context = context;
            resId = textViewResourceId;
            this.title = title;
            this.category = category;
            this.api = api;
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
            AQuery aq = new AQuery(context);
            // Reset because tiles are recycled; only a matching badge rule shows it again.
            holder.ondemand_item_img_hd.setVisibility(View.GONE);

            final HashMap<String, String> o = items.get(positions);
            if (o != null) {

                if (!String.valueOf(o.get("title")).equals("moremovie")) {
                    holder.ondemand_item_txt.setText(String.valueOf(o.get("title")));

                    boolean ishd = false;
                    String badge = "";

                    try {
                        String s = (String) o.get("hd");
                        if (s.equals("null") || s.equals("")) {
                            ishd = false;
                        } else {
                            ishd = true;
                        }
                    } catch (Exception e) {
                    }

                    try {
                        badge = (String) o.get("badge");
                    } catch (Exception e) {
                    }
                    try {
                        if (String.valueOf(badge).equalsIgnoreCase("null")) {
                            badge = "";
                        }
                    } catch (Exception e) {
                    }
                    if (String.valueOf(badge).equalsIgnoreCase("null") || String.valueOf(badge).equals("")) {
                        if (ishd) {
                            holder.ondemand_item_img_hd.setVisibility(View.VISIBLE);
                            holder.ondemand_item_img_hd.setBackgroundResource(R.drawable.hd);
                        }
                    } else {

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

                    // Content tiles request the poster at 375x500.
                    String url = "http://images.example/file.php?size=375x500&image="
                            + String.valueOf(o.get("thumbnail"));

                    aq.id(holder.ondemand_item_img).progress(holder.ondemand_item_img_syncs).image(url);
                    final View vs = holder.ondemand_item_img;
                    vs.setTag(null);
                    v.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (vs.getTag() == null) {
                                vs.setTag("click");
                                handle.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        vs.setTag(null);
                                    }
                                }, 1000);
                                MainActivity fca = (MainActivity) getActivity();
                                Fragment contents;
                                if (fca.isTablet(getActivity())) {
                                    contents = new DetailsFragmentTab(o, false, false);
                                } else {
                                    contents = new DetailsFragment(o, false, false);
                                }
                                if (getActivity() instanceof MainActivity) {
                                    fca.stackFragment(contents, "detail");
                                }
                            }
                        }
                    });
                }
                else {
                    // The sentinel has no title; its image is the bundled load-more drawable
                    // decoded into a bitmap.
                    holder.ondemand_item_txt.setText("");

                    aq.id(holder.ondemand_item_img).image(
                            BitmapFactory.decodeResource(SlimHomeViewFragment.this.getResources(), R.drawable.loadmore));

                    final View vs = holder.ondemand_item_img;
                    vs.setTag(null);
                    v.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            if (vs.getTag() == null) {
                                vs.setTag("click");
                                handle.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        vs.setTag(null);
                                    }
                                }, 1000);
                                Statistic.tracking("MovieTV_ODANIME_APP_Android_Paid_C", "");
                                Fragment contents;
                                contents = new SlimMoreFragment(title, category);
                                ((SlimMoreFragment) contents).setAPI(api);
                                if (getActivity() instanceof MainActivity)
                                    ((MainActivity) getActivity()).stackFragment(contents, "more");
                            }

                        }
                    });
                }
            }

            return v;
        }

    }

    /**
     * Binds history tiles: title, watch-progress bar, badge, a screenshot image, and a tap that
     * opens details with both flags set to true.
     */
    class ListAdapter3 extends ArrayAdapter<HashMap<String, String>> {

        int resId = 0;
        private List<HashMap<String, String>> items;
        Context context;

        public ListAdapter3(Context context, int textViewResourceId, List<HashMap<String, String>> items) {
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
        public HashMap<String, String> getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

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
                holder.mediacontroller_progress = (SeekBar) v.findViewById(R.id.mediacontroller_progress);
                holder.ondemand_item_txt = (TextView) v.findViewById(R.id.ondemand_item_txt);
                v.setTag(holder);
            } else {
                holder = (ViewHolder2) v.getTag();
            }
            AQuery aq = new AQuery(context);
            holder.ondemand_item_img_syncs.setVisibility(View.GONE);
            holder.ondemand_item_img_hd.setVisibility(View.GONE);

            final HashMap<String, String> o = items.get(positions);
            if (o != null) {
                holder.ondemand_item_txt.setText(o.get("title"));
                // Progress is reset to 0 first, so recycled tiles do not keep an old value; a
                // value that does not parse as an integer leaves it at 0.
                holder.mediacontroller_progress.setProgress(0);
                try {
                    if (!String.valueOf(o.get("duration_state_percent")).equalsIgnoreCase("null")
                            || String.valueOf(o.get("duration_state_percent")).equalsIgnoreCase("")) {
                        holder.mediacontroller_progress.setProgress(Integer.parseInt(String.valueOf(o
                                .get("duration_state_percent"))));
                    }
                } catch (Exception e) {
                }

                boolean ishd = false;
                String badge = "";

                try {
                    String s = (String) o.get("hd");
                    if (s.equals("null") || s.equals("")) {
                        ishd = false;
                    } else {
                        ishd = true;
                    }
                } catch (Exception e) {
                }

                try {
                    badge = (String) o.get("badge");
                } catch (Exception e) {
                }
                try {
                    if (String.valueOf(badge).equalsIgnoreCase("null")) {
                        badge = "";
                    }
                } catch (Exception e) {
                }
                if (String.valueOf(badge).equalsIgnoreCase("null") || String.valueOf(badge).equals("")) {
                    if (ishd) {
                        holder.ondemand_item_img_hd.setVisibility(View.VISIBLE);
                        holder.ondemand_item_img_hd.setBackgroundResource(R.drawable.hd);
                    }
                } else {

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

                // Unlike the other tiles, the image URL is taken directly from
                // thumbnail_screenshot.
                aq.id(holder.ondemand_item_img).progress(holder.ondemand_item_img_syncs)
                        .image(o.get("thumbnail_screenshot"));
                // Writes thumbnail back as text, so a missing thumbnail becomes the text null in
                // the map handed to the detail fragment.
                o.put("thumbnail", String.valueOf(o.get("thumbnail")));
                final View vs = holder.ondemand_item_img;
                vs.setTag(null);
                v.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (vs.getTag() == null) {
                            vs.setTag("click");
                            handle.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    vs.setTag(null);
                                }
                            }, 1000);
                            MainActivity fca = (MainActivity) getActivity();
                            Fragment contents;
                            if (fca.isTablet(getActivity()))
                                contents = new DetailsFragmentTab(o, true, true);
                            else
                                contents = new DetailsFragment(o, true, true);

                            if (getActivity() instanceof MainActivity) {
                                fca.stackFragment(contents, "detail");
                            }
                        }
                    }
                });
            }
            return v;
        }

    }

    /**
     * Search popup with an edit field and a Search button. Creating it assigns
     * def_search_etxt_search, which the search answer handling and editActionListener read later.
     * Dismissing it hides the keyboard.
     */
    private class HintQuickAction extends QuickAction {

        public HintQuickAction(View anchor) {
            super(anchor);
        }

        @Override
        protected void onCreate() {
            LayoutInflater inflater = (LayoutInflater) anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup root = (ViewGroup) inflater.inflate(R.layout.comment_row, null);
            def_search_etxt_search = (EditText) root.findViewById(R.id.comment_row_edit);
            Button comment_row_btn = (Button) root.findViewById(R.id.comment_row_btn);
            comment_row_btn.setText("Search");
            def_search_etxt_search.setSingleLine(true);
            def_search_etxt_search.setOnEditorActionListener(editActionListener);
            comment_row_btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    String text = def_search_etxt_search.getText().toString();
                    // An empty field closes the popup without searching.
                    if (!text.equals("")) {
                        getSearch(text);
                    }
                    HintQuickAction.this.dismiss();
                }
            });
            setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    hideKeyboard();
                }
            });

            setContentView(root);

            // simulate a tap on the search field so it gets focus and the keyboard
            handle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    def_search_etxt_search.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                    def_search_etxt_search.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                }
            }, 250);
        }
    }

    /**
     * Genre popup built from the genre JSON saved by the getCATLIST branch. Each data.item entry
     * is a group named by name, and its categories.category, an array or a single object, are the
     * children. If nothing is stored yet or parsing fails, the error is printed and the popup
     * opens with no list adapter.
     */
    private class HintQuickAction2 extends QuickAction {

        public HintQuickAction2(View anchor) {
            super(anchor);
        }

        @Override
        protected void onCreate() {
            LayoutInflater inflater = (LayoutInflater) anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.popup2, null);
            exp_list = (ExpandableListView)root.findViewById(R.id.exp_list);
            listDataHeader = new Vector<String>();
            listDataChild = new HashMap<String, List<HashMap<String, String>>>();

            try {
                JSONObject json = new JSONObject(CommonUtilities.getMovieGenre(getActivity()));
                JSONObject data = json.getJSONObject("data");
                Object item = data.get("item");
                if (item instanceof JSONArray) {
                    JSONArray jobs = (JSONArray) item;
                    for (int i = 0; i < jobs.length(); i++) {
                        JSONObject js = jobs.getJSONObject(i);
                        listDataHeader.add(js.getString("name"));
                        JSONObject categories = js.getJSONObject("categories");
                        Object category = categories.get("category");
                        List<HashMap<String,String>> child = new Vector<HashMap<String,String>>();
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
                            // Children are keyed by group name, so two groups with the same name
                            // share the list stored last.
                            listDataChild.put(js.getString("name"),child);
                        } else if (category instanceof JSONObject) {
                            JSONObject js2 = (JSONObject) category;
                            HashMap<String, String> h = new HashMap<String, String>();
                            for (int k = 0; k < js2.names().length(); k++) {
                                h.put(js2.names().getString(k), js2.getString(js2.names().getString(k)));
                            }
                            child.add(h);
                            listDataChild.put(js.getString("name"),child);
                        }
                    }

                }

                exAdapter = new ExpandableListAdapter(getActivity(), listDataHeader, listDataChild);
                exp_list.setAdapter(exAdapter);

            } catch (final Exception e) {
                e.printStackTrace();
            }


            setContentView(root);


        }
    }

    /**
     * Adapter for the genre popup: groups are the header names, and children are the category maps
     * found under each name.
     */
    public class ExpandableListAdapter extends BaseExpandableListAdapter {

        private Context _context;
        private List<String> _listDataHeader; // header titles
        // child entries per header title
        private HashMap<String, List<HashMap<String,String>>> _listDataChild;

        public ExpandableListAdapter(Context context, List<String> listDataHeader,
                                     HashMap<String, List<HashMap<String,String>>> listChildData) {
            this._context = context;
            this._listDataHeader = listDataHeader;
            this._listDataChild = listChildData;
        }

        @Override
        public Object getChild(int groupPosition, int childPosititon) {
            return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                    .get(childPosititon);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) this._context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.list_child_item, null);
            }
            final HashMap<String,String> o = (HashMap<String,String>)getChild(groupPosition, childPosition);
            TextView txtListChild = (TextView) convertView .findViewById(R.id.lblListItem);

            txtListChild.setText(o.get("title"));
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping a child closes the popup and opens that category. Example: group
                    // Action Movie with child Drama gives the title Action Movie:Drama and the
                    // second argument actionmovie (lowercased, spaces removed).
                    hq2.dismiss();

                    Fragment contents;
                    contents = new SlimMoreFragment(getGroup(groupPosition) + ":" + o.get("title"),
                            ((String) getGroup(groupPosition)).toLowerCase().replace(" ", ""), "", o.get("id"));
                    // setAPI is wrapped so that an exception there does not stop the fragment from
                    // opening.
                    try{
                        ((SlimMoreFragment)contents).setAPI(o.get("api"));
                    }catch(Exception e){}
                    if (getActivity() instanceof MainActivity)
                        ((MainActivity) getActivity()).stackFragment(contents, "more");
                }
            });

            return convertView;
        }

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

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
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
     * Hides the soft keyboard for the activity window through a post to handle; after onDestroy
     * the exception from the null handle is swallowed.
     */
    public void hideKeyboard() {
        try {
            handle.post(new Runnable() {
                @Override
                public void run() {
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
                    }
                }
            });
        } catch (Exception e1) {
        }
    }

    /**
     * Toggles the keyboard with SHOW_FORCED through the same handler, and likewise swallows the
     * exception after onDestroy.
     */
    public void showKeyboard() {
        try {
            handle.post(new Runnable() {
                @Override
                public void run() {
                    if (imm != null)
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            });
        } catch (Exception e1) {
        }

    }

    /**
     * Searches on the editor actions done, send, search, next and go, and on an Enter key release
     * reported as IME_NULL. event is null for most soft-keyboard actions, so getAction throws and
     * keyEvent stays -2. Unlike the Search button, empty text is still sent, and true is returned
     * for every action.
     */
    private TextView.OnEditorActionListener editActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            int keyEvent = -2;
            try {
                keyEvent = event.getAction();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_SEND
                    || actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_NEXT
                    || actionId == EditorInfo.IME_ACTION_GO
                    || (actionId == EditorInfo.IME_NULL && keyEvent == KeyEvent.ACTION_UP)) {
                try {
                    String text = def_search_etxt_search.getText().toString();
                    getSearch(text);
                } catch (Exception e) {
                }
            }
            return true;
        }
    };

    /**
     * Asks the user to log in. OK calls MainActivity.callLogin with null arguments, and Cancel
     * only closes the dialog.
     */
    public void callLogin() {

        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        builder.setIcon(R.drawable.ic_launcher2);
        builder.setTitle(R.string.app_name);
        builder.setMessage(getString(R.string.not_login));
        builder.setNegativeButton(R.string.truelifelogin_button_cancel, null);
        builder.setPositiveButton(R.string.truelifelogin_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainActivity fca = ((MainActivity) getActivity());
                fca.callLogin(null, null);
            }
        });

        builder.show();
    }

    /**
     * Banner web client. Every link the banner navigates to is sent to an ACTION_VIEW intent, and
     * returning true keeps the banner on its own page.
     */
    private WebViewClient bannerWebviewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            getActivity().startActivity(intent);

            return true; // the link is opened outside the banner
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            String str_url = "";
            // png and jpg resources are wrapped in a 55x88 image request before being passed on to
            // the superclass.
            if (url.contains(".png") || url.contains(".jpg")) {
                str_url = "http://images.example/file.php?size=55x88&image=" + url;
            } else {
                str_url = url;
            }

            super.onLoadResource(view, str_url);
        }
    };

}
