/*
 * Asks a remote service whether this app may run and reports the answer to a Handler.
 * checkAccessBlocking starts a thread that sends a validate request with the app, device and
 * carrier details, reads the whole XML reply and parses it with kXML into a list of maps. On
 * success the handler gets what 200 with that list as obj; any exception sends what 600 with a
 * null obj instead. Nothing is returned to the caller, so results arrive only through the handler.
 */
package com.alrovio.mobile.android.access_blocking.util;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

public class Blocking {
	
	/**
	 * Callers must pass query-safe values for the other arguments, because only os and model are
	 * URL-encoded here.
	 */
	public static void checkAccessBlocking(final Handler threadHandler,final String appname, final String appversion,final String country,
																		final String carier,final String device, final String uid,final String os){		    
		
		Thread td = new Thread(){
			public void run(){
				InputStreamReader isr = null;
				Message msg = new Message();
				 try {
					 URL url = null;
					 URLConnection urlConnection = null;
					 KXmlParser parserXML = null;			
					 List<HashMap<String, Object>> list_data;
					 HashMap<String, Object> main_data;
					    
					 List<HashMap<String, Object>> button_data = null; 
					 HashMap<String, Object> item_data = null;
					 HashMap<String, Object> control_data = null;
					 
					 url = new URL(Param.access_url+"?method=validate"
						 	+"&appname="+appname
						 	+"&ver="+appversion
						 	+"&cc="+country
						 	+"&cn="+carier
						 	+"&device="+device
						 	+"&udid="+uid
						 	+"&os="+URLEncoder.encode(Build.VERSION.RELEASE)
						 	+"&model="+URLEncoder.encode(Build.MODEL)
					 	);
			        	 
					urlConnection = url.openConnection();
					urlConnection.setDoInput(true);
					urlConnection.setDoOutput(true);
					// A reply that stalls longer than 20000 ms throws, which ends in the 600
					// message.
					urlConnection.setReadTimeout( 20000 );
					urlConnection.connect();
					    		    	
					parserXML = new KXmlParser();
					isr = new InputStreamReader(urlConnection.getInputStream(),"UTF-8");
					    		    	
					StringBuffer buff = new StringBuffer(); 	
					BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));  
					String input; 
	   		    	// readLine drops line breaks, so the parser sees the reply with its lines
	   		    	// joined.
	   		    	while ((input=in.readLine())!=null) { 
	   		    		buff.append(input); 
	   	            }
					// An empty reply makes the charAt(0) check below throw, which also ends in the
					// 600 message.
					input = buff.toString();
					// drop a leading character in front of the XML, such as a byte-order mark
	   	            if (input.charAt( 0 )!='<') {
	   	            	input = input.substring( 1, input.length() ); 
	   	            }		    	
			    		    	
					parserXML.setInput(new ByteArrayInputStream(input.getBytes("UTF-8")),"UTF-8");
					int intEventParse = -1;
					    	
					list_data= new Vector<HashMap<String, Object>>();    	
					main_data= new HashMap<String, Object>();
							
			    	// code, description, update, allow and credit go into main_data; action,
			    	// title, url and the button list go into control_data; caption, type and param
			    	// go into item_data. A repeated tag overwrites the earlier value. For
			    	// <code>1</code><control><title>T</title><button><item><caption>OK</caption></item></button></control>
			    	// the result is [{code=1}, {title=T, button=[{caption=OK}]}].
			    	while ( (intEventParse=parserXML.next()) != XmlPullParser.END_DOCUMENT ) {
			    		if(intEventParse==XmlPullParser.START_TAG){
			    			if ( parserXML.getName().equals("code") ) { 
			    				// nextText reads the element's text and leaves the parser on its
			    				// end tag, which the following require checks; require throws if
			    				// the position does not match.
			    				parserXML.require(XmlPullParser.START_TAG, null, "code");
			    				main_data.put("code",parserXML.nextText());		    		    		
			    				parserXML.require(XmlPullParser.END_TAG, null, "code");
			    			} else if ( parserXML.getName().equals("description") ) {
			    				parserXML.require(XmlPullParser.START_TAG, null, "description");
			    				main_data.put("description",parserXML.nextText());
			    				parserXML.require(XmlPullParser.END_TAG, null, "description");
			    			} else if ( parserXML.getName().equals("update") ) {
			    		    	parserXML.require(XmlPullParser.START_TAG, null, "update");
			    		    	main_data.put("update",parserXML.nextText());
			    		    	parserXML.require(XmlPullParser.END_TAG, null, "update");		    		    	
							} else if ( parserXML.getName().equals("allow") ) {
							    parserXML.require(XmlPullParser.START_TAG, null, "allow");
							   	main_data.put("allow",parserXML.nextText());		    		    		
							   	parserXML.require(XmlPullParser.END_TAG, null, "allow");
							} else if ( parserXML.getName().equals("credit") ) {
				    		    parserXML.require(XmlPullParser.START_TAG, null, "credit");
				    		    main_data.put("credit",parserXML.nextText());	    		    		
				    		    parserXML.require(XmlPullParser.END_TAG, null, "credit");
				    		} else if ( parserXML.getName().equals("control") ) {
				    			parserXML.require(XmlPullParser.START_TAG, null, "control");
				    			// control_data exists only after a control start tag, so an
				    			// action, title or url before it throws NullPointerException and
				    			// the call reports 600; button and item follow the same rule for
				    			// items and captions.
				    			control_data = new HashMap<String, Object>();
				    		} else if ( parserXML.getName().equals("action") ) {
				    			parserXML.require(XmlPullParser.START_TAG, null, "action");
				    			control_data.put("action",parserXML.nextText());	
				    			parserXML.require(XmlPullParser.END_TAG, null, "action");
				    		} else if ( parserXML.getName().equals("title") ) {
				    			parserXML.require(XmlPullParser.START_TAG, null, "title");
				    			control_data.put("title",parserXML.nextText());	
				    			parserXML.require(XmlPullParser.END_TAG, null, "title");
				    		} else if ( parserXML.getName().equals("url") ) {
				    			parserXML.require(XmlPullParser.START_TAG, null, "url");
				    			control_data.put("url",parserXML.nextText());	
				    			parserXML.require(XmlPullParser.END_TAG, null, "url");
				    		} else if ( parserXML.getName().equals("button") ) {
				    		    parserXML.require(XmlPullParser.START_TAG, null, "button");
				    		    button_data = new Vector<HashMap<String, Object>>();
				    		} else if ( parserXML.getName().equals("item") ) {
				    			parserXML.require(XmlPullParser.START_TAG, null, "item");
				    			item_data = new HashMap<String, Object>();
				    		} else if ( parserXML.getName().equals("caption") ) {
				    			parserXML.require(XmlPullParser.START_TAG, null, "caption");
				    			item_data.put("caption",parserXML.nextText());	
				    			parserXML.require(XmlPullParser.END_TAG, null, "caption");
				    		} else if ( parserXML.getName().equals("type") ) {
				    			parserXML.require(XmlPullParser.START_TAG, null, "type");
				    			item_data.put("type",parserXML.nextText());		
				    			parserXML.require(XmlPullParser.END_TAG, null, "type");
					    	} else if ( parserXML.getName().equals("param") ) {
					    		parserXML.require(XmlPullParser.START_TAG, null, "param");
					    		item_data.put("param",parserXML.nextText());	 
					    		parserXML.require(XmlPullParser.END_TAG, null, "param");	    		
					    	}		    		
			    		} else if(intEventParse==XmlPullParser.END_TAG){
			    			if ( parserXML.getName().equals("item") ) {
			    				parserXML.require(XmlPullParser.END_TAG, null, "item");
			    				// Items join button_data in document order as each closes, and the
			    				// list is attached to control_data when button closes.
			    				button_data.add(item_data);	
			    			} else if ( parserXML.getName().equals("button") ) {
			    				parserXML.require(XmlPullParser.END_TAG, null, "button");
			    				control_data.put("button",button_data);
			    			}
			    		} 			    	
			    	}
	                  	    	
					// main_data is always the first element, even when no known tag was found;
					// control_data is added second only when a control element appeared.
					list_data.add(main_data);	
					if(control_data!=null)			    
					{
						list_data.add(control_data);
					}
					msg.what = 200;
					msg.obj = list_data;
					threadHandler.sendMessage(msg); 
				}catch(Exception ex){
					msg.obj = null;
					msg.what = 600;
					threadHandler.sendMessage(msg);
				}finally{
					try 
					{
					 	if(isr!=null)isr.close();
					}
					catch(IOException ioe)
					{
						ioe.printStackTrace();
				    	msg.obj = null;
				    	msg.what = 600;
						threadHandler.sendMessage(msg);
			    	}
			}				
	        }
	    };
	    td.start();
	}
}
