/*
 * Gives a Gallery one square ImageView per track, handing each track's thumbnail URL to the shared
 * ImageLoader. It keeps a reference to the caller's list rather than a copy, so count and items
 * follow whatever that list holds when the Gallery asks.
 */
package com.alrovio.HMusic.MusicPlayer.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.alrovio.HMusic.MusicPlayer.Music;
import com.alrovio.HMusic.MusicPlayer.Utilities.ImageLoader;

import java.util.List;

/**
 * One cover per track of the shared list: the track's thumbnail, or the cover drawable until it
 * is loaded or when there is none.
 */
@SuppressWarnings("deprecation")
public class CoverFlowAdapter extends BaseAdapter {

	private Context context;
	private List<Music> musicList;
	private ImageLoader imageLoader;

	public CoverFlowAdapter(Context context, List<Music> musicList) {
		this.context = context;
		this.musicList = musicList;
		imageLoader = new ImageLoader(context);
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
		// The id is just the position, so it belongs to the row slot, not to the track in it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 160 dp turned into pixels; at density 2.0 each side is 320 px.
		int size = (int) (160 * context.getResources().getDisplayMetrics().density);
		// convertView is ignored, so each call builds a fresh view with its own tag and image.
		ImageView cover = new ImageView(context);
		cover.setLayoutParams(new Gallery.LayoutParams(size, size));
		cover.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageLoader.DisplayImage(musicList.get(position).getThumbnailUrl(), cover);
		return cover;
	}
}
