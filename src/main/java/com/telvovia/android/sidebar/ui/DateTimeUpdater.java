package com.telvovia.android.sidebar.ui;

import com.telvovia.android.sidebar.Application;

import java.util.Date;
import java.util.Iterator;

/**
 * Ticks every second, passing the current time in seconds to every registered view.
 */
class DateTimeUpdater implements Runnable {

	final BaseHeaderActivity hostActivity;

	DateTimeUpdater(BaseHeaderActivity activity) {
		hostActivity = activity;
	}

	@Override
	public void run() {
		// Rescheduled first and only while still current, so stopDateTimeUpdater, which nulls the
		// field, ends the loop.
		if (hostActivity.dateTimeUpdater != null) {
			Application.getInstance().getDelayHandler().postDelayed(hostActivity.dateTimeUpdater, 1000L);
		}
		// Example: 1,700,000,000,123 ms becomes 1,700,000,000 s.
		long time = new Date().getTime() / 1000L;
		Iterator iterator = hostActivity.dateTimeTextViews.iterator();
		while (iterator.hasNext()) {
			DateTimeTextView textView = (DateTimeTextView)iterator.next();
			textView.updateDateTimeInfo(time);
		}
	}
}
