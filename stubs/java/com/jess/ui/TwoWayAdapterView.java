/*
 * Stand-in for the two-way-gridview library's TwoWayAdapterView (not served by any registry).
 * It rests on android's GridView and hands the platform's item selection on to the
 * library's listener type. Only the members the app calls.
 */
package com.jess.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;

public abstract class TwoWayAdapterView<T extends Adapter> extends GridView {

	public interface OnItemSelectedListener {
		void onItemSelected(TwoWayAdapterView<?> parent, View view, int position, long id);

		void onNothingSelected(TwoWayAdapterView<?> parent);
	}

	public TwoWayAdapterView(Context context) {
		super(context);
	}

	public TwoWayAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
		super.setOnItemSelectedListener(listener == null ? null : new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemSelected(TwoWayAdapterView.this, view, position, id);
			}

			public void onNothingSelected(AdapterView<?> parent) {
				listener.onNothingSelected(TwoWayAdapterView.this);
			}
		});
	}
}
