/*
 * A long press on the info screen's version text calls MonitorActivity.monitorAccess with that
 * activity; returning true consumes the press.
 */
package com.telvovia.android.sidebar.ui.user;

import android.view.View;

import com.telvovia.android.sidebar.ui.net_monitor.MonitorActivity;

class InfoMonitorLongClickListener implements View.OnLongClickListener {
	final InfoActivity activity;
	
	InfoMonitorLongClickListener(InfoActivity activity) {
		this.activity = activity;
	}
	
	@Override public boolean onLongClick(View v) {
    	MonitorActivity.monitorAccess(this.activity);
    	return true;
	}
}
