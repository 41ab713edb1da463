/*
 * Drives MainActivity from the on-demand, slim-home and free-zone screens to a title's details,
 * its episode list and the video player. It then checks which stream each player was given, what
 * the StubServer was asked and what the screens show afterwards. Each test opens a section with
 * the static helpers of CatalogueScreensTest, and details, episodes and player chain those steps
 * into longer paths. The players list is filled by ShadowMediaPlayer's create listener and drained
 * by player, so a test that plays twice gets the newest player each time.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view;

import static com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view.CatalogueScreensTest.find;
import static com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view.CatalogueScreensTest.main;
import static com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view.CatalogueScreensTest.open;
import static com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view.CatalogueScreensTest.texts;
import static com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view.CatalogueScreensTest.titles;
import static com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view.CatalogueScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.MainActivity;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

/** Details, episodes and the player, from the on-demand page, against the stand-in's streams. */
@RunWith(RobolectricTestRunner.class)
public class PlayingTest {
	/**
	 * Every MediaPlayer created during the test, in creation order; player removes the one it
	 * returns, so a later call waits until another is created.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void setUp() {
		// Every media source reports a duration of 5,400,000 ms with no preparation delay, so a
		// saved position such as 2,160,000 ms lies inside the stream; a test may replace this
		// provider after setUp.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5400000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	// the details page of a title of the on-demand page, once its info is there
	static View details(MainActivity main, String title) throws Exception {
		// Opens the on-demand section under the tag "ondemand", which
		// recentlyViewedShowsThePlayedTitleAfterBack later looks up.
		return details(main, new NavigateOnDemandViewFragment("On Demand"), "ondemand", title);
	}

	/**
	 * Opens the section, waits until the title's text is on screen, taps the row holding that text
	 * and waits for the details Play button. It returns the section's view from open, in which
	 * callers then look for the description text.
	 */
	static View details(MainActivity main, Fragment section, String tag, String title) throws Exception {
		View content = open(main, section, tag);
		waitFor(() -> texts(content).contains(title));
		((View) find(content, title).getParent()).performClick();
		// Play must be enabled as well as present, so callers can click it as soon as this
		// returns.
		waitFor(() -> main.findViewById(R.id.details_play) != null && main.findViewById(R.id.details_play).isEnabled());
		return content;
	}

