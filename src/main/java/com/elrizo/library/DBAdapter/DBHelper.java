/*
 * Creates and upgrades one shared SQLite database file for a list of table adapters. onCreate
 * builds one CREATE TABLE statement per adapter from its table name, column pairs and primary key
 * indexes. onUpgrade drops every listed table and recreates them, so all old data is lost. The
 * list comes only from the three-argument constructor; with the one-argument constructor both
 * callbacks just log an error.
 */
package com.elrizo.library.DBAdapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.List;

public class DBHelper extends SQLiteOpenHelper{
	
        private static final String TAG = "DB_LOG";
        
        // modify
        private static int DATABASE_VERSION =  3;
        private static final String DATABASE_NAME = "database.sqlite";
        
        private List<DBAdapter> dbList;
        
        
        public DBHelper(Context context) {
            super(context, DATABASE_NAME ,  null, DATABASE_VERSION);
        }
        
        public DBHelper(Context context , List<DBAdapter> mList , int dbVersion) {
            super(context, DATABASE_NAME ,  null, dbVersion);
            // Writes the static field, so helpers built later with the one-argument constructor
            // open with this same version.
            DATABASE_VERSION = dbVersion;
            dbList = mList;
            Log.w(TAG, "On DBHelper List size : "+dbList.size());
        }
        
        @Override
        public void onCreate(SQLiteDatabase db) {
            // create all table
        	Log.w(TAG , "on start create");
        	if(dbList != null){
        		// loop on all database
        		for(int i=0; i< dbList.size(); i++){
        			db.execSQL(getCreateTableString(dbList.get(i).TableName , dbList.get(i).ArrColumn , dbList.get(i).primaryIndex ));
        		}
        	}else{
        		Log.e(TAG, "YOU NOT REGISTER DAO !!!!");
        	}
        	
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                            + newVersion + ", which will destroy all old data");
    		//  drop all then re-create
        	if(dbList != null){
            	// loop on all database
            	for(int i=0; i< dbList.size(); i++){
    				db.execSQL("DROP TABLE IF EXISTS " + dbList.get(i).TableName);
    			}
    			// Recreates the dropped tables from the current adapter definitions.
    			this.onCreate(db);
        	}else{
        		Log.e(TAG, "YOU NOT REGISTER DAO !!!!");
        	}
        	

        }
        
        // return SQL create 1 table string 
        private String getCreateTableString(String tableName , String[][] attr , int[] pk){
        	// Example: table t, columns {{id,INTEGER},{name,TEXT}}, pk {0} gives CREATE TABLE t
        	// (id INTEGER, name TEXT , PRIMARY KEY (id) );. attr needs at least one column, and
        	// every pk index must be below attr.length.
        	String crtTable_temp = "CREATE TABLE " + tableName +" ("+attr[0][0]+" "+attr[0][1];
        	for(int i=1 ; i < attr.length ; i++){
        		crtTable_temp += ", "+attr[i][0]+" "+attr[i][1]+" ";
        	}
        	// adding Primary Key
        	String pkStr = ", PRIMARY KEY (";
        	// several columns can form the primary key
        	for(int j=0; j< pk.length ; j++){
    			if(j !=0) pkStr += ",";
    			pkStr += attr[pk[j]][0];
    		}
        	pkStr +=")";
        		
        	
        	crtTable_temp += pkStr;
        	crtTable_temp +=" );";
        	
        	Log.w(TAG, "SQL Create table : "+crtTable_temp);
        	return crtTable_temp;
        }
    
}
