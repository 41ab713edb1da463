package com.alrovio.HMusic.MusicPlayer.Utilities;

import android.content.Context;
import android.widget.ImageView;

import com.alrovio.HMusic.MusicPlayer.R;
import com.alrovio.mobile.android.util.imageloader.CacheImageLoader;

/**
 * Shows network images in ImageViews: the cover drawable at once, the image once the shared
 * CacheImageLoader has fetched it (kept in its memory cache).
 */
public class ImageLoader {

	private final CacheImageLoader loader;

	public ImageLoader(Context context) {
		loader = CacheImageLoader.getInstance(context);
	}

	public void DisplayImage(String url, ImageView imageView) {
		imageView.setTag(url);
		imageView.setImageResource(R.drawable.cover);
		if (url != null) {
			loader.load(imageView, url, true);
		}
	}
}
