/*
 * Records per-user viewing history in Historydb, in the same "DatabaseName" file FavoriteDB uses,
 * with an extra id_mv column. createDB and then createTable must run first. Failures in most
 * methods are logged through Log and swallowed, while readTimeStamp, and deleteRow(String) given a
 * null id, throw to the caller. insertData adds a row or, if the item is already present, falls
 * back to refreshing its timestamp, so recording the same item again moves it to the top of
 * readDB's newest-first list. clonetable and copydatatable move up to ten newest rows through the
 * clone table shared with FavoriteDB.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.db.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class HistoryDB {
	/**
	 * Null until createDB succeeds; close() does not reset it.
	 */
	SQLiteDatabase historyDBs = null;
	String TableName = "Historydb";
	String CloneTableName = "CloneHistoryDB";
	String Data = "";

	/**
	 * Cleared and refilled by every readDB call and returned itself, so earlier results change
	 * under a caller that keeps them.
	 */
	List<HashMap<String, String>> List_objHis = new Vector<HashMap<String, String>>();

	// ===========Create database========================
	public void createDB(Context ctx) {
		try {
			// On failure the exception is logged and the handle stays null.
			historyDBs = ctx.openOrCreateDatabase("DatabaseName", ctx.MODE_PRIVATE, null);
		} catch (Exception e) {
			Log.v("createdb", e.toString());
		}

	}

	// ================ Create Table ====================
	public void createTable() {
			try {
				// The primary key (content_id, user_id) keeps one history entry per item per user,
				// so repeat views update that row rather than adding another.
				historyDBs
						.execSQL("CREATE TABLE IF NOT EXISTS "
								+ TableName
								+ " (content_id VARCHAR, content_name VARCHAR,artist_name VARCHAR, timestamp DATETIME NOT NULL  DEFAULT CURRENT_TIMESTAMP, flag VARCHAR,user_id VARCHAR,path_picsd VARCHAR,genre VARCHAR,id_mv VARCHAR,PRIMARY KEY (content_id,user_id));");
			} catch (Exception e) {
				Log.v("createTableHistory", e.toString());
			}
	}

	// ==========clone table for Row 10 (for history)===========
	public void clonetable(String uuid) {
		try {
			// Shares the clone table name with FavoriteDB. An earlier clone, of either table, is
			// dropped first, so the clone holds this user's rows in Historydb's nine columns.
			historyDBs.execSQL("DROP TABLE IF EXISTS " + CloneTableName);
			historyDBs
					.execSQL("CREATE TABLE IF NOT EXISTS "
							+ CloneTableName
							+ " AS SELECT * FROM "
							+ TableName
							+ " where user_id= ? order  by timestamp desc limit 10",
							new Object[] { uuid });
		} catch (Exception e) {
			Log.e("clonetable error", "clonetable error");
		}
	}

	// ==================copy data table=====================
	public void copydatatable() {
		try {
			// Inserts all clone rows back in one statement; a primary key clash aborts it, so rows
			// are only added once the originals are removed, for example by deleteRow(). The clone
			// must have nine columns, which holds when it came from this class's clonetable.
			historyDBs.execSQL("INSERT INTO " + TableName + " SELECT * from "
					+ CloneTableName);
		} catch (Exception e) {
			Log.e("copydatatable error", "copydatatable error");
		}
	}

	// ================ Insert Data =======================

	public boolean insertData(String content_id, String content_name,
			 String artist_name, String flag,String user_id,String path_picsd,String genre,String id_mv) {

		boolean is_insert = false;
		try {
				// Recording item A twice: the first call inserts it, stamps it and returns true;
				// the second throws on the key, returns false, and the catch moves A's timestamp
				// to now.
				historyDBs
				.execSQL(
						"INSERT INTO "
								+ TableName
								+ " (content_id, content_name,artist_name,flag,user_id,path_picsd,genre,id_mv) VALUES (?,?,?,?,?,?,?,?)",
						new String[] { content_id, content_name,
								artist_name, flag,user_id,path_picsd,genre,id_mv });
				is_insert = true;
				
				updateData( user_id,  flag,content_id);
		} catch (Exception e) {
			is_insert = false;
			// an existing row is only refreshed with the current time
			updateData( user_id,  flag,content_id);
			Log.v("insertData",e.toString());
		}

		return is_insert;

	}
	
	public void updateData(String user_id,String flag,String content_id) {

		try {
			// Local time written as "YYYY-MM-DD HH:MM:SS" text sorts chronologically, which the
			// ORDER BY clauses rely on. A missing row is not an error; nothing is updated.
			historyDBs
	        .execSQL("UPDATE "+TableName+" Set timestamp="  + " DATETIME('NOW','localtime') where content_id = ? AND user_id= ?",
	        		new Object[] { content_id, user_id });
		} catch (Exception e) {

			Log.v("insertData",e.toString());
		}
		

	}

	// ============Return Row==================
	public int CountRow(String user_id) {
		int count = 0;
		try {
			// The aggregate returns one row; count stays 0 if the query throws, and a null id is
			// bound as the text "null".
			Cursor c = historyDBs.rawQuery("SELECT count (content_id) count FROM "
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
				// The key guarantees count is 0 or 1; any exception yields false.
				Cursor c = historyDBs.rawQuery("SELECT count (content_id) count FROM "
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

					Log.v("readDB",Data);
				}
				c.close();
				if(count > 0){
					is_HasRow = true;
				}else{
					is_HasRow = false;
				}
				

			} catch (Exception e) {
				is_HasRow = false;
				Log.v("insertData",e.toString());
			}

			return is_HasRow;
		}

	// =============== Delete Data Base=================
	public void deletDB() {
		try {
			// DROP without IF EXISTS; a missing table is only logged. createTable must run before
			// inserting again.
			historyDBs.execSQL("DROP TABLE " + TableName);
		} catch (Exception e) {
			Log.v("deletDB", e.toString());
		}
	}

	/************************* read timestamp table Database ****************************/
	public String readTimeStamp(String uuid) {
		String time = "";
		// Not wrapped in try. Ascending order makes the last row read the newest, so this returns
		// the latest timestamp, or "" if the user has none.
		Cursor c = historyDBs.rawQuery("SELECT timestamp FROM " + TableName + " where user_id= ? order  by timestamp asc",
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
				c = historyDBs.rawQuery(
						"SELECT * FROM " 
								+ TableName +" where user_id= ? "
								+"order  by timestamp desc",
								new String[] { String.valueOf(uuid) });

				String content_id = null, content_name = null,artist_name = null, timestamp = null, flag = null;
				String genre,path_picsd,id_mv= null;

				int Column1 = c.getColumnIndex("content_id");
				int Column2 = c.getColumnIndex("content_name");
				int Column3 = c.getColumnIndex("artist_name");
				int Column4 = c.getColumnIndex("timestamp");
				int Column5 = c.getColumnIndex("flag");
				int Column7 = c.getColumnIndex("path_picsd");
				int Column8 = c.getColumnIndex("genre");
				int Column9 = c.getColumnIndex("id_mv");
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
						genre = c.getString(Column8);
						id_mv = c.getString(Column9);

						// Keys: "id", "id_mv", "title" from content_name, "thumbsd" from
						// path_picsd, "fileurl" from flag, "actor" from artist_name, "genre" and
						// "time_stamp".
						objHis.put("id", content_id);
						objHis.put("id_mv", id_mv);
						objHis.put("title", content_name);
						objHis.put("thumbsd", path_picsd);
						objHis.put("fileurl",flag);
						objHis.put("time_stamp", timestamp);
						objHis.put("actor", artist_name);
						objHis.put("genre", genre);
						List_objHis.add(objHis);

					} while (c.moveToNext());

					Log.v("readDB",Data);
				}
			} catch (Exception e) {
				Log.v("readDB", e.toString());
				// Null means failure and no rows gives an empty list; the cursor is closed in
				// finally in both cases.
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
			// Clears history for all users.
			historyDBs.execSQL("DELETE FROM " + TableName);
			System.out.println("==========Delete row download complete============");
		} catch (Exception e) {
			Log.v("Delete Row :", e.toString());
		}
	}

	// ================= Delete Row ===============
	public void deleteRow(String id) {
		// trim() on a null id throws outside the try. The delete matches content_id alone, so the
		// item goes for every user.
		String s = id.trim();
		try {
			historyDBs.execSQL("DELETE FROM " + TableName + " WHERE content_id= ?",
					new Object[] { s });
			System.out.println("==========Delete row download complete============");
		} catch (Exception e) {
			if (e != null) {
				Log.v("Delete Row :", e.toString());
			}
		}
	}

	// ================ Close ============================
	public void close() {
		try {
			// Guards only against a handle that was never opened.
			if (historyDBs != null)
				historyDBs.close();
		} catch (Exception e) {
			Log.v("closedb", e.toString());
		}
	}
}
