/*
 * Shows a list of purchasable packages, either from a list handed to the constructor or from
 * sections fetched from the server. When the view is built it reads the saved login fields from a
 * cached settings file. It then either draws `package_data` at once, or first asks a geo endpoint
 * for the country. Only a `country_code` equal to "th" (ignoring case) goes on to request
 * sections; any other value shows an alert instead. Replies reach `rendercallback` by request key,
 * are parsed into the section fields, and are drawn by methods posted through `handle`. Tapping a
 * row either asks the user to log in or opens a payment page built from the row's `payment_url`.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.alrovio.mobile.android.callback.ResponseCallback;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.LoginActivity;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.MainActivity;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.R;
import com.alrovio.mobile.android.util.file.CacheObj;
import com.alrovio.mobile.android.util.file.UtilFileObject;
import com.alrovio.mobile.android.util.http.UtilHttpConnection;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements `ResponseCallback`, so each request made with `this` as the callback reports back
 * through `rendercallback` or `errorcallback` under the key string it was sent with.
 */
@SuppressWarnings("deprecation")
public class PackageFragment extends Fragment implements ResponseCallback{

	/**
	 * Used only by `createSSO`, to get the cache id that forms part of the settings file path.
	 */
	private CacheObj cache = null;
	private String fObject_config_name = "";
	private String fObject_config_path = "";
	private UtilFileObject file = null;
	/**
	 * Map read from the settings file; `createSSO` looks up the keys "access_token", "username",
	 * "name" and "userid" in it.
	 */
	private HashMap<String, String> login_config = null;

	/**
	 * These four hold values taken from `login_config` and are refreshed on each `createSSO` call.
	 * Each falls back to an empty string if reading it throws, for example when `login_config`
	 * itself is null.
	 */
	private String NAME = "";
	private String USER_ID = "";
	private String USERNAME = "";
	private String ACCESS_TOKEN = "";
	/**
	 * Text shown in the header title by `onCreateView`.
	 */
	private String Title = "";

	/**
	 * True, the default, makes `getPackage` request both the "allpackage" and "promotion"
	 * categories; false requests only "mypackage".
	 */
	private boolean getall = true;

	private View include_header;
	private Button def_header_bt_right;
	/**
	 * Created when the fragment object is built, so posted runnables run on that thread's looper.
	 * `onDestroy` sets it to null, and both callbacks test it so that replies arriving after
	 * destruction are dropped.
	 */
	private Handler handle = new Handler();

	/**
	 * Loading indicator. Each render method and `errorcallback` sets it to GONE; a reply that
	 * fails to parse leaves it as it is.
	 */
	private LinearLayout packages_fragment_loading;
	/**
	 * Three separate containers, so the "all" and "promotion" replies can be drawn in whichever
	 * order they arrive without mixing rows.
	 */
	private LinearLayout packages_fragment_linear_my;
	private LinearLayout packages_fragment_linear_all;
	private LinearLayout packages_fragment_linear_pro;
	
	/**
	 * Each section is stored by `rendercallback` before it posts the matching add method, which
	 * reads the field when it runs.
	 */
	private JSONObject my_section = null;
	private JSONObject all_section = null;
	private JSONObject promo_section = null;
	
	/**
	 * When true, `onCreateView` turns the left header controls into a back button that pops the
	 * fragment back stack.
	 */
	private boolean stack;
	/**
	 * These carry the same numbers Android uses for `View.VISIBLE` (0), `View.INVISIBLE` (4) and
	 * `View.GONE` (8).
	 */
	public static final int VISIBLE = 0;
	public static final int INVISIBLE = 4;
	public static final int GONE = 8;
	
	/**
	 * When non-null, these rows are drawn directly and the geo check and package requests are
	 * skipped. Each map is read for "thumbnail", "title" and "payment_url".
	 */
	private List<HashMap<String, String>> package_data;

	// constructor
	public PackageFragment(String title) {
		this.Title = title;
		// Retaining the instance keeps this object and its fields across activity recreation, so
		// the constructor arguments are not lost on a configuration change. Every constructor does
		// this.
		setRetainInstance(true);
	}

