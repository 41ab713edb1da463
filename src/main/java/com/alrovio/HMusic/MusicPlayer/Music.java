/*
 * Holds one track's metadata and its position in a list, and forwards playback-state changes to
 * one registered listener. Entries are filled through setMusicEntry rather than a constructor, and
 * listOrder is set separately.
 */
package com.alrovio.HMusic.MusicPlayer;

import java.io.Serializable;

public class Music implements Serializable {

	public enum MusicState {
		LOADING, PLAY, PAUSE, END
	}

	private String content_id;
	private String url;
	private String title;
	private String desc;
	private String thumbnailUrl;
	private String share_url;
	private boolean can_download;
	private int listOrder;

	OnMusicStateChangedListener musicStateChangedListener = null;

	public void setMusicEntry(String content_id, String url, String title, String desc, String thumbnailUrl, String can_download, String share_url) {
		this.content_id = content_id;
		this.url = url;
		this.title = title;
		this.desc = desc;
		this.thumbnailUrl = thumbnailUrl;
		// can_download becomes true only for "y" or "Y"; any other string gives false.
		this.can_download = can_download.equalsIgnoreCase("y");
		this.share_url = share_url;
	}

	public String getContent_id() {
		return content_id;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public boolean canDownload() {
		return can_download;
	}

	public String getShareUrl() {
		return share_url;
	}

	public void setOnMusicStateChangedListener(OnMusicStateChangedListener l) {
		musicStateChangedListener = l;
	}

	/**
	 * Any exception from the listener call is caught and discarded, including the one thrown when
	 * no listener is set, so this method never fails and does nothing without a listener.
	 */
	public void setMusicState(MusicState state) {
		try {
			musicStateChangedListener.onMusicStateChangedListener(state);
		} catch (Exception e) {

		}
	}

	public interface OnMusicStateChangedListener {
		public abstract void onMusicStateChangedListener(MusicState state);
	}

	public int getListOrder() {
		return listOrder;
	}

	public void setListOrder(int listOrder) {
		this.listOrder = listOrder;
	}

}
