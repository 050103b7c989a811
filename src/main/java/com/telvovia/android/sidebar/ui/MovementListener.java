package com.telvovia.android.sidebar.ui;

/**
 * Receives drag movement from a touch layout, as a start, a series of offsets and a stop.
 */
public interface MovementListener {

	/** Start monitoring for movements. */
	public void startMovement();

	/** Receive a movement and how much we moved by. */
	public void moveBy(int x, int y);

	/** Stop monitoring for movements. */
	public void stopMovement();

}
