/*
 * Sends an invitation from a contact row when its invite button is tapped.
 */
package com.telvovia.android.sidebar.ui.directory;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telvovia.android.sidebar.Application;
import com.telvovia.android.sidebar.model.Invitation;

class InviteClickListener implements View.OnClickListener {
    final ContactListAdapter adapter;
    private final Invitation invitation;
    private final TextView subView;
    private final ImageButton inviteButton;

    InviteClickListener(ContactListAdapter adapter, Invitation invitation, TextView subView,
                        ImageButton inviteButton) {
        this.adapter = adapter;
        this.invitation = invitation;
        this.subView = subView;
        this.inviteButton = inviteButton;
    }

    @Override
    public void onClick(View v) {
        // Hands the invitation and activity to Application.uiCreateNow, with an InviteCallback
        // that holds this row's subtitle and button, so only this row changes on success.
        Application.getInstance().uiCreateNow(invitation, adapter.activity, new InviteCallback(this, subView,
                invitation, inviteButton));
    }
}
