/*
 * Keeps a per-user favourites list in the SQLite table FavoriteTable, inside the same
 * "DatabaseName" file that HistoryDB opens. createDB must run before any other method, and
 * createTable after it; until then the handle is null, and most calls swallow the resulting
 * exception, except readTimeStamp, which lets it propagate. insertData adds a row and then
 * updateData stamps it with local time. readDB returns the user's rows newest first as maps, and
 * clonetable with copydatatable can carry the ten newest rows through the shared clone table.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.db.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class FavoriteDB {
	/**
	 * Null until createDB succeeds; close() releases the database but does not reset this field.
	 */
	SQLiteDatabase FavoriteDBs = null;
	String TableName = "FavoriteTable";
	String CloneTableName = "CloneHistoryDB";
	String Data = "";
	
	/**
	 * Shared result buffer: each readDB call clears and refills it and returns this same object,
	 * so a caller holding an earlier result sees it change.
	 */
	List<HashMap<String, String>> List_objHis = new Vector<HashMap<String, String>>();

	// ===========Create database========================
	public void createDB(Context ctx) {
		// Opened in private mode; a failure is silently ignored and leaves the handle null, so
		// later calls fail inside their own try blocks.
		try {
			 FavoriteDBs = ctx.openOrCreateDatabase(
			 "DatabaseName", ctx.MODE_PRIVATE, null);
		} catch (Exception e) {
		}

	}

	// ================ Create Table ====================
	public void createTable() {
			try {
				// The key (content_id, user_id) allows one row per item per user. SQLite's
				// CURRENT_TIMESTAMP default is UTC; insertData replaces it with the local time
				// that updateData writes.
				FavoriteDBs
						.execSQL("CREATE TABLE IF NOT EXISTS "
								+ TableName
								+ " (content_id VARCHAR, content_name VARCHAR,artist_name VARCHAR, timestamp DATETIME NOT NULL  DEFAULT CURRENT_TIMESTAMP, flag VARCHAR,user_id VARCHAR,path_picsd VARCHAR,genre VARCHAR,PRIMARY KEY (content_id,user_id));");
			} catch (Exception e) {
			}
	}

	// ==========clone table for Row 10===========
	public void clonetable(String uuid) {
		try {
			// Copies the user's 10 newest rows into CloneHistoryDB, the same clone name HistoryDB
			// uses. An earlier clone, of either table, is dropped first.
			FavoriteDBs.execSQL("DROP TABLE IF EXISTS " + CloneTableName);
			// The user id is bound into the SELECT; the clone is a plain table with no primary
			// key, holding at most 10 rows ordered by timestamp descending.
			FavoriteDBs
					.execSQL("CREATE TABLE IF NOT EXISTS "
							+ CloneTableName
							+ " AS SELECT * FROM "
							+ TableName
							+ " where user_id= ? order  by timestamp desc limit 10",
							new Object[] { uuid });
		} catch (Exception e) {
		}
	}

	// ==================copy data table=====================
	public void copydatatable() {
		try {
			// Copies every clone row back in one statement; SQLite aborts it on the first
			// (content_id, user_id) clash, so rows are only added once the originals are gone, for
			// example after deleteRow(). The clone must also have this table's eight columns,
			// which holds when it came from this class's clonetable.
			FavoriteDBs.execSQL("INSERT INTO " + TableName + " SELECT * from "
					+ CloneTableName);
		} catch (Exception e) {
		}
	}

	// ================ Insert Data =======================

	public boolean insertData(String content_id, String content_name,
			 String artist_name, String flag,String user_id,String path_picsd,String genre) {

		boolean is_insert = false;
		try {
				// A duplicate (content_id, user_id) makes execSQL throw, so the method returns
				// false and the existing row keeps its old timestamp.
				FavoriteDBs
				.execSQL(
						"INSERT INTO "
								+ TableName
								+ " (content_id, content_name,artist_name,flag,user_id,path_picsd,genre) VALUES (?,?,?,?,?,?,?)",
						new String[] { content_id, content_name,
								artist_name, flag,user_id,path_picsd,genre });
				is_insert = true;
				// Replaces the new row's UTC default with local time, as HistoryDB does.
				updateData(user_id, flag, content_id);
		} catch (Exception e) {
			is_insert = false;
		}

		return is_insert;

	}
	
	public boolean updateData(String user_id,String flag,String content_id) {

		boolean is_update = false;
		try {
			// DATETIME('NOW','localtime') writes text shaped like "YYYY-MM-DD HH:MM:SS", which
			// sorts in time order, so the ORDER BY timestamp clauses in clonetable, readTimeStamp
			// and readDB rank by time. Returns true whenever no exception occurs, even when no row
			// matched.
			FavoriteDBs
	        .execSQL("UPDATE "+TableName+" Set timestamp="  + " DATETIME('NOW','localtime') where content_id = ? AND user_id= ?",
	        		new Object[] { content_id, user_id });
			is_update = true;
		} catch (Exception e) {
		}

		return is_update;

	}

	// ============Return Row==================
	public int CountRow(String user_id) {
		int count = 0;
		try {
			// String.valueOf turns a null id into the text "null", so it matches no row whose
			// user_id is NULL. The aggregate yields exactly one row, so the loop reads it once;
			// any failure leaves count at 0.
			Cursor c = FavoriteDBs.rawQuery("SELECT count (content_id) count FROM "
							+ TableName
							+" WHERE user_id = ?",
							new String[] { String.valueOf(user_id) });

			int Column1 = c.getColumnIndex("count");
			c.moveToFirst();
			if (c.moveToFirst()) {
				do {
					count = c.getInt(Column1);

				} while (c.moveToNext());
			}
			c.close();

		} catch (Exception e) {
		}

		return count;
	}
	// ============Return Row==================
		public boolean HasRow(String content_id, String user_id) {
			boolean is_HasRow = false;
			
			
			try {
				Cursor c = FavoriteDBs.rawQuery("SELECT count (content_id) count FROM "
								+ TableName
								+" WHERE user_id = ?"
								+" AND content_id = ?",
								new String[] { String.valueOf(user_id), String.valueOf(content_id) });
				int count = 0;
				int Column1 = c.getColumnIndex("count");
				c.moveToFirst();
				if (c.moveToFirst()) {
					do {
						count = c.getInt(Column1);

					} while (c.moveToNext());
				}
				c.close();
				// The primary key lets a pair appear at most once, so count is 0 or 1 here.
				if(count > 0){
					is_HasRow = true;
				}else{
					is_HasRow = false;
				}
				

			} catch (Exception e) {
			}

			return is_HasRow;
		}

	// =============== Delete Data Base=================
	public void deletDB() {
		try {
			// Without IF EXISTS this throws when the table is missing, and the exception is
			// swallowed; createTable must run again before further inserts.
			FavoriteDBs.execSQL("DROP TABLE " + TableName);
		} catch (Exception e) {
		}
	}

	/************************* read timestamp table Database ****************************/
	public String readTimeStamp(String uuid) {
		String time = "";
		// No try block here. Rows come oldest first and each one overwrites time, so the result is
		// the newest timestamp, or "" when the user has none; rows at 10:00 and 12:00 return the
		// 12:00 value.
		Cursor c = FavoriteDBs.rawQuery("SELECT timestamp FROM " + TableName + " where user_id= ? order  by timestamp asc",
				new String[] { String.valueOf(uuid) });

		int Column4 = c.getColumnIndex("timestamp");
		c.moveToFirst();
		if (c.moveToFirst()) {
			do {
				String timestamp = c.getString(Column4);
				time = timestamp;

			} while (c.moveToNext());

		}
		c.close();
		return time;
	}
	
	// =================== Read Data ===================
		public List<HashMap<String, String>> readDB(String uuid) {
			HashMap<String, String> objHis = null;
			List_objHis.clear();
			Cursor c = null;
			try {
				c = FavoriteDBs.rawQuery(
						"SELECT * FROM " 
								+ TableName +" where user_id= ? "
								+"order  by timestamp desc", 
								new String[] { String.valueOf(uuid) });

				String content_id = null, content_name = null,artist_name = null, timestamp = null, flag = null;
				String genre,path_picsd;

				int Column1 = c.getColumnIndex("content_id");
				int Column2 = c.getColumnIndex("content_name");
				int Column3 = c.getColumnIndex("artist_name");
				int Column4 = c.getColumnIndex("timestamp");
				int Column5 = c.getColumnIndex("flag");
				int Column7 = c.getColumnIndex("path_picsd");
				int Column9 = c.getColumnIndex("genre");
				c.moveToFirst();
				if (c.moveToFirst()) {
					Data = "";
					do {
						objHis = new HashMap<String, String>();

						content_id = c.getString(Column1);
						content_name = c.getString(Column2);
						artist_name = c.getString(Column3);
						timestamp = c.getString(Column4);
						flag = c.getString(Column5);
						path_picsd = c.getString(Column7);
						genre = c.getString(Column9);

						// Columns are remapped to the keys callers read: content_name to "title",
						// path_picsd to "thumbsd", flag to "fileurl", artist_name to "actor".
						objHis.put("id", content_id);
						objHis.put("title", content_name);
						objHis.put("thumbsd", path_picsd);
						objHis.put("fileurl",flag);
						objHis.put("genre",genre);
						objHis.put("time_stamp", timestamp);
						objHis.put("actor", artist_name);
						List_objHis.add(objHis);

					} while (c.moveToNext());
				}
			} catch (Exception e) {
				// Null signals a query failure, while a user with no rows gets an empty list.
				return null;
			} finally {
				if (c != null) {
					c.close();
				}
			}

			return List_objHis;
		}
	public void deleteRow() {
		try {
			// Removes every user's favourites, not only one user's.
			FavoriteDBs.execSQL("DELETE FROM " + TableName);
			System.out.println("==========Delete row download complete============");
		} catch (Exception e) {
		}
	}

	// ================= Delete Row ===============
	public void deleteRow(String id) {
		// A null id throws here, outside the try, and reaches the caller. Matching on content_id
		// alone removes the item for every user.
		String s = id.trim();
		try {
			FavoriteDBs.execSQL("DELETE FROM " + TableName + " WHERE content_id= ?",
					new Object[] { s });
			System.out.println("==========Delete row download complete============");
		} catch (Exception e) {
		}
	}

	// ================ Close ============================
	public void close() {
		try {
			// Guards only against a createDB that never succeeded; after close(), the other
			// methods fail, and all but readTimeStamp swallow the error.
			if (FavoriteDBs != null)
				FavoriteDBs.close();
		} catch (Exception e) {
		}
	}
}
