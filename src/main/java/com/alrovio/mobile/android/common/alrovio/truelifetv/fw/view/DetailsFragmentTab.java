/*
 * Tablet form of DetailsFragment: same loading and play flow; only the inflated layout differs.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view;

import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.R;

import java.util.HashMap;

/** DetailsFragment in the tablet layout: poster beside the text. */
public class DetailsFragmentTab extends DetailsFragment {

	public DetailsFragmentTab(HashMap<String, String> item, boolean play) {
		this(item, play, false);
	}

	public DetailsFragmentTab(HashMap<String, String> item, boolean play, boolean info) {
		super(item, play, info);
		// Set after super() returns, which is before onCreateView reads layout.
		layout = R.layout.details_fragment_tab;
	}
}
