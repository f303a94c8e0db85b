/*
 * Shows section headers and setting rows in one list: a SettingSection gets view type 0, is drawn
 * with the section layout and cannot be tapped, while every other item is cast to SettingItem and
 * drawn as an enabled row.
 */
package com.galnono.app.doodlemaker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class SettingsAdapter extends ArrayAdapter<Object> {
	
	public SettingsAdapter(Context context, List<Object> objects) {
		super(context, 0, objects);
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Any object that is not a SettingSection counts as type 1, so it must be a SettingItem or
		// the cast in getView fails.
		return (getItem(position) instanceof SettingSection ? 0 : 1);
	}
	
	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) == 1;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView always matches the item's type, because getViewTypeCount reports
		// two types and the list recycles per type.
		if(getItemViewType(position) == 0) {
			if(convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.setting_section, null);
			}
			SettingSection section = (SettingSection)getItem(position);
			((TextView)convertView.findViewById(R.id.section_text)).setText(section.getTitle());
		} else {
			if(convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.setting_list_item, null);
			}
			SettingItem item = (SettingItem)getItem(position);
			((TextView)convertView.findViewById(R.id.item_text)).setText(item.getTitle());
		}
		return convertView;
	}
}
