package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.CommonUtilities;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.GetMenuActivity;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.MainActivity;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.R;
import com.alrovio.mobile.android.util.file.CacheObj;
import com.alrovio.mobile.android.util.file.UtilFileObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;
import stubserver.SubscriptionService;

/** The catalogue's sections, lists, search and genres, each opened from the main screen as the app does. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueScreensTest {

	// the main screen, as it opens with the user's login file in place
	static MainActivity main(String user) throws Exception {
		login(user);
		return home(null);
	}

	// the main screen the intent starts, once its home page has its hub: a user sees it before
	// opening another section
	public static MainActivity home(Intent intent) throws InterruptedException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		waitFor(() -> ((GridView) main.findViewById(R.id.twoway_grid)).getAdapter() != null);
		return main;
	}

	static void login(String user) throws Exception {
		StubServer.start();
		Context c = RuntimeEnvironment.getApplication();
		String dir = c.getFilesDir() + "/" + new CacheObj(c, c.getString(R.string.cache_name)).getcacheId() + "/cache/setting";
		UtilFileObject.chkDir(dir);
		HashMap<String, String> login = new HashMap<String, String>();
		login.put("userid", user);
		login.put("name", "Somchai");
		login.put("access_token", "token" + user);
		new UtilFileObject(dir + "/" + c.getString(R.string.fobject_login_config)).write(login);
	}

	// opens f as the root section tag, as the app does; its page
	static View open(MainActivity main, Fragment f, String tag) {
		main.openFragment(f, tag);
		shadowOf(Looper.getMainLooper()).idle();
		return main.findViewById(R.id.content_frame);
	}

	// until done is seen true once: asked again, a page that fills its lists off the main thread may
	// be between two replies
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		boolean seen = done.getAsBoolean();
		for (int i = 0; i < 400 && !seen; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
			seen = done.getAsBoolean();
		}
		assertTrue(seen);
	}

	// the texts shown under v
	static List<String> texts(View v) {
		List<String> texts = new ArrayList<String>();
		if (v.getVisibility() == View.VISIBLE) {
			if (v instanceof TextView && ((TextView) v).getText().length() > 0)
				texts.add(((TextView) v).getText().toString());
			for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
				texts.addAll(texts(((ViewGroup) v).getChildAt(i)));
		}
		return texts;
	}

	// the shown view with this text under v, or null
	public static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void onDemandShowsItsSectionsAndMorePagesInTheNextTitles() throws Exception {
		MainActivity main = main("1001");
		View content = open(main, new NavigateOnDemandViewFragment("On Demand"), "ondemand");
		waitFor(() -> texts(content).contains("Series"));
		assertTrue(texts(content).containsAll(Arrays.asList("New Releases", "The Long Road", "Night Train", "City Nights", "Harbour Town")));

		find(content, "More").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		List<Object> titles = pageToEnd(main, (MoreFragment) main.getSupportFragmentManager().findFragmentByTag("more"), 20);
		assertEquals(22, titles.size());
		assertEquals("Far Shore", titles.get(21));
	}

	// types the word into the search popup of the header under content and sends it
	static void search(View content, String word) {
		content.findViewById(R.id.def_header_bt_search1).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.comment_row_edit)).setText(word);
		popup.findViewById(R.id.comment_row_btn).performClick();
	}

	@Test
	public void searchShowsTheTitlesHoldingTheWordAndAnUnknownWordNoData() throws Exception {
		MainActivity main = main("1001");
		View content = open(main, new NavigateCinemaViewFragment("Cinema"), "cinema");
		waitFor(() -> texts(content).contains("Last Laugh"));
		search(content, "night");
		waitFor(() -> texts(content).contains("Midnight Market"));
		assertTrue(texts(content).containsAll(Arrays.asList("Night Train", "City Nights")));
		assertFalse(texts(content).contains("Last Laugh"));

		search(content, "zzz");
		waitFor(() -> "ไม่พบข้อมูล".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())); // "no data found"

		// the results page, once closed, drops a request's late failure
		SearchMoreFragment results = (SearchMoreFragment) main.getSupportFragmentManager().findFragmentByTag("searchmore");
		main.getSupportFragmentManager().popBackStackImmediate();
		results.errorcallback("Read timed out");
	}

	@Test
	public void aGenreOfTheMenuShowsOnlyItsTitles() throws Exception {
		login("2001"); // GetMenuActivity writes the menu and opens the main screen of a subscriber
		StubServer.start().service(SubscriptionService.class).subscribe("2001");
		GetMenuActivity start = Robolectric.buildActivity(GetMenuActivity.class).setup().get();
		waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
		ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.main_menu_list);
		menu.getExpandableListAdapter().getChildView(1, 1, false, null, menu).performClick(); // Action
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) main.findViewById(R.id.more_fragment_list_more);
		waitFor(() -> grid.getCount() > 0);
		assertEquals("[Night Train, Red Kite, High Tide, Desert Storm Rising]", titles(grid).toString());
	}

	// the titles a grid of a "more" page holds once the scroll to its end has paged in the rest
	static List<Object> pageToEnd(MainActivity main, AbsListView.OnScrollListener more, int first) throws Exception {
		GridView grid = (GridView) main.findViewById(R.id.more_fragment_list_more);
		waitFor(() -> grid.getCount() == first);
		grid.setSelection(first - 1);
		shadowOf(Looper.getMainLooper()).idle();
		more.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> grid.getCount() > first);
		return titles(grid);
	}

	static List<Object> titles(GridView grid) {
		List<Object> titles = new ArrayList<Object>();
		for (int i = 0; i < grid.getCount(); i++)
			titles.add(((HashMap<?, ?>) grid.getItemAtPosition(i)).get("title"));
		return titles;
	}

	@Test
	public void slimHomeShowsHilightsRecentlyViewedAndFavourites() throws Exception {
		MainActivity main = main("1001");
		View content = open(main, new SlimHomeViewFragment("Movies"), "slimhome");
		ListView list = (ListView) main.findViewById(R.id.ondemand_fragment_all);
		waitFor(() -> {
			list.scrollListBy(-5000); // the hilights, recently viewed and favourites head the list
			shadowOf(Looper.getMainLooper()).idle();
			return texts(content).containsAll(Arrays.asList("Desert Storm Rising", "Recently Viewed", "My Favorites"));
		});
		assertTrue(texts(main.findViewById(R.id.viewpager)).containsAll(Arrays.asList("The Long Road", "Desert Storm Rising")));
		// the rows from their adapters: the page fills its lists off the main thread, after a grid may have laid
		// out; it asks for each twice (on create and on resume), and two replies at once may repeat a title
		GridView recent = (GridView) ((View) find(content, "Recently Viewed").getParent().getParent()).findViewById(R.id.gridview);
		GridView favs = (GridView) ((View) find(content, "My Favorites").getParent()).findViewById(R.id.gridview);
		waitFor(() -> titles(recent).containsAll(Arrays.asList("Night Train", "City Nights"))
				&& new HashSet<Object>(titles(favs)).equals(new HashSet<Object>(Arrays.asList("The Long Road", "City Nights", "Harbour Lights"))));
		View night = recent.getAdapter().getView(titles(recent).indexOf("Night Train"), null, recent);
		assertEquals(40, ((SeekBar) night.findViewById(R.id.mediacontroller_progress)).getProgress());
	}

	@Test
	public void slimHomeMorePagesInTheNextTitles() throws Exception {
		MainActivity main = main("1001");
		View content = open(main, new SlimHomeViewFragment("Movies"), "slimhome");
		ListView list = (ListView) main.findViewById(R.id.ondemand_fragment_all);
		waitFor(() -> {
			list.setSelection(list.getHeaderViewsCount()); // the first section, under the page's header
			shadowOf(Looper.getMainLooper()).idle();
			return texts(content).contains("New Releases");
		});
		find(content, "More").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		List<Object> titles = pageToEnd(main, (SlimMoreFragment) main.getSupportFragmentManager().findFragmentByTag("more"), 20);
		assertEquals(22, titles.size());
		assertEquals("Far Shore", titles.get(21));
	}

	@Test
	public void aLaCarteShowsItsTitlesAGenreOnlyItsOwnAndATitleItsDetails() throws Exception {
		MainActivity main = main("1001");
		View content = open(main, new AlacartFragment("A la carte"), "alacart");
		waitFor(() -> texts(content).containsAll(Arrays.asList("A la carte", "Harbour Lights", "Golden Hour")));
		waitFor(() -> CommonUtilities.getAlacartGenre(main).contains("Romance"));
		content.findViewById(R.id.def_search_btn_genre).performClick();
		ExpandableListView genres = (ExpandableListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.exp_list);
		genres.getExpandableListAdapter().getChildView(0, 1, false, null, genres).performClick(); // Movie: Romance
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> texts(content).contains("Golden Hour") && !texts(content).contains("Harbour Lights"));
		assertTrue(texts(content).contains("Movie:Romance"));

		((View) find(content, "Golden Hour").getParent()).findViewById(R.id.row_more_image).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("detail") instanceof AlacartDetailsFragment);
		waitFor(() -> texts(content).toString().contains("Two photographers chase the same sunset."));
	}
}
