/*
 * Tests the downloads list. Rows are inserted straight into tbl_mydownload through
 * DatabasePoolAdapter, and MyDownloadListActivity is opened with type, title and user_id extras
 * that select which rows it lists. One test long-presses a row and confirms the delete, checking
 * that its file, list row and database row go while the other row stays. The other test shows a
 * title with a bare percent sign and checks that tapping a row opens its file.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.db.adapter.DatabasePoolAdapter;

import java.io.File;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyDownloadListActivityTest {

	@Test
	public void listsStoredFilesAndLongPressDeletesOne() throws Exception {
		StubServer.start();
		// The adapter is fetched per application, so the rows inserted here are the ones the
		// activity reads.
		DatabasePoolAdapter db = DatabasePoolAdapter.getInstance(RuntimeEnvironment.getApplication());
		File[] files = new File[2];
		for (int i = 0; i < 2; i++) {
			files[i] = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip" + i + ".mp4");
			// The files exist on disk so that deleting one can be checked.
			files[i].createNewFile();
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("id", "d" + i);
			row.put("userid", "u-dl");
			// Titles are stored URL-encoded: "Clip%20" + 1 shows as "Clip 1" in the list.
			row.put("title", "Clip%20" + i);
			row.put("type", "video");
			row.put("thumbnail", "http://localhost/files/poster.jpg");
			row.put("file_path", files[i].getPath());
			db.insert("tbl_mydownload", row);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyDownloadListActivity.class);
		intent.putExtra("type", "video").putExtra("title", "Videos").putExtra("user_id", "u-dl");
		MyDownloadListActivity a = Robolectric.buildActivity(MyDownloadListActivity.class, intent).setup().get();
		ListView list = (ListView) a.findViewById(R.id.mydownload_itemlist);
		// populateItems lays out the ListView's children so that getChildAt returns the rows.
		shadowOf(list).populateItems();
		assertEquals(2, list.getChildCount());
		assertEquals("Clip 1", ((TextView) list.getChildAt(1).findViewById(R.id.row_mydownload_title)).getText().toString());

		// A long press on the first row, d0, asks for confirmation; the positive button deletes
		// it.
		list.getChildAt(0).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(files[0].exists());
		assertTrue(files[1].exists());
		assertEquals(1, list.getAdapter().getCount());
		// The query takes the user id, type, table and an empty last argument; only d1 remains.
		assertEquals(1, db.getMyDownloadList("u-dl", "video", "tbl_mydownload", "").size());
		assertEquals("d1", db.getMyDownloadList("u-dl", "video", "tbl_mydownload", "").get(0).get("id"));
	}

	@Test
	public void aTitleNotEncodedShowsAsStoredAndItsRowOpensItsFile() throws Exception {
		// This file is never created; only its path is stored and passed on.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "full.mp4");
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("id", "p1");
		row.put("userid", "u-pc");
		// A percent sign not followed by two hex digits cannot be URL-decoded, and the list is
		// expected to show the title as stored.
		row.put("title", "100% Clip");
		row.put("type", "video");
		row.put("thumbnail", "http://localhost/files/poster.jpg");
		row.put("file_path", file.getPath());
		DatabasePoolAdapter.getInstance(RuntimeEnvironment.getApplication()).insert("tbl_mydownload", row);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyDownloadListActivity.class);
		intent.putExtra("type", "video").putExtra("title", "Videos").putExtra("user_id", "u-pc");
		MyDownloadListActivity a = Robolectric.buildActivity(MyDownloadListActivity.class, intent).setup().get();
		ListView list = (ListView) a.findViewById(R.id.mydownload_itemlist);
		shadowOf(list).populateItems();
		assertEquals("100% Clip", ((TextView) list.getChildAt(0).findViewById(R.id.row_mydownload_title)).getText().toString());

		list.getChildAt(0).performClick();
		assertEquals("file://" + file.getPath(), shadowOf(a).getNextStartedActivity().getDataString());
	}
}