	public PackageFragment(String title, boolean getall) {
		this.getall = getall;
		this.Title = title;
		setRetainInstance(true);
	}

	public PackageFragment(String title, boolean getall, boolean stack) {
		this.stack = stack;
		this.getall = getall;
		this.Title = title;
		setRetainInstance(true);
	}

	/**
	 * The only constructor that sets `package_data`, and so the only way to use the direct-render
	 * path.
	 */
	public PackageFragment(String title, boolean getall, boolean stack, List<HashMap<String,String>> package_data) {
		this.stack = stack;
		this.getall = getall;
		this.Title = title;
		this.package_data = package_data;
		setRetainInstance(true);
	}

	/**
	 * Builds the header, binds the containers, then starts loading content. `createSSO` runs first
	 * so that `USER_ID` is set before any request sends it as "m_ssoid".
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.createSSO();
		
		// Inflated with a null parent; the returned view becomes the fragment's root.
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.packages_fragment, null);
		
		include_header = v.findViewById(R.id.include_header);
		TextView def_header_title = (TextView) include_header.findViewById(R.id.def_header_title);
		def_header_title.setText(Title);
		
		def_header_bt_right = (Button) include_header.findViewById(R.id.def_header_bt_right);
		final Button def_header_bt_left1 = (Button) include_header.findViewById(R.id.def_header_bt_left1);
		final ImageView def_header_bt_left0 = (ImageView) include_header.findViewById(R.id.def_header_bt_left0);

		// The right header button is never used on this screen, so it is hidden but still takes up
		// its space.
		def_header_bt_right.setVisibility(View.INVISIBLE);

		if(this.stack) {
			def_header_bt_left0.setVisibility(View.VISIBLE);
			def_header_bt_left1.setText("Back  ");
			def_header_bt_left1.setBackgroundResource(R.color.transparent);
			// If the colour list cannot be built from the XML resource, the error is only printed
			// and the button keeps its current text colour.
			try {
				def_header_bt_left1.setTextColor(ColorStateList.createFromXml(getResources(), getResources().getXml(R.drawable.new_button_1_text1)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Wrap-content sizing lets the button shrink to fit the "Back  " text after its
			// background is made transparent.
			def_header_bt_left1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			def_header_bt_left1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Pops the top back stack entry, which returns to the fragment shown before
					// this one was stacked.
					FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
					fragmentManager.popBackStack();
				}
			});
			
			def_header_bt_left0.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                         // Tapping the arrow image behaves exactly like tapping the "Back" text.
                         def_header_bt_left1.performClick();
                  }
            });
		}

		packages_fragment_loading = (LinearLayout) v.findViewById(R.id.packages_fragment_loading);
		packages_fragment_linear_all = (LinearLayout) v.findViewById(R.id.packages_fragment_linear_all);
		packages_fragment_linear_my = (LinearLayout) v.findViewById(R.id.packages_fragment_linear_my);
		packages_fragment_linear_pro = (LinearLayout) v.findViewById(R.id.packages_fragment_linear_pro);
		
		// Rows passed in are drawn at once; otherwise the country must be checked first, and the
		// package requests start only from its reply.
		if (package_data != null) {
			addPackages();
		} else {
			checkGEO();
		}

		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reads the settings file again each time the fragment resumes. A token or user id saved
		// while this screen was hidden, for example by the login screen, is then used for the next
		// tap.
		createSSO();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// After this, `rendercallback` and `errorcallback` ignore any reply still in flight.
		handle = null;
	}

	/**
	 * Builds the path filesDir/<cacheId>/cache/setting/<config name>, calls `chkDir` on the
	 * directory, and reads the stored map into `login_config`. It then derives the four login
	 * fields from that map.
	 */
	public void createSSO () {
		cache = new CacheObj(getActivity(), getString(R.string.cache_name));
		fObject_config_name = getString(R.string.fobject_login_config);
		fObject_config_path = getActivity().getFilesDir() + "/" + cache.getcacheId() + "/cache/setting";
		UtilFileObject.chkDir(fObject_config_path);
		file = new UtilFileObject(fObject_config_path + "/" + fObject_config_name);
		login_config = ((HashMap<String, String>)file.read());
		
		try {
			// A missing key is not an error here. `get` returns null, `String.valueOf` turns it
			// into the text "null", and the encoded result is the string "null", not an empty one.
			ACCESS_TOKEN = URLEncoder.encode(String.valueOf(login_config.get("access_token")), "UTF-8");
		} catch (Exception e) {
			ACCESS_TOKEN = "";
		}
		try {
			USERNAME = URLEncoder.encode(String.valueOf(login_config.get("username")), "UTF-8");
		} catch (Exception e) {
			USERNAME = "";
		}
		try {
			NAME = URLEncoder.encode(String.valueOf(login_config.get("name")), "UTF-8");
		} catch (Exception e) {
			NAME = "";
		}
		try {
			// Unlike the other three fields, the user id is not URL-encoded. It is placed as-is
			// into the "m_ssoid" request parameter and into payment URLs.
			USER_ID = String.valueOf(login_config.get("userid"));
		} catch (Exception e) {
			USER_ID = "";
		}
	}
	
