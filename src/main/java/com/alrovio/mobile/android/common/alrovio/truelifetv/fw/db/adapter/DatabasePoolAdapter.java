/*
 * Keeps one SQLite database file on external storage with five tables (downloads, two favourites
 * tables, viewing history and a URL-keyed cache) and offers insert, delete and select calls that
 * take and return string maps. getInstance creates or reopens the single shared object, and open()
 * builds the file path from the CacheObj id, creates the directory, opens the file and runs CREATE
 * TABLE IF NOT EXISTS for every table before any data call can run. Each data method picks its SQL
 * by the table name passed in. Rows come back through convertCursor2List as lists of
 * column-name-to-text maps, and the history insert reads that same path to cap its table.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.db.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.R;
import com.alrovio.mobile.android.util.file.CacheObj;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every data method uses the sqlconnection field, which only open() sets; the public constructor
 * alone leaves it null, so callers are expected to go through getInstance.
 */
public class DatabasePoolAdapter {

    /**
     * Table names; insert and delete compare the caller's name with these ignoring case, while
     * getMyDownloadList compares them exactly.
     */
    public static final String TABLE_MYDOWNLOAD_NAME = "tbl_mydownload";
    public static final String TABLE_MYFAVORITE_NAME = "tbl_myfavorite";
    public static final String TABLE_MYFAVORITE_NAME2 = "tbl_myfavorite2";
    public static final String TABLE_MYCACHE_NAME = "tbl_mycache";
    public static final String TABLE_MYHISTORY_NAME = "tbl_myhistory";
    public static final String ORDER_BY_ASC = "ASC";
    public static final String ORDER_BY_DESC = "DESC";
    /**
     * Columns of tbl_mydownload; id and userid together form its primary key.
     */
    public static final String KEY_TBL_MYDOWNLOAD_ID = "id";
    public static final String KEY_TBL_MYDOWNLOAD_USER_ID = "userid";
    public static final String KEY_TBL_MYDOWNLOAD_TITLE = "title";
    public static final String KEY_TBL_MYDOWNLOAD_THUMB = "thumbnail";
    public static final String KEY_TBL_MYDOWNLOAD_TYPE = "type";
    public static final String KEY_TBL_MYDOWNLOAD_DOWNLOAD_URL = "download_url";
    public static final String KEY_TBL_MYDOWNLOAD_FILE_PATH = "file_path";
    //tbl_mycache
    public static final String KEY_TBL_MYCACHE_URL = "url";
    public static final String KEY_TBL_MYCACHE_DATA = "data";
    //tbl_myhistory
    public static final String KEY_TBL_MYHISTORY_ID = "content_id";
    public static final String KEY_TBL_MYHISTORY_TITLE = "movie_title";
    public static final String KEY_TBL_MYHISTORY_THUMB = "thumb";
    public static final String KEY_TBL_MYHISTORY_TYPE = "type";
    /**
     * Type strings for download rows; getMyDownloadList matches the type argument against the type
     * column as exact text.
     */
    public static final String DOWNLOAD_TYPE_VIDEO = "video";
    public static final String DOWNLOAD_TYPE_AUDIO = "audio";
    public static final String DOWNLOAD_TYPE_PHOTO = "photo";
    private static final int DATABASE_VERSION = 7;
    /**
     * Shared object created lazily by getInstance and kept after close() so it can be reopened.
     */
    private static DatabasePoolAdapter instance = null;
    /**
     * Used by open() to read the string resources and to build the CacheObj.
     */
    private final Context ctx;
    private CacheObj cache = null;
    /**
     * Directory of the database file, filled in by open(); empty until open() has run.
     */
    private String fObject_config_path = "";
    /**
     * Single connection shared by all data methods; closed by close() and replaced by the next
     * open().
     */
    private SQLiteDatabase sqlconnection = null;
    /**
     * Full path of the database file: the directory above plus the database_name resource.
     */
    private String DATABASE_LOCATION = "";