	// the player the main screen shows, once its surface is there and it has read the saved position
	MediaPlayer player(MainActivity main) throws Exception {
		// The StubServer's recorded requests; the player counts as ready only after a getstate
		// request appears among them, alongside the video fragment and a created player.
		List<String> requests = StubServer.start().requests;
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("videoview") != null && !players.isEmpty()
				&& requests.toString().contains("action=getstate"));
		Thread.sleep(300);
		SurfaceView surface = (SurfaceView) main.findViewById(R.id.videoSurface);
		// Robolectric gives the SurfaceView only a fake holder, so each callback registered on it
		// is told by hand that the surface exists; code waiting on surfaceCreated then runs.
		for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			c.surfaceCreated(surface.getHolder());
		// Runs whatever those callbacks posted to the main thread before the player is inspected.
		shadowOf(Looper.getMainLooper()).idle();
		// Removing the newest player means a second call waits for another one; the quality test
		// relies on this to get the HD player.
		return players.remove(players.size() - 1);
	}

	// the episode list of a title, through its details' Play
	static ListView episodes(MainActivity main, String title) throws Exception {
		details(main, title);
		// On a series, Play leads to the episode list; idling runs the fragment change so the list
		// view can be found.
		main.findViewById(R.id.details_play).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) main.findViewById(R.id.more_ep_fragment_list_news);
		// The list exists before its rows arrive, so this waits until the adapter has at least
		// one.
		waitFor(() -> list.getCount() > 0);
		return list;
	}

	@Test
	public void aTitleShowsItsDetailsAndPlaysItsStreamFromTheSavedPosition() throws Exception {
		MainActivity main = main("1001");
		View content = details(main, "Night Train");
		assertTrue(texts(content).toString().contains("The last train out of the city."));

		main.findViewById(R.id.details_play).performClick();
		MediaPlayer player = player(main);
		// Picking Play on the details page passes the movie's playlist URL with no quality
		// parameter; compare the sband=6 URL after HD is chosen.
		assertEquals(DataSource.toDataSource("http://media3.example/movie/3000101/playlist.m3u8"), shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());
		// The player resumed at the saved position of 2,160,000 ms, allowing up to one second
		// either way.
		assertEquals(2160000, player.getCurrentPosition(), 1000);

		// Leaving the player should send a setstate with the position in seconds: 2,160,000 ms is
		// 2160 s, and the substring "duration=216" matches that value.
		main.onBackPressed();
		List<String> requests = StubServer.start().requests;
		// The requests are copied before being streamed, as more may arrive while the list is
		// read.
		waitFor(() -> new ArrayList<String>(requests).stream()
				.anyMatch(r -> r.contains("action=setstate") && r.contains("content_id=3000101") && r.contains("duration=216")));
	}

	@Test
	public void recentlyViewedShowsThePlayedTitleAfterBack() throws Exception {
		MainActivity main = main("1003");
		details(main, "Night Train");
		main.findViewById(R.id.details_play).performClick();
		// Only the video fragment is awaited here; the player itself is not inspected.
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("videoview") != null);
		// The first Back and an idle leave the player, and the second Back returns to the
		// on-demand page checked below.
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		main.onBackPressed();

		ListView page = (ListView) main.getSupportFragmentManager().findFragmentByTag("ondemand").getView().findViewById(R.id.ondemand_fragment_all);
		// The history block is the page list's last row; getView builds it from the adapter, so it
		// need not be scrolled into view.
		View history = page.getAdapter().getView(page.getAdapter().getCount() - 1, null, page);
		GridView recent = (GridView) history.findViewById(R.id.gridview);
		assertEquals(View.VISIBLE, history.findViewById(R.id.ondemand_history_view_layout).getVisibility());
		assertEquals(Arrays.asList("Night Train"), texts(recent.getAdapter().getView(0, null, recent)));
		// The grid's items are maps; the thumbnail URL combines the size 375x500 with
		// movie/3000101, the same id as the played stream.
		assertEquals("http://images.example/file.php?size=375x500&image=movie/3000101.jpg", ((HashMap<?, ?>) recent.getAdapter().getItem(0)).get("thumbnail"));
	}

	@Test
	public void aSeriesListsItsEpisodesAndPlaysTheOneChosen() throws Exception {
		MainActivity main = main("1001");
		ListView list = episodes(main, "City Nights");
		assertTrue(texts(list).containsAll(Arrays.asList("EP1", "EP2")));

		// Position 1 is the second row; choosing it plays series stream 4000012.
		list.performItemClick(null, 1, 1);
		MediaPlayer player = player(main);
		assertEquals(DataSource.toDataSource("http://media3.example/series/4000012/playlist.m3u8"), shadowOf(player).getDataSource());
	}

	@Test
	public void anEpisodeOpensItsYouTubeLinkOrItsEmbeddedPage() throws Exception {
		MainActivity main = main("1001");
		ListView list = episodes(main, "Harbour Town");
		// Position 1 of this series is handed off as an ACTION_VIEW intent for a YouTube URL
		// rather than played in the app.
		list.performItemClick(null, 1, 1);
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent youtube = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, youtube.getAction());
		assertEquals("http://www.youtube.com/watch?v=trailer4000022", youtube.getDataString());

		// Position 2 instead loads its HTML into the html fragment's WebView through
		// loadDataWithBaseURL, whose data string is compared.
		list.performItemClick(null, 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		WebView web = (WebView) main.findViewById(R.id.html_fragment_web);
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertEquals("<p>The crew at work on the harbour set.</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void thePlayerChangesQualityAndSuggestsTitlesAtTheEnd() throws Exception {
		// A 3,000 ms duration lets the four seconds of looper time below run the stream past its
		// end.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		MainActivity main = main("1003");
		details(main, "The Long Road");
		main.findViewById(R.id.details_play).performClick();
		player(main);
		// The fps button opens a popup whose bt_hd button switches quality and creates a new
		// player; the first player has already been removed, so the next player call waits for
		// this one.
		main.findViewById(R.id.fps).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.bt_hd).performClick();
		MediaPlayer hd = player(main);
		// The HD stream is the same playlist with sband=6 appended.
		assertEquals(DataSource.toDataSource("http://media3.example/movie/3000001/playlist.m3u8?sband=6"), shadowOf(hd).getDataSource());

		// Advancing the main looper by 4 s plays the 3 s stream out, after which suggested titles
		// appear in the video frame.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		View video = main.findViewById(R.id.main_video_frame);
		assertTrue(texts(video).containsAll(Arrays.asList("Night Train", "Harbour Lights", "Desert Storm Rising")));
		((View) find(video, "Harbour Lights").getParent()).performClick();
		// After a suggestion is tapped, the video frame is hidden and the content frame shows the
		// chosen title.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, video.getVisibility());
		assertTrue(texts(main.findViewById(R.id.content_frame)).contains("Harbour Lights"));
	}

	@Test
	public void aHilightOfTheSlimHomeBecomesAFavouriteAndPlays() throws Exception {
		MainActivity main = main("1003");
		View content = open(main, new SlimHomeViewFragment("Movies"), "slimhome");
		View pager = main.findViewById(R.id.viewpager);
		ListView list = (ListView) main.findViewById(R.id.ondemand_fragment_all);
		// the page may open scrolled past its header, which is empty when the list is first laid out
		waitFor(() -> {
			// Each round scrolls the list up by 5000 px and idles, so the header is back in view
			// whenever it fills.
			list.scrollListBy(-5000);
			shadowOf(Looper.getMainLooper()).idle();
			return texts(pager).contains("Desert Storm Rising");
		});
		((View) find(pager, "Desert Storm Rising").getParent()).findViewById(R.id.hi_fav).performClick();
		// Two seconds of looper time let the posted favourite work run before the row is polled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> {
			list.scrollListBy(-5000);
			shadowOf(Looper.getMainLooper()).idle();
			// The My Favorites row may not exist yet, so a null lookup just means poll again.
			View favs = find(content, "My Favorites");
			// from the row's adapter: the page fills its list off the main thread, and may ask for it twice
			return favs != null && new HashSet<Object>(titles((GridView) ((View) favs.getParent()).findViewById(R.id.gridview)))
					.equals(new HashSet<Object>(Arrays.asList("Desert Storm Rising")));
		});

		((View) find(pager, "The Long Road").getParent()).findViewById(R.id.hi_watch).performClick();
		// The watch button of a hilight goes straight to the player, with no details page.
		assertEquals(DataSource.toDataSource("http://media3.example/movie/3000001/playlist.m3u8"), shadowOf(player(main)).getDataSource());
	}

	@Test
	public void theFreeZoneShowsItsTitlesAndOnePlays() throws Exception {
		MainActivity main = main("1003");
		// The free zone goes through the same details path with its own section and tag.
		View content = details(main, new NavigateFreeViewFragment("Free Zone"), "freezone", "Open Sky");
		assertTrue(texts(content).toString().contains("Gliders over the northern hills."));
		main.findViewById(R.id.details_play).performClick();
		assertEquals(DataSource.toDataSource("http://media3.example/free/6000002/playlist.m3u8"), shadowOf(player(main)).getDataSource());
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void aTitleOpensItsDetailsBesideThePosterOnTablets() throws Exception {
		// Under the xlarge qualifier the details come up as a DetailsFragmentTab tagged "detail",
		// while the section view still holds the description.
		MainActivity main = main("1001");
		View content = details(main, "Night Train");
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("detail") instanceof DetailsFragmentTab);
		assertTrue(texts(content).toString().contains("The last train out of the city."));
	}
}
