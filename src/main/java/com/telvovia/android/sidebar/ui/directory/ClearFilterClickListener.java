/*
 * Empties the directory's search field on click; the text change then reaches the field's text
 * watcher like any other edit.
 */
package com.telvovia.android.sidebar.ui.directory;

import android.view.View;

class ClearFilterClickListener implements View.OnClickListener {

  final UserListActivity activity;

  ClearFilterClickListener(UserListActivity activity) {

    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.filterTextView.setText("");
  }
}
