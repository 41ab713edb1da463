/*
 * Shows the stored play history in a drag-and-drop list, lets the user reorder it, and writes the
 * new order back when the screen pauses. onCreate loads the list from DB_MusicHistory and hands
 * that same List to the adapter. drop reorders it and calls notifyDataSetChanged to refresh the
 * view. onPause saves each item's index as its order.
 */
package com.alrovio.HMusic.MusicPlayer;

import android.app.ListActivity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.alrovio.HMusic.MusicPlayer.Database.DB_MusicHistory;
import com.alrovio.HMusic.MusicPlayer.component.DndListView;
import com.alrovio.HMusic.MusicPlayer.component.DndListViewAdapter;

import java.util.List;

public class MusicHistory extends ListActivity implements DndListView.DragDropListener {
	private ImageView btnPageBack;
	private DndListView lvList;
	private DndListViewAdapter adapter;

	List<Music> musicList;

	/**
	 * Set by the first drag callback so the drag is logged once; drop acts only while it is set.
	 */
	private boolean isDnd = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.music_history);

		initControls();

		DB_MusicHistory dbMusic = new DB_MusicHistory(getApplicationContext());
		musicList = dbMusic.getMusic();
		adapter = new DndListViewAdapter(this, musicList);

		setListAdapter(adapter);

	}

	private void initControls() {

		btnPageBack = (ImageView) findViewById(R.id.btnPageBack);
		btnPageBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		lvList = (DndListView) getListView();
		lvList.setDragDropListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Persist the current list order
		DB_MusicHistory dbMusic = new DB_MusicHistory(getApplicationContext());

		// The loop index becomes the stored order, so the item at the top is saved with order 0.
		for (int i = 0; i < musicList.size(); i++) {
			dbMusic.updateOrderListByContentID(musicList.get(i)
					.getContent_id(), i);
		}

	}

	@Override
	public void drag(int from, int to) {
		if (!isDnd) {
			isDnd = true;

			Log.i("Drag and Drop : drag", "from : " + from + ", to : " + to);
		}
	}

	@Override
	public void drop(int from, int to) {
		if (isDnd) {

			Log.i("Drag and Drop : drop", "from : " + from + ", to : " + to);

			// Example: from 0 to 2 on [A,B,C] removes A to give [B,C], then inserts at index 2 to
			// give [B,C,A].
			if (from != to) {
				Music item = musicList.remove(from);
				musicList.add(to, item);
				isDnd = false;
				adapter.notifyDataSetChanged();
			}

		}
	}

}
