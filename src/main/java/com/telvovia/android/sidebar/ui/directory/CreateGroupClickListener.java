/*
 * Forwards a click to the directory activity's createGroup, which opens the screen for naming a
 * new group.
 */
package com.telvovia.android.sidebar.ui.directory;

import android.view.View;

class CreateGroupClickListener implements View.OnClickListener {

  final UserListActivity activity;

  CreateGroupClickListener(UserListActivity activity) {

    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.createGroup();
  }
}
