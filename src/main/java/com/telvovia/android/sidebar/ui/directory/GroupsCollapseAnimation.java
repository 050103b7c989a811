/*
 * Animates the activity's groups view top margin from startMargin down to 0. At interpolated time
 * t the margin is startMargin * (1 - t), so with startMargin 200 it is 150 at t = 0.25 and 0 at
 * the end. The view's layout params must be MarginLayoutParams.
 */
package com.telvovia.android.sidebar.ui.directory;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

class GroupsCollapseAnimation extends Animation {

  final TaskListActivity activity;
  private final int startMargin;

  GroupsCollapseAnimation(TaskListActivity activity, int startMargin) {

    this.activity = activity;
    this.startMargin = startMargin;
  }

  @Override
  protected void applyTransformation(float interpolatedTime, Transformation t) {

    ViewGroup.MarginLayoutParams params =
        (ViewGroup.MarginLayoutParams)activity.groupsView.getLayoutParams();
    int dx = 0 + (int)(((float)startMargin - 0) * (1.0f - interpolatedTime));
    params.topMargin = 0 + dx;
    activity.groupsView.setLayoutParams(params);
  }
}
