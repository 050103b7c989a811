/*
 * One-shot global layout listener. On the first layout pass it sees, it marks tasks as revealed,
 * sets groupsView's top margin to the value given at construction, and unregisters itself.
 */
package com.telvovia.android.sidebar.ui.directory;

import android.os.Build;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

class TopMarginLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final TaskListActivity activity;
    private final int topMargin;

    TopMarginLayoutListener(TaskListActivity activity, int topMargin) {
        this.activity = activity;
        this.topMargin = topMargin;
    }

    @Override
    public void onGlobalLayout() {

        activity.tasksRevealed = true;

        // The cast requires groupsView's parent to supply margin-aware layout params, or it throws
        // ClassCastException.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) activity.groupsView.getLayoutParams();
        layoutParams.topMargin = topMargin;
        activity.groupsView.setLayoutParams(layoutParams);
        activity.groupsView.requestLayout();

        // The observer is taken from groupsView now, so this listener must have been registered on
        // groupsView's tree for the removal to find it.
        ViewTreeObserver obs = activity.groupsView.getViewTreeObserver();

        // removeOnGlobalLayoutListener exists only from API 16, so older versions use the
        // deprecated removeGlobalOnLayoutListener instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            obs.removeOnGlobalLayoutListener(this);
        } else {
            obs.removeGlobalOnLayoutListener(this);
        }
    }
}
