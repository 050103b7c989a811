/*
 * Info screen shown with a dialog-style header: it wires four buttons and the heart image to
 * listeners that each take this activity to start screens and log events. It also shows the
 * version, whose long press opens the network monitor. "ViewUserInfo" is tracked on every resume,
 * not only when the screen is created.
 */
package com.telvovia.android.sidebar.ui.user;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.api.TrackingHandler;
import com.telvovia.android.sidebar.ui.BaseHeaderActivity;

public class InfoActivity extends BaseHeaderActivity {
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.user_info);
		this.noHeaderButton();
		this.dialogStyleHeader();
		this.setBackAnim(R.anim.stay_steady, R.anim.slide_up_to_top);
		
		((Button) this.findViewById(R.id.user_info_share)).setOnClickListener(new ShareFeedbackClickListener(this));
		((Button) this.findViewById(R.id.user_info_help)).setOnClickListener(new HelpClickListener(this));
		((Button) this.findViewById(R.id.user_info_created_by)).setOnClickListener(new CreatedByClickListener(this));
		((Button) this.findViewById(R.id.user_info_thank_you)).setOnClickListener(new ThankYouClickListener(this));
		((ImageView) this.findViewById(R.id.user_info_thank_you_heart)).setOnClickListener(new HeartClickListener(this));
		
		//show the version and set up the hidden "secret" monitor button
		TextView version = (TextView) this.findViewById(R.id.user_info_version);
		try {
			// The version text is "v", then the versionName, then the versionCode in parentheses;
			// a failed package lookup leaves the laid-out text and prints the stack trace.
			version.setText("v" + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName + " (" + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode + ")");
		} catch (PackageManager.NameNotFoundException ex) {
			ex.printStackTrace();
		}
		version.setLongClickable(true);
		version.setOnLongClickListener( new InfoMonitorLongClickListener(this));
}
	
	@Override public void onResume() {
		super.onResume();
		TrackingHandler.getInstance().trackEvent("ViewUserInfo");
	}	
}
