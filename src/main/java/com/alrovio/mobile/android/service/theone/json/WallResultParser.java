/*
 * Turns a JSON response string into nested HashMaps for callers. The constructor parses the text
 * once into a JSONObject, and getResult walks its top-level keys. The "paging" key becomes a flat
 * map of strings. The "datas" key becomes a map whose "data" entry is always a list of item maps,
 * whether the JSON holds an array or a single object. Every other key is copied as a string.
 * Inside items, share_total and share_result are dropped and image_result becomes a list of image
 * maps.
 */
package com.alrovio.mobile.android.service.theone.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallResultParser {
	
	private String data = null; 
	/**
	 * Set only in the constructor and only read by getResult, so repeated getResult calls walk the
	 * same parsed tree.
	 */
	private JSONObject jObject = null;

	/**
	 * Throws JSONException when dt is not a JSON object, so a parser that was built always holds a
	 * parsed object.
	 */
	public  WallResultParser(String dt) throws JSONException{
		data = dt;
		jObject = new JSONObject(data);
	}
	

/**
 * Builds a new map on each call, and values are Strings, HashMaps or Lists of HashMaps depending
 * on the key. Example:
 * {"paging":{"page":1},"datas":{"total":"3","data":[{"title":"a"}]},"msg":"ok"} gives paging →
 * {page="1"}, datas → {total="3", data=[{title="a"}]} and msg → "ok".
 */
public HashMap<String, Object> getResult(){
	
	try {
		
		//Step : 1 -- data Construct
		//Step : 1.1 -- map construct 
		 HashMap<String, Object> dataMap = new HashMap<String, Object>();
		
		 //Step :1.2 -- JSON object 의 key 목록
		  JSONArray ja = jObject.names();
		  // names() returns null for an object with no keys, and the empty array makes the loop
		  // skip so an empty map is returned.
		  if (ja == null) ja = new JSONArray();
		  
		  for(int i=0; i<ja.length(); i++ ){
			// PagingObject
        	  if(ja.getString(i).equals("paging")) {
					// Any failure inside paging, such as paging not being an object, stores an
					// empty map under the key instead of aborting the whole parse.
					try {
						// PagingObject 맵에 키와 벨류값을 일괄적으로 다 넣어준다
						 JSONObject jsonPagingObj = jObject.getJSONObject(ja.getString(i));  
	 	  					
	 	  				 JSONArray jsonPagingArr = jsonPagingObj.names();
	 	  				 if (jsonPagingArr == null) jsonPagingArr = new JSONArray();
	 	  				 HashMap<String, Object> pagingmap = new HashMap<String, Object>();
	 	  				 for(int j=0; j<jsonPagingArr.length(); j++){
	 	  					// Values are flattened to their string form, so an inner object or
	 	  					// number is stored as its JSON text.
	 	  					pagingmap.put(jsonPagingArr.getString(j),jsonPagingObj.getString(jsonPagingArr.getString(j)));
	 	  				 }
	 	  				 dataMap.put(ja.getString(i),pagingmap);
	 	  				 
					} catch (JSONException e2) {
						HashMap<String, Object> pagingmapNull = new HashMap<String, Object>();
						dataMap.put(ja.getString(i),pagingmapNull);
					}
        	  }
        	  else{
            
	  			if(ja.getString(i).equals("datas")){ // DataObject
	  				  
	   					// A failure in datas that the inner fallbacks do not absorb replaces the
	   					// whole datas entry with an empty map, discarding keys already gathered.
	   					try {  						
	   						// Step : 1.3 Datas Object 실제 데이터 감싸주는 Data object 
	   						  JSONObject jsonDatasObj = jObject.getJSONObject(ja.getString(i));
	   						  JSONArray jsonDatasArr = jsonDatasObj.names();
	   						  
	   						  HashMap<String, Object> datasMap = new HashMap<String, Object>();
	   						
	   						  for(int jlen=0; jlen<jsonDatasArr.length(); jlen++){
	   							// Keys other than data are kept beside it as strings.
	   							if(!jsonDatasArr.getString(jlen).equals("data")) {
	   								datasMap.put(jsonDatasArr.getString(jlen), jsonDatasObj.getString(jsonDatasArr.getString(jlen)));
	   							}else{
	   								// Step :1.3 Data 
	   		   						try {
	   		   							//Step : 1.3.1 -- Data 배열 목록 가져오기 
	   		   							JSONArray jsonDataArray = jsonDatasObj.getJSONArray(jsonDatasArr.getString(jlen));
	   		   							
	   		   							//Step : 1.3.2 -- data map 형태로 만들어주고 배열형태로 한번더 생성시킴.
	   		   					
	   		   							List<HashMap<String, Object>> dataArrayList  = new  ArrayList<HashMap<String, Object>>();
	   			   						
	   		   							//Step : 1.3.3 -- Data array 에 아이템 집어 넣기 위에서 만들어놓은 object 에 for 문을 돌려주며 하나씩 꺼내오기 
	   		   							for(int k=0; k<jsonDataArray.length(); k++){
	   		   								
	   		   								
	   		   								// Each array element must be an object. A non-object
	   		   								// element throws, and control goes to the
	   		   								// single-object catch below. That catch also fails on
	   		   								// an array, which leaves datas as an empty map.
	   		   								JSONObject dObject = jsonDataArray.getJSONObject(k);
	   		   								JSONArray dArrayObj = dObject.names();
	   		   								if (dArrayObj == null) dArrayObj = new JSONArray();
	   		   								HashMap<String, Object> dataItemList = new HashMap<String, Object>();
	   		   																
	   		   								//Step : 1.3 -- data Arrays 에 아이템 넣어주는 for문 
		   		   					
	   		   								for(int l=0; l<dArrayObj.length(); l++){
	   		   									
	   		   									// The two share keys are matched ignoring case and
	   		   									// left out of the item map entirely.
	   		   									if(dArrayObj.getString(l).equalsIgnoreCase("share_total") || 
	   		   											dArrayObj.getString(l).equalsIgnoreCase("share_result") 
	   		   											) 
	   		   									{
	   		   										// share 항목은 넣지 않는다
		   		   								}
	   		   									else if(dArrayObj.getString(l).equalsIgnoreCase("image_result")){
	   		   										
	   		   										JSONObject imageObjInfo = dObject.getJSONObject(dArrayObj.getString(l));
	   		   										JSONArray iName = imageObjInfo.names();
	   		   										
	   		   										List<HashMap<String, Object>> iItem = new ArrayList<HashMap<String, Object>>();
	   		   										// Only the key image is read and other keys inside
	   		   										// image_result are ignored, so iItem stays empty
	   		   										// when image is absent.
	   		   										for(int imgInt=0; imgInt<iName.length(); imgInt++){
	   		   											
	   		   											// image 는 Array 또는 Object 로 넘어오기 때문에 
	   		   											// Array / Object 구분할수 있도록 시킨다.
	   		   											
	   		   											if(iName.getString(imgInt).equalsIgnoreCase("image")){
		   		   											// image may be an array of objects or a single
		   		   											// object. The array read is tried first and the
		   		   											// catch reads the value as one object, so both
		   		   											// shapes give a list.
		   		   											try {  			  
		   		   												JSONArray iObj = imageObjInfo.getJSONArray(iName.getString(imgInt));
		   		   												
		   		   												for(int crd=0; crd<iObj.length(); crd++){
		   		   													JSONObject imObj = iObj.getJSONObject(crd);
		   			   												JSONArray imKeys = imObj.names();
			   			   											HashMap<String, Object> imgItemkey = new HashMap<String, Object>();
			   			   											for(int lup=0; lup<imKeys.length(); lup++){
			   			   												// Every image field is stored as a string.
			   			   												imgItemkey.put(imKeys.getString(lup), imObj.getString(imKeys.getString(lup)));
			   			   											}
			   		   											    iItem.add(imgItemkey);
			   		   											}
		   		   											}catch(JSONException e){
	   		   													JSONObject imObj = imageObjInfo.getJSONObject(iName.getString(imgInt));
		   		   												JSONArray imKeys = imObj.names();
			   			   										HashMap<String, Object> imgItemkey = new HashMap<String, Object>();
			   			   										for(int lup=0; lup<imKeys.length(); lup++){
			   			   											imgItemkey.put(imKeys.getString(lup), imObj.getString(imKeys.getString(lup)));
			   			   										}
			   			   										iItem.add(imgItemkey);
		   			   										}
		   		   										}
	   		   										}
	   		   										
	   		   										// The list replaces the raw image_result object
	   		   										// under the same key.
	   		   										dataItemList.put(dArrayObj.getString(l), iItem);
	   		   									}
	   		   									else{
		   		   									//Step : 1.3..n 배열의 원하는 값 복제 / data 맵 생성 및 put(key,value)
		   		   								
		   		   										dataItemList.put(dArrayObj.getString(l), dObject.getString(dArrayObj.getString(l)));
		   		   									
	   		   									}
		   		   								
	   		   								}
	   		   								dataArrayList.add(dataItemList);
	   		   							}
	   		   							
	   		   							// The list keeps the order of the JSON array.
	   		   							datasMap.put(jsonDatasArr.getString(jlen), dataArrayList);
	   		   						  
	   		   						} catch (JSONException e) {
	   		   							// data 가 배열이 아닐때 Object 하나로 처리한다
	   		   							List<HashMap<String, Object>> dataArrayList  = new  ArrayList<HashMap<String, Object>>();
	   		   							// Reached when data is not an array. It is read as one
	   		   							// object and wrapped in a one-element list, so callers see
	   		   							// the same List shape either way.
	   		   							JSONObject dObject = jsonDatasObj.getJSONObject(jsonDatasArr.getString(jlen));
	   		   							JSONArray dArrayObj = dObject.names();
	   		   							if (dArrayObj == null) dArrayObj = new JSONArray();
	   		   							HashMap<String, Object> dataItemList = new HashMap<String, Object>();
	   		   							
	   		   							// Uses the same per-key rules as the array branch: share
	   		   							// fields are dropped, image_result becomes a list and
	   		   							// everything else is stored as a string.
	   		   							for(int l=0; l<dArrayObj.length(); l++){
	   		   								
	   		   								if(dArrayObj.getString(l).equalsIgnoreCase("share_total") || 
	   		   										dArrayObj.getString(l).equalsIgnoreCase("share_result") 
	   		   										) 
	   		   								{
	   		   									// share 항목은 넣지 않는다
	   		   								}
	   		   								else if(dArrayObj.getString(l).equalsIgnoreCase("image_result")){
	   		   									
	   		   									JSONObject imageObjInfo = dObject.getJSONObject(dArrayObj.getString(l));
	   		   									JSONArray iName = imageObjInfo.names();
	   		   									
	   		   									List<HashMap<String, Object>> iItem = new ArrayList<HashMap<String, Object>>();
	   		   									for(int imgInt=0; imgInt<iName.length(); imgInt++){
	   		   										
	   		   										if(iName.getString(imgInt).equalsIgnoreCase("image")){
	   		   											try {
	   		   												JSONArray iObj = imageObjInfo.getJSONArray(iName.getString(imgInt));
	   		   												
	   		   												for(int crd=0; crd<iObj.length(); crd++){
	   		   													JSONObject imObj = iObj.getJSONObject(crd);
	   		   													JSONArray imKeys = imObj.names();
	   		   													HashMap<String, Object> imgItemkey = new HashMap<String, Object>();
	   		   													for(int lup=0; lup<imKeys.length(); lup++){
	   		   														imgItemkey.put(imKeys.getString(lup), imObj.getString(imKeys.getString(lup)));
	   		   													}
	   		   													iItem.add(imgItemkey);
	   		   												}
	   		   											}catch(JSONException e2){
	   		   												JSONObject imObj = imageObjInfo.getJSONObject(iName.getString(imgInt));
	   		   												JSONArray imKeys = imObj.names();
	   		   												HashMap<String, Object> imgItemkey = new HashMap<String, Object>();
	   		   												for(int lup=0; lup<imKeys.length(); lup++){
	   		   													imgItemkey.put(imKeys.getString(lup), imObj.getString(imKeys.getString(lup)));
	   		   												}
	   		   												iItem.add(imgItemkey);
	   		   											}
	   		   										}
	   		   									}
	   		   									
	   		   									dataItemList.put(dArrayObj.getString(l), iItem);
	   		   								}
	   		   								else{
	   		   									dataItemList.put(dArrayObj.getString(l), dObject.getString(dArrayObj.getString(l)));
	   		   								}
	   		   							}
	   		   							dataArrayList.add(dataItemList);
	   		   							datasMap.put(jsonDatasArr.getString(jlen), dataArrayList);
	   		   						}
	   							}
	   						  }

	   						  // datas is stored only after all of its keys are processed.
	   						  dataMap.put(ja.getString(i),datasMap);
	   						
	   					} catch (JSONException e) {
	   						// datas 파싱 실패시 빈 맵을 넣어준다
	   						HashMap<String, Object> datasMapNull = new HashMap<String, Object>();
	   						dataMap.put(ja.getString(i),datasMapNull);
	   					}
	  			  }else{
	  				 // Ext mode 1 -- Key - Value 를 잘 분별해주기위해 값을 넣기
	  				   dataMap.put(ja.getString(i), jObject.getString(ja.getString(i)));
	  			  }
        	  }
		  }  
		  return dataMap;  
	}catch (JSONException e) {
		// Returns an error-shaped map instead of throwing. Callers can tell it from data only by
		// code "500" and by the exception text under description.
		e.printStackTrace();
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("code", "500");
		result.put("description", e.getMessage()); 
		return result;
	}
}
}
