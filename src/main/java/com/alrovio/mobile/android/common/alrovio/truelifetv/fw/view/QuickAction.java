package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

/**
 * A popup window on an anchor view. Subclasses build their content in onCreate, which runs each
 * time the popup is shown. Subclasses are inner classes of fragments and use the fragments'
 * members by their simple names, so this class declares no other non-private member.
 */
public abstract class QuickAction {
	protected View anchor;
	private PopupWindow window;
	private View root;

	public QuickAction(View anchor) {
		this.anchor = anchor;
		window = new PopupWindow(anchor.getContext());
		// A background lets a touch outside the popup dismiss it; focus lets an EditText in it
		// take the soft keyboard.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setFocusable(true);
		window.setOutsideTouchable(true);
	}

	protected void onCreate() {
	}

	public void setContentView(View root) {
		this.root = root;
		window.setContentView(root);
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		window.setOnDismissListener(listener);
	}

	public void dismiss() {
		window.dismiss();
	}

	private void prepare(int width, int height) {
		onCreate();
		window.setWidth(width);
		window.setHeight(height);
		root.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
	}

	/** Above the anchor, left edges aligned, moved by xOff/yOff. */
	public void showLikeQuickAction(int xOff, int yOff) {
		prepare(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		window.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + xOff, location[1] - root.getMeasuredHeight() + yOff);
	}

	/** Full width at the bottom of the screen. */
	public void showLikeQuickActionFullBottom() {
		prepare(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	/** Below the anchor, right edges aligned, moved by xOff/yOff. */
	public void showLikePopDownMenuRight(int xOff, int yOff) {
		prepare(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		window.showAsDropDown(anchor, anchor.getWidth() - root.getMeasuredWidth() + xOff, yOff);
	}

	/** Below the anchor, full width. */
	public void showLikePopDownMenuRightFull() {
		prepare(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.showAsDropDown(anchor);
	}

	/** Below the anchor, full width, down to the bottom of the screen. */
	public void showLikePopDownMenuRightFullWH() {
		prepare(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		window.showAsDropDown(anchor);
	}
}
