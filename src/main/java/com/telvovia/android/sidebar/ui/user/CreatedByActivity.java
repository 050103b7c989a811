/*
 * Static screen that shows the user_info_created_by layout under a titled header with no header
 * button; each time the screen resumes, it records a "ViewCreatedBy" user event.
 */
package com.telvovia.android.sidebar.ui.user;

import android.os.Bundle;

import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.api.TrackingHandler;
import com.telvovia.android.sidebar.ui.BaseHeaderActivity;

public class CreatedByActivity extends BaseHeaderActivity {
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.user_info_created_by);
		this.noHeaderButton();
		this.setHeaderTitle(R.string.user_info_created_by_title);
	}
	
	@Override public void onResume() {
		super.onResume();
		
		TrackingHandler.getInstance().trackUserEvent("ViewCreatedBy");
	}
}
