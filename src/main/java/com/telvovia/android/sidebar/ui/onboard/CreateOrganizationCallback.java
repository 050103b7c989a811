/*
 * Stores a newly created organization and moves onboarding forward from the create screen.
 */
package com.telvovia.android.sidebar.ui.onboard;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.ModelSuccessListener;
import com.telvovia.android.sidebar.model.Organization;
import com.telvovia.android.sidebar.model.SidebarObject;

class CreateOrganizationCallback implements ModelSuccessListener {

    final CreateOrganizationActivity activity;

    CreateOrganizationCallback(CreateOrganizationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(SidebarObject object) {
        onSuccess((Organization) object);
    }

    public void onSuccess(Organization organization) {
        // The organization must be stored first so the router skips its lookup. The create screen
        // is finished afterwards so back navigation does not return to it.
        AppConfig.getInstance().setOrganization(organization);
        AuthenticateActivity.advanceToCreateOrInfoOrDirectory(activity);
        activity.finish();
    }
}
