/*
 * Exercises DB_MusicHistory on a Robolectric database. It adds tracks, reads them back newest
 * first, re-adds one, saves a new order by content id, removes one, and clears the table.
 * initDatabase is constructed first, before DB_MusicHistory.
 */
package com.alrovio.HMusic.MusicPlayer.Database;

import static org.junit.Assert.*;

import android.content.Context;

import com.alrovio.HMusic.MusicPlayer.Music;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DB_MusicHistoryTest {

	private static Music track(String id) {
		Music m = new Music();
		m.setMusicEntry(id, "http://music.example/" + id + ".mp3", "T" + id, "D" + id, "", "Y", "");
		return m;
	}

	private static String ids(List<Music> list) {
		StringBuilder s = new StringBuilder();
		// Joining the content ids gives a compact order check; for example, three tracks read back
		// as "cba".
		for (Music m : list) s.append(m.getContent_id());
		return s.toString();
	}

	@Test
	public void historyKeepsNewestFirstReordersAndDeletes() {
		Context ctx = RuntimeEnvironment.getApplication();
		new initDatabase(ctx);
		DB_MusicHistory db = new DB_MusicHistory(ctx);
		db.addMusic(track("a"));
		db.addMusic(track("b"));
		assertEquals(2, db.getCount());
		db.addMusic(track("c"));
		// a, b and c were added in that order, so newest-first reading gives "cba".
		assertEquals("cba", ids(db.getMusic()));
		assertEquals(3, db.getCount());

		// playing a track again moves it to the top, once
		db.addMusic(track("a"));
		List<Music> list = db.getMusic();
		// Re-adding "a" puts it before c. Track b is untouched and keeps its url and download
		// flag.
		assertEquals("acb", ids(list));
		assertEquals("http://music.example/b.mp3", list.get(2).getUrl());
		assertTrue(list.get(2).canDownload());

		// the order saved from the history screen: each list index becomes the stored order
		assertTrue(db.updateOrderListByContentID("b", 0));
		assertTrue(db.updateOrderListByContentID("a", 1));
		assertTrue(db.updateOrderListByContentID("c", 2));
		// Orders 0, 1 and 2 given to b, a and c are read back in ascending order: "bac".
		assertEquals("bac", ids(db.getMusic()));
		assertEquals(2, db.getMusic("c").getListOrder());
		assertEquals("Tc", db.getMusic("c").getTitle());

		assertTrue(db.removeMusic("a"));
		// A second removal of the same id finds no row and reports false.
		assertFalse(db.removeMusic("a"));
		assertEquals("bc", ids(db.getMusic()));
		assertEquals(2, db.getCount());
		db.open();
		// Runs between open and close; a null condition is expected to empty the table.
		db.deleteWhere(null);
		assertEquals(0, db.getCount());
		db.close();
	}
}
