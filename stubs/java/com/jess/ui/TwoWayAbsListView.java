/*
 * Stand-in for the two-way-gridview library's TwoWayAbsListView (not served by any registry):
 * hands the platform's scroll events on to the library's listener type.
 */
package com.jess.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;

public abstract class TwoWayAbsListView extends TwoWayAdapterView<ListAdapter> {

	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = 0;
		int SCROLL_STATE_TOUCH_SCROLL = 1;
		int SCROLL_STATE_FLING = 2;

		void onScrollStateChanged(TwoWayAbsListView view, int scrollState);

		void onScroll(TwoWayAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	public TwoWayAbsListView(Context context) {
		super(context);
	}

	public TwoWayAbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(final OnScrollListener listener) {
		// Scroll callbacks here come from the platform AbsListView beneath GridView and reach the
		// listener only through this wrapper, unlike the library, whose own list code calls it.
		super.setOnScrollListener(listener == null ? null : new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listener.onScrollStateChanged(TwoWayAbsListView.this, scrollState);
			}

			public void onScroll(AbsListView view, int first, int visible, int total) {
				listener.onScroll(TwoWayAbsListView.this, first, visible, total);
			}
		});
	}
}
