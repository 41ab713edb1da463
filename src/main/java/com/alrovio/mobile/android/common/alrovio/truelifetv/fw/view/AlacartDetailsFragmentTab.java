/*
 * Tablet detail page with the pay-per-title flag set, so Play always opens the episode list
 * instead of streaming.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view;

import java.util.HashMap;

/** AlacartDetailsFragment in the tablet layout. */
public class AlacartDetailsFragmentTab extends DetailsFragmentTab {

	public AlacartDetailsFragmentTab(HashMap<String, String> item, boolean play, boolean info) {
		super(item, play, info);
		isalacart = true;
	}
}
