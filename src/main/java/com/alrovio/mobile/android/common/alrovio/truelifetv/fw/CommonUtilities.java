/*
 * Wraps a few small app-wide helpers: broadcasting a message to the UI, and storing strings in
 * private SharedPreferences files. Login values share one file named by PREFERENCE and are
 * addressed by caller-supplied keys. Each genre list (movie, alacart, anime, live) gets its own
 * file and always sits under the single key "data". Setters commit synchronously, so a getter
 * called right after sees the new value. Getters return an empty string rather than null when
 * nothing is stored.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public final class CommonUtilities {
	
    // give your server registration url here
    static final String SERVER_URL = "http://push-server.example/mobilePush/rest/?method=register&appname=truemovie&appversion=2.6&device=android&format=json";

    // Google project id
    static final String SENDER_ID = "YOUR_SENDER_ID";

    /**
     * Tag used on log messages.
     */
    static final String TAG = "CommonUtilities";

    /**
     * Any receiver registered for this action gets the text passed to displayMessage in the extra
     * named by EXTRA_MESSAGE.
     */
    static final String DISPLAY_MESSAGE_ACTION =
            "com.alrovio.mobile.android.common.alrovio.truelifetv.fw.DISPLAY_MESSAGE";

    static final String EXTRA_MESSAGE = "message";

    /**
     * Notifies UI to display a message.
     * 
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
    
    public static final String PREFERENCE = "logindata";

    /**
     * Returns the empty string when the key was never set, so callers need no null check. A value
     * stored as the text "null" comes back unchanged here, unlike in the genre getters.
     */
    public static String getLoginData(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    public static void setLoginData(Context context, String key, String data) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, data);
        // commit writes to storage before returning, so a read made right after this call sees the
        // new value.
        editor.commit();
    }

	
	
	
	 /**
	  * Overwrites the whole stored movie-genre string. Passing null removes the entry, which
	  * getMovieGenre then reads as empty.
	  */
	 public static void setMovieGenre(Context context, String data) {
	        SharedPreferences prefs = context.getSharedPreferences("MovieGenre", Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = prefs.edit();
	        editor.putString("data", data);
	        editor.commit();
	    }
	 public static void setAlacartGenre(Context context, String data) {
	        SharedPreferences prefs = context.getSharedPreferences("AlacartGenre", Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = prefs.edit();
	        editor.putString("data", data);
	        editor.commit();
	    } 
	   
	    public static String getMovieGenre(Context context) {
	        SharedPreferences prefs = context.getSharedPreferences("MovieGenre", Context.MODE_PRIVATE);
	       String returner = prefs.getString("data", "");
	       // Treats the literal text "null", in any case, as absent, so a value saved from
	       // String.valueOf(null) or a JSON null reads back as "" rather than as a genre named
	       // null. For example, a stored "NULL" returns "".
	       if (returner.equalsIgnoreCase("null")||returner.equals("")) {
			returner = "";
		}
	        return returner;
	    }
	    
	    public static String getAlacartGenre(Context context) {
	        SharedPreferences prefs = context.getSharedPreferences("AlacartGenre", Context.MODE_PRIVATE);
	       String returner = prefs.getString("data", "");
	       if (returner.equalsIgnoreCase("null")||returner.equals("")) {
			returner = "";
		}
	        return returner;
	    }
		//anime
		 public static void setAnimeGenre(Context context, String data) {
		        SharedPreferences prefs = context.getSharedPreferences("AnimeGenre", Context.MODE_PRIVATE);
		        SharedPreferences.Editor editor = prefs.edit();
		        editor.putString("data", data);
		        editor.commit();
		    }
		 /**
		  * Reads the "AnimeGenre" file written by setAnimeGenre, with the same "null"-to-empty
		  * mapping.
		  */
		 public static String getAimeGenre(Context context) {
		        SharedPreferences prefs = context.getSharedPreferences("AnimeGenre", Context.MODE_PRIVATE);
		       String returner = prefs.getString("data", "");
		       if (returner.equalsIgnoreCase("null")||returner.equals("")) {
				returner = "";
			}
		        return returner;
		    }
		//live
		 public static void setLiveGenre(Context context, String data) {
		        SharedPreferences prefs = context.getSharedPreferences("LiveGenre", Context.MODE_PRIVATE);
		        SharedPreferences.Editor editor = prefs.edit();
		        editor.putString("data", data);
		        editor.commit();
		    }
		 public static String getLiveGenre(Context context) {
			 SharedPreferences prefs = context.getSharedPreferences("LiveGenre", Context.MODE_PRIVATE);
		       String returner = prefs.getString("data", "");
		       if (returner.equalsIgnoreCase("null")||returner.equals("")) {
				returner = "";
			}
		        return returner;
		    }
}
