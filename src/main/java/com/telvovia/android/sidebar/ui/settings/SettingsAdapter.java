/*
 * Adapter that turns each settings map into a row holding a label and a ToggleButton; "name"
 * supplies the label and "value" the checked state.
 */
package com.telvovia.android.sidebar.ui.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telvovia.android.sidebar.R;

import java.util.List;
import java.util.Map;

public class SettingsAdapter extends ArrayAdapter {
	Context context;
	/**
	 * This is the same list passed to the superclass, kept so that rows and PushToggleListener can
	 * read and update the maps by position.
	 */
	List contents;
	
	public SettingsAdapter(Context context, List settings) {
		super(context, R.layout.settings_list_entry, settings);
		this.context = context;
		this.contents = settings;
	}
	
	@Override public View getView(int position, View convertView, ViewGroup parent) {
		ToggleButton pushEnableButton = null;
		
		// The listener is attached only when a row is inflated; recycled rows keep theirs, which
		// works because it looks up the row by tag when the event fires.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.settings_list_entry, parent, false);
			
			pushEnableButton = (ToggleButton) convertView.findViewById(R.id.settings_list_entry_toggle);
			
			pushEnableButton.setOnCheckedChangeListener(new PushToggleListener(this));
		}
		
		if (pushEnableButton == null) {
			pushEnableButton = (ToggleButton) convertView.findViewById(R.id.settings_list_entry_toggle);
		}

		TextView name = (TextView) convertView.findViewById(R.id.group_new_group_recipient_token_text);
		
			Map<String,Object> settingMap = (Map) this.contents.get(position);
			name.setText((String)settingMap.get("name"));
			boolean enableState = (Boolean)settingMap.get("value");
		
		// The tag must be set before setChecked, so that the listener fired by setChecked finds
		// this row's map rather than a stale or missing one.
		pushEnableButton.setTag(position);
		pushEnableButton.setChecked(enableState);

		return convertView;
	}
}
