/*
 * Opens the current user's profile editor when they tap their own row in the user list.
 */
package com.telvovia.android.sidebar.ui.directory;

import android.view.View;

class UserInfoClickListener implements View.OnClickListener {
    final UserListAdapter adapter;

    UserInfoClickListener(UserListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.startInfoEdit();
    }
}
