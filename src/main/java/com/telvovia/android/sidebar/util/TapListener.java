package com.telvovia.android.sidebar.util;

/**
 * Interface for receiving functions signaling when various tap events have been completed.
 *
 */
public interface TapListener {

    /**
     * A long tap is a tap which is held until the {@link com.telvovia.android.sidebar.util.LongTapTask}
     * has finished filling its progress bar.
     */
    public abstract void onLongTap();

    /**
     * A medium tap is a tap which lasts long enough for the {@link com.telvovia.android.sidebar.util.LongTapTask}
     * to show its progress bar, but ends before that progress bar is completely filled.
     */
    public abstract void onMediumTap();

    /**
     * Called when a tap ends inside the view without having become a long tap.
     */
    public abstract void onShortTap();
}
