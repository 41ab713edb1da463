/*
 * Turns an album response string into nested HashMaps. The constructor parses the text once, and
 * getResult walks the top-level keys: "paging" becomes a map of strings, "datas" becomes a map
 * whose "data" entry is a list of per-album string maps, and every other key keeps its string
 * form. A malformed paging or datas block comes back as an empty map instead of failing the whole
 * result. Any other JSON error replaces the result with just code "500" and the exception message.
 */
package com.alrovio.mobile.android.service.theone.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumResultParser {
	private String data = null;
	private JSONObject jObject = null;

	/**
	 * Throws JSONException on text that is not a JSON object, so a constructed parser always holds
	 * a parsed object.
	 */
	public AlbumResultParser(String data) throws JSONException {
		this.data = data;
		jObject = new JSONObject(this.data);

	}

	public HashMap<String, Object> getResult() {
		HashMap<String, Object> map = null;
		try {
			map = new HashMap<>();
			JSONArray jName = jObject.names();

			for (int i = 0; i < jName.length(); i++) {
				if (jName.getString(i).equals("paging")) {
					JSONObject paging_obj;
					try {
						paging_obj = jObject.getJSONObject(jName.getString(i));
						JSONArray jPagingName = paging_obj.names();
						HashMap<String, Object> paging_result = new HashMap<>();
						try {
							// names() is null when paging is an empty object, and the guard turns
							// that into an empty paging map.
							for (int j = 0; jPagingName != null && j < jPagingName.length(); j++) {
								paging_result.put(jPagingName.getString(j),
										paging_obj.getString(jPagingName
												.getString(j)));
							}
						} catch (JSONException e) {
							// a malformed paging block is reported as empty
							paging_result = new HashMap<>();
						}
						map.put(jName.getString(i), paging_result);
					} catch (JSONException e1) {
						// Reached when "paging" is not an object, such as a string or an array;
						// the key is still present, mapped to an empty map.
						map.put(jName.getString(i), new HashMap<String, Object>());
					}
				} else if (jName.getString(i).equals("datas")) {
					JSONObject datas_obj;
					try {
						datas_obj = jObject.getJSONObject(jName.getString(i));
						JSONArray jDatasName = datas_obj.names();
						HashMap<String, Object> datas_result;
						try {
							datas_result = new HashMap<>();
							for (int j = 0; j < jDatasName.length(); j++) {
								if (jDatasName.getString(j).equals("data")) {

									// optJSONArray returns null instead of throwing when "data" is
									// not an array, which lets the wrap below run. If "data" is
									// neither an array nor an object, getJSONObject throws and the
									// whole datas block becomes empty.
									JSONArray jDataListObj = datas_obj
											.optJSONArray(jDatasName
													.getString(j));
									if (jDataListObj == null) {
										// a single album comes as an object instead of an array
										jDataListObj = new JSONArray().put(datas_obj
												.getJSONObject(jDatasName.getString(j)));
									}
									List<HashMap<String, Object>> dataList = new ArrayList<>();
									for (int k = 0; k < jDataListObj
											.length(); k++) {
										JSONObject dataObj = jDataListObj
												.getJSONObject(k);
										JSONArray jDataObjName = dataObj
												.names();
										HashMap<String, Object> data_result = new HashMap<>();
										for (int l = 0; l < jDataObjName
												.length(); l++) {
											// Each field is stored through getString, so numbers,
											// booleans and nested values come back as text; for
											// example, 12 becomes "12".
											data_result
													.put(jDataObjName
															.getString(l),
															dataObj.getString(jDataObjName
																	.getString(l)));
										}
										dataList.add(data_result);
									}
									datas_result.put(jDatasName.getString(j),
											dataList);
								} else {
									// Keys under datas other than "data" are copied as plain
									// strings.
									datas_result.put(
											jDatasName.getString(j),
											datas_obj.getString(jDatasName
													.getString(j)));
								}
							}
						} catch (JSONException e) {
							// a malformed datas block is reported as empty
							datas_result = new HashMap<>();
						}
						map.put(jName.getString(i), datas_result);
					} catch (JSONException e) {
						map.put(jName.getString(i), new HashMap<String, Object>());
					}
				} else {
					map.put(jName.getString(i),
							jObject.getString(jName.getString(i)));
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
			// The partial map is discarded, so callers see only the two error entries.
			map = new HashMap<>();
			map.put("code", "500");
			map.put("description", e.getMessage());
		}
		return map;
	}

}
