package com.telvovia.android.sidebar.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.telvovia.android.sidebar.util.DateFormatter;

/**
 * Text view showing a prefix and a friendly date/time, redrawn on every tick of its activity's
 * updater. A time of 0 shows the prefix alone.
 */
public class DateTimeTextView extends TextView {

	/**
	 * Set by addDateTimeTextView. A view that was never registered tells no one when it detaches.
	 */
	private DateTimeDetachListener callback = null;
	private String prefix = "";
	private String ago = "";
	/** In seconds. */
	private long time = 0;
	/**
	 * True picks friendlyShortDate with the ago suffix, false picks friendlyDate.
	 */
	private boolean shortFormat = false;

	public DateTimeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCallback(DateTimeDetachListener callback) {
		this.callback = callback;
	}

	/**
	 * Called every second with the current time in seconds. The shown text is worked out again
	 * against the clock, so only a redraw is needed.
	 */
	public void updateDateTimeInfo(long nowSeconds) {
		updateText();
	}

	/**
	 * Resets what a recycled view showed before and takes it out of the activity's ticking set;
	 * the caller registers it again after refilling it.
	 */
	public void cleanUp(Activity activity) {
		prefix = "";
		ago = "";
		// Back to 0 so the recycled view shows only its (now empty) prefix until it is refilled.
		time = 0;
		shortFormat = false;
		// Every caller registers the view with its BaseHeaderActivity right after this.
		((BaseHeaderActivity)activity).dateTimeTextViews.remove(this);
		updateText();
	}

	public void setShortFormat(boolean shortFormat) {
		this.shortFormat = shortFormat;
		updateText();
	}

	/** The suffix of the short format, e.g. " ago". */
	public void setAgo(String ago) {
		this.ago = ago;
		updateText();
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
		updateText();
	}

	public void setTime(long seconds) {
		this.time = seconds;
		updateText();
	}

	private void updateText() {
		// 0 means "no time", so a real timestamp of exactly 0 also shows only the prefix.
		if (time == 0) {
			setText(prefix);
		} else if (shortFormat) {
			setText(prefix + DateFormatter.friendlyShortDate(time, ago));
		} else {
			setText(prefix + DateFormatter.friendlyDate(time));
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The activity then stops updating this view, and stops its ticker when no view is left.
		if (callback != null) {
			callback.onDetached(this);
		}
	}
}