	/**
	 * First network step when no rows were passed in. The "GET_GEO" key routes the reply to the
	 * country branch of `rendercallback`.
	 */
	public void checkGEO () {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("method", "getCountry");
		param.put("format", "json");
		UtilHttpConnection.get(getActivity(), getString(R.string.api_geo), param, "GET_GEO", null, 0, this, false, false);
	}

	/**
	 * Called only after the country check passes. In "all" mode it issues two independent
	 * requests, each drawn into its own container when its reply comes back.
	 */
	public void getPackage () {
		if (getall) {
			getAllPackages();
			getPromotionPackages();
		} else {
			getMyPackages();
		}
	}

	/**
	 * Requests the "mypackage" category for the current user id; the reply is handled under the
	 * key "getMyPackages".
	 */
	public void getMyPackages () {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method" , "get_package");
		params.put("category" , "mypackage");
		params.put("m_ssoid" , USER_ID);
		params.put("format" , "json");

		UtilHttpConnection.get(getActivity(), getString(R.string.api_home_package), params, "getMyPackages", null, 0, this , false, true);
	}

	/**
	 * Same request as `getMyPackages` but for the "allpackage" category, handled under
	 * "getAllPackages".
	 */
	public void getAllPackages () {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method" , "get_package");
		params.put("category" , "allpackage");
		params.put("m_ssoid" , USER_ID);
		params.put("format" , "json");

		UtilHttpConnection.get(getActivity(), getString(R.string.api_home_package), params, "getAllPackages", null, 0, this, false, false);
	}

	/**
	 * Same request for the "promotion" category, handled under "getPromotionPackages".
	 */
	public void getPromotionPackages () {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method" , "get_package");
		params.put("category" , "promotion");
		params.put("m_ssoid" , USER_ID);
		params.put("format" , "json");

		UtilHttpConnection.get(getActivity() , getString(R.string.api_home_package), params , "getPromotionPackages", null, 0, this, false, false);
	}

