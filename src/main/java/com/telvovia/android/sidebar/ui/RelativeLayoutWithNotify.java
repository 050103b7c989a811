package com.telvovia.android.sidebar.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Row layout that tells its adapter the item id it shows once it is detached from the window,
 * so the adapter stops drawing into it.
 */
public class RelativeLayoutWithNotify extends RelativeLayout {

	private ViewDetachListener detachListener = null;
	private String detachId = null;

	public RelativeLayoutWithNotify(Context context) {
		super(context);
	}

	public RelativeLayoutWithNotify(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RelativeLayoutWithNotify(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Replaces any earlier pair, since a recycled row is told of the item it shows now.
	 */
	public void setDetachNotify(ViewDetachListener listener, String id) {
		detachListener = listener;
		detachId = id;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A row that was never given a listener detaches without telling anyone.
		if (detachListener != null) {
			// The id is the one set last, so for a recycled row it names the item shown now.
			detachListener.viewDetached(detachId);
		}
	}
}
