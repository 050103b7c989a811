/*
 * Receives the success result of the removal request sent by RemoveFromCompanyListener; onSuccess
 * takes no action, so the list is not changed here.
 */
package com.telvovia.android.sidebar.ui.directory;

import com.telvovia.android.sidebar.VoidSuccessListener;

class RemoveFromCompanyCallback implements VoidSuccessListener {
    final RemoveFromCompanyListener listener;

    RemoveFromCompanyCallback(RemoveFromCompanyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess() {
    }
}
