/*
 * Backs a reorderable list of settings rows, each a map with a "title" and an on/off "status",
 * drawn as LifeStyleListRow views. getView fills each recycled row. In edit mode, set by setEdit,
 * it also shows the drag icon and enables the checkbox. A checkbox click writes the new status
 * straight into the item's map. onRemove and onDrop, called through the listener interfaces,
 * change the same list the adapter shows, so getItems returns the edited order.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.R;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.listener.DropListener;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.listener.RemoveListener;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view.LifeStyleListRow;

import java.util.HashMap;
import java.util.List;

public final class DragNDropLifeStyleAdapter extends ArrayAdapter<HashMap<String,Object>> implements RemoveListener, DropListener {

	private List<HashMap<String,Object>> items;
	private List<HashMap<String,Object>> mitems;
	private Context context;

	private boolean isEdit=false;

	public DragNDropLifeStyleAdapter(Context context, int textViewResourceId, List<HashMap<String,Object>> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		this.context = context;
	}

	private void init(Context context, int[] layouts, int[] ids, List<HashMap<String,Object>> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount(){
		return this.items.size();
	}

	@Override
	public HashMap<String,Object> getItem(int position){
		return items.get(position);
	}
	public List<HashMap<String,Object>> getItems(){ 
		return items;
	}

	@Override
	public long getItemId(int position){
		// Ids are positions, so an item's id changes after a drop or removal.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final HashMap<String,Object> o = items.get(position);
		
		// Rows are recycled, so every property below is reset before being set for this item.
		if (convertView == null){
			convertView = new LifeStyleListRow(this.context);
		}else{
			convertView = (LifeStyleListRow) convertView;
		}
		
		((LifeStyleListRow) convertView).icon.setBackgroundDrawable(null);
		((LifeStyleListRow) convertView).icon.setImageBitmap(null);
		((LifeStyleListRow) convertView).icon.setBackgroundResource(R.drawable.icmpmove);
		((LifeStyleListRow) convertView).icon.setVisibility(View.GONE);
		((LifeStyleListRow) convertView).enable.setEnabled(false);
		
		((LifeStyleListRow) convertView).title.setText(String.valueOf(o.get("title")));
		((LifeStyleListRow) convertView).enable.setChecked(false);
		// Only "off" unchecks the box; "on", any other value or a missing status (read as "null")
		// leaves it checked.
		if(String.valueOf(o.get("status")).equalsIgnoreCase("off")){
			((LifeStyleListRow) convertView).enable.setChecked(false);
		}else{
			((LifeStyleListRow) convertView).enable.setChecked(true);
			((LifeStyleListRow) convertView).enable.setVisibility(View.VISIBLE);
		}
		
		if(isEdit()){
			((LifeStyleListRow) convertView).enable.setEnabled(true);
			((LifeStyleListRow) convertView).enable.setVisibility(View.VISIBLE);
			((LifeStyleListRow) convertView).icon.setVisibility(View.VISIBLE);
		}else{
			((LifeStyleListRow) convertView).enable.setEnabled(false);
			((LifeStyleListRow) convertView).icon.setVisibility(View.GONE);
			// Outside edit mode an off row hides its checkbox with INVISIBLE, which keeps its
			// space in the layout.
			if(String.valueOf(o.get("status")).equalsIgnoreCase("off")){
				((LifeStyleListRow) convertView).enable.setVisibility(View.INVISIBLE);
			}else{
				((LifeStyleListRow) convertView).enable.setChecked(true);
			}
		}
		// Toggle the item's status between "on" and "off"
		((LifeStyleListRow) convertView).enable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The map is captured by the listener, so the change lands in the list item itself
				// and survives scrolling.
				if(String.valueOf(o.get("status")).equalsIgnoreCase("off")){
					o.remove("status");
					o.put("status", "on");
				}else{ 
					o.remove("status");
					o.put("status", "off");
				}
			}
		});
		
		return convertView;
	}

	@Override
	public void onRemove(int which) {
		if (which < 0 || which >= items.size()) return;
		items.remove(which);
	}

	@Override
	public void onDrop(int from, int to) {
		// to is an index into the list after removal; e.g. [A,B,C] with from 0 and to 2 becomes
		// [B,C], then [B,C,A]. An index outside the list throws IndexOutOfBoundsException.
		HashMap<String,Object> temp = items.get(from);
		items.remove(from);
		items.add(to, temp);
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	public boolean isEdit() {
		return isEdit;
	}
}
