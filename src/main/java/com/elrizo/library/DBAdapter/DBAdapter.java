package com.elrizo.library.DBAdapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public abstract class DBAdapter implements DB_Interface{

	public final String TAG = "DB_Log";

	protected SQLiteDatabase db;
	public String TableName ;
	// column definitions: {name, type}
	public String[][] ArrColumn ;
	
	// select columns
	public String[] arrColumnName;
	
	// primary key
	public int[] primaryIndex ;

	public Map<String, String> dbData ;

	protected int countRow = -1;

	private Context context;
	private DBHelper dbHelper;


	
	/**
	 * Subclass getters run here before subclass fields are set, so they must not depend on those
	 * fields.
	 */
	public DBAdapter(Context ctx) {
		context = ctx;
		TableName = this.getTableName();
		ArrColumn = this.getArrColumn();
		primaryIndex = this.getPrimaryIndex();
		Log.w(TAG, "init : DB " +this.getTableName()); 

		initVar();
		Log.w(TAG, "init Database parent class variable Success");

		dbHelper = new DBHelper(context);

	}

	/**
	 * Returns {0}, which makes the first column the key.
	 */
	@Override
	public int[] getPrimaryIndex() {
		// if not overridden, the first column is the primary key
		return new int[1];
	}
	
	@Override
	public void setPrimaryIndex(int[] primaryIndex){
		this.primaryIndex = primaryIndex;
	}
	
	/**
	 * dbData starts with every column mapped to an empty string. arrColumnName keeps ArrColumn
	 * order.
	 */
	private void initVar(){
		arrColumnName = new String[ArrColumn.length];
		dbData = new HashMap<String, String>(ArrColumn.length);
		for(int i = 0 ; i < ArrColumn.length ; i++){
			String tempData = ArrColumn[i][0];
			arrColumnName[i] = tempData;
			dbData.put(tempData, "");
		}
	}

	/**
	 * Must be called before Query, getData, insertData, update or deleteWhere. Repeat calls reuse
	 * the open handle.
	 */
	public DBAdapter open() throws SQLException {
		if(!isOpen()){
			db = dbHelper.getWritableDatabase();
			db.setLockingEnabled(true);	
		}
		Log.w(TAG, "Table : " + TableName + "Database Open");
		return this;
	}

	// custom method!! pls modify for each table if we have to do more close.
	public void close() throws SQLException {
		dbHelper.close();
		if (isOpen()) {
			db.close();
			db = null;
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		Log.w(TAG, "Table : " + TableName + "Database Close");
	}

	public boolean isOpen() {
		return (db != null && db.isOpen());
	}

	public Cursor Query(String queryString) {
		return db.rawQuery(queryString, null);
	}

	public Cursor Query(String queryString, String[] arrArg) {
		// example String sql = "SELECT * FROM Contacts WHERE id = ?";
		// example String[] arrArg = {String.valueOf(rowId)};
		return db.rawQuery(queryString, arrArg);
	}

	public Cursor getData() {
		// Return result
		Log.w(TAG, "Get all data");
		Cursor c = db.query(TableName, arrColumnName, null, null, null, null,
				null);
		countRow = c.getCount();
		return c;
	}
	
	// loads the first row into dbData
	public boolean getMapData(){
		Log.w(TAG, "Table : " + TableName + "Get all data");
		Cursor c = db.query(TableName, arrColumnName, null, null, null, null,
				null);
		boolean success = false;
		// Columns are read by index because the query lists them in ArrColumn order. On an empty
		// table dbData keeps its previous values.
		if (c.moveToFirst()) {

			for (int i = 0; i < ArrColumn.length; i++) {
				dbData.put(this.arrColumnName[i], c.getString(i));
			}
			c.close();
			success = true;
			return success;
		}
		c.close();
		return success;
	}

	/**
	 * -1 means not yet counted. Once this method or getData sets it, the cached value is returned
	 * without a query, until a row is inserted or deleted.
	 */
	public int getCount() {
		Log.w(TAG, "getCount Row : Start => " + TableName + " count = "
				+ countRow);
		if (countRow == -1) {
			// The adapter is opened if needed and closed again only if it was closed before.
			boolean wasOpen = isOpen();
			open();
			String sql = "SELECT count(*) FROM " + TableName;
			Cursor mcursor = db.rawQuery(sql, null);
			if (mcursor.moveToFirst()) {
				countRow = mcursor.getInt(0);
			}
			mcursor.close();
			if (!wasOpen) {
				close();
			}
		}
		Log.w(TAG, "Table : " + TableName + "  Row = " + countRow);
		return countRow;
	}

	/**Recommend => create ContentValues in next class
	 * 
	 * this method for insert data
	 * example 
	 * ContentValues args = new ContentValues();
	 * args.put("type_id" , transaction_type_id); 
	 * args.put("control_id" , control_id);
	 * insertData(args);
	 * 
	 * **/
	public long insertData(ContentValues initialValues) {
		Log.w(TAG, "Table : " + TableName + "Start Insert data");
		long id = db.insert(TableName, null, initialValues);
		countRow = -1;
		Log.w(TAG, "inserted : " + id);
		return id;
	}

	// data values in the same order as ArrColumn
	public long insertData(String[] data) {
		Log.w(TAG, "Table : " + TableName + "Start Insert data");
		ContentValues initialValues = new ContentValues();
		for (int i = 0; i < ArrColumn.length; i++) {
			initialValues.put(ArrColumn[i][0], data[i]);
		}
		long id = db.insert(TableName, null, initialValues);
		countRow = -1;
		Log.w(TAG, "inserted : " + id);
		return id;
	}

	/**Recommend => create ContentValues in next class
	 * 
	 * this method for update data
	 * example : 
	 * 
	 * ContentValues values = new ContentValues();
	 * values.put("product_price",price);
	 * String strFilter = "product_id" + "=" + barcode;
	 * update(values, strFilter);
	 * 
	 **/
	public boolean update(ContentValues initialValues, String where) {
		Log.w(TAG, "Update data");
		// A null where updates every row. Returns true if at least one row changed.
		return db.update(TableName, initialValues, where , null) > 0;
	}

	// deleteWhere("control_id" + "=" + id)
	public boolean deleteWhere(String where) {
		Log.w(TAG, "Delete data");
		// A null where deletes every row.
		countRow = -1;
		return db.delete(TableName, where, null) > 0;
	}
}