    /**
     * Only stores the context; no file is touched and no connection is opened here.
     */
    public DatabasePoolAdapter(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * The first call creates and opens the shared object; later calls reuse it and reopen it if
     * close() was called, and on those calls the ctx passed in is not used.
     */
    public static DatabasePoolAdapter getInstance(Context ctx) {
        if (instance == null) {
            instance = new DatabasePoolAdapter(ctx);
            instance.open();
        } else {
            if (!instance.isOpen()) {
                instance.open();
            }
        }
        return instance;
    }

    /**
     * Closes the connection but keeps the shared object, so the next getInstance sees isOpen()
     * false and reopens the same file.
     */
    public void close() {
        sqlconnection.close();
    }

    /**
     * Each call builds a fresh CacheObj and recomputes the path, so a reopen reaches the same file
     * as long as the cache id and the database_name resource are unchanged.
     */
    private DatabasePoolAdapter open() throws SQLException {
        cache = new CacheObj(ctx, ctx.getString(R.string.cache_name));
        // Example: storage root "/storage/emulated/0" and cache id "abc" give
        // "/storage/emulated/0/abc/cache/database".
        fObject_config_path = Environment.getExternalStorageDirectory() + "/" + cache.getcacheId() + "/cache/database";
        File f = new File(fObject_config_path);
        // openOrCreateDatabase creates only the database file, so its parent directories have to
        // exist before it is called.
        if (!f.isDirectory()) {
            f.mkdirs();
        }
        DATABASE_LOCATION = fObject_config_path
                + File.separator
                + ctx.getString(R.string.database_name);

        // A null CursorFactory gives the default cursors; the file is created if it does not exist
        // yet.
        sqlconnection = SQLiteDatabase.openOrCreateDatabase(new File(
                DATABASE_LOCATION), null);
        // With the (id, userid) key the same id can be stored once per user; inserting an existing
        // pair makes SQLiteDatabase.insert return -1, which insert reports as false.
        sqlconnection
                .execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_MYDOWNLOAD_NAME + " ("
                        + KEY_TBL_MYDOWNLOAD_ID + " varchar(20),"
                        + KEY_TBL_MYDOWNLOAD_USER_ID + " varchar(20),"
                        + KEY_TBL_MYDOWNLOAD_TITLE + " text,"
                        + KEY_TBL_MYDOWNLOAD_THUMB + " text,"
                        + KEY_TBL_MYDOWNLOAD_TYPE + " text,"
                        + KEY_TBL_MYDOWNLOAD_DOWNLOAD_URL + " text,"
                        + KEY_TBL_MYDOWNLOAD_FILE_PATH + " text, PRIMARY KEY (" + KEY_TBL_MYDOWNLOAD_ID + ", " + KEY_TBL_MYDOWNLOAD_USER_ID + ")" + ");");

        // The favourites column names are written as literals here and again in insert, insertOBJ,
        // delete and getMyDownloadList, so renaming one means changing every place.
        sqlconnection
                .execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_MYFAVORITE_NAME + " ("
                        + "content_id" + " varchar(20),"
                        + "user_id" + " varchar(20),"
                        + "url" + " text,"
                        + "title" + " text,"
                        + "desc" + " text,"
                        + "thumbnail" + " text,"
                        + "can_download" + " text,"
                        + "share_url" + " text,"
                        + "media_type" + " text,"
                        + "date" + " text, PRIMARY KEY (" + "content_id" + " , " + "user_id" + ")" + ");");

