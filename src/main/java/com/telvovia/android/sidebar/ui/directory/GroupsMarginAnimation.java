/*
 * Animates the activity's groups view top margin from startMargin to endMargin, setting it each
 * frame to endMargin + (startMargin - endMargin) * (1 - t). With start 0 and end 300 the margin is
 * 150 at t = 0.5. The params are set again on each frame so the view lays out anew, and they must
 * be MarginLayoutParams.
 */
package com.telvovia.android.sidebar.ui.directory;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

class GroupsMarginAnimation extends Animation {

  final TaskListActivity activity;
  private final int endMargin;
  private final int startMargin;

  GroupsMarginAnimation(TaskListActivity activity, int endMargin, int startMargin) {
    this.activity = activity;
    this.endMargin = endMargin;
    this.startMargin = startMargin;
  }

  @Override
  protected void applyTransformation(float interpolatedTime, Transformation t) {

    ViewGroup.MarginLayoutParams params =
        (ViewGroup.MarginLayoutParams)activity.groupsView.getLayoutParams();
    params.topMargin = endMargin + (int)(((float)startMargin - endMargin) * (1.0f - interpolatedTime));
    activity.groupsView.setLayoutParams(params);      
  }
}
