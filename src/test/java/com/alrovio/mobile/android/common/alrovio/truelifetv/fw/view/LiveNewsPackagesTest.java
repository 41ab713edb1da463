package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.alrovio.HMusic.MusicPlayer.MusicPlayer;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.MainActivity;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.R;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.db.adapter.DatabasePoolAdapter;
import com.alrovio.mobile.android.composer.ComposeActivity;
import com.alrovio.mobile.android.media.VideoPlayerActivity;
import com.alrovio.mobile.android.qrcode.CaptureActivity;
import com.alrovio.mobile.android.util.file.CacheObj;
import com.alrovio.mobile.android.util.file.UtilFileObject;
import com.jess.ui.TwoWayGridView;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.PackageService;
import stubserver.SsoService;
import stubserver.StatusService;
import stubserver.StubServer;

/** Live TV, news, packages and the web pages' app:// commands, each from the main screen of user 1001. */
@RunWith(RobolectricTestRunner.class)
public class LiveNewsPackagesTest {

	/**
	 * The token is kept so tests can compare it with the token that pages append to URLs or return
	 * to scripts.
	 */
	private String token;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		StubServer server = StubServer.start();
		Context c = RuntimeEnvironment.getApplication();
		// The login file lives under the files dir, the cache id and cache/setting. chkDir creates
		// that directory before the write.
		String dir = c.getFilesDir() + "/" + new CacheObj(c, c.getString(R.string.cache_name)).getcacheId() + "/cache/setting";
		UtilFileObject.chkDir(dir);
		// no page cached by an earlier test: the static cache outlives a test, a fresh install has none
		DatabasePoolAdapter.getInstance(c).delete("tbl_mycache", null, null);
		// The expiry is in seconds: the current time plus 3600.
		token = server.service(SsoService.class).issue("1001", System.currentTimeMillis() / 1000 + 3600);
		HashMap<String, String> login = new HashMap<String, String>();
		login.put("userid", "1001");
		login.put("name", "Somchai");
		login.put("access_token", token);
		new UtilFileObject(dir + "/" + c.getString(R.string.fobject_login_config)).write(login);
		main = CatalogueScreensTest.home(null);
	}

	/**
	 * Unlike CatalogueScreensTest.waitFor, the final assert evaluates done again. A condition seen
	 * true once but false at the end still fails. The wait is at most 400 polls of 25 ms, about
	 * ten seconds.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private Fragment top() {
		// Running pending transactions first lets a just-opened fragment be found in
		// content_frame.
		main.getSupportFragmentManager().executePendingTransactions();
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static View row(Adapter adapter, int position, ViewGroup parent) {
		// A null convertView builds a fresh row from the adapter's current item instead of reusing
		// a view.
		return adapter.getView(position, null, parent);
	}

	@Test
	public void channelsListedOnePlayedAndOneWithoutStreamOpensItsPage() throws Exception {
		main.openFragment(new NavigateLiveViewFragment(), "tv");
		View v = top().getView();
		TwoWayGridView grid = (TwoWayGridView) v.findViewById(R.id.live_fragment_list_chanel);
		VideoView video = (VideoView) v.findViewById(R.id.live_fragment_tumb_image);
		// Opening the page starts playing the first channel, so the test waits for both the
		// channel list and a video path.
		waitFor(() -> grid.getAdapter() != null && shadowOf(video).getVideoPath() != null);
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals("Sport One", text(row(grid.getAdapter(), 1, grid), R.id.row_live_title2));
		assertEquals("http://media1.example/live/101/playlist.m3u8", shadowOf(video).getVideoPath());
		assertEquals("News 24", text(v, R.id.live_fragment_txt_ch));

		// Clicking a channel that has a stream switches the video in place and updates the channel
		// label.
		row(grid.getAdapter(), 1, grid).performClick();
		waitFor(() -> "http://media1.example/live/102/playlist.m3u8".equals(shadowOf(video).getVideoPath()));
		assertEquals("Sport One", text(v, R.id.live_fragment_txt_ch));

		// Row 3 has no stream, so clicking it opens a LevelDViewFragment. The page URL gets
		// m_ssoid and m_accesstoken appended.
		row(grid.getAdapter(), 3, grid).performClick();
		waitFor(() -> top() instanceof LevelDViewFragment);
		WebView web = (WebView) top().getView().findViewById(R.id.leveld_webview);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://localhost/livetv/104?m_ssoid=1001&m_accesstoken="));
		assertEquals("Newsroom Web", text(top().getView(), R.id.def_header_title));
	}

	@Test
	public void categoryFromThePopupFiltersTheChannels() throws Exception {
		main.openFragment(new NavigateLiveViewFragment(), "tv");
		View v = top().getView();
		TwoWayGridView grid = (TwoWayGridView) v.findViewById(R.id.live_fragment_list_chanel);
		waitFor(() -> grid.getAdapter() != null);
		// The header's right button opens a popup of four categories. Picking entry 2 leaves one
		// channel and makes that category the header title.
		v.findViewById(R.id.include_header).findViewById(R.id.def_header_bt_right).performClick();
		ListView menu = (ListView) popup().findViewById(R.id.menupopup_list);
		assertEquals(4, menu.getAdapter().getCount());
		row(menu.getAdapter(), 2, menu).performClick();
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		assertEquals("Sport One", ((HashMap<?, ?>) grid.getAdapter().getItem(0)).get("channel_name"));
		assertEquals("Sport", text(v, R.id.def_header_title));
	}

	@Test
	public void newsListedPagedAndAnArticleOpenedKeptAndShared() throws Exception {
		NavigateNewsViewFragment news = new NavigateNewsViewFragment("TV News", "News");
		main.openFragment(news, "news");
		ListView list = (ListView) top().getView().findViewById(R.id.news_fragment_list_news);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 11);
		// onScroll first reports that the last of the 11 rows is visible. The idle scroll state
		// that follows then requests the next page, which adds 2 rows for 13 in all.
		news.onScroll(list, 0, 11, 11);
		news.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> list.getAdapter().getCount() == 13);
		assertEquals("Sport One adds league", text(row(list.getAdapter(), 11, list), R.id.row_news_title));

		// The movie button swaps in the 3 movie articles. Switching back to TV shows the first
		// page of 11 again, not the 13 paged in earlier.
		news.getView().findViewById(R.id.def_header_btn_movie).performClick();
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("Box office weekend", text(row(list.getAdapter(), 1, list), R.id.row_news_title));
		news.getView().findViewById(R.id.def_header_btn_tv).performClick();
		waitFor(() -> list.getAdapter().getCount() == 11);

		// Opening an article shows it in NewsDetailFragment. Its body goes into the WebView
		// through loadDataWithBaseURL, and the page holds the text and a vnd.youtube link.
		list.performItemClick(row(list.getAdapter(), 0, list), 0, 0);
		waitFor(() -> top() instanceof NewsDetailFragment && "Drama tops the ratings".equals(text(top().getView(), R.id.def_header_title)));
		View detail = top().getView();
		String page = shadowOf((WebView) detail.findViewById(R.id.news_detail_fragment_web_content)).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("The new drama led the week.") && page.contains("vnd.youtube:aBc123xYz_0"));

		detail.findViewById(R.id.def_header_bt_right).performClick();
		// Add to favourites writes one tbl_myfavorite2 row, found by the selection
		// content_id=7001.
		popup().findViewById(R.id.btn_addfav).performClick();
		assertEquals(1, DatabasePoolAdapter.getInstance(main).getMyDownloadList("", "", "tbl_myfavorite2", "content_id=7001").size());

		detail.findViewById(R.id.def_header_bt_right).performClick();
		popup().findViewById(R.id.btn_share).performClick();
		assertTrue(top() instanceof ShareFragment);
		((EditText) top().getView().findViewById(R.id.share_fragment_msg)).setText("worth a look");
		// Posting the share returns to the article. The newest status held by StatusService
		// carries the user, the message and the article id.
		top().getView().findViewById(R.id.share_fragment_post).performClick();
		waitFor(() -> top() instanceof NewsDetailFragment);
		JSONObject status = StubServer.start().service(StatusService.class).statuses.get(StubServer.start().service(StatusService.class).statuses.size() - 1);
		assertEquals("1001|worth a look|7001", status.getString("user_id") + "|" + status.getString("msg") + "|" + status.getString("ref_id"));

		// an article handed over whole shows without asking the server
		HashMap<String, String> whole = new HashMap<String, String>();
		// The "entry" JSON already holds the title and description, so the detail page shows the
		// title without a request.
		whole.put("entry", "{\"id\":\"7100\",\"title\":\"Whole story\",\"description\":\"<p>All here.</p>\",\"thumbnail\":\"t.jpg\"}");
		main.stackFragment(new NewsDetailFragment(whole), "newsdetail");
		waitFor(() -> "Whole story".equals(text(top().getView(), R.id.def_header_title)));
	}

	@Test
	public void movieNewsPickedBeforeTheTvNewsCameListsMovieNewsOnly() throws Exception {
		NavigateNewsViewFragment news = new NavigateNewsViewFragment("TV News", "News");
		main.openFragment(news, "news");
		// The movie list is picked before the TV reply arrives. After a further 500 ms and a
		// looper idle, the count is still 3, so a late TV reply does not replace the movie list.
		top().getView().findViewById(R.id.def_header_btn_movie).performClick();
		ListView list = (ListView) news.getView().findViewById(R.id.news_fragment_list_news);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void tabletListsTvAndMovieNewsSideBySide() throws Exception {
		NavigateNewsViewFragmentTab news = new NavigateNewsViewFragmentTab("TV News", "News");
		main.openFragment(news, "news");
		ListView tv = (ListView) top().getView().findViewById(R.id.news_fragment_list_news);
		ListView movie = (ListView) top().getView().findViewById(R.id.news_fragment_list_news2);
		// The tablet page fills both lists at once: 13 TV articles and 3 movie articles.
		waitFor(() -> tv.getAdapter() != null && tv.getAdapter().getCount() == 13 && movie.getAdapter() != null && movie.getAdapter().getCount() == 3);
		assertEquals("Festival line-up out", text(row(movie.getAdapter(), 0, movie), R.id.row_news_title));
		// Row 11 lies on the second page of TV articles, and its article opens with its full text.
		tv.performItemClick(row(tv.getAdapter(), 11, tv), 11, 11);
		waitFor(() -> top() instanceof NewsDetailFragment && "Sport One adds league".equals(text(top().getView(), R.id.def_header_title)));
		WebView page = (WebView) top().getView().findViewById(R.id.news_detail_fragment_web_content);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("in a $40 million deal"));
	}

	@Test
	public void reviewsListed() throws Exception {
		// Built with "Review", the same fragment lists reviews instead of news.
		NavigateNewsViewFragment news = new NavigateNewsViewFragment("Review", "Review");
		main.openFragment(news, "news");
		ListView list = (ListView) top().getView().findViewById(R.id.news_fragment_list_news);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals("Review: Harbour Lights", text(row(list.getAdapter(), 1, list), R.id.row_news_title));
	}

	@Test
	public void packagesListedAfterTheGeoCheckAndOneOpensItsPaymentPage() throws Exception {
		// Marking pk2 as paid gives the "My package" section a heading and one row, which is two
		// children.
		StubServer.start().service(PackageService.class).markPaid("1001", "pk2");
		ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.main_menu_list);
		// Menu group 0, child 1 opens the packages page.
		menu.getExpandableListAdapter().getChildView(0, 1, false, null, menu).performClick();
		waitFor(() -> top() instanceof PackageFragment && ((LinearLayout) top().getView().findViewById(R.id.packages_fragment_linear_my)).getChildCount() == 2);
		LinearLayout my = (LinearLayout) top().getView().findViewById(R.id.packages_fragment_linear_my);
		assertEquals("My package", ((TextView) my.getChildAt(0)).getText().toString());
		assertEquals("live tv and sport", text(my.getChildAt(1), R.id.row_package_text));

		// With these flags the page fills both the all-packages list and the promotions list.
		main.stackFragment(new PackageFragment("Packages", true, true), "package");
		waitFor(() -> ((LinearLayout) top().getView().findViewById(R.id.packages_fragment_linear_all)).getChildCount() == 5
				&& ((LinearLayout) top().getView().findViewById(R.id.packages_fragment_linear_pro)).getChildCount() == 3);
		LinearLayout pro = (LinearLayout) top().getView().findViewById(R.id.packages_fragment_linear_pro);
		assertEquals("kids half price", text(pro.getChildAt(2), R.id.row_package_text));
		// A promotion row opens its payment page. The URL carries the package id, the SSO id, the
		// token and an appname parameter.
		pro.getChildAt(2).performClick();
		assertTrue(top() instanceof LevelDViewFragment);
		String url = shadowOf((WebView) top().getView().findViewById(R.id.leveld_webview)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://localhost/package/pay?package_id=pk4&m_ssoid=1001&m_accesstoken=" + token + "&appname="));
	}

	/** What an app:// command should have reached, given the Activity it started (null if none). */
	interface Target {
		/**
		 * check receives the Activity intent the command started, or null. Checks that look at the
		 * WebView or the database ignore it.
		 */
		void check(Intent started) throws Exception;
	}

	// a web page of the app's own host, stacked over the home hub
	private WebView levelDPage() {
		HashMap<String, Object> data = new HashMap<String, Object>();
		// This URL is on the app's own host, which is what lets getUserInfo hand over the token.
		data.put("url", "http://localhost/livetv/101");
		data.put("title", "Page");
		main.stackFragment(new LevelDViewFragment(data, true, true), "leveld");
		return (WebView) top().getView().findViewById(R.id.leveld_webview);
	}

	@Test
	public void eachAppCommandOfAPageReachesItsTarget() throws Exception {
		WebView web = levelDPage();
		Fragment page = top();
		// The table is processed in order. newPage stacks a second page, but every command still
		// goes through the first page's WebView and client. backtoroot comes last because it
		// empties the back stack.
		Object[][] commands = {
				{ "newPage", "{url:'http://localhost/livetv/102',title:'Next'}", (Target) i -> {
					assertTrue(top() instanceof LevelDViewFragment && top() != page);
					assertEquals("Next", text(top().getView(), R.id.def_header_title));
				} },
				{ "externalLink", "{url:'http://www.example.com/x'}",
						(Target) i -> assertEquals(Intent.ACTION_VIEW + " http://www.example.com/x", i.getAction() + " " + i.getDataString()) },
				{ "getCurrentLatLng", null, (Target) i -> assertEquals("javascript:done('true', '', '13.727118', '100.540792');", shadowOf(web).getLastLoadedUrl()) },
				{ "getUserInfo", "{type:'accesstoken'}", (Target) i -> assertEquals("javascript:done('true', '', '" + token + "');", shadowOf(web).getLastLoadedUrl()) },
				{ "download", "{url:'http://localhost/files/poster.jpg',title:'Poster',media_type:'photo'}", (Target) i -> {
					// The download command shows the alert_msg_003 toast at once. Its
					// tbl_mydownload row only appears once the download has finished, so the check
					// waits for it.
					assertEquals(main.getString(R.string.alert_msg_003), ShadowToast.getTextOfLatestToast());
					waitFor(() -> DatabasePoolAdapter.getInstance(main).getMyDownloadList("1001", "photo", "tbl_mydownload", "").size() == 1);
				} },
				{ "composer", "{tab:'photo',tags:'tv'}", (Target) i -> assertEquals(ComposeActivity.class.getName() + " photo tv",
						i.getComponent().getClassName() + " " + i.getStringExtra("type") + " " + i.getStringExtra("tags")) },
				{ "qrcode", null, (Target) i -> assertEquals(CaptureActivity.class.getName(), i.getComponent().getClassName()) },
				{ "mediaPlayer", "{type:'PlaylistPlayer',content_id:'2072916',url:'http://audio.example/song',title:'Song'}",
						(Target) i -> assertEquals(MusicPlayer.class.getName() + " 2072916", i.getComponent().getClassName() + " " + i.getStringExtra("content_id")) },
				{ "mediaPlayer", "{type:'VideoPlayback',url:'http://media2.example/clip'}", (Target) i -> assertEquals(
						VideoPlayerActivity.class.getName() + " false http://media2.example/clip", i.getComponent().getClassName() + " " + i.getBooleanExtra("security", true) + " " + i.getStringExtra("data")) },
				{ "add_favorite", "{content_id:'2801225',title:'Clip',url:'http://media2.example/clip'}",
						(Target) i -> assertTrue(DatabasePoolAdapter.getInstance(main).getMyDownloadList("1001", null, "tbl_myfavorite", null).stream()
								.anyMatch(f -> "2801225".equals(f.get("content_id")) && "Clip".equals(f.get("title")))) },
				{ "redeem_success", null, (Target) i -> assertEquals(View.VISIBLE, main.findViewById(R.id.main_menu_list).getVisibility()) },
				{ "payment_success", null, (Target) i -> waitFor(() -> top() instanceof PackageFragment
						&& ((LinearLayout) top().getView().findViewById(R.id.packages_fragment_linear_my)).getChildCount() > 0) },
				{ "backtoroot", null, (Target) i -> assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount()) } };
		// Every command is sent through this one client, the first page's WebViewClient.
		WebViewClient client = shadowOf(web).getWebViewClient();
		for (Object[] command : commands) {
			// Naming "done" as the callback is why results come back as javascript:done(...)
			// loaded into the same WebView.
			JSONObject json = new JSONObject().put("method", command[0]).put("callback", "done");
			if (command[1] != null) {
				json.put("parameters", new JSONObject((String) command[1]));
			}
			assertTrue(client.shouldOverrideUrlLoading(web, "app://" + Uri.encode(json.toString())));
			shadowOf(Looper.getMainLooper()).idle();
			((Target) command[2]).check(shadowOf(main).getNextStartedActivity());
		}
	}

	@Test
	public void aPageGivesTheTokenToItsOwnHostOnlyAndThePositionWhenTheUserAllows() throws Exception {
		WebView web = levelDPage();
		WebViewClient client = shadowOf(web).getWebViewClient();

		// On the app's host, the SSO id and token are appended after the existing query with "&",
		// and "100%" is left as it is.
		client.shouldOverrideUrlLoading(web, "http://localhost/livetv/102?q=100%");
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://localhost/livetv/102?q=100%&m_ssoid=1001&m_accesstoken="));
		// A URL on another host is loaded unchanged, with no token added.
		client.shouldOverrideUrlLoading(web, "http://www.example.com/x");
		assertEquals("http://www.example.com/x", shadowOf(web).getLastLoadedUrl());
		// Once a page from another host has started, getUserInfo answers "false" with empty
		// values.
		client.onPageStarted(web, "http://www.example.com/x", null);
		client.shouldOverrideUrlLoading(web, "app://" + Uri.encode("{method:'getUserInfo',callback:'done',parameters:{type:'accesstoken'}}"));
		assertEquals("javascript:done('false', '', '');", shadowOf(web).getLastLoadedUrl());

		// and the position only once the user allows it
		boolean[] allowed = new boolean[1];
		// The permission callback is not invoked until the user presses the dialog's positive
		// button.
		shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://www.example.com", (origin, allow, retain) -> allowed[0] = allow);
		assertFalse(allowed[0]);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(allowed[0]);
	}
}
