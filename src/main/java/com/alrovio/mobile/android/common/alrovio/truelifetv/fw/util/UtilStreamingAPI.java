/*
 * Static helpers build the pieces of a streaming request. getToken joins token-model values with
 * "|" and passes them to UtilAESEncryption.getPLToken, and getSecureKey hashes a string built from
 * the network type and secure-key values, first with MD5 and then with SHA-1 over the MD5 hex.
 * getAPI turns a parameter map into a query string on a base URL. Each of the three nested model
 * classes wraps a HashMap filled by setters and returned by getParamObject, whose keys are the
 * ones the matching helper reads. Those model classes are inner classes, so creating one needs an
 * enclosing UtilStreamingAPI instance.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.util;

import android.content.Context;

import com.alrovio.mobile.android.util.UtilGenerator;
import com.alrovio.mobile.android.util.UtilNetwork;
import com.alrovio.mobile.android.util.encryption.UtilAESEncryption;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class UtilStreamingAPI {


	public static final String SECRET_KEY = "YOUR_SECRET_KEY";
	public static final String IV = "fedcba9876543210";
	
	
	/*-----------------------------------------------------------------------------------------
	 *@desc Build the encrypted token for a streaming request
	 *-----------------------------------------------------------------------------------------
	 **/
	public static String getToken(Context context, HashMap<String, String> data){
		// The order is scope|group|unixtime|key|project_id|content_id. For example "a", "b",
		// "100", the key, "p" and "9" give "a|b|100|<key>|p|9", and a missing value appears as
		// "null".
		StringBuffer token = new StringBuffer();
		token.append(String.valueOf(data.get(StreamingTokenModel.CONTENT_SCOPE))+"|");
		token.append(String.valueOf(data.get(StreamingTokenModel.CONTENT_GROUP))+"|");
		token.append(String.valueOf(data.get(StreamingTokenModel.UNIXTIME))+"|");
		token.append(String.valueOf(data.get(StreamingTokenModel.KEY))+"|");
		token.append(String.valueOf(data.get(StreamingTokenModel.PROJECT_ID))+"|");
		token.append(data.get(StreamingTokenModel.CONTENT_ID));
		String plToken = null;
		try {
			plToken = UtilAESEncryption.getPLToken(token.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null if the encryption call throws.
		return plToken;
	}
	
	/**
	 * Builds "androidtruelife" plus the network type, then "alrovio"-separated content type, id
	 * and scope, then the unixtime formatted as yyyyMMddHHmm. A missing or non-numeric unixtime
	 * makes Long.parseLong throw before the try block.
	 */
	public static String getSecureKey(Context context, HashMap<String, String> data){
		StringBuffer securekey = new StringBuffer();
		securekey.append("androidtruelife");
		securekey.append(String.valueOf(UtilNetwork.getNetworkType(context)));
		securekey.append("alrovio");
		securekey.append(String.valueOf(data.get(StreamingSecureKeyModel.CONTENT_TYPE)));
		securekey.append("alrovio");
		securekey.append(String.valueOf(data.get(StreamingSecureKeyModel.CONTENT_ID)));
		securekey.append("alrovio");
		securekey.append(String.valueOf(data.get(StreamingSecureKeyModel.CONTENT_SCOPE)));
		securekey.append(UtilGenerator.millisec2Date("yyyyMMddHHmm", 
				Long.parseLong(String.valueOf(data.get(StreamingSecureKeyModel.UNIXTIME)))));
		
		String secure_key = securekey.toString();
		String s = null;
		try { 
			// getBytes uses the platform default charset.
			byte[] bytes = secure_key.getBytes(); 
			 MessageDigest digest = MessageDigest.getInstance("MD5"); 
			 digest.update(bytes); 
			 byte[] md5 = digest.digest(); 
			 String md5_str = convertToHex(md5);
			 MessageDigest digestSHA1 = MessageDigest.getInstance("SHA-1");
			 digestSHA1.update(md5_str.getBytes());
			 byte[] sha1 = digestSHA1.digest();
			 // SHA-1 gives 20 bytes, so s is 40 lowercase hex characters; s stays null if any
			 // digest step throws.
			 s = convertToHex(sha1);
		} catch(Exception e){} 
		return s; 
	}
	/**
	 * Writes each byte as two lowercase hex digits, high nibble first, with the do-while running
	 * twice per byte. For example byte 0xA3 (-93): the high nibble 10 gives 'a' and the low nibble
	 * 3 gives '3', so "a3". The & 0x0F keeps negative bytes correct after the sign-extending
	 * shift.
	 */
	private static String convertToHex(byte[] data) { 
		StringBuffer buf = new StringBuffer(); 
		for (int i = 0; i < data.length; i++) { 
			int halfbyte = (data[i] >>> 4) & 0x0F; 
			int two_halfs = 0; do { 
				if ((0 <= halfbyte) && (halfbyte <= 9)) 
					buf.append((char) ('0' + halfbyte)); 
				else 
					buf.append((char) ('a' + (halfbyte - 10))); 
				halfbyte = data[i] & 0x0F; 
			} while(two_halfs++ < 1); 
			} 
		return buf.toString(); 
	}
	
	/**
	 * Every map entry is appended as "&key=value", so two entries give "base?&a=1&b=2" in HashMap
	 * order. Values are not encoded here.
	 */
	public static String getAPI(Context context, String api, HashMap<String, String> model){
		StringBuffer url = new StringBuffer();
		url.append(String.valueOf(api)+"?");
		
		Set<String> key = model.keySet();
		ArrayList<String> keyList = new ArrayList<String>(key);
		for(int i=0; i < keyList.size(); i++){
			url.append("&"+String.valueOf(keyList.get(i))+"="+String.valueOf(model.get(String.valueOf(keyList.get(i)))));
		}
		return url.toString();
	}
	
	/*-----------------------------------------------------------------------------------------
	 *@desc Parameters for a streaming request
	 *-----------------------------------------------------------------------------------------
	 **/
	public final class StreamingAPIModel {
		
		public static final String PROJECT_ID = "project_id";
		public static final String SCOPE = "scope";
		public static final String CONTENT_GROUP = "contentgroup";
		public static final String CONTENT_ID = "content_id";
		public static final String DEVICE = "device";
		public static final String USER_ID = "user_id";
		public static final String TOKEN = "pl_token";
		public static final String FORMAT = "format";
		public static final String ACCESS_TOKEN = "access_token";

	
		public static final String FORMAT_JSON = "json";
		public static final String FORMAT_XML = "xml";
		
		
		
		private HashMap<String, String> model = null;
		
		public StreamingAPIModel(){
			model = new HashMap<String, String>();
		}
		
	
		
		public void setPROJECT_ID(String pROJECT_ID) {
			model.put(PROJECT_ID, pROJECT_ID);
		}



		public void setSCOPE(String sCOPE) {
			model.put(SCOPE, sCOPE);
		}



		public void setCONTENT_GROUP(String cONTENT_GROUP) {
			model.put(CONTENT_GROUP, cONTENT_GROUP);
		}



		public void setCONTENT_ID(String cONTENT_ID) {
			model.put(CONTENT_ID, cONTENT_ID);
		}



		public void setTOKEN(String tOKEN) {
			model.put(TOKEN, tOKEN);
		}



		public void setDEVICE(String dEVICE) {
			model.put(DEVICE, dEVICE);
		}



		public void setUSER_ID(String uSER_ID) {
			model.put(USER_ID, uSER_ID);
		}



		/**
		 * Stored URL-encoded as UTF-8, because getAPI appends values as they are; if encoding
		 * throws, the raw value is stored instead.
		 */
		public void setACCESS_TOKEN(String aCCESS_TOKEN) {
			try {
				model.put(ACCESS_TOKEN, URLEncoder.encode(aCCESS_TOKEN,"UTF-8"));
			} catch(Exception e){
				model.put(ACCESS_TOKEN, aCCESS_TOKEN);
			}
		}



		public void setFORMAT(String fORMAT) {
			model.put(FORMAT, fORMAT);
		}



		/**
		 * A removed key is simply left out by getAPI.
		 */
		public void removeParam(String key){
			model.remove(key);
		}
		
		/**
		 * Returns the live map itself, so later setter calls show up in it.
		 */
		public HashMap<String, String> getParamObject(){
			return this.model;
		}
	}
	
	/*------------------------------------------------------------------------------------------
	 *
	 * @desc Parameters for building a secure key
	 *------------------------------------------------------------------------------------------
	 **/
	public final class StreamingSecureKeyModel {
		
		/**
		 * getSecureKey reads these four keys. Leaving a key unset puts "null" into the hashed
		 * string, except UNIXTIME, whose absence makes parsing throw.
		 */
		public static final String UNIXTIME = "unixtime";
		public static final String CONTENT_ID = "content_id";
		public static final String CONTENT_TYPE = "content_type";
		public static final String CONTENT_SCOPE = "content_scope";
		
		private HashMap<String, String> model = null;
		
		public StreamingSecureKeyModel(){
			model = new HashMap<String, String>();
		}
		
		public void setUNIXTIME(String uNIXTIME) {
			model.put(UNIXTIME, uNIXTIME);
		}
		
		public void setCONTENT_ID(String cONTENT_ID) {
			model.put(CONTENT_ID, cONTENT_ID);
		}



		public void setCONTENT_TYPE(String cONTENT_TYPE) {
			model.put(CONTENT_TYPE, cONTENT_TYPE);
		}



		public void setCONTENT_SCOPE(String cONTENT_SCOPE) {
			model.put(CONTENT_SCOPE, cONTENT_SCOPE);
		}



		public void removeParam(String key){
			model.remove(key);
		}
		
		public HashMap<String, String> getParamObject(){
			return this.model;
		}
	}
	
	/*------------------------------------------------------------------------------------------
	 *@desc Parameters for building a token
	 *------------------------------------------------------------------------------------------
	 **/
	public class StreamingTokenModel {
		
		public static final String KEY_VALUE = "YOUR_KEY_VALUE";
		public static final String KEY = "key";
		public static final String UNIXTIME = "unixtime";
		public static final String CONTENT_ID = "content_id";
		public static final String CONTENT_GROUP = "content_group";
		public static final String CONTENT_SCOPE = "content_scope";
		public static final String PROJECT_ID = "project_id";
	
		private HashMap<String, String> model = null;
		
		/**
		 * KEY is filled in up front, so callers only set the other five token fields.
		 */
		public StreamingTokenModel(){
			model = new HashMap<String, String>();
			model.put(KEY, KEY_VALUE);
		}
		
		
		public void setCONTENT_ID(String cONTENT_ID) {
			model.put(CONTENT_ID, cONTENT_ID);
		}


		public void setCONTENT_GROUP(String cONTENT_GROUP) {
			model.put(CONTENT_GROUP, cONTENT_GROUP);
		}


		public void setCONTENT_SCOPE(String cONTENT_SCOPE) {
			model.put(CONTENT_SCOPE, cONTENT_SCOPE);
		}


		public void setPROJECT_ID(String pROJECT_ID) {
			model.put(PROJECT_ID, pROJECT_ID);
		}


		public void setUNIXTIME(String uNIXTIME) {
			model.put(UNIXTIME, uNIXTIME);
		}


		public void removeParam(String key){
			model.remove(key);
		}
		
		public HashMap<String, String> getParamObject(){
			return this.model;
		}
	}
	
}
