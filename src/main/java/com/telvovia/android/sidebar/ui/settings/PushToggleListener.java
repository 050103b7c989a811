/*
 * Toggle handler for the push setting row: it finds the row's map through the button's position
 * tag, updates the map's value, switches push, and persists the choice under "pushEnabled".
 */
package com.telvovia.android.sidebar.ui.settings;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

import com.urbanairship.push.d;

import java.util.Map;

class PushToggleListener implements CompoundButton.OnCheckedChangeListener {
	final SettingsAdapter adapter;
	
	PushToggleListener(SettingsAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override public void onCheckedChanged(CompoundButton checkButton, boolean isChecked) {
		int position = (Integer) checkButton.getTag();

			Map<String,Object> settingMap = (Map) adapter.contents.get(position);
			boolean currentValue = (Boolean)settingMap.get("value");
			
			// SettingsAdapter's setChecked also fires this listener; the equality check makes that
			// call do nothing, so only a real change of state acts.
			if (currentValue != isChecked) {
				settingMap.put("value", isChecked);
				
				if (isChecked) {
					d.d();
				} else {
					d.e();
				}
				
				SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(adapter.context).edit();
				edit.putBoolean("pushEnabled", isChecked);
				edit.apply();
			}
	}
}
