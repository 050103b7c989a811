package com.telvovia.android.sidebar.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Layout that reports vertical drags to a MovementListener. Once a touch has moved past the touch
 * slop it is taken from the children and each move reports the offset from where the touch went
 * down; taps still reach the children and the layout's own click listener.
 */
public class TouchMoveLinearLayout extends LinearLayout {

	private MovementListener movementListener = null;
	private final int touchSlop;
	/** Raw screen coordinates, since the layout itself moves with the drag. */
	private float downX;
	private float downY;
	private boolean moving = false;

	public TouchMoveLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// How far, in pixels scaled for the screen, a touch may wander before it counts as a drag.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMovementListener(MovementListener listener) {
		movementListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Once this returns true, the child gets a cancel and the rest of the gesture goes to
		// onTouchEvent.
		return trackMovement(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean wasMoving = moving;
		trackMovement(event);
		if (wasMoving || moving) {
			if (!wasMoving) {
				// The drag has just begun here, so the press seen so far must not end as a click.
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			return true;
		}
		super.onTouchEvent(event);
		// The whole gesture is claimed even when the layout is not clickable, so a drag that
		// starts between the children is seen too.
		return true;
	}

	/**
	 * Returns whether a drag is under way.
	 */
	private boolean trackMovement(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getRawX();
				downY = event.getRawY();
				moving = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// Offsets are measured from the down point, not from the last move. For example,
				// down at y=500 and a move to y=530 reports dy=30.
				int dx = (int)(event.getRawX() - downX);
				int dy = (int)(event.getRawY() - downY);
				// Only vertical travel starts a drag, however far a touch moves sideways. Once a
				// drag is under way, dx is reported as well.
				if (!moving && Math.abs(dy) > touchSlop) {
					moving = true;
					if (movementListener != null) {
						movementListener.startMovement();
					}
				}
				if (moving && movementListener != null) {
					movementListener.moveBy(dx, dy);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (moving) {
					moving = false;
					if (movementListener != null) {
						movementListener.stopMovement();
					}
					// Returning true for the up that ends a drag makes onInterceptTouchEvent take
					// it, so the child gets a cancel instead of a click.
					return true;
				}
				break;
		}
		return moving;
	}
}
