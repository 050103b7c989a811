/*
 * A long press on the settings version text passes the activity to MonitorActivity.monitorAccess;
 * returning true consumes the press, so no normal click follows.
 */
package com.telvovia.android.sidebar.ui.settings;

import android.view.View;

import com.telvovia.android.sidebar.ui.net_monitor.MonitorActivity;

class SettingsMonitorLongClickListener implements View.OnLongClickListener {
	final SettingsActivity activity;
	
	SettingsMonitorLongClickListener(SettingsActivity activity) {
		this.activity = activity;
	}
	
	@Override public boolean onLongClick(View v) {
    	MonitorActivity.monitorAccess(this.activity);
    	return true;
	}
}
