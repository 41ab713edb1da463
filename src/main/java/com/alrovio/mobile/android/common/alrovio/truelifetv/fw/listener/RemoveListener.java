package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.listener;

/**
 * Told when the row at a position is removed from a drag-and-drop list.
 */
public interface RemoveListener {
	void onRemove(int which);
}
