/*
 * Stand-in for the two-way-gridview library's TwoWayGridView (not served by any registry).
 * A GridView that, when its scroll direction for the current orientation is horizontal,
 * lays its items out as rows of one line each (numRows) with as many columns as items need.
 */
package com.jess.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.ListAdapter;

public class TwoWayGridView extends TwoWayAbsListView {

	public static final int SCROLL_VERTICAL = 0;
	public static final int SCROLL_HORIZONTAL = 1;

	private int scrollDirectionPortrait = SCROLL_VERTICAL;
	private int scrollDirectionLandscape = SCROLL_VERTICAL;
	private int numRows = 1;

	public TwoWayGridView(Context context) {
		super(context);
	}

	public TwoWayGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			String ns = "http://schemas.android.com/apk/res-auto";
			scrollDirectionPortrait = "horizontal".equals(attrs.getAttributeValue(ns, "scrollDirectionPortrait")) ? SCROLL_HORIZONTAL : SCROLL_VERTICAL;
			scrollDirectionLandscape = "horizontal".equals(attrs.getAttributeValue(ns, "scrollDirectionLandscape")) ? SCROLL_HORIZONTAL : SCROLL_VERTICAL;
		}
	}

	public void setScrollDirectionPortrait(int direction) {
		scrollDirectionPortrait = direction;
		fitColumns();
	}

	public void setScrollDirectionLandscape(int direction) {
		scrollDirectionLandscape = direction;
		fitColumns();
	}

	public void setNumRows(int rows) {
		numRows = rows < 1 ? 1 : rows;
		fitColumns();
	}

	public void setRowHeight(int height) {
		setMinimumHeight(height);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		fitColumns();
	}

	private boolean isHorizontal() {
		boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		return (landscape ? scrollDirectionLandscape : scrollDirectionPortrait) == SCROLL_HORIZONTAL;
	}

	private void fitColumns() {
		ListAdapter adapter = getAdapter();
		if (isHorizontal() && adapter != null) {
			setNumColumns(Math.max(1, (adapter.getCount() + numRows - 1) / numRows));
		}
	}
}
