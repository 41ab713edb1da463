/*
 * Exercises the main screen under Robolectric against the stub server. setUp marks user 1002 as
 * subscribed and writes a login file with a fresh token; start then walks GetMenuActivity through
 * to the MainActivity it launches. The menu helpers read titles, headers and rows straight from
 * the side menu's ExpandableListAdapter. The tests cover the menu and home grid, genre navigation
 * and the menu toggle, sign-out and sign-in, the back stack after Home, state restore, the news
 * list after Back, and the About page's tour and feedback form. waitFor from StartPathTest polls
 * the main looper for replies arriving on background threads.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw;

import static com.alrovio.mobile.android.common.alrovio.truelifetv.fw.StartPathTest.waitFor;
import static com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view.CatalogueScreensTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view.AboutFragment;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view.CatalogueScreensTest;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view.MoreCatFragment;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view.NavigateHomeViewFragment;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view.NewsDetailFragment;
import com.alrovio.mobile.android.util.file.CacheObj;
import com.alrovio.mobile.android.util.file.UtilFileObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.FeedbackService;
import stubserver.SsoService;
import stubserver.StubServer;
import stubserver.SubscriptionService;

/** The main screen as a subscribed user reaches it: side menu, home hub, sign-out and sign-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The login file written in setUp; the sign-out test checks that it is gone, and the
	 * signed-out test deletes it first.
	 */
	private UtilFileObject loginFile;

	@Before
	public void setUp() throws Exception {
		StubServer server = StubServer.start();
		// Telling the subscription service that user 1002 subscribes lets the check in
		// GetMenuActivity pass through to the main screen.
		server.service(SubscriptionService.class).subscribe("1002");
		Context c = RuntimeEnvironment.getApplication();
		// The directory follows the app's cache layout: the files dir, the cache id for the
		// configured cache name, then cache/setting. It is prepared with chkDir before the login
		// file is written into it.
		String dir = c.getFilesDir() + "/" + new CacheObj(c, c.getString(R.string.cache_name)).getcacheId() + "/cache/setting";
		UtilFileObject.chkDir(dir);
		loginFile = new UtilFileObject(dir + "/" + c.getString(R.string.fobject_login_config));
		HashMap<String, String> login = new HashMap<String, String>();
		login.put("userid", "1002");
		login.put("name", "Malee");
		// The token's expiry is one hour ahead in epoch seconds, so it stays valid through the
		// test; a clock of 1000 s gives an expiry of 4600.
		login.put("access_token", server.service(SsoService.class).issue("1002", System.currentTimeMillis() / 1000 + 3600));
		loginFile.write(login);
	}

	// the main screen GetMenuActivity opens once the subscription check finds the test's mark
	private static MainActivity start() throws Exception {
		// setup runs the full create-start-resume lifecycle, but the subscription request answers
		// off the main thread, so the started intent is polled for rather than read at once.
		GetMenuActivity menu = Robolectric.buildActivity(GetMenuActivity.class).setup().get();
		waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		waitFor(menu::isFinishing); // the reply's thread starts the main screen, then finishes
		// The captured intent is handed to CatalogueScreensTest.home, which returns the running
		// MainActivity built from it.
		return CatalogueScreensTest.home(intent);
	}

	private static ExpandableListView menu(MainActivity main) {
		return (ExpandableListView) main.findViewById(R.id.main_menu_list);
	}

	/**
	 * Collects the "title" value of each child row of one menu group, in adapter order: group 0
	 * holds the user's rows and group 1 the genres. A child that is not a HashMap fails with
	 * ClassCastException.
	 */
	private static List<String> titles(MainActivity main, int group) {
		ExpandableListAdapter adapter = menu(main).getExpandableListAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getChildrenCount(group); i++) {
			titles.add(String.valueOf(((HashMap<?, ?>) adapter.getChild(group, i)).get("title")));
		}
		return titles;
	}

	/**
	 * The group header's title, which is the user's display name when signed in and "login" when
	 * not.
	 */
	private static String header(MainActivity main, int group) {
		return String.valueOf(((HashMap<?, ?>) menu(main).getExpandableListAdapter().getGroup(group)).get("title"));
	}

	/**
	 * The row view is built from the adapter rather than found on screen, so collapsed or
	 * off-screen rows can still be clicked.
	 */
	private static View row(MainActivity main, int group, int child) {
		return menu(main).getExpandableListAdapter().getChildView(group, child, false, null, menu(main));
	}

	@Test
	public void menuHoldsTheUserRowsAndGenresAndTheHomeHubFillsFromTheStandIn() throws Exception {
		MainActivity main = start();

		assertEquals("Malee", header(main, 0));
		assertEquals("[Profile, My Package, My Favorite, History]", titles(main, 0).toString());
		List<String> genres = titles(main, 1);
		// There are sixteen rows: Home at 0, genres from 1, About at 14 and Logout last at 15. The
		// sign-out test relies on index 15.
		assertEquals(16, genres.size());
		assertEquals("Home", genres.get(0));
		assertEquals("Action", genres.get(1));
		assertEquals("About", genres.get(14));
		assertEquals("Logout", genres.get(15));

		GridView hub = (GridView) main.findViewById(R.id.twoway_grid);
		// The home grid is filled from the server reply, three items with a known first title.
		assertEquals(3, hub.getAdapter().getCount());
		assertEquals("The Long Road", ((HashMap<?, ?>) hub.getAdapter().getItem(0)).get("title"));
		// The genre list is saved under "data" in the AnimeGenre preferences by a background
		// request, so the test polls until it holds Adventure.
		waitFor(() -> main.getSharedPreferences("AnimeGenre", Context.MODE_PRIVATE).getString("data", "").contains("Adventure"));
	}

	@Test
	public void genreRowOpensItsSectionAndClosesTheMenu() throws Exception {
		MainActivity main = start();
		// inToggle(null) opens the side menu first, so the test can see that choosing a genre
		// closes it.
		main.inToggle(null);
		// Row (1, 1) is the first genre after Home; the click puts a MoreCatFragment tagged "more"
		// into the content.
		row(main, 1, 1).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(main.getSupportFragmentManager().findFragmentByTag("more") instanceof MoreCatFragment);
		assertEquals(View.GONE, menu(main).getVisibility());
		top(main).getView().findViewById(R.id.def_header_bt_left1).performClick(); // Menu
		assertEquals(View.VISIBLE, menu(main).getVisibility());
	}

	@Test
	public void signOutFromTheMenuDeletesTheLoginFileAndOpensSignIn() throws Exception {
		MainActivity main = start();
		// Row 15 of group 1 is Logout; its confirmation dialog's positive button signs out.
		row(main, 1, 15).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the sign-out work posted to the main looper before the file and the started
		// intent are checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(loginFile.isFile());
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The sign-in screen is given GetMenuActivity as its destination, the same extra the
		// splash sets.
		assertEquals(GetMenuActivity.class.getName(), login.getStringExtra("desc_classname"));
		assertTrue(main.isFinishing());
	}

	@Test
	public void signInFromTheMenuWhileSignedOutUpdatesTheMenu() throws Exception {
		// With no login file the main screen is built directly, skipping GetMenuActivity, and its
		// header reads "login".
		loginFile.delete();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("login", header(main, 0));
		// Clicking the group header starts LoginActivity for a result rather than with a plain
		// start.
		menu(main).getExpandableListAdapter().getGroupView(0, true, null, menu(main)).performClick();

		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), request.intent.getComponent().getClassName());
		// The request's own intent builds the LoginActivity, which signs in against the stub
		// server on a background thread.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request.intent).setup().get();
		((EditText) login.findViewById(R.id.truelifelogin_edittext_username)).setText("somchai@mail.example");
		((EditText) login.findViewById(R.id.truelifelogin_edittext_password)).setText("secret1");
		login.findViewById(R.id.truelifelogin_button_signin).performClick();
		waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

		// Passing the sign-in result back to the main screen refreshes the header to the new
		// user's name and brings back the four user rows.
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
		assertEquals("Somchai", header(main, 0));
		assertEquals(4, titles(main, 0).size());
	}

	/**
	 * Pending fragment transactions run first, so the fragment in content_frame reflects the last
	 * click.
	 */
	private static Fragment top(MainActivity main) {
		main.getSupportFragmentManager().executePendingTransactions();
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	@Test
	public void homeOpensFromAStackedGenrePageAndItsOldRepliesFindNoDeadPage() throws Exception {
		MainActivity main = start();
		// Rows are found by title with indexOf, so the test does not depend on where a genre sits
		// in the list.
		row(main, 1, titles(main, 1).indexOf("Comedy")).performClick();
		GridView genre = (GridView) top(main).getView().findViewById(R.id.more_fragment_list_more);
		waitFor(() -> genre.getAdapter() != null);
		// Row 0 is Home, chosen here while a genre page is on top; the final assertion expects an
		// empty back stack.
		row(main, 1, 0).performClick();
		Fragment home = top(main);
		assertTrue(home instanceof NavigateHomeViewFragment);
		waitFor(() -> ((GridView) home.getView().findViewById(R.id.twoway_grid)).getAdapter() != null);
		// The sleep gives the genre page's outstanding requests time to reply after the page is
		// gone. Idling then delivers those replies, which must not fail against the removed
		// fragment.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void mainScreenRestoredAfterItsProcessWasKilledOpensHome() throws Exception {
		start(); // stores the menu
		// A second MainActivity is built without going through GetMenuActivity, reading the menu
		// stored by the first run.
		ActivityController<MainActivity> killed = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = killed.get();
		waitFor(() -> ((GridView) main.findViewById(R.id.twoway_grid)).getAdapter() != null);
		row(main, 1, titles(main, 1).indexOf("Comedy")).performClick();
		GridView genre = (GridView) top(main).getView().findViewById(R.id.more_fragment_list_more);
		waitFor(() -> genre.getAdapter() != null);
		Bundle saved = new Bundle();
		// The bundle captures state while a genre page is on top.
		killed.saveInstanceState(saved);

		// Rebuilding from that bundle is expected to show Home, not the genre page.
		MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
		assertTrue(top(restored) instanceof NavigateHomeViewFragment);
	}

	@Test
	public void newsListKeepsItsRowsAfterBackFromAnArticle() throws Exception {
		MainActivity main = start();
		View content = main.findViewById(R.id.content_frame);
		// "See All" is searched for in the content frame's views with CatalogueScreensTest.find.
		// It appears only once the home data has loaded, so the test polls for it.
		waitFor(() -> find(content, "See All") != null);
		find(content, "See All").performClick();
		ListView list = (ListView) top(main).getView().findViewById(R.id.news_fragment_list_news);
		// The test waits for at least two rows before recording the count to compare after Back.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		int rows = list.getAdapter().getCount();
		// performItemClick needs a row view, so the adapter builds one for position 0.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		waitFor(() -> top(main) instanceof NewsDetailFragment);

		main.onBackPressed();
		// The list is looked up again from the current top fragment. Its row count must equal the
		// count before the article opened.
		ListView shown = (ListView) top(main).getView().findViewById(R.id.news_fragment_list_news);
		assertEquals(rows, shown.getAdapter().getCount());
	}

	@Test
	public void aboutFromTheMenuOpensTheTourAndSendsFeedbackWithTheUsersId() throws Exception {
		MainActivity main = start();
		// About is found by title; it sits at index 14 in the current menu.
		row(main, 1, titles(main, 1).indexOf("About")).performClick();
		View about = top(main).getView();
		assertTrue(top(main) instanceof AboutFragment);
		about.findViewById(R.id.start_intro).performClick();
		assertEquals(IntroductionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// The right header button on the About page opens the feedback dialog.
		about.findViewById(R.id.def_header_bt_right).performClick();
		Dialog feedback = ShadowDialog.getLatestDialog();
		((Spinner) feedback.findViewById(R.id.spnTopic)).setSelection(1);
		((EditText) feedback.findViewById(R.id.txtMessage)).setText("Subtitles, please");
		feedback.findViewById(R.id.btnSend).performClick();
		// The feedback service's list of received forms is reached through the stub server. The
		// app posts the form off the main thread, so the list is polled.
		List<Map<String, String>> sent = StubServer.start().service(FeedbackService.class).feedback;
		waitFor(() -> sent.stream().anyMatch(f -> "Subtitles, please".equals(f.get("message"))));
		// Each received form is a map of field names; the one with this message must also carry
		// user id 1002 and an empty email.
		assertTrue(sent.stream().anyMatch(f -> "Subtitles, please".equals(f.get("message")) && "1002".equals(f.get("userid"))
				&& "".equals(f.get("email")))); // the login file holds no e-mail
	}
}
