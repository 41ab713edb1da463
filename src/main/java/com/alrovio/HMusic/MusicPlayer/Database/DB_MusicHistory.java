/*
 * Stores a play history of Music entries in one table, keyed by content_id and ranked by
 * list_order, where 0 is the most recent. addMusic(Music) deletes any row with the same
 * content_id, then the field-based addMusic moves every row at order 0 or above up by one and
 * inserts the new row at 0, so getMusic() lists the newest first. Each method opens the database
 * before its work and closes it after.
 */
package com.alrovio.HMusic.MusicPlayer.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.elrizo.library.DBAdapter.DBAdapter;
import com.alrovio.HMusic.MusicPlayer.Music;

import java.util.ArrayList;
import java.util.List;

public class DB_MusicHistory extends DBAdapter {

	@Override
	public String getTableName() {
		return "DB_MusicHistory";
	}

	@Override
	public String[][] getArrColumn() {
		String[][] columns = {
				{ "content_id", "VARCHAR" },
				{ "url", "VARCHAR" },
				{ "title", "VARCHAR" },
				{ "desc", "VARCHAR" },
				{ "thumbnailUrl", "VARCHAR" },
				{ "can_download", "VARCHAR" },
				{ "share_url", "VARCHAR" },
				{ "lastdate", "VARCHAR" },
				{ "list_order", "INTEGER" },
		};
		return columns;
	}

	public DB_MusicHistory(Context context) {
		super(context);
		Log.d("DB_Log", "Call DB_MusicHistory ");
	}

	/**
	 * Does not look for an existing row with the same content_id; addMusic(Music) does that first.
	 * The shift and the insert run in two separate open/close rounds, not in one transaction.
	 */
	public long addMusic(String content_id, String url, String title,
			String desc, String thumbnailUrl, String can_download,
			String share_url) {

		Log.v("DB_Log", "Add Music");
		// Makes room at the top: rows A=0 and B=1 become A=1 and B=2 before the new row is written
		// at 0.
		reorderOver(0);

		ContentValues initialValues = new ContentValues();
		initialValues.put("content_id", content_id);
		initialValues.put("url", url);
		initialValues.put("title", title);
		initialValues.put("desc", desc);
		initialValues.put("thumbnailUrl", thumbnailUrl);
		initialValues.put("can_download", can_download);
		initialValues.put("share_url", share_url);
		initialValues.put("list_order", 0);

		open();
		long id = this.db.insert(TableName, null, initialValues);
		countRow = -1;
		close();

		Log.v("DB_Log", "Music id : " + id);
		return id;
	}

	/**
	 * can_download is stored as the text "Y" or "N".
	 */
	public long addMusic(Music m_in) {
		removeMusic(m_in.getContent_id());
		return addMusic(m_in.getContent_id(), m_in.getUrl(), m_in.getTitle(),
				m_in.getDesc(), m_in.getThumbnailUrl(),
				(m_in.canDownload() ? "Y" : "N"), m_in.getShareUrl());
	}

	/**
	 * With orders 0, 1 and 2 and an argument of 1, the first two become 1 and 2 and the last stays
	 * 2.
	 */
	public void reorderBelow(int order_in_below) {
		open();
		this.db.execSQL("UPDATE " + TableName
				+ " SET list_order = ( list_order + 1 ) where list_order <= "
				+ order_in_below);
		close();
	}

	public void reorderOver(int order_in_over) {
		open();
		this.db.execSQL("UPDATE " + TableName
				+ " SET list_order = ( list_order + 1 ) where list_order >= "
				+ order_in_over);
		close();
	}

	/**
	 * Update the list order of a music entry
	 * 
	 * @param content_id
	 * @param List_Order
	 * @return boolean
	 */
	public boolean updateOrderListByContentID(String content_id, int List_Order) {
		// Sets only this entry's list_order without moving the others; returns true when at least
		// one row matched content_id.
		ContentValues args = new ContentValues();
		args.put("list_order", List_Order);

		open();
		boolean out = this.db.update(TableName, args, "content_id = ?",
				new String[] { content_id }) > 0;
		close();
		return out;
	}

	public List<Music> getMusic() {
		List<Music> out = new ArrayList<Music>();

		open();
		// Ascending list_order puts the latest entry first, and an empty table gives an empty
		// list; list_order is not copied into these Music objects, unlike in getMusic(String).
		Cursor m = this.db.query(TableName, arrColumnName, null, null, null,
				null, "list_order");

		if (m.moveToFirst()) {
			do {
				Music musicEntry = new Music();

				musicEntry
						.setMusicEntry(
								m.getString(m.getColumnIndex("content_id")),
								m.getString(m.getColumnIndex("url")),
								m.getString(m.getColumnIndex("title")),
								m.getString(m.getColumnIndex("desc")),
								m.getString(m.getColumnIndex("thumbnailUrl")),
								m.getString(m.getColumnIndex("can_download")),
								m.getString(m.getColumnIndex("share_url"))
						);
				out.add(musicEntry);
			} while (m.moveToNext());
		}
		m.close();
		close();

		return out;
	}

	public Music getMusic(String content_id) {
		// Never returns null: when no row matches, this Music comes back with none of the fields
		// set here, and with several matches only the first row is read.
		Music musicEntry = new Music();
		
		Log.w("DB_Log", "Get all data");

		open();
		Cursor m = this.db.query(TableName, arrColumnName, "content_id = ?",
				new String[] { content_id }, null, null, null);
		if (m.moveToFirst()) {

		musicEntry.setMusicEntry(
				content_id,
				m.getString(m.getColumnIndex("url")),
				m.getString(m.getColumnIndex("title")),
				m.getString(m.getColumnIndex("desc")),
				m.getString(m.getColumnIndex("thumbnailUrl")),
				m.getString(m.getColumnIndex("can_download")),
				m.getString(m.getColumnIndex("share_url"))
		);

		musicEntry.setListOrder(m.getInt(m.getColumnIndex("list_order")));
		}
		
		m.close();
		close();

		return musicEntry;
	}

	/**
	 * Returns true when at least one row was deleted; the other orders are not renumbered, so
	 * removing 1 from 0, 1, 2 leaves 0 and 2.
	 */
	public boolean removeMusic(String content_id) {
		open();
		boolean out = this.db
				.delete(TableName, "content_id = ?", new String[] { content_id }) > 0;
		countRow = -1;
		close();
		return out;
	}
}