        // The second favourites table is keyed on content_id alone, with the item's payload kept
        // as text in the data column.
        sqlconnection
                .execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_MYFAVORITE_NAME2 + " ("
                        + "content_id" + " varchar(20),"
                        + "data" + " text,"
                        + "type" + " text, PRIMARY KEY (" + "content_id" + ")" + ");");

        // History key is content_id only; there is no user column, so history is shared by whoever
        // uses the device database.
        sqlconnection
                .execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_MYHISTORY_NAME
                        + " (" + KEY_TBL_MYHISTORY_ID + " varchar(20),"
                        + KEY_TBL_MYHISTORY_TITLE + " text,"
                        + KEY_TBL_MYHISTORY_THUMB + " text,"
                        + KEY_TBL_MYHISTORY_TYPE + " text, PRIMARY KEY (" + KEY_TBL_MYHISTORY_ID + ")" + ");");

        //tbl_mycache
        sqlconnection
                .execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_MYCACHE_NAME
                        + " (" + KEY_TBL_MYCACHE_URL + " text,"
                        + KEY_TBL_MYCACHE_DATA + " text, PRIMARY KEY (" + KEY_TBL_MYCACHE_URL + ")" + ");");

        // Returned for chaining; getInstance does not use the return value.
        return this;
    }

    /**
     * Delegates to the connection, so open() must have run first.
     */
    public boolean isOpen() {
        return sqlconnection.isOpen();
    }

    /**
     * Copies a fixed set of columns from the map with String.valueOf, so a missing key is stored
     * as the four-letter text "null" rather than SQL NULL, and extra map keys are ignored. Returns
     * true when SQLiteDatabase.insert gives a row id above 0; it gives -1 on failure, such as a
     * duplicate primary key, and an unknown table name also yields false.
     */
    public boolean insert(String table_name, HashMap<String, String> value) {

        boolean result = false;
        ContentValues initialValues = new ContentValues();
        // Matched ignoring case, so "TBL_MYDOWNLOAD" selects the same branch.
        if (table_name.equalsIgnoreCase(TABLE_MYDOWNLOAD_NAME)) {

            initialValues.put(KEY_TBL_MYDOWNLOAD_ID,
                    String.valueOf(value.get(KEY_TBL_MYDOWNLOAD_ID)));
            initialValues.put(KEY_TBL_MYDOWNLOAD_USER_ID,
                    String.valueOf(value.get(KEY_TBL_MYDOWNLOAD_USER_ID)));
            initialValues.put(KEY_TBL_MYDOWNLOAD_TITLE,
                    String.valueOf(value.get(KEY_TBL_MYDOWNLOAD_TITLE)));
            initialValues.put(KEY_TBL_MYDOWNLOAD_THUMB,
                    String.valueOf(value.get(KEY_TBL_MYDOWNLOAD_THUMB)));
            initialValues.put(KEY_TBL_MYDOWNLOAD_TYPE,
                    String.valueOf(value.get(KEY_TBL_MYDOWNLOAD_TYPE)));
            initialValues.put(KEY_TBL_MYDOWNLOAD_DOWNLOAD_URL,
                    String.valueOf(value.get(KEY_TBL_MYDOWNLOAD_DOWNLOAD_URL)));
            initialValues.put(KEY_TBL_MYDOWNLOAD_FILE_PATH,
                    String.valueOf(value.get(KEY_TBL_MYDOWNLOAD_FILE_PATH)));
            // A second insert of the same id and userid fails here on the primary key and returns
            // false instead of overwriting the stored row.
            result = sqlconnection.insert(TABLE_MYDOWNLOAD_NAME, null,
                    initialValues) > 0;

        } else if (table_name.equalsIgnoreCase(TABLE_MYFAVORITE_NAME)) {

            initialValues.put("content_id",
                    String.valueOf(value
                            .get("content_id")));
            initialValues.put("user_id",
                    String.valueOf(value
                            .get("user_id")));
            initialValues.put("url",
                    String.valueOf(value.get("url")));
            initialValues.put("title",
                    String.valueOf(value
                            .get("title")));
            initialValues.put("desc",
                    String.valueOf(value
                            .get("desc")));
            initialValues.put("thumbnail",
                    String.valueOf(value
                            .get("thumbnail")));
            initialValues.put(
                    "can_download",
                    String.valueOf(value
                            .get("can_download")));
            initialValues.put("share_url",
                    String.valueOf(value
                            .get("share_url")));
            initialValues.put("media_type",
                    String.valueOf(value
                            .get("media_type")));
            initialValues.put("date",
                    String.valueOf(value
                            .get("date")));
            result = sqlconnection
                    .insert(TABLE_MYFAVORITE_NAME, null, initialValues) > 0;
        } else if (table_name.equalsIgnoreCase(TABLE_MYHISTORY_NAME)) {

            // String.valueOf(null) is "null", so a missing id or title and the literal text "null"
            // in any case both skip the insert and leave result false.
            if (String.valueOf(value.get(KEY_TBL_MYHISTORY_ID)).equalsIgnoreCase("null")
                    || String.valueOf(value.get(KEY_TBL_MYHISTORY_TITLE)).equalsIgnoreCase("null")) {
                            /*do.none*/
            } else {
                // keep at most 10 history entries: drop the oldest when a new id is added
                if (getMyDownloadList(null, null, TABLE_MYHISTORY_NAME, null).size() >= 10) {
                    // The new id counts as a duplicate when any stored history row already has it;
                    // then nothing is deleted, because the insert below fails on the primary key
                    // and the table size stays the same.
                    boolean check_duplicate = false;
                    for (int i = 0; i < getMyDownloadList(null, null, TABLE_MYHISTORY_NAME, null).size(); i++) {
                        if (getMyDownloadList(null, null, TABLE_MYHISTORY_NAME, null).get(i)
                                .get(KEY_TBL_MYHISTORY_ID).equals(String.valueOf(value.get(KEY_TBL_MYHISTORY_ID)))) {
                            check_duplicate = true;
                        }
                    }

                    // Example: with 10 rows and a new id, the row first in the unordered SELECT
                    // result is removed, and the insert then brings the table back to 10. The
                    // userid is passed as null because the history branch of delete ignores it.
                    if (!check_duplicate) {
                        delete(TABLE_MYHISTORY_NAME, null, getMyDownloadList(null, null, TABLE_MYHISTORY_NAME, null)
                                .get(0).get(KEY_TBL_MYHISTORY_ID));
                    }
                }

                initialValues.put(KEY_TBL_MYHISTORY_ID,
                        String.valueOf(value.get(KEY_TBL_MYHISTORY_ID)));
                initialValues.put(KEY_TBL_MYHISTORY_TITLE,
                        String.valueOf(value.get(KEY_TBL_MYHISTORY_TITLE)));
                initialValues.put(KEY_TBL_MYHISTORY_THUMB,
                        String.valueOf(value.get(KEY_TBL_MYHISTORY_THUMB)));
                initialValues.put(KEY_TBL_MYHISTORY_TYPE,
                        String.valueOf(value.get(KEY_TBL_MYHISTORY_TYPE)));
                // For an id already present the insert fails and returns false, so the stored
                // title, thumb and type are left unchanged.
                result = sqlconnection.insert(TABLE_MYHISTORY_NAME, null,
                        initialValues) > 0;
            }
        } else if (table_name.equalsIgnoreCase(TABLE_MYFAVORITE_NAME2)) {

            // The second favourites table has no user column; a second insert of the same
            // content_id fails on its key.
            initialValues.put("content_id",
                    String.valueOf(value
                            .get("content_id")));
            initialValues.put("data",
                    String.valueOf(value
                            .get("data")));
            initialValues.put("type",
                    String.valueOf(value
                            .get("type")));

            result = sqlconnection.insert(TABLE_MYFAVORITE_NAME2, null,
                    initialValues) > 0;
        } else if (table_name.equalsIgnoreCase(TABLE_MYCACHE_NAME)) {

            // url is the key, so storing a new body for a URL already cached fails here; the old
            // row has to be deleted first.
            initialValues.put(KEY_TBL_MYCACHE_URL,
                    String.valueOf(value.get(KEY_TBL_MYCACHE_URL)));
            initialValues.put(KEY_TBL_MYCACHE_DATA,
                    String.valueOf(value.get(KEY_TBL_MYCACHE_DATA)));

            result = sqlconnection.insert(TABLE_MYCACHE_NAME, null,
                    initialValues) > 0;
        }
        return result;
    }

    /**
     * Same column mapping as insert, but the values are any objects turned into text with
     * String.valueOf. Only the download, favourites and history tables are handled, without the
     * history null check or size cap; any other table name returns false.
     */
    public boolean insertOBJ(String table_name, HashMap<String, Object> value) {

        boolean result = false;
        ContentValues initialValues = new ContentValues();
        if (table_name.equalsIgnoreCase(TABLE_MYDOWNLOAD_NAME)) {

            initialValues.put(KEY_TBL_MYDOWNLOAD_ID,
                    String.valueOf(value.get(KEY_TBL_MYDOWNLOAD_ID)));
            initialValues.put(KEY_TBL_MYDOWNLOAD_USER_ID,
                    String.valueOf(value.get(KEY_TBL_MYDOWNLOAD_USER_ID)));
            initialValues.put(KEY_TBL_MYDOWNLOAD_TITLE,
                    String.valueOf(value.get(KEY_TBL_MYDOWNLOAD_TITLE)));
            initialValues.put(KEY_TBL_MYDOWNLOAD_THUMB,
                    String.valueOf(value.get(KEY_TBL_MYDOWNLOAD_THUMB)));
            initialValues.put(KEY_TBL_MYDOWNLOAD_TYPE,
                    String.valueOf(value.get(KEY_TBL_MYDOWNLOAD_TYPE)));
            initialValues.put(KEY_TBL_MYDOWNLOAD_DOWNLOAD_URL,
                    String.valueOf(value.get(KEY_TBL_MYDOWNLOAD_DOWNLOAD_URL)));
            initialValues.put(KEY_TBL_MYDOWNLOAD_FILE_PATH,
                    String.valueOf(value.get(KEY_TBL_MYDOWNLOAD_FILE_PATH)));
            result = sqlconnection.insert(TABLE_MYDOWNLOAD_NAME, null,
                    initialValues) > 0;

        } else if (table_name.equalsIgnoreCase(TABLE_MYFAVORITE_NAME)) {

            initialValues.put("content_id",
                    String.valueOf(value
                            .get("content_id")));
            initialValues.put("user_id",
                    String.valueOf(value
                            .get("user_id")));
            initialValues.put("url",
                    String.valueOf(value.get("url")));
            initialValues.put("title",
                    String.valueOf(value
                            .get("title")));
            initialValues.put("desc",
                    String.valueOf(value
                            .get("desc")));
            initialValues.put("thumbnail",
                    String.valueOf(value
                            .get("thumbnail")));
            initialValues.put(
                    "can_download",
                    String.valueOf(value
                            .get("can_download")));
            initialValues.put("share_url",
                    String.valueOf(value
                            .get("share_url")));
            initialValues.put("media_type",
                    String.valueOf(value
                            .get("media_type")));
            initialValues.put("date",
                    String.valueOf(value
                            .get("date")));
            result = sqlconnection
                    .insert(TABLE_MYFAVORITE_NAME, null, initialValues) > 0;
        } else if (table_name.equalsIgnoreCase(TABLE_MYHISTORY_NAME)) {

            // History rows added here are neither checked for "null" ids nor trimmed to 10
            // entries.
            initialValues.put(KEY_TBL_MYHISTORY_ID,
                    String.valueOf(value.get(KEY_TBL_MYHISTORY_ID)));
            initialValues.put(KEY_TBL_MYHISTORY_TITLE,
                    String.valueOf(value.get(KEY_TBL_MYHISTORY_TITLE)));
            initialValues.put(KEY_TBL_MYHISTORY_THUMB,
                    String.valueOf(value.get(KEY_TBL_MYHISTORY_THUMB)));
            initialValues.put(KEY_TBL_MYHISTORY_TYPE,
                    String.valueOf(value.get(KEY_TBL_MYHISTORY_TYPE)));

            result = sqlconnection.insert(TABLE_MYHISTORY_NAME, null,
                    initialValues) > 0;
        }
        return result;
    }

    public boolean update(String table_name, HashMap<String, String> value) {
        ContentValues updateValues = new ContentValues();

        return false;
    }

    /**
     * With a key, removes the matching row; without one, empties the whole table. Returns true
     * only when at least one row was removed, and false for an unknown table name.
     */
    public boolean delete(String table_name, String userid, String key) {
        if (key != null) {
            if (table_name.equalsIgnoreCase(TABLE_MYDOWNLOAD_NAME)) {

                // Both id and userid must match; userid goes through String.valueOf, so a null
                // userid matches only rows stored with the text "null".
                return sqlconnection.delete(TABLE_MYDOWNLOAD_NAME,
                        KEY_TBL_MYDOWNLOAD_ID + "=? AND " + KEY_TBL_MYDOWNLOAD_USER_ID + "=?",
                        new String[]{key, String.valueOf(userid)}) > 0;

            } else if (table_name.equalsIgnoreCase(TABLE_MYFAVORITE_NAME)) {

                return sqlconnection.delete(TABLE_MYFAVORITE_NAME,
                        "content_id" + "=? AND " + "user_id" + "=?",
                        new String[]{key, String.valueOf(userid)}) > 0;

            } else if (table_name.equalsIgnoreCase(TABLE_MYHISTORY_NAME)) {

                // The history, second favourites and cache tables have single-column keys, so
                // userid is ignored for them.
                return sqlconnection.delete(TABLE_MYHISTORY_NAME,
                        KEY_TBL_MYHISTORY_ID + "=?", new String[]{key}) > 0;

            } else if (table_name.equalsIgnoreCase(TABLE_MYFAVORITE_NAME2)) {

                return sqlconnection.delete(TABLE_MYFAVORITE_NAME2,
                        "content_id" + "=?", new String[]{key}) > 0;

            } else if (table_name.equalsIgnoreCase(TABLE_MYCACHE_NAME)) {

                return sqlconnection.delete(TABLE_MYCACHE_NAME,
                        KEY_TBL_MYCACHE_URL + "=?", new String[]{key}) > 0;

            }
        } else {

            // A null key deletes every row of the named table; the userid is ignored in this
            // branch.
            if (table_name.equalsIgnoreCase(TABLE_MYDOWNLOAD_NAME)) {

                return sqlconnection.delete(TABLE_MYDOWNLOAD_NAME, null,
                        null) > 0;

            } else if (table_name.equalsIgnoreCase(TABLE_MYFAVORITE_NAME)) {

                return sqlconnection.delete(TABLE_MYFAVORITE_NAME, null,
                        null) > 0;
            } else if (table_name.equalsIgnoreCase(TABLE_MYFAVORITE_NAME2)) {

                return sqlconnection.delete(TABLE_MYFAVORITE_NAME2, null,
                        null) > 0;
            } else if (table_name.equalsIgnoreCase(TABLE_MYHISTORY_NAME)) {

                return sqlconnection.delete(TABLE_MYHISTORY_NAME, null,
                        null) > 0;
            } else if (table_name.equalsIgnoreCase(TABLE_MYCACHE_NAME)) {

                return sqlconnection.delete(TABLE_MYCACHE_NAME, null, null) > 0;
            }
        }

        return false;
    }

    /**
     * Builds a SELECT for the named table, runs it and returns every row as a map of column name
     * to text. Downloads are filtered by user and type and sorted by lower-case title; favourites
     * are filtered by user and sorted by date; history comes back whole; the second favourites
     * table and the cache can be filtered by key.
     */
    public List<HashMap<String, String>> getMyDownloadList(String userid, String type, String table_name, String key) {
        String SQL = "";
        // ORDER_BY stays empty, so both ORDER BY clauses below use SQLite's default ascending
        // order.
        String ORDER_BY = "";
        String[] args = null;
        if (table_name.equals(TABLE_MYDOWNLOAD_NAME)) {
            SQL = "SELECT * FROM "
                    + table_name
                    + " WHERE "
                    + KEY_TBL_MYDOWNLOAD_USER_ID
                    + "=?"
                    + " AND "
                    + KEY_TBL_MYDOWNLOAD_TYPE
                    + "=?"
                    + " ORDER BY lower(" + KEY_TBL_MYDOWNLOAD_TITLE + ") "
                    + ORDER_BY;
            // A null userid or type becomes the text "null" and matches only rows that store that
            // text.
            args = new String[]{String.valueOf(userid), String.valueOf(type)};
        }

        if (table_name.equals(TABLE_MYFAVORITE_NAME)) {
            // date is a text column, so the sort compares strings character by character, not as
            // dates.
            SQL = "SELECT * FROM "
                    + table_name
                    + " WHERE "
                    + "user_id"
                    + "=?"
                    + " ORDER BY "
                    + "date" + " " + ORDER_BY;
            args = new String[]{String.valueOf(userid)};

        }
        if (table_name.equals(TABLE_MYHISTORY_NAME)) {

            // With no ORDER BY, row order is whatever SQLite returns; the history cap in insert
            // deletes whichever row comes first in this list.
            SQL = "SELECT * FROM " + table_name;

        }
        if (table_name.equals(TABLE_MYFAVORITE_NAME2)) {
            // key is a raw WHERE clause supplied by the caller
            if (key != null) {
                SQL = "SELECT * FROM " + table_name + " WHERE " + key;
            } else {
                SQL = "SELECT * FROM " + table_name;
            }
        }
        if (table_name.equals(TABLE_MYCACHE_NAME)) {
            if (key != null) {
                // The URL is bound as a parameter, so any characters in it are matched literally.
                SQL = "SELECT * FROM " + table_name + " WHERE " + KEY_TBL_MYCACHE_URL + " = ?";
                args = new String[]{key};
            } else {
                SQL = "SELECT * FROM " + table_name;
            }
        }

        // args stays null for the queries that have no placeholders.
        Cursor c = sqlconnection.rawQuery(SQL, args);
        List<HashMap<String, String>> result = convertCursor2List(c);
        c.close();

        // convertCursor2List returns null only when given a null cursor; this step makes sure
        // callers always receive a list.
        if (result == null)
            result = new ArrayList<HashMap<String, String>>();

        return result;
    }

    /**
     * Reads every row of the cursor into a map from column name to value, reading each value with
     * getString, so numbers come back as text and SQL NULL as a null map value. If reading fails
     * part way, the exception is printed and the rows collected so far are returned.
     */
    private List<HashMap<String, String>> convertCursor2List(Cursor c) {
        List<HashMap<String, String>> result = null;
        if (c != null) {
            result = new ArrayList<HashMap<String, String>>();
            try {
                // moveToFirst returns false for an empty result, giving an empty list rather than
                // null.
                if (c.moveToFirst()) {
                    String[] columnName;
                    while (c.isAfterLast() == false) {
                        // The column names are the same for every row; they are read again on each
                        // pass of the loop.
                        columnName = c.getColumnNames();

                        HashMap<String, String> hm = new HashMap<String, String>();
                        for (int j = 0; j < columnName.length; j++) {
                            // The index is looked up by name; if two result columns share a name,
                            // the later put replaces the earlier value in the map.
                            hm.put(columnName[j], c.getString(c.getColumnIndexOrThrow(columnName[j])));

                        }
                        result.add(hm);
                        // Advancing here is what ends the loop once isAfterLast() turns true after
                        // the last row.
                        c.moveToNext();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } // if (c != null
        return result;
    }
}
