/*
 * Shows free content as titled rows, each a horizontal grid of thumbnail tiles, with a search
 * popup and a genre popup. onCreateView sends two requests, and each reply returns to
 * rendercallback tagged "getList", "getSearch" or "getCATLIST", which picks how to parse it. The
 * section list is first drawn from a cached row in "tbl_mycache" when one exists, then stored
 * fresh there. The genre reply is kept through CommonUtilities and parsed only when the genre
 * popup opens. rendercallback2 fills free_list and the HEADER maps by section index, and
 * ListAdapter reads them by row position, so those indexes must stay aligned.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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

/**
 * Acts as the ResponseCallback for its own requests and as the click listener for the genre
 * button; the tag string passed to UtilHttpConnection.get is what rendercallback switches on.
 */
public class NavigateFreeViewFragment extends Fragment implements ResponseCallback, OnClickListener {

    private ExpandableListView exp_list;
    private View include_header;
    private View include_search;
    private EditText def_search_etxt_search;
    private Button def_search_btn_genre;
    private ProgressDialog loadingdialog;
    /**
     * Header text, set once by the constructor and shown in onCreateView.
     */
    String Title = "";
    /**
     * Maps a request tag to the cache key derived from its full request URL. getGenre and getList
     * fill it before their requests go out, and the "getList" reply reads it back to find its
     * cache row.
     */
    HashMap<String, String> URLs = new HashMap<String, String>();
    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that constructs the
     * fragment; onDestroy sets it to null.
     */
    Handler handle = new Handler();

