/*
 * Forwards a submit-button tap to the activity's createOrganization, which sends nothing when the
 * trimmed name is blank.
 */
package com.telvovia.android.sidebar.ui.onboard;

import android.view.View;

class CreateOrganizationClickListener implements View.OnClickListener {

    final CreateOrganizationActivity activity;

    CreateOrganizationClickListener(CreateOrganizationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.createOrganization();
    }
}
