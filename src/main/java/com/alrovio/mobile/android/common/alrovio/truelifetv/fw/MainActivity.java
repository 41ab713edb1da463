package com.alrovio.mobile.android.common.alrovio.truelifetv.fw;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ExpandableListView;

import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.adapter.NavigationExpListAdapter;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view.AboutFragment;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view.MoreCatFragment;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view.NavigateHomeViewFragment;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view.ProfileFragment;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view.VideoPlayerFragment;
import com.alrovio.mobile.android.util.file.CacheObj;
import com.alrovio.mobile.android.util.file.UtilFileObject;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * The main screen: root sections and stacked screens in content_frame, the side menu built from
 * menu.dat and the login state, and the video player over everything.
 */
public class MainActivity extends FragmentActivity implements ExpandableListView.OnChildClickListener {
	public static final int REQCODE_LOGIN = 21;
	private ExpandableListView main_menu_list;
	private View main_video_frame;
	private NavigationExpListAdapter adapter;
	private UtilFileObject login_file;
	private List<Object> menuList;
	private List<HashMap<String, String>> recently = new Vector<HashMap<String, String>>();
	private int stacked;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Each start opens Home afresh, so saved pages are not restored: they have no empty constructor.
		super.onCreate(null);
		setContentView(R.layout.main_activity);
		setRequestedOrientation(isTablet(this) ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		main_menu_list = (ExpandableListView) findViewById(R.id.main_menu_list);
		main_video_frame = findViewById(R.id.main_video_frame);

		String path = getFilesDir() + "/" + new CacheObj(this, getString(R.string.cache_name)).getcacheId() + "/cache/setting";
		login_file = new UtilFileObject(path + "/" + getString(R.string.fobject_login_config));
		menuList = (List<Object>) new UtilFileObject(path + "/menu.dat").read();
		if (menuList == null) {
			menuList = new Vector<Object>();
		}
		initSideMenu();
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				// a page that Back shows again refreshes as when it resumes (Recently Viewed)
				FragmentManager fm = getSupportFragmentManager();
				Fragment top = fm.findFragmentById(R.id.content_frame);
				if (fm.getBackStackEntryCount() < stacked && top != null && top.isResumed()) {
					top.onResume();
				}
				stacked = fm.getBackStackEntryCount();
			}
		});
		openFragment(new NavigateHomeViewFragment(menuList), "home");
	}

	/**
	 * Groups: the signed-in user's screens (or "login" when signed out) and "menu": Home, then
	 * the items of menu.dat.
	 */
	private void initSideMenu() {
		List<HashMap<String, Object>> headers = new Vector<HashMap<String, Object>>();
		HashMap<String, List<Object>> children = new HashMap<String, List<Object>>();
		HashMap<String, String> login_config = getLoginConfig();

		List<Object> user = new Vector<Object>();
		String title = "login";
		if (login_config != null) {
			title = String.valueOf(login_config.get("name"));
			String[][] rows = { { "profile", "Profile" }, { "package", "My Package" }, { "fav", "My Favorite" }, { "history", "History" } };
			for (String[] row : rows) {
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("type", "user");
				item.put("cat", row[0]);
				item.put("title", row[1]);
				user.add(item);
			}
		}
		List<Object> menu = new Vector<Object>();
		HashMap<String, Object> home = new HashMap<String, Object>();
		home.put("type", "native");
		home.put("template", "home");
		home.put("title", "Home");
		menu.add(home);
		menu.addAll(menuList);

		for (Object[] group : new Object[][] { { title, user }, { "menu", menu } }) {
			HashMap<String, Object> header = new HashMap<String, Object>();
			header.put("title", group[0]);
			header.put("url", "");
			headers.add(header);
			children.put((String) group[0], (List<Object>) group[1]);
		}

		String template = adapter == null ? "" : adapter.getTemplate();
		adapter = new NavigationExpListAdapter(this, headers, children, R.layout.row_springboard);
		adapter.setTemplate(template);
		main_menu_list.setAdapter(adapter);
		for (int i = 0; i < headers.size(); i++) {
			main_menu_list.expandGroup(i);
		}
	}

	/** Pushes f over the current screen, which keeps its view, hidden; on the back stack under tag. */
	public void stackFragment(Fragment f, String tag) {
		FragmentManager fm = getSupportFragmentManager();
		fm.executePendingTransactions();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment current = fm.findFragmentById(R.id.content_frame);
		if (current != null) {
			ft.hide(current);
		}
		ft.add(R.id.content_frame, f, tag).addToBackStack(tag).commit();
	}

	/** Makes f the root section under tag, with an empty back stack, and marks it in the menu. */
	public void openFragment(Fragment f, String tag) {
		FragmentManager fm = getSupportFragmentManager();
		stacked = 0;
		fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		fm.beginTransaction().replace(R.id.content_frame, f, tag).commit();
		adapter.setTemplate(tag);
		adapter.notifyDataSetChanged();
		hideAll();
	}

	public void backToRoot() {
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	public boolean isTablet(Context context) {
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size == Configuration.SCREENLAYOUT_SIZE_XLARGE || size == Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** The login file's map, or null when signed out. */
	@SuppressWarnings("unchecked")
	public HashMap<String, String> getLoginConfig() {
		return (HashMap<String, String>) login_file.read();
	}

	private Intent loginIntent() {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("app_name", getString(R.string.app_name));
		intent.putExtra("app_id", getString(R.string.app_id));
		intent.putExtra("app_version", getString(R.string.app_version));
		intent.putExtra("sso_secret", getString(R.string.sso_secret));
		intent.putExtra("sso_api_key", getString(R.string.sso_api_key));
		intent.putExtra("cache_name", getString(R.string.cache_name));
		intent.putExtra("res_icon", R.drawable.ic_launcher2);
		intent.putExtra("register_native", false);
		return intent;
	}

	/** The login screen; it returns here (onActivityResult) with extra "template" = platform. */
	public void callLogin(String platform, HashMap<String, String> param) {
		Intent intent = loginIntent();
		intent.putExtra("template", platform);
		if (param != null) {
			for (String key : param.keySet()) {
				intent.putExtra(key, param.get(key));
			}
		}
		startActivityForResult(intent, REQCODE_LOGIN);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQCODE_LOGIN && resultCode == RESULT_OK) {
			initSideMenu();
		}
	}

	/** Asks to sign out; on OK deletes the login file and starts over at the login screen. */
	public void showAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher2);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage("Logout?");
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				login_file.delete();
				Intent intent = loginIntent();
				intent.putExtra("desc_classname", "com.alrovio.mobile.android.common.alrovio.truelifetv.fw.GetMenuActivity");
				intent.putExtra("register_desc_classname", "com.alrovio.mobile.android.common.alrovio.truelifetv.fw.GetMenuActivity");
				startActivity(intent);
				finish();
			}
		});
		builder.setNegativeButton(R.string.button_cancel, null);
		builder.show();
	}

	/** Rows without a listener of their own: Home, About, the genres and Logout. */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		HashMap<String, Object> o = (HashMap<String, Object>) adapter.getChild(groupPosition, childPosition);
		String title = String.valueOf(o.get("title"));
		String template = String.valueOf(o.get("template"));
		if (String.valueOf(o.get("type")).equalsIgnoreCase("user_logout")) {
			showAlertDialog();
		} else if (template.equals("home")) {
			openFragment(new NavigateHomeViewFragment(menuList), template);
		} else if (template.equals("about")) {
			openFragment(new AboutFragment(title), template);
		} else {
			backToRoot();
			stackFragment(new MoreCatFragment(title, "movie"), "more");
			adapter.setTemplate(template);
			adapter.notifyDataSetChanged();
			hideAll();
		}
		return true;
	}

	/** The title of the menu item of this type and template, "" when there is none. */
	public String getTitle(String type, String template) {
		for (Object object : menuList) {
			HashMap<String, Object> o = (HashMap<String, Object>) object;
			if (String.valueOf(o.get("type")).equalsIgnoreCase(type) && String.valueOf(o.get("template")).equalsIgnoreCase(template)) {
				return String.valueOf(o.get("title"));
			}
		}
		return "";
	}

	public List<Object> getMenuList() {
		return menuList;
	}

	public void inToggle(View v) {
		main_menu_list.setVisibility(main_menu_list.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	public void hideAll() {
		main_menu_list.setVisibility(View.GONE);
	}

	public void addYoutube(String videoId) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + videoId)));
	}

	/** Items watched in this session, latest first; each holds the content "id", and "title" and "thumbnail" when given. */
	public List<HashMap<String, String>> getRecently() {
		return recently;
	}

	public void addRecentlyViewed(String contentId) {
		HashMap<String, String> item = new HashMap<String, String>();
		item.put("id", contentId);
		addRecentlyViewed(item);
	}

	public void addRecentlyViewed(HashMap<String, String> item) {
		for (int i = recently.size() - 1; i >= 0; i--) {
			if (String.valueOf(item.get("id")).equals(recently.get(i).get("id"))) {
				recently.remove(i);
			}
		}
		recently.add(0, item);
	}

	/** Shows the player over everything, under tag "videoview", off the back stack. */
	public void addViedoView(VideoPlayerFragment vp) {
		main_video_frame.setVisibility(View.VISIBLE);
		getSupportFragmentManager().beginTransaction().replace(R.id.main_video_frame, vp, "videoview").commit();
	}

	public void dismissVideo(View v) {
		Fragment f = getSupportFragmentManager().findFragmentByTag("videoview");
		if (f != null) {
			getSupportFragmentManager().beginTransaction().remove(f).commit();
		}
		main_video_frame.setVisibility(View.GONE);
	}

	/** Back stops and closes the player first, then closes the menu, then pops the back stack. */
	@Override
	public void onBackPressed() {
		Fragment video = getSupportFragmentManager().findFragmentByTag("videoview");
		if (video != null) {
			((VideoPlayerFragment) video).setFullscreen(false);
		} else if (main_menu_list.getVisibility() == View.VISIBLE) {
			hideAll();
		} else {
			super.onBackPressed();
		}
	}

	/** The profile's birthday picker (ProfileFragment shows dialog DATE_DIALOG_ID); the date set goes to the open profile. */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == ProfileFragment.DATE_DIALOG_ID) {
			Calendar c = Calendar.getInstance();
			return new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int day) {
					((ProfileFragment) getSupportFragmentManager().findFragmentByTag("profile")).mDateSetListener.onDateSet(view, year, month, day);
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		}
		return super.onCreateDialog(id);
	}
}
