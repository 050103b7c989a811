/*
 * Handles the confirm button of the remove-from-company dialog by sending a delete request for the
 * chosen user's membership in the current organization.
 */
package com.telvovia.android.sidebar.ui.directory;

import android.content.DialogInterface;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.Application;
import com.telvovia.android.sidebar.model.Invitation;
import com.telvovia.android.sidebar.model.Organization;

class RemoveFromCompanyListener implements DialogInterface.OnClickListener {
    final UserListAdapter adapter;
    private final Invitation invitation;

    RemoveFromCompanyListener(UserListAdapter adapter, Invitation invitation) {
        this.adapter = adapter;
        this.invitation = invitation;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Organization organization = AppConfig.getInstance().getOrganization();
        // Without a current organization there is nothing to remove the user from, so no request
        // is sent.
        if (organization == null) {
            return;
        }

        // A fresh invitation carries only the organization id and the user id, instead of the
        // row's own object. This local name hides the field, which is why this.invitation is used
        // below.
        Invitation invitation = new Invitation();
        invitation.organization = organization.id;
        invitation.user.id = this.invitation.user.id;

        Application.getInstance().uiDeleteNow(invitation, adapter.activity, new RemoveFromCompanyCallback(this));
    }
}
