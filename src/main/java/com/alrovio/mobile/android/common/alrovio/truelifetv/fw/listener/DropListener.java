package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.listener;

/**
 * Told when a dragged row is dropped: it moves from one position to another.
 */
public interface DropListener {
	void onDrop(int from, int to);
}
