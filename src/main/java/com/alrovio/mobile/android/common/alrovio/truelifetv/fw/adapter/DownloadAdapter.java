/*
 * Downloads one file over HTTP into a fixed folder on external storage and records it in the
 * tbl_mydownload table. The constructor builds the target path from the title and an extension.
 * start2Download then either shows a toast when that file already exists, or starts a worker
 * thread that checks the path, streams the body to disk and updates a DownloadNotification.
 * Progress, finish and failure calls are posted through a Handler, so the notification is touched
 * on the thread that created the adapter. The worker writes the byte counters that those posted
 * tasks read.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.adapter;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.R;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.db.adapter.DatabasePoolAdapter;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.notify.DownloadNotification;
import com.alrovio.mobile.android.util.UtilGenerator;
import com.alrovio.mobile.android.util.file.CacheObj;
import com.alrovio.mobile.android.util.file.UtilFileObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class DownloadAdapter {

	
	/**
	 * Source address; PATH below becomes the full target file path once the constructor appends
	 * title and extension.
	 */
	private String URL 			= ""; 
	private String PATH 		= ""; 
	private String TITLE 		= "";
	private String USER_ID 		= "";
	private String PATH_CONFIG 	= ""; 
	private HashMap<String,Object> CONFIG_FILE= null;
	
	/**
	 *	<p>
	 *		Variables for download
	 *	</p>
	 */
	private int offset = 0; // bytes returned by the last read
	/**
	 * Running total of bytes written, read by the posted progress tasks to compute the percentage.
	 */
	private int numRead = 0;
	/**
	 * Content-Length of the response; 0 when the header is missing or not a number, which stops
	 * the download before any file is created.
	 */
	private int filesize = 0;
    private FileOutputStream  fo = null;
    
	/**
	 * 	<p>
	 *		Variables for manage data
	 *	</p>
	 */	
	private CacheObj cache = null;
	private HashMap<String,Object> DATA = null;
	private HashMap<String,Object> DOWNLOAD_DATA = null;
	/**
	 *	<p>
	 *		context
	 *	</p>
	 */	

	private Context context = null;
	
	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that
	 * constructs the adapter, and every notification call runs there.
	 */
	Handler handler = new Handler();
	private Thread t  = null;
	private DownloadNotification noti = null;
	
	public DownloadAdapter(Context context,String user_id,String title,String url_download,HashMap<String,Object> data,HashMap<String,Object> download_data){
		this.DATA			= data;
		this.TITLE			= title;
		this.USER_ID		= user_id;
		this.context 		= context;
		this.URL 			= url_download;
		this.DOWNLOAD_DATA 	= download_data;
	     
		// Builds the folder path from two string resources and makes sure the folder exists before
		// any download targets it.
		this.PATH 			= Environment.getExternalStorageDirectory()+"/"+this.context.getString(R.string.cache_name)+"/"+this.context.getString(R.string.download_folder);
	    UtilFileObject.chkDir(PATH);
	    
		// Fall back to an extension derived from the content type
		String ext = String.valueOf(this.DOWNLOAD_DATA.get("extension"));
		// String.valueOf turns a missing key into "null", so both that and an empty value count as
		// absent; types other than clip, audio and photo keep that value as the extension.
		if(ext.equalsIgnoreCase("null") || ext.equals("")){
			if( String.valueOf(this.DOWNLOAD_DATA.get("type")).equalsIgnoreCase("clip")){  ext = "mp4";}
			else if(String.valueOf(this.DOWNLOAD_DATA.get("type")).equalsIgnoreCase("audio")){ ext = "mp3";}
			else if(String.valueOf(this.DOWNLOAD_DATA.get("type")).equalsIgnoreCase("photo")){ ext = "jpeg";}
		}
		// Example: title "song" with type audio and no extension gives <folder>/song.mp3.
		PATH  = PATH+"/"+TITLE+"."+ext;
	}
	
	/**
	 * Resolves both paths canonically, removing "..", "." and symbolic links, then requires the
	 * target to sit strictly below the folder. The added separator keeps a sibling such as
	 * "downloads2" from matching "downloads", and a title containing "../" that resolves outside
	 * is rejected.
	 */
	private boolean isInDownloadFolder(String path) throws IOException {
		File base = new File(Environment.getExternalStorageDirectory()+"/"+this.context.getString(R.string.cache_name)+"/"+this.context.getString(R.string.download_folder)).getCanonicalFile();
		File target = new File(path).getCanonicalFile();
		return target.getPath().startsWith(base.getPath() + File.separator);
	}
	
	public void start2Download(){
		// An existing file at the target path means the item was downloaded before, so no thread
		// is started.
		if(!new File(this.PATH).exists()){
			// The notification id is the URL's hash code, so two downloads of the same URL share
			// one notification.
			this.noti = new DownloadNotification(context, this.URL.hashCode(), this.TITLE, this.DATA);
			this.t = new Thread(new Runnable() {
				
    			@Override
    			public void run() {
    				HttpURLConnection c = null;
    				InputStream is = null;
    				// Set once the output file has been opened, so the cleanup paths know a
    				// partial file and an open stream may exist.
    				boolean written = false;
    				try {
    					if(!isInDownloadFolder(PATH)){
    						throw new IOException("Invalid download path: " + PATH);
    					}
    			        
    			        URL u = new URL(DownloadAdapter.this.URL);
    			        c = (HttpURLConnection) u.openConnection();
    			        c.setRequestMethod("GET");
    			        c.setDoOutput(false);
    			        c.connect();
    			        
    			        String content_length = c.getHeaderField("Content-Length");
    			        try{
    			        	filesize = Integer.parseInt(content_length);
    			        }catch(Exception e){
    			        	filesize = 0 ;
    			        }
    			        
    			        // A zero size also covers an empty body or a response sent without the
    			        // header; such downloads end in failed() with no file written.
    			        if(filesize > 0){
    			        	is = c.getInputStream();
    			        	fo = new FileOutputStream(PATH);
    			        	written = true;
    	                    
    			        	byte[] buffer = new byte[1024];
    	                    offset = 0;
    	                    numRead = 0;
    	                    // The loop ends when read returns -1 at the end of the stream.
    	                    while ((offset = is.read(buffer)) > 0) {
    	                        fo.write(buffer, 0, offset);
    	                        numRead += offset;
    	                        
    	                        handler.post(new Runnable() {
    	                            public void run() {
    	                          	  // Widened to long before multiplying so large files do not
    	                          	  // overflow int; e.g. 512 of 2048 bytes gives 51200/2048 = 25
    	                          	  // percent. The value used is whatever numRead holds when the
    	                          	  // task runs, not when it was posted.
    	                          	  noti.update((int) (((long) numRead*100)/filesize));
    	                            }
    	                          });
    	                    }
    	                    
    	                    fo.flush();
    	                    fo.close();
    	                    is.close();
    	                    c.disconnect();
    	                    // A failed database insert is only logged; the file stays on disk and
    	                    // the notification still reports success.
    	                    try{
        	                     HashMap<String,String> DOWNLOAD_CONTENT = new HashMap<String, String>();
        	                     DOWNLOAD_CONTENT.put("id",UtilGenerator.genTransactionId());
        	                     DOWNLOAD_CONTENT.put("userid",USER_ID);
        	                     DOWNLOAD_CONTENT.put("title",TITLE);
        	                     DOWNLOAD_CONTENT.put("type",String.valueOf(DOWNLOAD_DATA.get("type")));
        	                     DOWNLOAD_CONTENT.put("thumbnail",String.valueOf(DOWNLOAD_DATA.get("thumbnail")));
        	                     DOWNLOAD_CONTENT.put("download_url",URL);
        	                     DOWNLOAD_CONTENT.put("file_path",PATH);
        	                     DatabasePoolAdapter.getInstance(context).insert("tbl_mydownload",DOWNLOAD_CONTENT);
        	                     
                    		}catch(Exception e){
                    			e.printStackTrace();
                    		}
    	                    
                    		handler.post(new Runnable() {
    	                            public void run() {
    	                            	noti.finished();
    	                            }
    	                    });
    			        	// The finally block still runs after this return.
    			        	return;
    			        }
    			        handler.post(new Runnable() {
    	                            public void run() {
    	                            	noti.failed();
    	                            }
    	                        });
    				}catch (Exception e) {
                        e.printStackTrace();
                        // Removes the partial file so a retry is not blocked by the existence
                        // check in start2Download.
                        if(written){
                        	new File(PATH).delete();
                        }
                        handler.post(new Runnable() {
                            public void run() {
                          	  noti.failed();
                            }
                        });
                    }finally{
                    	if(written){
                    		try{ fo.close(); }catch(IOException ce){}
                    	}
                    	if(is != null){
                    		try{ is.close(); }catch(IOException ce){}
                    	}
                    	if(c != null){
                    		c.disconnect();
                    	}
                    }
                }
    		});
			this.t.start();
		}else{
			Toast.makeText(this.context, "This Song has already exists", Toast.LENGTH_SHORT).show();
		}
	}
}
