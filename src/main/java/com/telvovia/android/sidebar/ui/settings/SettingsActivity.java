/*
 * Settings screen: reads the saved push preference, builds a one-row list for SettingsAdapter, and
 * shows the app version, whose long press opens the network monitor. It reads the same
 * "pushEnabled" key that PushToggleListener writes, so the row shows the last toggle.
 */
package com.telvovia.android.sidebar.ui.settings;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.collect.ImmutableList;
import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.api.TrackingHandler;
import com.telvovia.android.sidebar.ui.BaseHeaderActivity;

import java.util.HashMap;
import java.util.Map;

public class SettingsActivity extends BaseHeaderActivity {
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.settings);
		this.noHeaderButton();
		this.setHeaderTitle(R.string.settings_title);
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
		// Defaults to true when the key was never written, so push reads as on until the user
		// first turns it off.
		boolean pushEnabled = settings.getBoolean("pushEnabled", true);

		//build the data for the list: "name" is the text shown, "value" is binary field for ToggleButton checked
		Map<String, Object> settingsData = new HashMap<String, Object>();
		settingsData.put("name", this.getResources().getString(R.string.settings_push_notification));
		settingsData.put("value", pushEnabled);

		// The list itself is immutable, but its single map stays mutable, and PushToggleListener
		// updates that map's "value" in place.
		SettingsAdapter adapter = new SettingsAdapter(this, ImmutableList.of(settingsData));
		ListView list = (ListView) this.findViewById(R.id.settings_list);
		list.setAdapter(adapter);
		
		//show the version and set up the hidden monitor button
		TextView version = (TextView) this.findViewById(R.id.settings_version);
		try {
			// The text is "v", then the versionName, then the versionCode in parentheses; if the
			// package lookup fails, the laid-out text stays and the stack trace is printed.
			version.setText("v" + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName + " (" + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode + ")");
		} catch (PackageManager.NameNotFoundException ex) {
			ex.printStackTrace();
		}
		version.setLongClickable(true);
		version.setOnLongClickListener( new SettingsMonitorLongClickListener(this));

		TrackingHandler.getInstance().trackEvent("ViewSettings");
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home button only finishes this activity, which returns to whatever screen launched
		// settings.
		case android.R.id.home:
			this.finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}	
}
