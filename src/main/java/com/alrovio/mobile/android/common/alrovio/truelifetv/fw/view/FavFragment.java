/*
 * Shows the signed-in user's favourites as a grid of posters that are fetched from and removed
 * through a web API. onCreateView reads the stored login map through createSSO, sets up the
 * header, sizes the grid columns and calls getFav. The reply comes back through rendercallback,
 * which parses the JSON items into fav_data and then posts a new ListAdapter through handler. The
 * edit flag is toggled by the header's right button and read by the adapter to show or hide delete
 * icons; tapping one calls removeFav. Tapping a poster either asks the user to log in or stacks a
 * details fragment on MainActivity.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.alrovio.mobile.android.callback.ResponseCallback;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.MainActivity;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.R;
import com.alrovio.mobile.android.util.file.CacheObj;
import com.alrovio.mobile.android.util.file.UtilFileObject;
import com.alrovio.mobile.android.util.http.UtilHttpConnection;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for the two header text buttons and its own
 * ResponseCallback for both API requests; connection_key tells the replies apart.
 */
public class FavFragment extends Fragment implements OnClickListener,
		ResponseCallback {
	private CacheObj cache = null;
	private String fObject_config_name = "";
	private String fObject_config_path = "";
	private UtilFileObject file = null;
	/**
	 * Map read from the settings file in createSSO. getFav and removeFav do nothing while it is
	 * null, because String.valueOf(null) gives "null".
	 */
	private HashMap<String, String> login_config = null;
	private String EMAIL = "";
	private String USER_ID = "";
	private String Title = "";
	/**
	 * Used to post view work from rendercallback and to clear the tap lock. onDestroy sets it to
	 * null, so replies that arrive afterwards are ignored.
	 */
	private Handler handler = new Handler();
	/**
	 * Replaced with a new list on each getFav reply. The adapter holds the same list object, so
	 * removeFav's local removal shows up after notifyDataSetChanged.
	 */
	private List<HashMap<String, String>> fav_data = new Vector<HashMap<String, String>>();
	private ListAdapter adapter;
	private GridView fav_fragment_grid;
	private LinearLayout fav_fragment_loading;
	/**
	 * Read by the adapter on every getView, so a flip followed by notifyDataSetChanged shows or
	 * hides the delete icon on all rows.
	 */
	private boolean edit = false;
	private View include_header;
	private Button def_header_bt_right;
	/**
	 * Set only inside dpToPx; onConfigurationChanged reads it only after calling dpToPx.
	 */
	DisplayMetrics metrics;

	public FavFragment(String title) {
		Title = title;
		// Retained across activity re-creation, so the title, fav_data and the other fields
		// survive a rotation.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must run before getFav below, which reads login_config.
		createSSO();

		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.fav_fragment, null);
		include_header = v.findViewById(R.id.include_header);
		TextView def_header_title = (TextView) include_header
				.findViewById(R.id.def_header_title);
		def_header_title.setText(Title);
		Button def_header_bt_left1 = (Button) include_header
				.findViewById(R.id.def_header_bt_left1);
		def_header_bt_right = (Button) include_header
				.findViewById(R.id.def_header_bt_right);
		Button def_header_bt_right1 = (Button) include_header
				.findViewById(R.id.def_header_bt_right1);
		ImageView def_header_bt_left0 = (ImageView) include_header
				.findViewById(R.id.def_header_bt_left0);

		// Only the right text button and the left image show; the second right button keeps its
		// space but is hidden.
		def_header_bt_right1.setVisibility(View.INVISIBLE);
		def_header_bt_right.setVisibility(View.VISIBLE);
		def_header_bt_left0.setVisibility(View.VISIBLE);

		def_header_bt_left1.setText("Back  ");
		def_header_bt_right.setText("    Edit");

		def_header_bt_left1.setBackgroundResource(R.color.transparent);
		def_header_bt_right.setBackgroundResource(R.color.transparent);

		// A failure to load the colour list is only printed, and the button keeps its default text
		// colour.
		try {
			def_header_bt_left1.setTextColor(ColorStateList.createFromXml(
					getResources(), getResources().getXml(
							R.drawable.new_button_1_text1)));
		} catch (Exception e) {
			e.printStackTrace();
		}

		def_header_bt_left1.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		try {
			def_header_bt_right.setTextColor(ColorStateList.createFromXml(
					getResources(), getResources().getXml(
							R.drawable.new_button_1_text1)));
		} catch (Exception e) {
			e.printStackTrace();
		}

		def_header_bt_right.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		def_header_bt_left1.setOnClickListener(this);
		def_header_bt_right.setOnClickListener(this);

		def_header_bt_left0.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The left icon acts as part of the Back button by forwarding its tap.
				def_header_bt_left1.performClick();
			}
		});

		fav_fragment_loading = (LinearLayout) v
				.findViewById(R.id.fav_fragment_loading);
		fav_fragment_grid = (GridView) v.findViewById(R.id.fav_fragment_grid);

		// Called directly to set the first column count; it needs fav_fragment_grid, which is
		// assigned just above.
		onConfigurationChanged(null);

		// fav_fragment_loading stays visible until rendercallback hides it.
		getFav();
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void createSSO() {
		cache = new CacheObj(getActivity(), getString(R.string.cache_name));
		fObject_config_name = getString(R.string.fobject_login_config);
		// For example filesDir + "/" + cacheId + "/cache/setting"; chkDir is given this directory
		// before the file inside it is opened.
		fObject_config_path = getActivity().getFilesDir() + "/"
				+ cache.getcacheId() + "/cache/setting";
		UtilFileObject.chkDir(fObject_config_path);

		file = new UtilFileObject(fObject_config_path + "/"
				+ fObject_config_name);
		// login_config ends up null when file.read() returns null.
		login_config = (HashMap<String, String>) file.read();

		try {
			// A missing key gives the string "null", not an exception. The catch only covers
			// login_config being null, which leaves USER_ID empty.
			USER_ID = String.valueOf(login_config.get("userid"));
		} catch (Exception e) {
			USER_ID = "";
		}

		try {
			EMAIL = String.valueOf(login_config.get("email"));
		} catch (Exception e) {
			e.printStackTrace();
			EMAIL = "";
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Worked example: a 150 px poster at density 2 gives dpToPx(10) = 20, so pxw is 170; a
		// 1080 px wide screen gets 1080 / 170 = 6 columns, because integer division drops the
		// remainder. A screen narrower than pxw gives 0.
		int pxw = getResources()
				.getDimensionPixelSize(R.dimen.poster_w_tumb);
		pxw = pxw + dpToPx(10);// padding

		// metrics was set by the dpToPx call on the previous step.
		int numColumns = metrics.widthPixels / pxw;
		fav_fragment_grid.setNumColumns(numColumns);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.def_header_bt_left1:
			FragmentManager fragmentManager = getActivity()
					.getSupportFragmentManager();
			fragmentManager.popBackStack();
			break;
		case R.id.def_header_bt_right:
			// Edit mode can only be toggled once the first getFav reply has created the adapter;
			// until then the tap does nothing.
			if (adapter != null) {
				if (edit) {
					def_header_bt_right.setText("    Edit");
					edit = false;
					adapter.notifyDataSetChanged();
				} else {
					def_header_bt_right.setText("    Done");
					edit = true;
					adapter.notifyDataSetChanged();
				}
			}
			break;

		default:
			break;
		}
	}

	public void getFav() {
		// Sends no request when no login map was read; String.valueOf turns a null map into
		// "null".
		if (!String.valueOf(login_config).equalsIgnoreCase("null")) {
			String api = getString(R.string.api_mystuff_get_fav);
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("apiID", getString(R.string.api_mystuff_id));
			param.put("apiKey", getString(R.string.api_mystuff_key));
			param.put("sso_id", String.valueOf(login_config.get("userid")));
			param.put("format", "json");
			// "getFav" is the key that rendercallback matches to parse this reply.
			UtilHttpConnection.get(getActivity(), api, param, "getFav", null,
					0, this, false, false);
		}
	}

	public void removeFav(HashMap<String, String> item) {
		if (!String.valueOf(login_config).equalsIgnoreCase("null")) {
			// The list is changed before the request is sent. HashMap equality compares contents,
			// so the first map with the same entries is the one removed.
			fav_data.remove(item);
			// adapter is non-null here, because the only caller is a row's delete icon, and rows
			// exist only after the adapter is set.
			adapter.notifyDataSetChanged();
			String api = getString(R.string.api_mystuff_remove_fav);

			HashMap<String, String> param = new HashMap<String, String>();
			param.put("apiID", getString(R.string.api_mystuff_id));
			param.put("apiKey", getString(R.string.api_mystuff_key));
			param.put("sso_id", String.valueOf(login_config.get("userid")));
			param.put("content_id", item.get("id"));
			param.put("format", "json");

			// The "removeFav" reply only hides the loading view in rendercallback; nothing is
			// parsed.
			UtilHttpConnection.get(getActivity(), api, param, "removeFav",
					null, 0, this, false, false);
		}
	}

	@Override
	public void errorcallback(String error) {

	}

	@Override
	public void rendercallback(String data, String connection_key) {
		// A null handler means the fragment is destroyed, and the reply is dropped.
		if (handler != null) {
			handler.post(new Runnable() {
				public void run() {
					fav_fragment_loading.setVisibility(View.GONE);
				}
			});

			if (connection_key.equals("getFav")) {
				try {
					// A fresh list means the adapter created below gets exactly this reply's
					// items; any earlier adapter keeps its old list.
					fav_data = new Vector<HashMap<String, String>>();

					JSONObject res = new JSONObject(data);
					res = res.getJSONObject("data");
					// items may be an array or a single object. For example
					// {"data":{"items":{"id":"7"}}} yields a one-element list. Each field is read
					// with getString, so numeric values become strings.
					Object items = res.get("items");
					if (items instanceof JSONArray) {
						JSONArray jobs = (JSONArray) items;
						for (int i = 0; i < jobs.length(); i++) {
							JSONObject js = jobs.getJSONObject(i);
							HashMap<String, String> h = new HashMap<String, String>();
							for (int j = 0; j < js.names().length(); j++) {
								h.put(js.names().getString(j),
										js.getString(js.names().getString(j)));
							}
							fav_data.add(h);
						}
					} else if (items instanceof JSONObject) {
						JSONObject js = (JSONObject) items;
						HashMap<String, String> h = new HashMap<String, String>();
						for (int j = 0; j < js.names().length(); j++) {
							h.put(js.names().getString(j),
									js.getString(js.names().getString(j)));
						}
						fav_data.add(h);
					}

					// Creating and setting the adapter is posted through handler, so the grid is
					// touched on the handler's thread, after parsing has finished.
					handler.post(new Runnable() {
						public void run() {
							adapter = new ListAdapter(getActivity(),
									R.layout.row_fav_list2, fav_data);
							fav_fragment_grid.setAdapter(adapter);
						}
					});
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler = null;
	}

	/**
	 * Rounds to the nearest pixel, e.g. 10 dp at density 1.5 gives 15 + 0.5 = 15.5, truncated to
	 * 15. It also stores metrics for onConfigurationChanged.
	 */
	public int dpToPx(int value) {
		metrics = getResources().getDisplayMetrics();
		return (int) (value * metrics.density + 0.5f);
	}

	/**
	 * On OK, platform and param go unchanged to MainActivity.callLogin; the cast requires the host
	 * activity to be MainActivity. Cancel only closes the dialog.
	 */
	public void callLogin(final String platform, final HashMap<String, String> param) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());
		builder.setIcon(R.drawable.ic_launcher2);
		builder.setTitle(R.string.app_name);
		builder.setMessage(getString(R.string.not_login));
		builder.setNegativeButton(R.string.truelifelogin_button_cancel,
				null);
		builder.setPositiveButton(R.string.truelifelogin_button_ok,
				new android.content.DialogInterface.OnClickListener() {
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
	 * Keeps its own reference to the list passed in; getCount and getItem read that reference.
	 */
	class ListAdapter extends ArrayAdapter<HashMap<String, String>> {
		private List<HashMap<String, String>> items;
		Context context;
		int RES = 0;

		public ListAdapter(Context context, int textViewResourceId,
				List<HashMap<String, String>> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			this.context = context;
			this.RES = textViewResourceId;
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
			// Ids are just positions, so they shift when an item is removed.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View v = convertView;
			final int positions = position;
			ViewHolder holder = null;
			// Only a fresh view is inflated and looked up; a recycled view brings its ViewHolder
			// in its tag.
			if (convertView == null) {
				/* create a new view of my layout and inflate it in the row */
				LayoutInflater vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(RES, null);

				holder = new ViewHolder();
				holder.row_fav_image = (ImageView) v
						.findViewById(R.id.row_fav_image);
				holder.row_fav_image_progress = (ImageView) v
						.findViewById(R.id.row_fav_image_progress);
				holder.row_fav_del = (ImageView) v
						.findViewById(R.id.row_fav_del);
				holder.row_fav_hd = (ImageView) v.findViewById(R.id.row_fav_hd);
				holder.row_fav_title = (TextView) v
						.findViewById(R.id.row_fav_title);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			// A new AQuery is built for each row bind.
			final AQuery aq = new AQuery(getActivity());
			final HashMap<String, String> o = this.items.get(positions);
			if (o != null) {

				String content_typeo = "";
				try {
					content_typeo = o.get("content_type");
				} catch (Exception e) {
				}

				if (String.valueOf(content_typeo).equalsIgnoreCase("null")) {

				}
				// The badge icon is hidden first because a recycled row may still show the
				// previous item's icon. Only the branches below show it again.
				holder.row_fav_hd.setVisibility(View.GONE);
				holder.row_fav_title.setText(String
						.valueOf(o.get("title")));
				boolean ishd = false;
				try {
					// Any "hd" value except "null" or "" counts as HD. A missing key gives null,
					// which throws inside the try and leaves ishd false.
					String s = (String) o.get("hd");
					if ((!s.equals("null") && !s.equals(""))) {
						ishd = true;
					}
				} catch (Exception e) {
				}

				String badge = "";
				try {
					badge = (String) o.get("badge");
				} catch (Exception e) {
				}

				// Turns a literal "null" badge into "", so the test below treats it the same as no
				// badge.
				try {
					if (String.valueOf(badge).equalsIgnoreCase("null")) {
						badge = "";
					}
				} catch (Exception e) {
				}

				// The badge picks the icon, and ishd picks its HD variant. For example, hd "1"
				// with badge "hot" gives hdhot, and with no badge gives hd. An unknown badge
				// leaves the icon hidden.
				if ((!String.valueOf(badge).equalsIgnoreCase("null") && !String
						.valueOf(badge).equals(""))) {
					if (ishd) {
						if (badge.equalsIgnoreCase("best_seller")) {
							holder.row_fav_hd.setVisibility(View.VISIBLE);
							holder.row_fav_hd
									.setBackgroundResource(R.drawable.hdbs);

						} else if (badge.equalsIgnoreCase("dont_miss")) {
							holder.row_fav_hd.setVisibility(View.VISIBLE);
							holder.row_fav_hd
									.setBackgroundResource(R.drawable.hddm);

						} else if (badge.equalsIgnoreCase("new")) {
							holder.row_fav_hd.setVisibility(View.VISIBLE);
							holder.row_fav_hd
									.setBackgroundResource(R.drawable.hdnews);

						} else if (badge.equalsIgnoreCase("hot")) {
							holder.row_fav_hd.setVisibility(View.VISIBLE);
							holder.row_fav_hd
									.setBackgroundResource(R.drawable.hdhot);

						} else if (badge.equalsIgnoreCase("free")) {
							holder.row_fav_hd.setVisibility(View.VISIBLE);
							holder.row_fav_hd
									.setBackgroundResource(R.drawable.hdfree);

						} else if (badge.equalsIgnoreCase("editor_pick")) {
							holder.row_fav_hd.setVisibility(View.VISIBLE);
							holder.row_fav_hd
									.setBackgroundResource(R.drawable.hdep);

						}
					} else {
						if (badge.equalsIgnoreCase("best_seller")) {
							holder.row_fav_hd.setVisibility(View.VISIBLE);
							holder.row_fav_hd
									.setBackgroundResource(R.drawable.bs);

						} else if (badge.equalsIgnoreCase("dont_miss")) {
							holder.row_fav_hd.setVisibility(View.VISIBLE);
							holder.row_fav_hd
									.setBackgroundResource(R.drawable.dm);

						} else if (badge.equalsIgnoreCase("new")) {
							holder.row_fav_hd.setVisibility(View.VISIBLE);
							holder.row_fav_hd
									.setBackgroundResource(R.drawable.news);

						} else if (badge.equalsIgnoreCase("hot")) {
							holder.row_fav_hd.setVisibility(View.VISIBLE);
							holder.row_fav_hd
									.setBackgroundResource(R.drawable.hot);

						} else if (badge.equalsIgnoreCase("free")) {
							holder.row_fav_hd.setVisibility(View.VISIBLE);
							holder.row_fav_hd
									.setBackgroundResource(R.drawable.free);

						} else if (badge.equalsIgnoreCase("editor_pick")) {
							holder.row_fav_hd.setVisibility(View.VISIBLE);
							holder.row_fav_hd
									.setBackgroundResource(R.drawable.ep);

						}
					}

				} else {
					if (ishd) {
						holder.row_fav_hd.setVisibility(View.VISIBLE);
						holder.row_fav_hd.setBackgroundResource(R.drawable.hd);
					}
				}

				// Delete icons follow the fragment-wide edit flag.
				if (edit) {
					holder.row_fav_del.setVisibility(View.VISIBLE);
				} else {
					holder.row_fav_del.setVisibility(View.GONE);
				}
				// A missing thumbnail key puts the text "null" into the image URL.
				String url = "http://imageservice.example/file.php?size=280x400&image="
						+ String.valueOf(o.get("thumbnail"));
				aq.id(holder.row_fav_image)
						.progress(holder.row_fav_image_progress).image(url);

				// The tag is cleared on each bind, so a recycled view never starts with the
				// one-second tap lock still set.
				final View vs = holder.row_fav_image;
				vs.setTag(null);

				holder.row_fav_image.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// the tag blocks repeated taps for one second
						if (vs.getTag() == null) {
							vs.setTag("click");
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									vs.setTag(null);
								}
							}, 1000);
							// MainActivity.getLoginConfig decides the login check here, not the
							// fragment's own login_config.
							if (String.valueOf(
									((MainActivity) getActivity())
											.getLoginConfig()).equalsIgnoreCase(
									"null")) {
								callLogin(null, null);
							} else if (String.valueOf(o.get("selling_alacarte")).equals(
									"1")) {
								if(getActivity() instanceof MainActivity){
									MainActivity fca = (MainActivity) getActivity();
									Fragment newContent;
									if (fca.isTablet(context)) {								
										newContent = new AlacartDetailsFragmentTab(o,false,false);
										
									}else{
										newContent = new AlacartDetailsFragment(o,false,false);
									}
									// Both branches hand the chosen fragment to
									// MainActivity.stackFragment under the name "detail".
									fca.stackFragment(newContent,"detail");
								}
							} else {
								if(getActivity() instanceof MainActivity){
									MainActivity fca = (MainActivity) getActivity();
									Fragment newContent;
									if (fca.isTablet(context)) {								
										newContent = new DetailsFragmentTab(o,false,false);
										
									}else{
										newContent = new DetailsFragment(o,false,false);
									}
									fca.stackFragment(newContent,"detail");
								}
							}
						}

					}
				});

				holder.row_fav_del.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Passes the row's own map, which removeFav then matches by equal
						// contents.
						removeFav(o);
					}
				});
			}
			return v;
		}
	}

	/**
	 * Caches the row's child views in the row's tag, so getView skips findViewById when it reuses
	 * a row.
	 */
	static class ViewHolder {
		ImageView row_fav_image;
		ImageView row_fav_hd;
		ImageView row_fav_del;
		ImageView row_fav_image_progress;
		TextView row_fav_title;
	}

	public static final int VISIBLE = 0x00000000;
	public static final int INVISIBLE = 0x00000004;
	public static final int GONE = 0x00000008;

}
