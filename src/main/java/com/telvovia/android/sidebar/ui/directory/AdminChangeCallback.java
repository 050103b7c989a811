/*
 * Receives the success result of the admin update that UserListAdapter.changeAdmin sends.
 */
package com.telvovia.android.sidebar.ui.directory;

import com.telvovia.android.sidebar.ModelSuccessListener;
import com.telvovia.android.sidebar.model.SidebarObject;

class AdminChangeCallback implements ModelSuccessListener {
    final UserListAdapter adapter;

    AdminChangeCallback(UserListAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Takes no action, since changeAdmin has already set the invitation's admin flag before
     * sending the update.
     */
    @Override
    public void onSuccess(SidebarObject model) {
    }
}
