/*
 * Stand-in for the two-way-gridview library's TwoWayGridView (not served by any registry).
 * A GridView that, when its scroll direction for the current orientation is horizontal,
 * lays its items out as rows of one line each (numRows) with as many columns as items need, each
 * of its column width, and scrolls sideways (drag, setSelection) to the items past its right edge.
 */
package com.jess.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;

public class TwoWayGridView extends TwoWayAbsListView {

	public static final int SCROLL_VERTICAL = 0;
	public static final int SCROLL_HORIZONTAL = 1;

	private int scrollDirectionPortrait = SCROLL_VERTICAL;
	private int scrollDirectionLandscape = SCROLL_VERTICAL;
	private int numRows = 1;
	private float downX, lastX;
	private boolean dragging;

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

	// the adapter's count may have changed since setAdapter
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		fitColumns();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void setSelection(int position) {
		super.setSelection(position);
		if (isHorizontal()) {
			scrollSideways(position / numRows * (getColumnWidth() + getHorizontalSpacing()));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return drag(event) || super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!drag(event)) {
			return super.onTouchEvent(event);
		}
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			// ends the list's own tap or press on the item the drag began on
			MotionEvent cancel = MotionEvent.obtain(event);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		return true;
	}

	// a touch position is in the view; the items lie in the scrolled row
	@Override
	public int pointToPosition(int x, int y) {
		return super.pointToPosition(x + getScrollX(), y);
	}

	// a sideways drag past the touch slop scrolls a horizontal grid, even one that begins on an item
	private boolean drag(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = lastX = event.getX();
			dragging = false;
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			dragging |= isHorizontal() && Math.abs(event.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (dragging) {
				scrollSideways(getScrollX() + (int) (lastX - event.getX()));
			}
			lastX = event.getX();
		}
		return dragging;
	}

	private void scrollSideways(int x) {
		int row = getPaddingLeft() + getPaddingRight() + getNumColumns() * (getColumnWidth() + getHorizontalSpacing()) - getHorizontalSpacing();
		scrollTo(Math.max(0, Math.min(x, row - getWidth())), getScrollY());
	}

	private boolean isHorizontal() {
		boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		return (landscape ? scrollDirectionLandscape : scrollDirectionPortrait) == SCROLL_HORIZONTAL;
	}

	private void fitColumns() {
		ListAdapter adapter = getAdapter();
		setStretchMode(isHorizontal() ? NO_STRETCH : STRETCH_COLUMN_WIDTH);
		if (!isHorizontal()) {
			scrollTo(0, getScrollY());
		} else if (adapter != null) {
			setNumColumns(Math.max(1, (adapter.getCount() + numRows - 1) / numRows));
		}
	}
}
