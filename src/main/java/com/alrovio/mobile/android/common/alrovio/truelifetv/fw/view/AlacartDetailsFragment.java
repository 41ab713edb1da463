package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view;

import java.util.HashMap;

/**
 * Detail page of a pay-per-title item: plays through MoreEPFragment and HtmlFragment with
 * setAlacart(true), which report the view to the subscription service that holds the purchase.
 */
public class AlacartDetailsFragment extends DetailsFragment {

	public AlacartDetailsFragment(HashMap<String, String> item, boolean play, boolean info) {
		super(item, play, info);
		isalacart = true;
	}
}
