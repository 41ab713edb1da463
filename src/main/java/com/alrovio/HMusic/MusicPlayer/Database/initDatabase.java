/*
 * Registers the music history table with the DAO_Register base, passing schema version 4;
 * initAddDAO adds one DB_MusicHistory built from the stored context.
 */
package com.alrovio.HMusic.MusicPlayer.Database;

import android.content.Context;
import android.util.Log;

import com.elrizo.library.DBAdapter.DAO_Register;

public class initDatabase extends DAO_Register {
	Context context;
	private static int Database_Version = 4;

	public initDatabase(Context context) {
		super(context, Database_Version);
		this.context = context;
	}

	@Override
	public void initAddDAO() {

		Log.e("DB_LOG", "init DAO");

		addDB(new DB_MusicHistory(this.context));
	}
}
