/*
 * Parses a profile response into a map. "datas" becomes a map whose "data" object is flattened to
 * string values, and every other key is kept as a string. Unlike the like and status parsers, no
 * "@attributes" key is filtered out. Any JSON error returns only code "500" and the message.
 */
package com.alrovio.mobile.android.service.theone.json;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileResultParser {
		private String data = null;
	    private JSONObject jObject = null;
		public ProfileResultParser(String data) throws JSONException{
			this.data = data;
			this.jObject = new JSONObject(this.data);
		}
		public HashMap<String,Object> getResult(){
			HashMap<String, Object> map = null;
			try {
				map = new HashMap<>();
				// An empty top-level object yields an empty array, so the result is an empty map
				// rather than an error.
				JSONArray jName = jObject.names() != null ? jObject.names() : new JSONArray();
				for(int i = 0 ;i <jName.length();i++){
					if(jName.getString(i).equals("datas")){
						JSONObject datas_obj = jObject.getJSONObject(jName.getString(i));
						JSONArray jDatasName = datas_obj.names();
						HashMap<String, Object> datas_result;
						datas_result = new HashMap<>();
						for(int j = 0 ; j < jDatasName.length();j++)
						{
							if(jDatasName.getString(j).equals("data")){
								// A "data" value that is not an object throws here, and the whole
								// result becomes the error map.
								JSONObject data_obj = datas_obj.getJSONObject(jDatasName.getString(j));
								JSONArray jDataName = data_obj.names();
								HashMap<String, Object> data_result = new HashMap<>();
								for(int k = 0 ; k< jDataName.length();k++){
									// getString stringifies nested values; for example, an object
									// field becomes its JSON text.
									data_result.put(jDataName.getString(k), data_obj.getString(jDataName.getString(k)));
								}
								datas_result.put(jDatasName.getString(j), data_result);
								
							}else{
								datas_result.put(jDatasName.getString(j), datas_obj.getString(jDatasName.getString(j)));
							}
						}
						map.put(jName.getString(i), datas_result);
					}else{
						map.put(jName.getString(i), jObject.getString(jName.getString(i)));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				map = new HashMap<>();
				map.put("code", "500");
				map.put("description", e.getMessage());
			}
			// After an error this map holds only code and description; the entries parsed before
			// the failure are gone.
			return map;
		}
}
