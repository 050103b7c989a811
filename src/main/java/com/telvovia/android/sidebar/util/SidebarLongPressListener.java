package com.telvovia.android.sidebar.util;

import android.graphics.Rect;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.telvovia.android.sidebar.R;

/**
 * Touch listener that detects whether a tap is short, medium, or long,
 * and calls methods on {@link TapListener} for each event.
 *
 */
public class SidebarLongPressListener implements View.OnTouchListener {

    private static final String TAG = "SidebarLongPressListener";

    static final long DISPLAY_DELAY = 300;
    static final long DISPLAY_TICK = 10;
    static final long DISPLAY_END = 1000;

    TapListener tapListener;
    private Rect originalViewRect;
    boolean didLongTap;
    private AsyncTask<Void, Integer, Void> statusTask;

    private boolean startedLong = false;
    private boolean enableLongTap = false;

    View statusView;
    ProgressBar progressBar;

    public SidebarLongPressListener(View statusView, TapListener tapListener) {
        this.statusView = statusView;

        if (statusView != null) {
            progressBar = (ProgressBar) statusView.findViewById(R.id.long_tap_status_progress_bar);
            progressBar.setMax(100);
        }

        this.tapListener = tapListener;
    }

    public SidebarLongPressListener(TapListener tapListener) {
        this(null, tapListener);
    }

    public void enableLongTap(boolean enable) {
        enableLongTap = enable;
    }

    /**
     * Sets up a new {@link com.telvovia.android.sidebar.util.LongTapTask} when the view detects a touch down event and long taps
     * are enabled, and tears it down when a touch up or cancel event is detected. The medium tap is also calculated, and both
     * medium and short tap are dispatched to the appropriate {@link com.telvovia.android.sidebar.util.TapListener} methods.
     *
     * @param view  View that this method is called {@link android.view.View.OnTouchListener} event is triggered on
     * @param motionEvent  Wrapper for the {@link android.view.MotionEvent} that triggered this event ({@link android.view.MotionEvent#getAction()}
     *                     returns type of gesture)
     *
     * @return true
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

            // Reset per gesture so a medium tap is reported only when this touch's task showed the
            // progress bar.
            startedLong = false;

            // a touch went down, so start a LongTapTask if long taps are enabled
            view.setPressed(true);
            // Bounds are captured at touch down so the up event can tell whether the finger stayed
            // over the view.
            originalViewRect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            didLongTap = false;

            // With long taps disabled no task runs, so startedLong stays false and only short taps
            // fire.
            if (enableLongTap) {
                statusTask = new LongTapTask(this);
                statusTask.execute();
            }

        } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {

            // the gesture was cancelled, so clear any state we built up
            view.setPressed(false);
            if (statusTask != null) {
                statusTask.cancel(true);
            }
            tearDownStatus();

        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

            // a touch came up, cancel the task if it hasn't completed
            view.setPressed(false);

            // Event coordinates are relative to the view, so adding left and top converts them to
            // the parent space of originalViewRect.
            if (originalViewRect.contains(view.getLeft() + (int) motionEvent.getX(), view.getTop() + (int) motionEvent.getY())
                    && !didLongTap) {

                // A medium tap also fires onShortTap first; listeners get both calls in that
                // order.
                tapListener.onShortTap();
                if (startedLong) {
                    tapListener.onMediumTap();
                }
            }

            // Cancelling interrupts the sleeping task, so onPostExecute never runs and no long tap
            // fires after release.
            if (statusTask != null) {
                statusTask.cancel(true);
            }

            tearDownStatus();
        }

        return true;
    }


    /**
     * Shows a progressbar when a tap motion starts and it could be a long tap
     */
    final void setUpStatus() {
        // Set from the task's first progress update, roughly 300ms after touch down.
        startedLong = true;
        if (statusView != null) {
            progressBar.setProgress(0);
            statusView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Hides a progressbar when a tap motion stops and it could be a long tap
     */
    private void tearDownStatus() {
        if (statusView != null) {
            statusView.setVisibility(View.GONE);
        }
    }
}
