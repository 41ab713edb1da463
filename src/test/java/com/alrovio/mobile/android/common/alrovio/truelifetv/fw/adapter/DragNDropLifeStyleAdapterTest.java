/*
 * Checks that DragNDropLifeStyleAdapter moves and removes entries of its item list, and builds
 * each row as a LifeStyleListRow whose title and switch follow the item's "status".
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view.LifeStyleListRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DragNDropLifeStyleAdapterTest {

	@Test
	public void dropsARowToANewPlaceAndRemovesOne() {
		List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		for (String title : new String[] { "Food", "Travel", "Music" }) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("title", title);
			item.put("status", title.equals("Travel") ? "off" : "on");
			items.add(item);
		}
		DragNDropLifeStyleAdapter adapter = new DragNDropLifeStyleAdapter(RuntimeEnvironment.getApplication(), 0, items);
		// Moving item 0 to position 2 turns Food, Travel, Music into Travel, Music, Food. Removing
		// index 1 then drops Music, which leaves Travel and Food.
		adapter.onDrop(0, 2);
		adapter.onRemove(1);
		assertEquals(2, adapter.getCount());
		LifeStyleListRow travel = (LifeStyleListRow) adapter.getView(0, null, null);
		LifeStyleListRow food = (LifeStyleListRow) adapter.getView(1, null, null);
		assertEquals("Travel", travel.title.getText().toString());
		// An "off" item hides its switch, while the "on" item Food shows a checked switch that
		// cannot be toggled.
		assertEquals(View.INVISIBLE, travel.enable.getVisibility());
		assertEquals("Food", food.title.getText().toString());
		assertTrue(food.enable.isChecked());
		assertFalse(food.enable.isEnabled());
	}
}
