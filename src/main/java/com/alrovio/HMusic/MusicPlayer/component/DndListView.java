package com.alrovio.HMusic.MusicPlayer.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A list whose rows are moved by drag and drop: a long press picks a row up, moving the finger
 * reports drag(from, to) with the row under it, releasing reports drop(from, to).
 */
public class DndListView extends ListView {

	public interface DragDropListener {
		void drag(int from, int to);

		void drop(int from, int to);
	}

	private DragDropListener dragDropListener;
	private int from = INVALID_POSITION, to;

	public DndListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				from = to = position;
				return true;
			}
		});
	}

	public void setDragDropListener(DragDropListener l) {
		dragDropListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (from == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		int position = pointToPosition((int) ev.getX(), (int) ev.getY());
		if (position != INVALID_POSITION) {
			to = position;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			dragDropListener.drag(from, to);
			break;
		case MotionEvent.ACTION_UP:
			dragDropListener.drop(from, to);
			from = INVALID_POSITION;
			break;
		case MotionEvent.ACTION_CANCEL:
			from = INVALID_POSITION;
			break;
		}
		return true;
	}
}
