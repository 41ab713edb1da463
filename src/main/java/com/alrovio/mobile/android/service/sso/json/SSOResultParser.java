/*
 * Turns an SSO JSON response string into nested Java maps. The constructor parses the string once
 * and throws JSONException if it is not a JSON object; getResult then walks that parsed object.
 * The top-level "data" object gets nested handling: its "mobile" value becomes a list of strings,
 * and its "entrys" value becomes a map in which "entry" is a list of field maps. All other values
 * are copied as strings.
 */
package com.alrovio.mobile.android.service.sso.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class SSOResultParser.
 */
public class SSOResultParser {
	/** The data. */
	private String data = null;
	/** The j object. */
	private JSONObject jObject = null;

	/**
	 * Instantiates a new sSO result parser.
	 *
	 * @param result
	 *            the result
	 * @throws JSONException
	 *             the jSON exception
	 */
	public SSOResultParser(String result) throws JSONException {
		data = result;
		jObject = new JSONObject(data);
	}

	/**
	 * Gets the result.
	 *
	 * @return the result
	 */
	public HashMap<String, Object> getResult() {

		// For example, {"code":"200","data":{"mobile":{"item":["a","b"]}}} yields {code="200",
		// data={mobile=[a, b]}}.
		HashMap<String, Object> map = null;
		JSONArray jName = null;
		try {
			map = new HashMap<String, Object>();
			jName = jObject.names();
			for (int i = 0; i < jName.length(); i++) {
				// The key is matched ignoring case, but the map stores it under its original
				// spelling.
				if (jName.getString(i).equalsIgnoreCase("data")) {
					JSONObject data_obj = null;
					JSONArray jDataName = null;
					HashMap<String, Object> data_result = null;
					try {
						data_obj = jObject.getJSONObject(jName.getString(i));
						jDataName = data_obj.names();
						data_result = new HashMap<String, Object>();

						for (int j = 0; j < jDataName.length(); j++) {
							// This match is case-sensitive, unlike the "data" match above, and it
							// expects an object that holds an "item" array.
							if (jDataName.getString(j).equals("mobile")) {
								try {
									JSONObject mobile = data_obj
											.getJSONObject(jDataName
													.getString(j));
									JSONArray jMobile = mobile
											.getJSONArray("item");
									List<String> mobileList = new ArrayList<String>();
									for (int k = 0; k < jMobile.length(); k++) {
										mobileList.add(jMobile.getString(k));
									}
									data_result.put(jDataName.getString(j),
											mobileList);
								} catch (Exception ex) {
									// A failure here stores an empty list for "mobile" only, so
									// the rest of the data section keeps parsing.
									data_result.put(jDataName.getString(j),
											new ArrayList<String>());
								}
							} else if (jDataName.getString(j).equals("entrys")) {
								JSONObject entrys_obj = data_obj
										.getJSONObject(jDataName.getString(j));
								JSONArray jEntrys_objName = entrys_obj.names();
								HashMap<String, Object> entrysObj = new HashMap<String, Object>();
								for (int x = 0; x < jEntrys_objName.length(); x++) {
									// Only the "entry" key becomes a list; every other key inside
									// "entrys" is stored as a string.
									if (jEntrys_objName.getString(x).equals(
											"entry")) {
										JSONArray entry_arr = entrys_obj
												.getJSONArray("entry");
										List<HashMap<String, Object>> entryList = new ArrayList<HashMap<String, Object>>();
										for (int y = 0; y < entry_arr.length(); y++) {
											JSONObject entryObj = entry_arr
													.getJSONObject(y);
											JSONArray jEntryName = entryObj
													.names();
											HashMap<String, Object> entry_hm = new HashMap<String, Object>();
											for (int k = 0; k < jEntryName
													.length(); k++) {
												entry_hm.put(
														jEntryName.getString(k),
														entryObj.getString(jEntryName
																.getString(k)));
											}
											entryList.add(entry_hm);
										}
										entrysObj.put(
												jEntrys_objName.getString(x),
												entryList);
									} else {
										entrysObj.put(
												jEntrys_objName.getString(x),
												entrys_obj.getString(jEntrys_objName
														.getString(x)));
									}
								}
								data_result.put(jDataName.getString(j),
										entrysObj);
							} else {
								data_result.put(
										jDataName.getString(j),
										String.valueOf(data_obj
												.getString(jDataName
														.getString(j))));
							}
						}
					} catch (Exception ex) {
						// Any malformed "data" section yields an empty result map
						data_result = new HashMap<String, Object>();
					}
					// If the inner catch fired, the empty map replaces any fields already parsed
					// from "data".
					map.put(jName.getString(i), data_result);
				} else {
					map.put(jName.getString(i),
							jObject.getString(jName.getString(i)));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// The fallback map replaces whatever was built so far; the "500" code is stored as a
			// String, not a number.
			map = new HashMap<String, Object>();
			map.put("code", "500");
			map.put("description", e.getMessage());
		}
		return map;
	}
}
