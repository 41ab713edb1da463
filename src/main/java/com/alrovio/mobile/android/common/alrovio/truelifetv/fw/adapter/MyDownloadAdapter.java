/*
 * Shows the user's downloaded files in a ListView and lets the user open or delete them. The
 * constructor wraps the given list of record maps in the inner ListAdapter, and render attaches it
 * to the view. Each row shows a URL-decoded title and a thumbnail loaded through CacheImageLoader.
 * A tap opens the file with ACTION_VIEW. A long press asks for confirmation, then deletes the
 * file, its tbl_mydownload record and the list entry. The outer class and its inner adapter share
 * the list, the adapter field and the default bitmap.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.R;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.db.adapter.DatabasePoolAdapter;
import com.alrovio.mobile.android.util.imageloader.CacheImageLoader;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

public class MyDownloadAdapter {
	
	private File file = null;
	private String PATH 	= "";
	/**
	 * Default avatar, used only for its width and height as the thumbnail size in every row.
	 */
	private Bitmap bmp 	= null;
	private String USERID  = "";
	private ListAdapter adapter = null;
	/**
	 * Same list object the inner adapter displays, so removing from it here changes what the
	 * adapter shows.
	 */
	private List<HashMap<String,String>> itemListObj  = null; 
	Context  context 	= null;
	private ListView listViewObj 	= null;
	
	public MyDownloadAdapter(Context context,ListView listViewObj,String userid,List<HashMap<String,String>> itemListObj) {
		this.USERID 		= userid;
		this.context 		= context;
		this.listViewObj 	= listViewObj;
		this.itemListObj 	= itemListObj;	
		this.adapter		= new ListAdapter(this.context, R.layout.row_mydownload, this.itemListObj);
	}
	
	public void render(){
		this.listViewObj.setAdapter(adapter);
	}
	
	class ListAdapter extends ArrayAdapter<HashMap<String,String>>{

		private List<HashMap<String,String>> items = null;
		Context context = null;
		
		public ListAdapter(Context context,int textViewResourceId, List<HashMap<String,String>> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			this.context = context;
			
			// Decoded once when the adapter is built; every getView call relies on it being set.
			MyDownloadAdapter.this.bmp = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.avatar_default);
		}

		@Override
		public int getCount(){
			return this.items.size();
		}

		@Override
		public HashMap<String,String> getItem(int position){
			return this.items.get(position);
		}

		@Override
		public long getItemId(int position){
			return position;
		}

		@Override
		public View getView(final int positions, View v, ViewGroup parent) {
			
			ViewHolder holder = null;
			
			// A new row inflates the layout and caches its two views in a ViewHolder tag; a
			// recycled row reuses that tag instead of looking the views up again.
			if (v == null){
				LayoutInflater mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = mInflater.inflate(R.layout.row_mydownload, null);
				holder = new ViewHolder();
				holder.row_mydownload_thumb= (ImageView) v.findViewById(R.id.row_mydownload_thumb);
				holder.row_mydownload_title = (TextView) v.findViewById(R.id.row_mydownload_title);
				v.setTag(holder);
			}else{
				holder =(ViewHolder)v.getTag();
			}
			
			final HashMap<String,String> o = this.items.get(positions);
			if (o != null){
				try{
					// Titles are URL-decoded for display. A decode error shows the raw title
					// and the rest of the row is still bound.
					try{
						holder.row_mydownload_title.setText(URLDecoder.decode(String.valueOf(o.get("title")),"UTF-8"));
					}catch (Exception e) {
						holder.row_mydownload_title.setText(String.valueOf(o.get("title")));
					}
					
					
					holder.row_mydownload_thumb.setTag(String.valueOf(o.get("thumbnail")));
					// Every thumbnail is sized to the default avatar's width and height in pixels.
					holder.row_mydownload_thumb.setLayoutParams(new RelativeLayout.LayoutParams(bmp.getWidth(), bmp.getHeight()));
					CacheImageLoader.getInstance(MyDownloadAdapter.this.context).load(holder.row_mydownload_thumb, String.valueOf(o.get("thumbnail")),true);
					
					// Open the downloaded file with a matching viewer
					v.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
							if(String.valueOf(o.get("type")).equalsIgnoreCase("photo")){
								intent.setDataAndType(Uri.parse("file://"+ String.valueOf(o.get("file_path"))), "image/*");
							}else if(String.valueOf(o.get("type")).equalsIgnoreCase("audio")){
								intent.setDataAndType(Uri.parse("file://"+ String.valueOf(o.get("file_path"))), "audio/*");
							}else if(String.valueOf(o.get("type")).equalsIgnoreCase("video")){
								intent.setDataAndType(Uri.parse("file://"+ String.valueOf(o.get("file_path"))), "video/*");
							}
			                MyDownloadAdapter.this.context.startActivity(intent);
						}
					});
					
					// Ask before deleting the file and its record
					v.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							AlertDialog.Builder builder = new AlertDialog.Builder(MyDownloadAdapter.this.context);
							builder.setIcon(R.drawable.icon);
							builder.setTitle(MyDownloadAdapter.this.context.getString(R.string.app_name));
							builder.setMessage("Do you want to delete this file?");
							builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// Nothing is removed unless the stored path is an existing
									// regular file; a missing file leaves the record and the row
									// in place.
									File file = new File(String.valueOf(o.get("file_path")));
									if(file.isFile()){
										file.delete();
										// The database row is matched by the user id and the
										// record's id.
										DatabasePoolAdapter.getInstance(MyDownloadAdapter.this.context).delete("tbl_mydownload",USERID,String.valueOf(o.get("id")));							
										// positions is the index captured when the row was bound;
										// removing from the shared list and then notifying makes
										// the ListView redraw without it.
										itemListObj.remove(positions);
										adapter.notifyDataSetChanged();
									}
								}
							});
							
							builder.setNegativeButton(R.string.button_cancel, null);
							builder.show();
							// Returning true consumes the long press, so the click
							// handler does not run on release.
							return true;
						}
					});
				}catch (Exception e) {}
			}
			return v;
		}
	}
	
	/**
	 * Caches a row's views in its tag; static, so it holds no reference to the adapter.
	 */
	static class ViewHolder {
		ImageView row_mydownload_thumb;
		TextView row_mydownload_title;
	}
}