    /**
     * These three values equal View.VISIBLE, View.INVISIBLE and View.GONE, so they can be passed
     * straight to setVisibility.
     */
    public static final int VISIBLE = 0x00000000;
    public static final int INVISIBLE = 0x00000004;
    public static final int GONE = 0x00000008;
    /**
     * Treats the search, go, next, send and done IME actions, or a key-up with action id 0 such as
     * a hardware Enter, as a submit that only closes the soft keyboard. It always returns true,
     * consuming the event.
     */
    private TextView.OnEditorActionListener editActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // IME actions usually arrive with a null event, so getAction throws and keyEvent stays
            // -2. That value matches no KeyEvent action, so the actionId 0 case cannot fire.
            int keyEvent = -2;
            try {
                keyEvent = event.getAction();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO
                    || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_SEND
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || (actionId == 0 && keyEvent == KeyEvent.ACTION_UP)) {
                // def_search_etxt_search is only assigned when the search popup is built, so
                // before that this throws and the empty catch ignores it.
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
     * Kept so a child click in the genre list can dismiss the popup it came from.
     */
    HintQuickAction2 hq2;
    /**
     * Maps a genre name to its list of category field maps; rebuilt each time the genre popup is
     * created.
     */
    private HashMap<String, List<HashMap<String, String>>> listDataChild;
    private List<String> listDataHeader;
    private InputMethodManager imm;
    private ListView freezone_fragment_all;
    /**
     * Holds one inner list per section, in the order of the section array, so index j here matches
     * key String.valueOf(j) in the HEADER maps.
     */
    List<List<HashMap<String, String>>> free_list;
    ExpandableListAdapter exAdapter;

    /**
     * setRetainInstance(true) keeps this fragment object and its loaded fields across an activity
     * re-creation instead of rebuilding them.
     */
    public NavigateFreeViewFragment(String title) {
        Title = title;
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Held for the keyboard helpers, which check it for null before use.
        imm = (InputMethodManager) ((getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE));
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.freezone_fragment, null);
        include_header = v.findViewById(R.id.include_header);
        include_search = v.findViewById(R.id.include_search);

        TextView def_header_title = (TextView) include_header.findViewById(R.id.def_header_title);
        def_header_title.setText(Title);
        View def_header_bt_right = include_header.findViewById(R.id.def_header_bt_right);
        View def_header_bt_right1 = include_header.findViewById(R.id.def_header_bt_right1);
        View def_header_bt_search1 = include_header.findViewById(R.id.def_header_bt_search1);
        // On phones both header buttons are shown; the tablet branch below resizes and restyles
        // the right one.
        def_header_bt_right1.setVisibility(VISIBLE);
        def_header_bt_search1.setVisibility(VISIBLE);
        
        def_header_bt_right.setVisibility(INVISIBLE);
        // The search bar starts hidden; searching goes through the popup opened from the header
        // search button.
        include_search.setVisibility(GONE);
        def_header_bt_search1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each tap builds a new popup; showKeyboard toggles the soft keyboard so the
                // popup's field can be typed into.
                HintQuickAction hq = new HintQuickAction(v);
                hq.showLikePopDownMenuRightFull();
                showKeyboard();

            }

        });

        EditText edit_a = (EditText) include_search.findViewById(R.id.edit_a);
        // TYPE_NULL gives this field no soft keyboard text input.
        edit_a.setInputType(InputType.TYPE_NULL);
        freezone_fragment_all = (ListView) v.findViewById(R.id.freezone_fragment_all);
        // An empty adapter is set at once so the list is usable before any data arrives;
        // rendercallback2 later replaces it.
        freezone_fragment_all.setAdapter(new ListAdapter(getActivity(), R.layout.ondemand_othergrid_view,
                new Vector<List<HashMap<String, String>>>()));
        def_search_btn_genre = (Button) v.findViewById(R.id.def_search_btn_genre);
        freezone_fragment_all.setSmoothScrollbarEnabled(true);
        def_search_btn_genre.setOnClickListener(this);
        // Tablets hide the genre button and its divider and move genre access to the header's
        // right button.
        if (((MainActivity) getActivity()).isTablet(getActivity())) {
            View def_line_view = v.findViewById(R.id.def_line_view);
            def_line_view.setVisibility(View.GONE);
            def_search_btn_genre.setVisibility(View.GONE);
            LinearLayout def_search_layout = (LinearLayout) v.findViewById(R.id.def_search_layout);

            Display display = getActivity().getWindowManager().getDefaultDisplay();
            int display_width;
            int display_hight;
            int w_h = 0;
            // The Point-based getSize needs API level 13; older versions fall back to the
            // deprecated width and height getters.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point size = new Point();
                display.getSize(size);
                display_width = size.x;
                display_hight = size.y;

            } else {
                display_width = display.getWidth(); // deprecated
                display_hight = display.getHeight();
            }

            // the search layout takes a third of the shorter screen side
            if (display_hight > display_width) {

                // Example: an 800 by 1280 portrait screen gives 800 / 3 = 266 pixels for the
                // search layout's width.
                w_h = display_width / 3;
            } else {
                w_h = display_hight / 3;
            }
            def_search_layout.setLayoutParams(new LinearLayout.LayoutParams(w_h, LinearLayout.LayoutParams.WRAP_CONTENT));
            def_header_bt_right1.setVisibility(View.VISIBLE);
            def_header_bt_right1.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(
                    R.dimen.dp45), getResources().getDimensionPixelSize(R.dimen.dp45)));
            def_header_bt_right1.setBackgroundResource(R.drawable.btn_submenu);

            def_header_bt_right1.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // performClick calls the genre button's listener directly, so the popup opens
                    // even though that button is GONE on tablets.
                    def_search_btn_genre.performClick();

                }
            });
        }
        // getGenre stores genre data for the genre popup; getList fills the section rows, from the
        // cache first when it can.
        getGenre();
        getList();
        return v;
    }

    /**
     * Requests the genre list as JSON; the reply is handled by the "getCATLIST" branch of
     * rendercallback.
     */
    public void getGenre() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("format", "json");
        String url = getString(R.string.api_ondemand_categorylist);
        Set<String> key = param.keySet();
        // The query string follows the map's iteration order. With the single key here the result
        // is the base URL plus "?format=json".
        Object[] obj = key.toArray();
        for (int i = 0; i < obj.length; i++) {

            if (i == 0) {
                url = url + "?" + String.valueOf(obj[i]) + "=" + String.valueOf(param.get(String.valueOf(obj[i])));
            } else {
                url = url + "&" + String.valueOf(obj[i]) + "=" + String.valueOf(param.get(String.valueOf(obj[i])));
            }

        }
        // The cache key is the URL-encoded full URL with every '%' turned into '_'. Example for a
        // base "B": "B?format=json" becomes "B%3Fformat%3Djson" and then "B_3Fformat_3Djson".
        URLs.put("getCATLIST", URLEncoder.encode(url).replace("%", "_"));
        UtilHttpConnection.get(getActivity(), getString(R.string.api_ondemand_categorylist), param, "getCATLIST",
                null, 0, this, false, true);

    }

    /**
     * Sends a search for the typed text. The reply goes to the "getSearch" branch of
     * rendercallback, which opens a results screen or an alert.
     */
    public void getSearch(String key) {
        // Dismissing any dialog still showing keeps it from being left open, since the new dialog
        // replaces this reference.
        if (loadingdialog != null)
            loadingdialog.dismiss();
        // The last argument makes this dialog not cancelable, so it stays until a callback
        // dismisses it.
        loadingdialog = ProgressDialog.show(getActivity(), "", "Loading...", true, false);
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("method", "search_all");
        param.put("format", "json");
        try {
            param.put("search", URLEncoder.encode(key, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        UtilHttpConnection.get(getActivity(), getString(R.string.api_ondemand), param, "getSearch", null,
                0, this, false, true);

    }

    /**
     * Loads the free section list. It renders a cached copy at once when one exists and always
     * sends a fresh request, whose reply is handled by the "getList" branch of rendercallback.
     */
    public void getList() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("method", "getlist");
        param.put("format", "json");
        String url = getString(R.string.api_freelist);
        Set<String> key = param.keySet();
        Object[] obj = key.toArray();
        for (int i = 0; i < obj.length; i++) {

            // With two keys the order depends on HashMap iteration, giving for example
            // "?method=getlist&format=json"; the same building steps derive the key for both the
            // lookup here and the store in rendercallback.
            if (i == 0) {
                url = url + "?" + String.valueOf(obj[i]) + "=" + String.valueOf(param.get(String.valueOf(obj[i])));
            } else {
                url = url + "&" + String.valueOf(obj[i]) + "=" + String.valueOf(param.get(String.valueOf(obj[i])));
            }

        }
        // show the cached list first if there is one, otherwise wait for the request
        if (DatabasePoolAdapter.getInstance(getActivity())
                .getMyDownloadList(null, null, "tbl_mycache", URLEncoder.encode(url).replace("%", "_")).size() > 0) {
            // On a cache hit, the first row's "data" column holds a full earlier response, which
            // rendercallback2 renders exactly like a network reply.
            rendercallback2((String) ((HashMap) DatabasePoolAdapter
                    .getInstance(getActivity())
                    .getMyDownloadList(null, null, "tbl_mycache", URLEncoder.encode(url).replace("%", "_")).get(0))
                    .get("data"), "getList");
        } else {
            // On a cache miss, a dialog shows until the reply or an error dismisses it.
            loadingdialog = ProgressDialog.show(getActivity(), "", "Loading...", true);
        }
        // Stored before the request so the reply can locate and replace this cache row.
        URLs.put("getList", URLEncoder.encode(url).replace("%", "_"));
        UtilHttpConnection.get(getActivity(), getString(R.string.api_freelist), param, "getList", null,
                0, this, false, true);

    }

    /**
     * Adds nothing to the bundle; the fields survive through the retained instance.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Posts the dismissal through handle so it runs on that handler's thread, and skips a null
     * dialog. After onDestroy the null handle makes post throw, which is caught, so the call does
     * nothing.
     */
    public void dismiss(final ProgressDialog p) {
        try {
            handle.post(new Runnable() {
                @Override
                public void run() {
                    if (p != null)
                        p.dismiss();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * A failed request only closes the loading dialog; no message is shown and no view changes.
     */
    @Override
    public void errorcallback(String arg0) {
        dismiss(loadingdialog);
    }

    /**
     * Dispatches each reply by its request tag. Parse failures in each branch are caught and
     * printed, leaving the current views as they were.
     */
    @Override
    public void rendercallback(final String datas, final String keys) {
        dismiss(loadingdialog);
        if (keys.equals("getList")) {
            try {
                JSONObject json = new JSONObject(datas);
                JSONObject response = json.getJSONObject("response");
                JSONObject data = response.getJSONObject("data");
                JSONArray section = data.getJSONArray("section");

                // JSONObject.get throws when a section has no "items" key, which sends the whole
                // reply to the catch before anything is rendered or cached.
                for (int j = 0; j < section.length(); j++) {
                    JSONObject def = section.getJSONObject(j);
                    def.get("items");
                }
                // Renders the reply only when no cached row existed, because on a cache hit
                // getList already rendered the cached copy. In that case the fresh data is only
                // stored and appears on the next getList.
                if (DatabasePoolAdapter.getInstance(getActivity())
                        .getMyDownloadList(null, null, "tbl_mycache", URLs.get(keys).replace("%", "_")).size() <= 0) {
                    rendercallback2(datas, keys);
                }
                // Deleting then inserting keeps one cache row per request key, holding the latest
                // raw response.
                DatabasePoolAdapter.getInstance(getActivity()).delete("tbl_mycache", null,
                        URLs.get(keys).replace("%", "_"));
                HashMap<String, String> value = new HashMap<String, String>();
                value.put("url", URLs.get(keys).replace("%", "_"));
                value.put("data", datas);
                DatabasePoolAdapter.getInstance(getActivity()).insert("tbl_mycache", value);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (keys.equalsIgnoreCase("getSearch")) {
            // Each found item becomes one map of its field names to string values.
            final List<HashMap<String, String>> search_data = new Vector<HashMap<String, String>>();
            try {
                JSONObject json = new JSONObject(datas);
                JSONObject response = json.getJSONObject("response");
                JSONObject data = response.getJSONObject("data");
                JSONObject section = data.getJSONObject("section");
                JSONObject items = section.getJSONObject("items");
                Object item = null;
                // The "item" field may be an array or, for a single hit, one object. getJSONArray
                // throws on an object, so the catch reads it as an object instead.
                try {
                    item = items.getJSONArray("item");
                } catch (Exception e) {
                    item = items.getJSONObject("item");
                }

                if (item instanceof JSONArray) {
                    JSONArray jobs = (JSONArray) item;
                    for (int i = 0; i < jobs.length(); i++) {
                        JSONObject js = jobs.getJSONObject(i);
                        HashMap<String, String> h = new HashMap<String, String>();
                        for (int j = 0; j < js.names().length(); j++) {
                            h.put(js.names().getString(j), js.getString(js.names().getString(j)));
                        }

                        search_data.add(h);
                    }
                } else if (item instanceof JSONObject)
                {
                    JSONObject js = (JSONObject) item;
                    HashMap<String, String> h = new HashMap<String, String>();
                    for (int j = 0; j < js.names().length(); j++) {
                        h.put(js.names().getString(j), js.getString(js.names().getString(j)));
                    }
                    search_data.add(h);
                }
                // Posted so the alert or the fragment change runs through handle.
                handle.post(new Runnable() {
                    @Override
                    public void run() {
                        if (search_data != null) {
                            if (search_data.size() <= 0) {
                                // An empty result shows a fixed message in an alert instead of
                                // opening a results screen.
                                showAlertDialog("ไม่พบข้อมูล");
                            } else {
                                // The results screen receives the typed text and the raw response
                                // string, not the parsed list.
                                Fragment contents = new SearchMoreFragment(def_search_etxt_search.getText()
                                        .toString(), datas);
                                ((MainActivity) getActivity()).stackFragment(contents, "searchmore");

                            }
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                // Any parse failure in the search reply shows the same alert as an empty result.
                handle.post(new Runnable() {
                    @Override
                    public void run() {
                        showAlertDialog("ไม่พบข้อมูล");
                    }
                });
            }

        } else if (keys.equals("getCATLIST")) {
            try {
                JSONObject json = new JSONObject(datas);
                JSONObject data = json.getJSONObject("data");
                // Throws when "item" is missing, so only replies that have a data.item field are
                // stored.
                data.get("item");

                // The raw reply is kept whole and written only when it differs from the stored
                // copy; the genre popup parses it later.
                if (!CommonUtilities.getMovieGenre(getActivity()).equals(datas)) {
                    CommonUtilities.setMovieGenre(getActivity(), datas);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Binds one row per section: a title, an optional more button and a horizontal grid whose
     * tiles come from ListAdapter2.
     */
    class ListAdapter extends ArrayAdapter<List<HashMap<String, String>>> {

        private List<List<HashMap<String, String>>> items;
        Context context;
        int resId = 0;

        public ListAdapter(Context context, int textViewResourceId, List<List<HashMap<String, String>>> objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
            this.context = context;
            this.resId = textViewResourceId;
        }

        @Override
        public int getCount() {
            // Counts the list passed in, which is free_list once rendercallback2 has run.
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
            final View v;
            ViewHolder holder;
            // Rows are recycled; the holder saves the three child lookups for later binds.
            if (convertView == null) {

                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(resId, null);
                holder = new ViewHolder();
                holder.ondemand_views_other_title = (TextView) v.findViewById(R.id.ondemand_views_other_title);
                holder.ondemand_views_other_more = (Button) v.findViewById(R.id.ondemand_views_other_more);

                holder.gridview = (TwoWayGridView) v.findViewById(R.id.gridview);

                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ViewHolder) v.getTag();
            }
            List<HashMap<String, String>> o = items.get(position);
            // Reset on every bind because a recycled row may have had the button hidden.
            holder.ondemand_views_other_more.setVisibility(View.VISIBLE);
            if (o != null) {
                // The title, total and category are looked up by the row position as a string key,
                // matching how rendercallback2 stored them.
                holder.ondemand_views_other_title.setText(String.valueOf(HEADER_TITLE.get(String.valueOf(position))));
                // The server's "total" for the section decides this, not the list size. Example: a
                // total of 8 hides the button and adds no load-more tile, while 25 shows both.
                if (HEADER_TOTAL.get(String.valueOf(position)) < 10) {
                    holder.ondemand_views_other_more.setVisibility(View.INVISIBLE);
                } else {

                    // append a "load more" placeholder tile once
                    if (!String.valueOf(o.get(o.size() - 1).get("title")).equals("moremovie")) {
                        HashMap<String, String> os = new HashMap<String, String>();
                        os.put("title", "moremovie");
                        o.add(os);
                    }
                    // Opens the full list for this section by its title and category; the
                    // load-more tile in the grid does the same.
                    holder.ondemand_views_other_more.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Fragment newContent = new MoreFragment(HEADER_TITLE.get(String.valueOf(position)),
                                    HEADER_CAT.get(String.valueOf(position)), "freezone");

                            if (getActivity() instanceof MainActivity) {
                                MainActivity mainActivity = (MainActivity) getActivity();

                                mainActivity.stackFragment(newContent, "more");

                            }

                        }
                    });
                }
                // A new grid adapter is set on every bind so a recycled row shows this section's
                // tiles.
                holder.gridview.setAdapter(new ListAdapter2(context, R.layout.ondemand_items2, o, HEADER_TITLE
                        .get(String.valueOf(position)), HEADER_CAT.get(String.valueOf(position))));
            }
            return v;
        }
    }

    /**
     * rendercallback2 fills these with section index strings "0", "1" and so on as keys. Entries
     * are overwritten but never removed, so a later, shorter list leaves the old higher keys in
     * place.
     */
    HashMap<String, String> HEADER_TITLE = new HashMap<String, String>();
    HashMap<String, Integer> HEADER_TOTAL = new HashMap<String, Integer>();
    HashMap<String, String> HEADER_CAT = new HashMap<String, String>();

    /**
     * Parses a section list response into free_list and the HEADER maps, then swaps in a new row
     * adapter on the handler's thread. Used both for cached copies and for fresh replies.
     */
    public void rendercallback2(final String datas, final String keys) {
        dismiss(loadingdialog);
        if (keys.equals("getList")) {
            try {
                JSONObject json = new JSONObject(datas);
                JSONObject response = json.getJSONObject("response");
                JSONObject data = response.getJSONObject("data");
                JSONArray section = data.getJSONArray("section");
                // A new list is built on each call, so rows from an earlier parse are replaced.
                free_list = new Vector<List<HashMap<String, String>>>();

                for (int j = 0; j < section.length(); j++) {
                    JSONObject def = section.getJSONObject(j);
                    Object js = def.get("items");
                    // Sections whose "items" is not an object, such as an array or an empty value,
                    // still get an empty list and header entries so later section indexes stay
                    // aligned with row positions.
                    if (!(js instanceof JSONObject)) {
                        List<HashMap<String, String>> ondemand_other_data = new Vector<HashMap<String, String>>();
                        free_list.add(ondemand_other_data);
                        int total = 0;
                        try {
                            // A missing or non-numeric "total" leaves 0, which hides the more
                            // button for that row.
                            total = def.getInt("total");
                        } catch (Exception e) {
                        }
                        HEADER_TOTAL.put(String.valueOf(j), total);
                        String cats = "";
                        try {
                            cats = def.getString("category");
                        } catch (Exception e) {
                        }
                        HEADER_CAT.put(String.valueOf(j), cats);
                        HEADER_TITLE.put(String.valueOf(j), "");
                        // The empty title and list make this row show no heading text and an empty
                        // grid.
                        continue;
                    }
                    JSONObject items = (JSONObject) js;
                    // As in search replies, "item" may be an array of items or a single object;
                    // both become a list of string maps.
                    Object jsi = items.get("item");
                    List<HashMap<String, String>> ondemand_other_data = new Vector<HashMap<String, String>>();
                    int total = 0;
                    try {
                        total = def.getInt("total");
                    } catch (Exception e) {
                    }
                    HEADER_TOTAL.put(String.valueOf(j), total);
                    String cats = "";
                    try {
                        cats = def.getString("category");
                    } catch (Exception e) {
                    }
                    HEADER_CAT.put(String.valueOf(j), cats);
                    try {
                        // A missing title adds no new entry for this index.
                        HEADER_TITLE.put(String.valueOf(j), def.getString("title"));
                    } catch (Exception e) {
                    }
                    if (jsi instanceof JSONArray) {
                        JSONArray item = (JSONArray) jsi;
                        for (int i = 0; i < item.length(); i++) {
                            JSONObject js1 = item.getJSONObject(i);
                            HashMap<String, String> h = new HashMap<String, String>();
                            for (int i1 = 0; i1 < js1.names().length(); i1++) {
                                h.put(js1.names().getString(i1), js1.getString(js1.names().getString(i1)));
                            }
                            ondemand_other_data.add(h);
                        }
                    } else
                    {
                        // Any non-array value is cast to JSONObject here; a value of another type
                        // throws and ends the whole parse in the catch.
                        JSONObject js1 = (JSONObject) jsi;
                        HashMap<String, String> h = new HashMap<String, String>();
                        for (int i1 = 0; i1 < js1.names().length(); i1++) {
                            h.put(js1.names().getString(i1), js1.getString(js1.names().getString(i1)));
                        }
                        ondemand_other_data.add(h);
                    }
                    // Added after filling, so index j in free_list still lines up with key j in
                    // the HEADER maps.
                    free_list.add(ondemand_other_data);

                }
                handle.post(new Runnable() {
                    @Override
                    public void run() {

                        // The adapter is set on the handler's thread and reads free_list when rows
                        // bind.
                        freezone_fragment_all.setAdapter(new ListAdapter(getActivity(), R.layout.ondemand_othergrid_view,
                                free_list));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private AlertDialog.Builder builder;

    /**
     * Builds and shows a one-button alert with the app icon and name; the OK button has no
     * listener and just closes it.
     */
    private void showAlertDialog(String Str) {
        builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.ic_launcher2);
        builder.setTitle(R.string.app_name);
        builder.setMessage(Str);
        builder.setPositiveButton(R.string.truelifelogin_button_ok, null);
        builder.show();
    }

    /**
     * Caches the child views of one section row.
     */
    static class ViewHolder {
        TextView ondemand_views_other_title;
        Button ondemand_views_other_more;
        TwoWayGridView gridview;
    }

    /**
     * Binds one tile per item in a section: a thumbnail, a title and a badge overlay. For the
     * "moremovie" sentinel that ListAdapter appends, it binds a load-more tile instead.
     */
    class ListAdapter2 extends ArrayAdapter<HashMap<String, String>> {

        private List<HashMap<String, String>> items;
        Context context;
        String title = "";
        String category = "";

        public ListAdapter2(Context context, int textViewResourceId, List<HashMap<String, String>> objects,
                String title, String category) {
            super(context, textViewResourceId, objects);
            this.items = objects;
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
         * Field initializers run before the constructor body, so the value set in the constructor
         * is kept even though this declaration comes later.
         */
        int resId = 0;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View v;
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
                v = convertView;
                holder = (ViewHolder2) v.getTag();
            }

            // A new AQuery is made on each bind, built on the adapter's context.
            AQuery aq = new AQuery(context);
            // The overlay is reset to GONE on each bind because tiles are recycled; it is shown
            // again only when a badge or the HD flag matches below.
            holder.ondemand_item_img_hd.setVisibility(View.GONE);
            final HashMap<String, String> o = items.get(position);
            if (o != null) {

                if (!String.valueOf(o.get("title")).equals("moremovie")) {
                    holder.ondemand_item_txt.setText(String.valueOf(o.get("title")));
                    boolean ishd = false;
                    String badge = "";
                    try {
                        // A missing "hd" key gives null, so equals throws and ishd stays false.
                        // The text "null" or an empty value also means not HD.
                        String s = o.get("hd");
                        if (s.equals("null") || s.equals("")) {
                            ishd = false;
                        } else {
                            ishd = true;
                        }
                    } catch (Exception e) {
                    }
                    try {
                        badge = o.get("badge");
                    } catch (Exception e) {
                    }
                    try {
                        // A badge stored as the text "null" counts as no badge.
                        if (String.valueOf(badge).equalsIgnoreCase("null")) {
                            badge = "";
                        }
                    } catch (Exception e) {
                    }
                    // With no badge, only HD items show the plain HD overlay.
                    if (String.valueOf(badge).equalsIgnoreCase("null") || String.valueOf(badge).equals("")) {
                        if (ishd) {
                            holder.ondemand_item_img_hd.setVisibility(View.VISIBLE);
                            holder.ondemand_item_img_hd.setBackgroundResource(R.drawable.hd);
                        }
                    } else {
                        // The badge name picks the overlay, and HD items use the HD variant of
                        // each one. Example: badge "hot" with HD set shows hdhot, without HD it
                        // shows hot. Any other badge name leaves the overlay hidden.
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
                    // The thumbnail value is appended to a fixed image service URL that requests a
                    // 375x500 size.
                    String url = "http://imageservice.example/file.php?size=375x500&image="
                            + String.valueOf(o.get("thumbnail"));
                    // AQuery loads the image into the tile and shows the syncs view as the
                    // progress indicator while it loads.
                    aq.id(holder.ondemand_item_img).progress(holder.ondemand_item_img_syncs).image(url);

                    v.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the detail screen with the tile's full field map; both flags
                            // are passed as false.
                            Fragment newContent = new DetailsFragment(o, false, false);

                            if (getActivity() instanceof MainActivity) {
                                MainActivity mainActivity = (MainActivity) getActivity();

                                mainActivity.stackFragment(newContent, "detail");

                            }

                        }
                    });

                } else {
                    // The sentinel tile shows the load-more image from resources and no text.
                    holder.ondemand_item_txt.setText("");

                    aq.id(holder.ondemand_item_img).image(
                            (BitmapFactory.decodeResource(getResources(), R.drawable.loadmore)));
                    v.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Uses the title and category given to this adapter, so it opens the
                            // same list as the row's more button.
                            Fragment newContent = new MoreFragment(title, category, "freezone");

                            if (getActivity() instanceof MainActivity) {
                                MainActivity mainActivity = (MainActivity) getActivity();

                                mainActivity.stackFragment(newContent, "more");

                            }

                        }
                    });

                }
            }
            return v;
        }
    }

    /**
     * Caches the child views of one tile.
     */
    static class ViewHolder2 {
        ImageView ondemand_item_img;
        ImageView ondemand_item_img_hd;
        ImageView ondemand_item_img_syncs;
        TextView ondemand_item_txt;

    }

    /**
     * Clearing handle makes later posts throw. dismiss and the keyboard helpers catch that, so
     * late calls through them do nothing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handle = null;
    }

    @Override
    public void onClick(View v) {
        // Only the genre button is routed here. The popup is anchored to the header and kept in
        // hq2 for later dismissal.
        if (v.getId() == R.id.def_search_btn_genre) {
            hq2 = new HintQuickAction2(include_header);
            hq2.showLikePopDownMenuRightFullWH();

        }
    }

    /**
     * Genre popup: builds an expandable list of genre groups and their categories from the genre
     * JSON stored by the "getCATLIST" reply.
     */
    private class HintQuickAction2 extends QuickAction {
        public HintQuickAction2(View anchor) {
            super(anchor);

        }

        @Override
        protected void onCreate() {
            LayoutInflater inflater = (LayoutInflater) anchor.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            ViewGroup root = (ViewGroup) inflater.inflate(R.layout.popup2, null);
            exp_list = (ExpandableListView) root.findViewById(R.id.exp_list);

            // Rebuilt each time the popup is created, so the list reflects the latest stored genre
            // data.
            listDataHeader = new Vector<String>();
            listDataChild = new HashMap<String, List<HashMap<String, String>>>();

            try {
                // If nothing parsable has been stored yet, parsing throws and the catch skips the
                // adapter, so the popup opens with an empty list.
                JSONObject json = new JSONObject(CommonUtilities.getMovieGenre(getActivity()));
                JSONObject data = json.getJSONObject("data");
                Object item = data.get("item");
                // Only an array of genres is read; a single genre object leaves both collections
                // empty.
                if (item instanceof JSONArray) {
                    JSONArray jobs = (JSONArray) item;
                    for (int i = 0; i < jobs.length(); i++) {
                        JSONObject js = jobs.getJSONObject(i);
                        // Children are keyed by genre name. If two genres share a name, the later
                        // children replace the earlier ones, while both names stay in the header
                        // list.
                        listDataHeader.add(js.getString("name"));
                        JSONObject categories = js.getJSONObject("categories");
                        Object category = categories.get("category");
                        List<HashMap<String, String>> child = new Vector<HashMap<String, String>>();
                        // A genre's "category" may be an array or one object; both become a list
                        // of field maps.
                        if (category instanceof JSONArray) {
                            JSONArray cjs = (JSONArray) category;
                            for (int j = 0; j < cjs.length(); j++) {
                                JSONObject js1 = cjs.getJSONObject(j);
                                HashMap<String, String> h = new HashMap<String, String>();
                                for (int k = 0; k < js1.names().length(); k++) {
                                    h.put(js1.names().getString(k), js1.getString(js1.names().getString(k)));
                                }
                                child.add(h);
                            }
                            listDataChild.put(js.getString("name"), child);
                        } else if (category instanceof JSONObject) {
                            JSONObject js1 = (JSONObject) category;
                            HashMap<String, String> h = new HashMap<String, String>();
                            for (int k = 0; k < js1.names().length(); k++) {
                                h.put(js1.names().getString(k), js1.getString(js1.names().getString(k)));
                            }
                            child.add(h);
                            listDataChild.put(js.getString("name"), child);
                        }
                    }

                }
                // The adapter receives these same collections, not copies.
                exAdapter = new ExpandableListAdapter(getActivity(), listDataHeader, listDataChild);
                exp_list.setAdapter(exAdapter);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Set whether or not parsing succeeded, so the popup always has content.
            setContentView(root);

        }
    }

    /**
     * Search popup: a text field and a Search button that starts getSearch and closes the popup.
     */
    private class HintQuickAction extends QuickAction {
        public HintQuickAction(View anchor) {
            super(anchor);

        }

        @Override
        protected void onCreate() {
            LayoutInflater inflater = (LayoutInflater) anchor.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            ViewGroup root = (ViewGroup) inflater.inflate(R.layout.comment_row, null);
            // Assigning this field makes the typed text available to the search reply, which
            // passes it to the results screen.
            def_search_etxt_search = (EditText) root.findViewById(R.id.comment_row_edit);
            Button comment_row_btn = (Button) root.findViewById(R.id.comment_row_btn);
            comment_row_btn.setText("Search");
            def_search_etxt_search.setSingleLine(true);
            comment_row_btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The search reply later reads the same field again to title the results
                    // screen.
                    String key = def_search_etxt_search.getText().toString();

                    // toggleSoftInput flips the keyboard's state, so while the keyboard is up from
                    // typing this call hides it.
                    showKeyboard();
                    // An empty field sends no request, but the popup still closes.
                    if (!key.equals("")) {
                        getSearch(key);
                    }

                    HintQuickAction.this.dismiss();
                }
            });

            // Closing the popup by any means hides the keyboard.
            this.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    hideKeyboard();
                }
            });

            setContentView(root);

        }
    }

    /**
     * Hides the keyboard for the activity window on the handler's thread. The null check on imm
     * covers calls made before onCreateView.
     */
    public void hideKeyboard() {
        try {
            handle.post(new Runnable() {

                @Override
                public void run() {

                    if (imm != null)
                        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);

                }
            });
        } catch (Exception e) {
        }

    }

    /**
     * Toggles rather than simply shows the keyboard: toggleSoftInput with SHOW_FORCED opens it
     * when hidden and closes it when shown.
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
        } catch (Exception e) {
        }

    }

    /**
     * Adapts the genre names and their category maps for the expandable list; each group's
     * children are looked up by the group's name.
     */
    public class ExpandableListAdapter extends BaseExpandableListAdapter {

        private Context _context;
        private List<String> _listDataHeader; // header titles
        // child data keyed by header title
        private HashMap<String, List<HashMap<String, String>>> _listDataChild;

        public ExpandableListAdapter(Context context, List<String> listDataHeader,
                HashMap<String, List<HashMap<String, String>>> listChildData) {
            this._context = context;
            this._listDataHeader = listDataHeader;
            this._listDataChild = listChildData;
        }

        @Override
        public Object getChild(int groupPosition, int childPosititon) {
            // Gets the group's name first, then the child list stored under that name.
            return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {

            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) this._context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.list_child_item, null);
            }
            // Each child is a category map: its "title" is shown, and its "id" is passed on when
            // clicked.
            final HashMap<String, String> o = (HashMap<String, String>) getChild(groupPosition, childPosition);
            TextView txtListChild = (TextView) convertView.findViewById(R.id.lblListItem);

            txtListChild.setText(o.get("title"));

            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Closes the genre popup before moving to the category screen.
                    hq2.dismiss();
                    // Example: group "Action Movies" with child title "Hero" opens a screen titled
                    // "Action Movies:Hero" with group key "actionmovies" and the child's id.
                    Fragment newContent = new MoreFragment(getGroup(groupPosition) + ":" + o.get("title"),
                            ((String) getGroup(groupPosition)).toLowerCase().replace(" ", ""), "", o.get("id"));
                    if (getActivity() instanceof MainActivity) {
                        MainActivity mainActivity = (MainActivity) getActivity();
                        mainActivity.stackFragment(newContent, "more");
                    }

                }
            });
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Uses the same lookup by group name as getChild.
            return this._listDataChild.get(this._listDataHeader.get(groupPosition)).size();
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
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) this._context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.list_group, null);
            }

            String headerTitle = (String) getGroup(groupPosition);
            TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
            // Group headers are drawn bold on every bind.
            lblListHeader.setTypeface(null, Typeface.BOLD);
            lblListHeader.setText(headerTitle);

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are plain positions, so they are not stable across data changes.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

}
