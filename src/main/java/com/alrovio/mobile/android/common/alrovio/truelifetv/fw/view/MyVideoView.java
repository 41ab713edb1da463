package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView the screen sizes itself (changeVideoSize): half the screen inline, all of it in
 * full screen. Until then it measures as a plain VideoView.
 */
public class MyVideoView extends VideoView {
	private int width = -1;
	private int height = -1;

	public MyVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void changeVideoSize(int width, int height) {
		this.width = width;
		this.height = height;
		getHolder().setFixedSize(width, height);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (width < 0)
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		else
			setMeasuredDimension(width, height);
	}
}
