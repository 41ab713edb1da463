/*
 * Hosts a LevelDView inside a support fragment. The constructors store the data map and the two
 * flags, and onCreateView builds a new view from the activity and passes all three to its init.
 * onDestroy then calls the view's onClose.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

public class LevelDViewFragment extends Fragment {
	LevelDView v;
	/**
	 * stack stays false when the two-argument constructor is used.
	 */
	boolean first_level, stack = false;
	HashMap<String, Object> data;
	
	public LevelDViewFragment( HashMap<String, Object> data, boolean first_level ) {
		this.data = data;
		this.first_level = first_level;
		// A retained fragment keeps this instance, and so the data and flags in its fields, across
		// a configuration change, while onCreateView still builds a new view each time.
		setRetainInstance( true );
	}
	
	public LevelDViewFragment( HashMap<String, Object> data, boolean first_level, boolean stack ) {
		this.data = data;
		this.first_level = first_level;
		this.stack = stack;
		setRetainInstance( true );
	}
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = new LevelDView( getActivity() );    	
    	v.init(data, first_level, stack);
    	return v;
	}
    
    @Override
	public void onSaveInstanceState( Bundle outState) {
		super.onSaveInstanceState(outState);
    }
    

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	v.onClose();
    }
    
}
