/*
 * Collects table adapters that a subclass registers through addDB inside initAddDAO, then opens
 * one writable DBHelper over them so every registered table is created or upgraded.
 */
package com.elrizo.library.DBAdapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class DAO_Register {
	
	private List<DBAdapter> list = new ArrayList<DBAdapter>();
	Context context;
	
	// subclasses register their tables here via addDB(...)
	public abstract void initAddDAO();
	
	public DAO_Register(Context ctx , int dbVersion) {
		this.context = ctx;
		try {
			initAddDAO();
			
			// Must come after initAddDAO, since the helper only sees adapters already in the list.
			DBHelper dbHelper = new DBHelper(ctx , list , dbVersion );
	        dbHelper.getWritableDatabase();
	        dbHelper.close();
	        
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}
	
	
	public int count(){
		
		return list.size();
	}
	
	public List<DBAdapter> getDAO(){
		return list;
	}
	
	
	public void addDB(DBAdapter dao){
		list.add(dao);
	}

	
	
}
