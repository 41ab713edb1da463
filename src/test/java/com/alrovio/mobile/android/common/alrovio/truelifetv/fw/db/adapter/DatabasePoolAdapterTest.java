/*
 * Exercises DatabasePoolAdapter's insert, delete and getMyDownloadList on the history, cache and
 * download tables. Each test first empties its table with delete(table, null, null), so its counts
 * do not depend on rows left by other tests.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.db.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabasePoolAdapterTest {

	private DatabasePoolAdapter db;

	@Before
	public void open() {
		db = DatabasePoolAdapter.getInstance(RuntimeEnvironment.getApplication());
	}

	/**
	 * Takes keys and values in alternating order, so the argument count must be even. An odd count
	 * throws ArrayIndexOutOfBoundsException at kv[i + 1].
	 */
	private static HashMap<String, String> row(String... kv) {
		HashMap<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
		return m;
	}

	@Test
	public void historyKeepsTheLastTenRows() {
		db.delete("tbl_myhistory", null, null);
		// After twelve inserts, the list holds ten rows, oldest first, from c2 to c11. So the
		// table drops its oldest rows, and the repeated c5 is not added as a new last row.
		for (int i = 1; i <= 11; i++) {
			db.insert("tbl_myhistory", row("content_id", "c" + i, "movie_title", "t" + i, "thumb", "", "type", "movie"));
		}
		db.insert("tbl_myhistory", row("content_id", "c5", "movie_title", "again", "thumb", "", "type", "movie"));
		List<HashMap<String, String>> list = db.getMyDownloadList(null, null, "tbl_myhistory", null);
		assertEquals(10, list.size());
		assertEquals("c2", list.get(0).get("content_id"));
		assertEquals("c11", list.get(9).get("content_id"));
	}

	@Test
	public void cacheRowIsReplacedAsTheScreensDo() {
		db.delete("tbl_mycache", null, null);
		db.insert("tbl_mycache", row("url", "http_3A_2F_2Fx", "data", "old"));
		// A second row with an existing url is refused and returns false. To replace a cached
		// page, delete it by url first and then insert, as the next two lines do.
		assertFalse(db.insert("tbl_mycache", row("url", "http_3A_2F_2Fx", "data", "new")));
		db.delete("tbl_mycache", null, "http_3A_2F_2Fx");
		db.insert("tbl_mycache", row("url", "http_3A_2F_2Fx", "data", "new"));
		// For tbl_mycache, the last argument picks the row by its url value.
		List<HashMap<String, String>> list = db.getMyDownloadList(null, null, "tbl_mycache", "http_3A_2F_2Fx");
		assertEquals(1, list.size());
		assertEquals("new", list.get(0).get("data"));
	}

	@Test
	public void downloadsListedByUserAndTypeInTitleOrder() {
		db.delete("tbl_mydownload", null, null);
		db.insert("tbl_mydownload", row("id", "1", "userid", "u1", "title", "zeta", "type", "video"));
		db.insert("tbl_mydownload", row("id", "2", "userid", "u1", "title", "Alpha", "type", "video"));
		db.insert("tbl_mydownload", row("id", "3", "userid", "u1", "title", "song", "type", "audio"));
		db.insert("tbl_mydownload", row("id", "4", "userid", "u2", "title", "other", "type", "video"));
		// Only user u1's video rows come back, ordered by title, so Alpha precedes zeta. The audio
		// row and u2's row are left out.
		List<HashMap<String, String>> list = db.getMyDownloadList("u1", "video", "tbl_mydownload", null);
		assertEquals(2, list.size());
		assertEquals("Alpha", list.get(0).get("title"));
		assertEquals("zeta", list.get(1).get("title"));
	}
}
