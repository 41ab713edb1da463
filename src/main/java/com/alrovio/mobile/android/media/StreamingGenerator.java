/*
 * Resolves a playable stream address for one content item and reports it to a StreamingListener.
 * start stores the request fields and spawns a thread that reads the network type, fetches a
 * server time, signs a token from scope, content type, time, project key, project id and content
 * id, and builds a query URL; the HTTP call itself is posted to the Handler made with the
 * generator. rendercallback takes the reply text before the first "|", fetches that address and
 * picks the first line starting with "http" or "rtsp". Each step is appended to the AppPreferences
 * log that the constructor clears, and results reach the listener through the same Handler.
 */
package com.alrovio.mobile.android.media;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;

import com.alrovio.mobile.android.callback.ResponseCallback;
import com.alrovio.mobile.android.media.data.AppPreferences;
import com.alrovio.mobile.android.media.util.LOG_Streaming;
import com.alrovio.mobile.android.media.util.PlaylistToken;
import com.alrovio.mobile.android.util.UtilNetwork;
import com.alrovio.mobile.android.util.http.UtilHttpConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class StreamingGenerator implements ResponseCallback  {
	private String TAG = "MediaStreaming.Generate";
	private String scope_ = "platform";
	private String content_type_ = "music";
	private String content_id_ = "";
	private String project_id_ = "";
	private String ref_ = "";
	private String product_id_ = "";
	private String lifestyle_ = "music";
	private String device_ = "android";
	private String episode_id_ = "";
	private String sample_flag_ = "";
	private String ssoid = "";
	private AppPreferences appPreferences;
	/**
	 * Used twice when signing: as a field inside the signed text and as the key passed to
	 * genBase64New.
	 */
	private String KEY_Project = "YOUR_PROJECT_KEY";
	
	/**
	 * Appended raw at the very end of the query; setOptional makes sure it begins with "&".
	 */
	private String optional = "";
	/**
	 * Bound to the looper of the thread that constructs the generator, so construction must happen
	 * on a thread with a Looper; listener calls and the HTTP start run there.
	 */
	private Handler handle = new Handler();
	private Context context;	
	StreamingListener streamingListener;
	public interface StreamingListener{
		void onStreamingSuccess(String URL);
		void onStreamingError(String message);
	}	
	
	public StreamingGenerator(Context context, StreamingListener streamingListener, String appName){
		this(context,streamingListener ,"",appName);
	}
	/**
	 * Clears the previous step log so each generator records one run. The device is picked by API
	 * level: "http_android" from Honeycomb up, else "android". The shorter constructor passes ""
	 * here, which leaves the io parameter empty.
	 */
	public StreamingGenerator(Context _context, StreamingListener streamingListener,String _sso_id, String appName){
		context = _context;
		appPreferences = new AppPreferences(context);
		appPreferences.setLastLog("");
		setStreamingListener(streamingListener);
		ssoid = _sso_id;
		ref_ = appName;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			device_ = "http_android";
		}else{
			device_ = "android";			
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.enableDefaults();
        }
	}
	public void start(String content_id, String product_id, String project_id, String scope, String content_type, String lifestyle){
		content_id_ = content_id;
		product_id_ = product_id;
		project_id_ = project_id;
		scope_ = scope;
		content_type_ = content_type;
		lifestyle_ = lifestyle;
		
		// The network lookup and the time fetch block, so they run on a fresh thread rather than
		// the caller's.
		new Thread(new Runnable(){
			@Override
			public void run() {
				String network;
				try {
					// A thrown exception, including a null type failing on trim, reports "Network
					// Error" and ends the run.
					network = UtilNetwork.getNetworkType(context).trim();
				}catch (Exception e) {
					setOnStreamingError("Network Error");
					return;					
				}
				if (ssoid == null) ssoid = "";
				String io = ssoid.length() < 1 ? "": PlaylistToken.genBase64(ssoid);
				
				ref_ = ref_ == null ? "":ref_;
				// Strips every whitespace character, e.g. "my app" becomes "myapp".
				ref_ = ref_.replaceAll("\\s","");
				
				episode_id_ = episode_id_ == null ? "":episode_id_; //Optional
				sample_flag_ = sample_flag_ == null ? "":sample_flag_;
				device_ = device_ == null ? "":device_;
				final String token = getToken();
				// A null token means no time was read; getUnixTime has posted an error for a
				// non-200 status or a failed content read, so the run just stops here.
				if (token == null) return;
				
				// Apart from the model, values are concatenated as given; only spaces are escaped
				// afterwards.
				String url = "http://www.stream-provider.example/"
						+"proxy_stream/rest/?project_id="+project_id_
						+"&scope="+scope_
						+"&content_type="+content_type_
						+"&content_id="+content_id_
						+"&product_id="+product_id_
						+"&lifestyle="+lifestyle_
						+"&network="+network
						+"&device="+device_
						+"&pl_token="+token
						+"&io="+io
						+"&ref="+ref_
						+"&eplisode_id="+episode_id_
						+"&channel=app"
						+"&sample_flag="+sample_flag_
						+"&format=json"
						+"&sso_id="+ssoid
						+"&bandwidth=hight&nosub=1&model="+URLEncoder.encode(Build.MODEL)
						+ optional;
				// Turns remaining spaces, e.g. in content ids or optional, into %20; ref spaces
				// were already removed.
				url = url.replaceAll(" ", "%20");
				LOG_Streaming.i(TAG,"1 : URL REQUEST : "+url);
				appPreferences.setLastLog("Step 1 : URL REQUEST : \n" +url);
				final String request = url;
				// "GEN_STREAMING" is the type tag that rendercallback matches to recognise this
				// reply.
				handle.post(new Runnable(){
					@Override
					public void run() {
						UtilHttpConnection.get(context,request,null,"GEN_STREAMING",null,0,StreamingGenerator.this,true, LOG_Streaming.isLoggable());
					}
				});
			}			
		}).start();		
	}
	public void setStreamingListener(StreamingListener streamingListener){
		this.streamingListener = streamingListener;
	}
	@Override
	public void rendercallback(String data, String _type) {
		// Replies with any other type tag are ignored.
		if(_type.equals("GEN_STREAMING")){
			LOG_Streaming.i(TAG,"2 : Response : "+data);
			appPreferences.appendLog("Step 2 : Server Response : \n" +data);
			String url = data.split("\\|")[0];
			LOG_Streaming.i(TAG,"3 : Split data : "+url);
			appPreferences.appendLog("Step 3 : Split data : \n" +url);
			// A blocking fetch on whatever thread delivers this callback; if no stream line is
			// found the split address itself is passed on.
			url = getHtmlContent(url).trim();
			LOG_Streaming.d(TAG,"5 : Last : \n"+url);
			setOnStreamingSuccess(url);
		}
		
	}

	@Override
	public void errorcallback(String _message) {
		setOnStreamingError(_message);
	}
	
	//  ------------------- Token -----------------------
	private String getToken(){
		String time = getUnixTime();
		if (time == null) return null;
		// With scope "platform", type "music", time T, key K, project p1 and content c1 this reads
		// "platform|music|T|K|p1|c1".
		String pre_token = scope_+"|"+content_type_+"|"+time+"|"+KEY_Project+"|"+project_id_+"|"+content_id_;
		String token = "";
		try {
			// If signing throws, the token stays "" and the request goes out with an empty
			// pl_token.
			token = PlaylistToken.genBase64New(pre_token, KEY_Project);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return token;		
	}
	//----------------------- get UnixTime ----------------
	private String getUnixTime(){
		// Synchronous GET of the server time. Any exception during execute leaves rescode at 0,
		// which is then reported as "rescode : 0".
		HttpClient httpclient = new DefaultHttpClient();
    	int rescode = 0;
        HttpGet httpget = new HttpGet("http://playlistservices.stream-provider.example/get_time.php?type=2");
        HttpResponse response = null;
        try {
            response = httpclient.execute(httpget);
            rescode = response.getStatusLine().getStatusCode();

        } catch (ClientProtocolException e) {
            LOG_Streaming.e("",e.getMessage());

        } catch (IOException e) {
        	LOG_Streaming.e("",e.getMessage());

        }catch (Exception e) {
            LOG_Streaming.e("",e.getMessage());

        }
        InputStream instream = null ;
        if (rescode==200){
            HttpEntity entity = response.getEntity();
            if (entity != null) {
				try {
					instream = entity.getContent();
				} catch (IllegalStateException e) {
					setOnStreamingError("IllegalStateException");
					LOG_Streaming.e(TAG, "Error on getUnixTime", e);
				} catch (IOException e) {
					setOnStreamingError("IOException");
					LOG_Streaming.e(TAG, "Error on getUnixTime", e);
				}
            }
        }
        else{
            setOnStreamingError("rescode : " + rescode);
        }
        // Called even when no stream was obtained; its handlers absorb the null stream and return
        // "", and the null check on instream then yields null. trim drops the newline that reading
        // appends.
        String temp = convertStreamToString(instream);
        // Shut down only after reading, since the content stream belongs to the connection.
        httpclient.getConnectionManager().shutdown();
        return instream == null ? null : temp.trim();
	}
	//--------------- read stream into String ------------------
	private String convertStreamToString(InputStream is) {
		StringBuilder sb = new StringBuilder();
		try {
			 BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	            String line = null;
	            while ((line = reader.readLine()) != null) {
	            	// Each line gains "\n", so a reply of "123" becomes "123\n" before the caller
	            	// trims it.
	            	sb.append(line+"\n");
	            }
		} catch (IOException e) {
			LOG_Streaming.w(TAG, "Error convertStreamToString IOException", e);
		}catch (Exception e) {
			LOG_Streaming.w(TAG, "Error convertStreamToString Exception", e);
		}finally {
			try {
				// Runs in every outcome; a null stream throws here and lands in the generic catch.
				is.close();
			} catch (IOException e) {
				LOG_Streaming.w(TAG, "Error IOException", e);
			}catch (Exception e) {
				LOG_Streaming.w(TAG, "Error Exception", e);
			}
		}
		return sb.toString();
		
	}
	private String getHtmlContent(String url){
        LOG_Streaming.i(TAG,"URL getHtmlContent");
		
        HttpClient client = new DefaultHttpClient();
        try {
            HttpGet request = new HttpGet(url);
            HttpResponse response = client.execute(request);
            InputStream in = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));            
            String line;
            
            while ((line = reader.readLine()) != null) {
            	LOG_Streaming.v(TAG,"getHtmlContent : "+line);
            	if(line.startsWith("http") || line.startsWith("rtsp")){
            		in.close();
            		url = line;
            		LOG_Streaming.i(TAG,"4-a : getHtmlContent : "+url);
            		appPreferences.appendLog("Step 4 : getHtmlContent : \n" +url);
            		return url;
            	}
            	
            }
            in.close();
        } catch (Exception e) {
        	LOG_Streaming.w(TAG, "HTML can't getHtmlContent : "+url, e);
        } finally {
        	// Releases the connection on every path, including the early return from inside the
        	// loop.
        	client.getConnectionManager().shutdown();
        }
        
        return url;
    }
	//-------------- on Success ---------------------
	// the listener is called on the thread that made this generator (the replies come on a worker)
	private void setOnStreamingSuccess(final String _url){
		// Only success appends a final step; errors are reported without touching the log.
		appPreferences.appendLog("Step 5 : Play : \n" +_url);
		handle.post(new Runnable(){
			@Override
			public void run() {
				try {
					// Exceptions thrown by the listener are swallowed so they don't escape the
					// Handler.
					streamingListener.onStreamingSuccess(_url);
				} catch (Exception e) {
				}
			}
		});
	}
	//-------------- on Error ---------------------
	private void setOnStreamingError(final String _message){
		handle.post(new Runnable(){
			@Override
			public void run() {
				try {
					// Same pattern as success: posted to the Handler, listener exceptions
					// swallowed.
					streamingListener.onStreamingError(_message);
				} catch (Exception e) {
				}
			}
		});
	}
	//---------- setter -----------------
	public void setScope(String scope_) {
		this.scope_ = scope_;
	}
	public void setContentType(String content_type_) {
		this.content_type_ = content_type_;
	}
	public void setContentID(String content_id_) {
		this.content_id_ = content_id_;
	}	
	public void setProjectID(String project_id_) {
		this.project_id_ = project_id_;
	}
	public void setRef(String ref_) {
		this.ref_ = ref_;
	}
	public void setProductID(String product_id_) {
		this.product_id_ = product_id_;
	}	
	public void setLifestyle(String lifestyle_) {
		this.lifestyle_ = lifestyle_;
	}
	public void setDevice(String device){
		this.device_ = device;
	}
	public void setEpisodeID(String episode_id_) {
		this.episode_id_ = episode_id_;
	}
	public void setSampleFlag(String sample_flag_) {
		this.sample_flag_ = sample_flag_;
	}
	public void setSSOID(String ssoid) {
		this.ssoid = ssoid;
	}
	public void setKEYProject(String kEY_Project) {
		KEY_Project = kEY_Project;
	}
	public void setOptional(String optional) {
		if(optional == null) optional = "";
		// "a=1" becomes "&a=1" and null or "" becomes "&"; a value already starting with "&" is
		// kept.
		this.optional = optional.startsWith("&") ? optional : "&"+optional;
	}
	
	
	
	
	
}
