package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view;

/**
 * Live TV on phones: the screen of NavigateLiveViewFragmentTab, whose layout already puts the
 * channel strip under the player in portrait and beside it in landscape.
 */
public class NavigateLiveViewFragment extends NavigateLiveViewFragmentTab {

	public NavigateLiveViewFragment() {
		super();
	}

	public NavigateLiveViewFragment(String channelTitle) {
		super(channelTitle);
	}
}
