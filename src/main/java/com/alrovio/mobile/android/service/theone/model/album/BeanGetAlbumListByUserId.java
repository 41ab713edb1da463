/*
 * Builds the request parameter map for the albums module's getAlbumListByUserID call. The
 * constructor presets module, apiKey and method, each setter puts one more parameter under its
 * constant key, and removeParam drops one. getParamObj hands out the live map itself, so setter
 * calls made afterwards change what callers already hold.
 */
package com.alrovio.mobile.android.service.theone.model.album;

import java.util.HashMap;

public class BeanGetAlbumListByUserId {

	/** 
	 *  album 모듈 getAlbumListByUserID 변수 정의
	 */
	
	/** 
	 *  / Modules
	 * 
	 */
	public static final   String MODULE =  "module";
	public static final   String MODULE_VALUE =  "albums";
	
	/** 
	 *   Api Key
	 * 
	 */
	public static final   String APIKEY =  "apiKey";
	public static final   String APIKEY_VALUE =  "YOUR_API_KEY"; 
	
	/** 
	 *  Method / 실행시 사용되는 function 
	 * 
	 */
	public static final   String METHOD =  "method";
	public static final   String METHOD_VALUE =  "getAlbumListByUserID";
	
	
	/** 
	 *  fmt / 데이터 형태 format 예) json xml 
	 * 
	 */
	public static final   String FORMAT =  "fmt";
	/**
	 * Meant for setFORMAT, which stores any string without checking it against these two.
	 */
	public static final   String FORMAT_JSON =  "json";
	public static final   String FORMAT_XML =  "xml";
	
	
	/** 
	 *  user_id 
	 * 
	 */
	public static final   String USER_ID =  "user_id";
		
	/** 
	 *  privacy_id 
	 * 
	 */
	public static final   String PRIVACY_ID =  "privacy_id";
	
	/** 
	 *  status 
	 * 
	 */
	public static final   String STATUS =  "status";
	
	/** 
	 *  start 
	 * 
	 */
	public static final   String START =  "start";
	
	
	/** 
	 *  limit
	 * 
	 */
	public static final   String LIMIT =  "limit";
	
	/**
	 * Setters overwrite any earlier value for the same key, so each parameter appears at most
	 * once.
	 */
	private HashMap<String, String> model = null;

	public BeanGetAlbumListByUserId(){
		model = new HashMap<String, String>();
		model.put(MODULE, MODULE_VALUE);
		model.put(APIKEY, APIKEY_VALUE);
		model.put(METHOD, METHOD_VALUE);
		
		
	}
	
	public void	setFORMAT(String format){
		model.put(FORMAT, format);		
	}
	
	public void	setUSER_ID(String param){
		model.put(USER_ID, param);		
	}
	
	public void	setPRIVACY_ID(String param){
		model.put(PRIVACY_ID, param);		
	}
	
	public void	setSTATUS(String param){
		model.put(STATUS, param);		
	}

	public void	setSTART(String param){
		model.put(START, param);		
	}
	
	public void	setLIMIT(String param){
		model.put(LIMIT, param);		
	}
	
	/**
	 * Takes the parameter name, such as START, and can also drop the preset MODULE, APIKEY or
	 * METHOD entries.
	 */
	public void removeParam(String param){
		model.remove(param);
	}
	
	public HashMap<String, String> getParamObj(){
		return model;
	}
	
}