	/**
	 * Dispatches each reply by its key. The three package branches read the object at
	 * content.entry.section, store it in the matching section field and post the matching add
	 * method. A reply without that nested path throws; the exception is printed and nothing is
	 * drawn for that section.
	 */
	@Override
	public void rendercallback(String datas, String keys) {
		if (handle != null) {
			if (keys.equals("getMyPackages")) {
				try {
					JSONObject jOb = new JSONObject (datas);
					// For example, the reply {"content":{"entry":{"section":{"title":"my
					// package","items":{...}}}}} stores the inner "section" object.
					my_section = jOb.getJSONObject("content").getJSONObject("entry").getJSONObject("section");
					// Drawing is posted through `handle` so that view changes run on the handler's
					// thread rather than on whatever thread delivered the reply.
					handle.post(new Runnable() {
						@Override
						public void run() {
							addMyPackage ();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (keys.equals("getAllPackages")) {
				try {
					JSONObject jOb = new JSONObject (datas);
					all_section = jOb.getJSONObject("content").getJSONObject("entry").getJSONObject("section");
					handle.post(new Runnable() {
						@Override
						public void run() {
							addAllPackage ();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (keys.equals("getPromotionPackages")) {
				try {
					JSONObject jOb = new JSONObject (datas);
					promo_section = jOb.getJSONObject("content").getJSONObject("entry").getJSONObject("section");
					handle.post(new Runnable() {
						@Override
						public void run() {
							addProPackage ();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (keys.equals("GET_GEO")) {
				try {
					JSONObject jOb = new JSONObject (datas);
					String country_code = "";
					// A reply without "country_code" leaves the code empty, which fails the check
					// below and leads to the alert.
					try {
						country_code = jOb.getString("country_code");
					} catch (Exception e) {
						
					}
					// Matching ignores case, so both "TH" and "th" lead to the package requests.
					if (country_code.equalsIgnoreCase("th")) {
						handle.post(new Runnable() {
							@Override
							public void run() {
								getPackage ();
							}
						});
					} else {
						handle.post(new Runnable() {
							@Override
							public void run() {
								showAlert ();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void errorcallback(String arg0) {
		if (handle != null) {
			handle.post(new Runnable() {
				@Override
				public void run() {
					packages_fragment_loading.setVisibility(View.GONE);
					if (getActivity() != null) {
						Toast.makeText(getActivity(), "Unable to load packages", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	/**
	 * Draws the user's own section: one grey title row, then one row per item, all added to the
	 * "my" container. Any exception while building rows is printed, and the rows added before it
	 * stay on screen.
	 */
	public void addMyPackage () {
		try {
			
			// Posted rather than set directly so that it runs through the same handler as the rest
			// of the drawing.
			handle.post(new Runnable() {
				@Override
				public void run() {
					packages_fragment_loading.setVisibility(View.GONE);
				}
			});
			
			JSONObject items = my_section.getJSONObject("items");
			Object entry = null;
			// "entry" may be a JSON array of items or a single object. `getJSONArray` throws when
			// the value is an object, which falls through to `getJSONObject`. If it is neither,
			// that call throws too, and the outer catch ends the method before anything is added.
			try {
				entry = items.getJSONArray("entry");
			} catch (Exception e) {
				entry = items.getJSONObject("entry");
			}
			
			if (entry != null) {
				LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				TextView title = new TextView(getActivity());
				title.setBackgroundResource(R.color.GRAY1);
				title.setTextColor(Color.WHITE);
				title.setPadding(5, 5, 5, 5);
				try {
					String titles = my_section.getString("title");
					// Upper-cases only the first character, so "my package" becomes "My package".
					// An empty title makes `substring(0,1)` throw, and the catch below shows the
					// title unchanged.
					String s2 = titles.substring(0,1).toUpperCase() + titles.substring(1,titles.length());
					title.setText(s2);
				} catch (Exception e) {
					title.setText(my_section.getString("title"));
				}
				packages_fragment_linear_my.addView(title);
				
				// Single-object case: exactly one row is built. This branch and the array branch
				// below set up the row the same way.
				if (entry instanceof JSONObject) {
					final JSONObject job = (JSONObject) entry;
					View v = vi.inflate(R.layout.row_package_list, null);

					final ImageView row_package_image = (ImageView) v.findViewById(R.id.row_package_image);
					final TextView row_package_text = (TextView) v.findViewById(R.id.row_package_text);
					
					AQuery aq = new AQuery(getActivity());
					// AQuery loads the image at the "thumbnail" value into the row's image view; a
					// missing key passes the text "null" as the URL.
					aq.id(row_package_image).image(String.valueOf(job.get("thumbnail")));
					
					row_package_text.setText(String.valueOf(job.get("title")));
					
					v.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// `getLoginConfig` counts as logged out when it returns null or
							// anything whose text form is "null". In that case the user is only
							// offered the login prompt and no payment page opens.
							if (String.valueOf(((MainActivity)getActivity()).getLoginConfig()).equalsIgnoreCase("null")) {
								callLogin(null, null);
							} else {
								try {
									HashMap<String, Object> h = new HashMap<String, Object>();
									
									String url = "";
									// Parameters are joined with "?" or "&" depending on whether
									// the base URL already has a query. For example, "/buy"
									// becomes "/buy?m_ssoid=…" and "/buy?id=7" becomes
									// "/buy?id=7&m_ssoid=…". The user id, token, app name and
									// "device=android" follow.
									if (!String.valueOf(job.get("payment_url")).contains("?")) {
										url = String.valueOf(job.get("payment_url")) + "?m_ssoid=" + USER_ID + "&m_accesstoken=" + ACCESS_TOKEN + "&appname=" + getString(R.string.app_name) +"&device=android";
									} else {
										url = String.valueOf(job.get("payment_url")) + "&m_ssoid=" + USER_ID + "&m_accesstoken=" + ACCESS_TOKEN + "&appname=" + getString(R.string.app_name) +"&device=android";
									}
									h.put("url", url);
									h.put("title", String.valueOf(job.get("title")));
									
									// The URL and title are handed to `LevelDViewFragment`, and
									// `MainActivity.stackFragment` pushes it under the tag
									// "leveld".
									Fragment newContent = new LevelDViewFragment(h, true, true);
									((MainActivity)getActivity()).stackFragment(newContent, "leveld");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
					packages_fragment_linear_my.addView(v);
				} else if (entry instanceof JSONArray) {
					JSONArray jobs = (JSONArray) entry;
					for (int i = 0 ;  i < jobs.length() ; i++) {
						final JSONObject job = (JSONObject) jobs.getJSONObject(i);
						View v = vi.inflate(R.layout.row_package_list, null);
	
						final ImageView row_package_image = (ImageView) v.findViewById(R.id.row_package_image);
						final TextView row_package_text = (TextView) v.findViewById(R.id.row_package_text);
						
						AQuery aq = new AQuery(getActivity());
						aq.id(row_package_image).image(String.valueOf(job.get("thumbnail")));
						
						row_package_text.setText(String.valueOf(job.get("title")));
						
						v.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (String.valueOf(((MainActivity)getActivity()).getLoginConfig()).equalsIgnoreCase("null")) {
									callLogin(null, null);
								} else {
									try {
										HashMap<String, Object> h = new HashMap<String, Object>();
										
										String url = "";
										if (!String.valueOf(job.get("payment_url")).contains("?")) {
											url = String.valueOf(job.get("payment_url")) + "?m_ssoid=" + USER_ID + "&m_accesstoken=" + ACCESS_TOKEN + "&appname=" + getString(R.string.app_name) +"&device=android";
										} else {
											url = String.valueOf(job.get("payment_url")) + "&m_ssoid=" + USER_ID + "&m_accesstoken=" + ACCESS_TOKEN + "&appname=" + getString(R.string.app_name) +"&device=android";
										}
										h.put("url", url);
										h.put("title", String.valueOf(job.get("title")));
										
										Fragment newContent = new LevelDViewFragment(h, true, true);
										((MainActivity)getActivity()).stackFragment(newContent, "leveld");
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						});
						packages_fragment_linear_my.addView(v);
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Draws the "all packages" section into its own container. Parsing, title casing, the
	 * single-or-array handling and the click behaviour work as in `addMyPackage`.
	 */
	public void addAllPackage () {
		try {
			handle.post(new Runnable() {
				@Override
				public void run() {
					packages_fragment_loading.setVisibility(View.GONE);
				}
			});
			JSONObject items = all_section.getJSONObject("items");
			Object entry = null;
			try {
				// Same array-or-object fallback as in `addMyPackage`, applied to the "all"
				// section's items.
				entry = items.getJSONArray("entry");
			} catch (Exception e) {
				entry = items.getJSONObject("entry");
			}
			
			if (entry != null) {
				LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				TextView title = new TextView(getActivity());
				title.setBackgroundResource(R.color.GRAY1);
				title.setTextColor(Color.WHITE);
				title.setPadding(5, 5, 5, 5);
				try {
					String titles = all_section.getString("title");
					String s2 = titles.substring(0,1).toUpperCase() + titles.substring(1,titles.length());
					title.setText(s2);
				} catch (Exception e) {
					title.setText(all_section.getString("title"));
				}
				packages_fragment_linear_all.addView(title);
				
				if (entry instanceof JSONObject) {
					final JSONObject job = (JSONObject) entry;
					View v = vi.inflate(R.layout.row_package_list, null);

					final ImageView row_package_image = (ImageView) v.findViewById(R.id.row_package_image);
					final TextView row_package_text = (TextView) v.findViewById(R.id.row_package_text);
					
					AQuery aq = new AQuery(getActivity());
					aq.id(row_package_image).image(String.valueOf(job.get("thumbnail")));
					
					row_package_text.setText(String.valueOf(job.get("title")));
					
					v.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (String.valueOf(((MainActivity)getActivity()).getLoginConfig()).equalsIgnoreCase("null")) {
								callLogin(null, null);
							} else {
								try {
									HashMap<String, Object> h = new HashMap<String, Object>();
									
									String url = "";
									// The payment URL is built from the tapped row's own
									// `payment_url` when the row is clicked. `USER_ID` and
									// `ACCESS_TOKEN` are read at click time, so a refresh in
									// `onResume` is picked up.
									if (!String.valueOf(job.get("payment_url")).contains("?")) {
										url = String.valueOf(job.get("payment_url")) + "?m_ssoid=" + USER_ID + "&m_accesstoken=" + ACCESS_TOKEN + "&appname=" + getString(R.string.app_name) +"&device=android";
									} else {
										url = String.valueOf(job.get("payment_url")) + "&m_ssoid=" + USER_ID + "&m_accesstoken=" + ACCESS_TOKEN + "&appname=" + getString(R.string.app_name) +"&device=android";
									}
									h.put("url", url);
									h.put("title", String.valueOf(job.get("title")));
									
									Fragment newContent = new LevelDViewFragment(h, true, true);
									((MainActivity)getActivity()).stackFragment(newContent, "leveld");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
					packages_fragment_linear_all.addView(v);
				} else if (entry instanceof JSONArray) {
					JSONArray jobs = (JSONArray) entry;
					// Each iteration captures its own final `job`, so every row's listener opens
					// that row's package and not the last one in the loop.
					for (int i = 0 ; i < jobs.length() ; i++ ) {
						final JSONObject job = (JSONObject) jobs.getJSONObject(i);
						View v = vi.inflate(R.layout.row_package_list, null);
	
						final ImageView row_package_image = (ImageView) v.findViewById(R.id.row_package_image);
						final TextView row_package_text = (TextView) v.findViewById(R.id.row_package_text);
						
						AQuery aq = new AQuery(getActivity());
						aq.id(row_package_image).image(String.valueOf(job.get("thumbnail")));
						
						row_package_text.setText(String.valueOf(job.get("title")));
						
						v.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (String.valueOf(((MainActivity)getActivity()).getLoginConfig()).equalsIgnoreCase("null")) {
									callLogin(null, null);
								} else {
									try {
										HashMap<String, Object> h = new HashMap<String, Object>();
										
										String url = "";
										if (!String.valueOf(job.get("payment_url")).contains("?")) {
											url = String.valueOf(job.get("payment_url")) + "?m_ssoid=" + USER_ID + "&m_accesstoken=" + ACCESS_TOKEN + "&appname=" + getString(R.string.app_name) +"&device=android";
										} else {
											url = String.valueOf(job.get("payment_url")) + "&m_ssoid=" + USER_ID + "&m_accesstoken=" + ACCESS_TOKEN + "&appname=" + getString(R.string.app_name) +"&device=android";
										}
										h.put("url", url);
										h.put("title", String.valueOf(job.get("title")));
										
										Fragment newContent = new LevelDViewFragment(h, true, true);
										((MainActivity)getActivity()).stackFragment(newContent, "leveld");
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						});
						packages_fragment_linear_all.addView(v);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws the promotion section into the "pro" container, following the same steps as
	 * `addMyPackage`.
	 */
	public void addProPackage () {
		try {
			handle.post(new Runnable() {
				@Override
				public void run() {
					packages_fragment_loading.setVisibility(View.GONE);
				}
			});
			JSONObject items = promo_section.getJSONObject("items");
			Object entry = null;
			try {
				entry = items.getJSONArray("entry");
			} catch (Exception e) {
				entry = items.getJSONObject("entry");
			}
			
			if (entry != null) {
				LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				TextView title = new TextView(getActivity());
				title.setBackgroundResource(R.color.GRAY1);
				title.setTextColor(Color.WHITE);
				title.setPadding(5, 5, 5, 5);
				try {
					String titles = promo_section.getString("title");
					// An empty promotion title falls back to the raw value through the catch
					// below, as in the other sections.
					String s2 = titles.substring(0,1).toUpperCase() + titles.substring(1,titles.length());
					title.setText(s2);
				} catch (Exception e) {
					title.setText(promo_section.getString("title"));
				}
				packages_fragment_linear_pro.addView(title);
				
				if (entry instanceof JSONObject) {
					final JSONObject job = (JSONObject) entry;
					View v = vi.inflate(R.layout.row_package_list, null);

					final ImageView row_package_image = (ImageView) v.findViewById(R.id.row_package_image);
					final TextView row_package_text = (TextView) v.findViewById(R.id.row_package_text);
					
					AQuery aq = new AQuery(getActivity());
					aq.id(row_package_image).image(String.valueOf(job.get("thumbnail")));
					
					row_package_text.setText(String.valueOf(job.get("title")));
					
					v.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (String.valueOf(((MainActivity)getActivity()).getLoginConfig()).equalsIgnoreCase("null")) {
								callLogin(null, null);
							} else {
								try {
									HashMap<String, Object> h = new HashMap<String, Object>();
									
									String url = "";
									if (!String.valueOf(job.get("payment_url")).contains("?")) {
										url = String.valueOf(job.get("payment_url")) + "?m_ssoid=" + USER_ID + "&m_accesstoken=" + ACCESS_TOKEN + "&appname=" + getString(R.string.app_name) +"&device=android";
									} else {
										url = String.valueOf(job.get("payment_url")) + "&m_ssoid=" + USER_ID + "&m_accesstoken=" + ACCESS_TOKEN + "&appname=" + getString(R.string.app_name) +"&device=android";
									}
									h.put("url", url);
									h.put("title", String.valueOf(job.get("title")));
									
									Fragment newContent = new LevelDViewFragment(h, true, true);
									((MainActivity)getActivity()).stackFragment(newContent, "leveld");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
					packages_fragment_linear_pro.addView(v);
				} else if (entry instanceof JSONArray) {
					JSONArray jobs = (JSONArray) entry;
					for (int i = 0 ; i < jobs.length() ; i++) {
						final JSONObject job = (JSONObject) jobs.getJSONObject(i);
						View v = vi.inflate(R.layout.row_package_list, null);
	
						final ImageView row_package_image = (ImageView) v.findViewById(R.id.row_package_image);
						final TextView row_package_text = (TextView) v.findViewById(R.id.row_package_text);
						
						AQuery aq = new AQuery(getActivity());
						aq.id(row_package_image).image(String.valueOf(job.get("thumbnail")));
						
						row_package_text.setText(String.valueOf(job.get("title")));
						
						v.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (String.valueOf(((MainActivity)getActivity()).getLoginConfig()).equalsIgnoreCase("null")) {
									callLogin(null, null);
								} else {
									try {
										HashMap<String, Object> h = new HashMap<String, Object>();
										
										String url = "";
										if (!String.valueOf(job.get("payment_url")).contains("?")) {
											url = String.valueOf(job.get("payment_url")) + "?m_ssoid=" + USER_ID + "&m_accesstoken=" + ACCESS_TOKEN + "&appname=" + getString(R.string.app_name) +"&device=android";
										} else {
											url = String.valueOf(job.get("payment_url")) + "&m_ssoid=" + USER_ID + "&m_accesstoken=" + ACCESS_TOKEN + "&appname=" + getString(R.string.app_name) +"&device=android";
										}
										h.put("url", url);
										h.put("title", String.valueOf(job.get("title")));
										
										Fragment newContent = new LevelDViewFragment(h, true, true);
										((MainActivity)getActivity()).stackFragment(newContent, "leveld");
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						});
						packages_fragment_linear_pro.addView(v);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shown when the country check does not match. Its single button has no listener, so tapping
	 * it just closes the dialog.
	 */
	public void showAlert () {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("Sorry, on demand service is not yet available in your country");
		builder.setPositiveButton(R.string.truelifelogin_button_ok, null);
		builder.show();
	}
	
	/**
	 * Draws rows handed to the constructor, with no section title row and no JSON parsing. Every
	 * row is added to the promotion container. Values come straight from the maps, so a missing
	 * key shows or sends the text "null".
	 */
	public void addPackages () {
		
		handle.post(new Runnable() {
			@Override
			public void run() {
				packages_fragment_loading.setVisibility(View.GONE);
			}
		});
		
		LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Runs on the thread that called `onCreateView`. Only the hiding of the loading indicator
		// is posted.
		for (int i = 0; i < package_data.size(); i++) {
			final HashMap<String, String> job = package_data.get(i);
			View v = vi.inflate(R.layout.row_package_list, null);

			final ImageView row_package_image = (ImageView) v.findViewById(R.id.row_package_image);
			final TextView row_package_text = (TextView) v.findViewById(R.id.row_package_text);
			
			AQuery aq = new AQuery(getActivity());
			aq.id(row_package_image).image(String.valueOf(job.get("thumbnail")));
			
			row_package_text.setText(String.valueOf(job.get("title")));
			
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Same login gate as the server-drawn rows: logged-out users get the prompt,
					// and logged-in users get a payment page built from the map's "payment_url".
					if (String.valueOf(((MainActivity)getActivity()).getLoginConfig()).equalsIgnoreCase("null")) {
						callLogin(null, null);
					} else {
						try {
							HashMap<String, Object> h = new HashMap<String, Object>();
							
							String url = "";
							if (!String.valueOf(job.get("payment_url")).contains("?")) {
								url = String.valueOf(job.get("payment_url")) + "?m_ssoid=" + USER_ID + "&m_accesstoken=" + ACCESS_TOKEN + "&appname=" + getString(R.string.app_name) +"&device=android";
							} else {
								url = String.valueOf(job.get("payment_url")) + "&m_ssoid=" + USER_ID + "&m_accesstoken=" + ACCESS_TOKEN + "&appname=" + getString(R.string.app_name) +"&device=android";
							}
							h.put("url", url);
							h.put("title", String.valueOf(job.get("title")));
							
							Fragment newContent = new LevelDViewFragment(h, true, true);
							((MainActivity)getActivity()).stackFragment(newContent, "leveld");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			packages_fragment_linear_pro.addView(v);
		}
	}
	
	/**
	 * Asks for confirmation before opening the login screen. Cancel just closes the dialog. OK
	 * forwards both arguments unchanged to `callLoginActivity`; every call in this class passes
	 * null for both.
	 */
	public void callLogin (final String platform , final HashMap<String, String> param) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(R.drawable.ic_launcher2);
		builder.setTitle(R.string.app_name);
		builder.setMessage(getString(R.string.not_login));
		builder.setNegativeButton(R.string.truelifelogin_button_cancel, null);
		builder.setPositiveButton(R.string.truelifelogin_button_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				callLoginActivity(platform, param);
			}
		});
		builder.show();					
	}

	/**
	 * Fills the login intent with values from string resources plus the template name. The entries
	 * of `params` are then copied in, so a key that matches an earlier extra, such as "template",
	 * replaces it.
	 */
	public void callLoginActivity (String template, HashMap<String, String> params) {
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		intent.putExtra("app_name", getString(R.string.app_name));
		intent.putExtra("app_id", getString(R.string.app_id));
		intent.putExtra("app_version", getString(R.string.app_version));
		intent.putExtra("sso_secret", getString(R.string.sso_secret));
		intent.putExtra("sso_api_key", getString(R.string.sso_api_key));
		intent.putExtra("cache_name", getString(R.string.cache_name));
		intent.putExtra("res_icon", R.drawable.ic_launcher2);
		intent.putExtra("register_native", false);
		intent.putExtra("template", template);
		if (params != null) {
			for (String key : params.keySet()) {
				intent.putExtra(key, params.get(key));
			}
		}

		// Started from the fragment with `MainActivity.REQCODE_LOGIN` as the request code, so the
		// login result comes back tied to that code.
		startActivityForResult(intent, MainActivity.REQCODE_LOGIN);
		// Must follow the start call, because the custom slide animation applies to the activity
		// transition that was just started.
		getActivity().overridePendingTransition(R.anim.slide_in_right, android.R.anim.slide_out_right);
	}

}
