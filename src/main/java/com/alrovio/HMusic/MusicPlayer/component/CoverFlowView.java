package com.alrovio.HMusic.MusicPlayer.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The cover flow of the player: a horizontal gallery of covers. Adapter, animated selection and
 * the item selected/clicked listeners are the Gallery's own.
 */
@SuppressWarnings("deprecation")
public class CoverFlowView extends Gallery {

	public CoverFlowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
