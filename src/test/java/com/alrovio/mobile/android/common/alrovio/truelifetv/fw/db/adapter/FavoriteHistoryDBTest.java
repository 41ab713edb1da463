/*
 * Drives HistoryDB and FavoriteDB through the same sequence: createDB with the application,
 * createTable, per-user inserts and reads, and then trimming. Trimming keeps a user's ten newest
 * rows by calling clonetable, then deleteRow() to empty the table, then copydatatable. Timestamps
 * have whole-second resolution, so nextSecond() keeps rows inserted before it older than the rows
 * inserted after it.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.db.adapter;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavoriteHistoryDBTest {

	// rows stamped in a later second than the ones before (timestamps have whole seconds)
	private static void nextSecond() throws InterruptedException {
		// A sleep of 1100 ms rather than 1000 ms makes sure a second boundary is crossed.
		Thread.sleep(1100);
	}

	@Test
	public void historyPerUserRefreshedAndClonedToTenNewest() throws Exception {
		HistoryDB db = new HistoryDB();
		db.createDB(RuntimeEnvironment.getApplication());
		db.createTable();
		assertTrue(db.insertData("old1", "Old", "Actor", "http://v.example/old1.mp4", "u1", "http://img.example/old1.jpg", "drama", "mv1"));
		db.insertData("old2", "Old 2", "", "", "u1", "", "", "");
		db.insertData("x", "X", "", "", "u2", "", "", "");
		nextSecond();
		// Inserting an id the user already has returns false and moves that row to newest, so the
		// count does not grow.
		assertFalse(db.insertData("old2", "Old 2", "", "", "u1", "", "", "")); // seen again: one row, now newest
		for (int i = 1; i <= 9; i++)
			db.insertData("n" + i, "New", "", "", "u1", "", "", "");
		// For u1, old1, old2 and n1 to n9 make 11 rows. The row x belongs to u2 only.
		assertEquals(11, db.CountRow("u1"));
		assertTrue(db.HasRow("x", "u2"));
		assertFalse(db.HasRow("x", "u1"));

		List<HashMap<String, String>> rows = db.readDB("u1");
		// The last entry is old1, the oldest, because old2 was refreshed after the pause.
		HashMap<String, String> last = rows.get(rows.size() - 1);
		assertEquals("old1", last.get("id"));
		assertEquals("Old", last.get("title"));
		assertEquals("Actor", last.get("actor"));
		assertEquals("http://v.example/old1.mp4", last.get("fileurl"));
		assertEquals("http://img.example/old1.jpg", last.get("thumbsd"));
		assertEquals("drama", last.get("genre"));
		assertEquals("mv1", last.get("id_mv"));
		assertEquals(1, db.readDB("u2").size());

		// keep the user's 10 newest: clone them, empty the table, copy them back
		db.clonetable("u1");
		// clonetable must run before deleteRow(), or nothing would be left to copy back.
		db.deleteRow();
		db.copydatatable();
		// Trimming 11 rows to 10 drops old1, the oldest, and keeps old2 because it was refreshed.
		assertEquals(10, db.CountRow("u1"));
		assertFalse(db.HasRow("old1", "u1"));
		assertTrue(db.HasRow("old2", "u1"));

		// Given an id, deleteRow removes just that row.
		db.deleteRow("n1");
		assertEquals(9, db.CountRow("u1"));

		// a later clone, for another user, holds that user's rows only
		db.insertData("y", "Y", "", "", "u2", "", "", "");
		// The first trim copied back u1's rows only, so u2's row x is already gone. Trimming for
		// u2 now leaves just y and removes every u1 row.
		db.clonetable("u2");
		db.deleteRow();
		db.copydatatable();
		assertEquals(0, db.CountRow("u1"));
		assertEquals(1, db.CountRow("u2"));
		db.close();
	}

	@Test
	public void favoritesPerUserOnceEachAndClonedToTenNewest() throws Exception {
		FavoriteDB db = new FavoriteDB();
		db.createDB(RuntimeEnvironment.getApplication());
		db.createTable();
		assertTrue(db.insertData("old", "Old", "Actor", "http://v.example/old.mp4", "u1", "http://img.example/old.jpg", "drama"));
		db.insertData("x", "X", "", "", "u2", "", "");
		nextSecond();
		for (int i = 1; i <= 10; i++)
			db.insertData("n" + i, "New", "", "", "u1", "", "");
		// The same id is refused a second time for u1 but accepted for u2.
		assertFalse(db.insertData("n1", "New", "", "", "u1", "", ""));
		assertTrue(db.insertData("n1", "New", "", "", "u2", "", ""));
		// u1 has old plus n1 to n10, which makes 11. u2 has x and n1, which makes 2.
		assertEquals(11, db.CountRow("u1"));
		assertEquals(2, db.CountRow("u2"));

		List<HashMap<String, String>> rows = db.readDB("u1");
		HashMap<String, String> last = rows.get(rows.size() - 1);
		assertEquals("old", last.get("id"));
		assertEquals("Actor", last.get("actor"));
		assertEquals("http://v.example/old.mp4", last.get("fileurl"));
		assertEquals("http://img.example/old.jpg", last.get("thumbsd"));

		// a history clone made before does not stand in for this one
		HistoryDB history = new HistoryDB();
		history.createDB(RuntimeEnvironment.getApplication());
		history.createTable();
		history.clonetable("u1");
		// The copy back follows FavoriteDB's own clone, so the history clone taken just before has
		// no effect on it.
		db.clonetable("u1");
		db.deleteRow();
		db.copydatatable();
		assertEquals(10, db.CountRow("u1"));
		assertFalse(db.HasRow("old", "u1"));
		// Only u1's rows are copied back, so u2's two favorites are gone.
		assertEquals(0, db.CountRow("u2"));
		db.close();
	}
}
