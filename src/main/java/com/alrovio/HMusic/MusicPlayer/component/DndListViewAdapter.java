/*
 * Supplies rows for a list of Music entries, each showing the title, the description and a cover
 * image that ImageLoader fetches from the thumbnail URL. The adapter keeps the list reference it
 * is given, so getCount and getView read that list's current contents on each call.
 */
package com.alrovio.HMusic.MusicPlayer.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrovio.HMusic.MusicPlayer.Music;
import com.alrovio.HMusic.MusicPlayer.R;
import com.alrovio.HMusic.MusicPlayer.Utilities.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DndListViewAdapter extends BaseAdapter {


	private List<Music> musicList = new ArrayList<Music>();
	
	private LayoutInflater mInflater;
	public ImageLoader imageLoader; 


	public DndListViewAdapter(Context mContext, List<Music> mList) {
		mInflater = LayoutInflater.from(mContext);
		this.musicList = mList;
		imageLoader = new ImageLoader(mContext);
	}
		
	@Override
	public int getCount() {
		return musicList.size();
	}

	@Override
	public Object getItem(int position) {
		return musicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an entry's id changes when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Music music = (Music) musicList.get(position);
	    ViewHolder holder;
		// Recycled rows reuse their ViewHolder, but it caches only the title view; the description
		// and cover views are looked up again on every call.
		if (convertView == null) {
		      convertView = mInflater.inflate(R.layout.music_history_item, null);
		      holder = new ViewHolder();
		      holder.item = (TextView) convertView.findViewById(R.id.txtTitleAudio);
		      convertView.setTag(holder);
		    } else {
		      holder = (ViewHolder) convertView.getTag();
		}
		        
		holder.item.setText(music.getTitle());
		TextView channel_title = (TextView) convertView.findViewById(R.id.txtDescAudio);
		channel_title.setText(musicList.get(position).getDesc());

		ImageView channal_logo = (ImageView) convertView.findViewById(R.id.imgCover);
		imageLoader.DisplayImage(musicList.get(position).getThumbnailUrl(), channal_logo);
		        
		return convertView;
	}

	class ViewHolder {
		TextView item;	
	}

}
