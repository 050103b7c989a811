/*
 * Lets the keyboard action on the name field submit the organization.
 */
package com.telvovia.android.sidebar.ui.onboard;

import android.view.KeyEvent;
import android.widget.TextView;

class CreateOrganizationEditorListener implements TextView.OnEditorActionListener {

    final CreateOrganizationActivity activity;

    CreateOrganizationEditorListener(CreateOrganizationActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Only action id 100 submits; every action, including other ids, returns true, so the
        // event counts as handled.
        if (actionId == 100) {
            // Handle pressing Action button
            activity.createOrganization();
        }
        return true;
    }
}
