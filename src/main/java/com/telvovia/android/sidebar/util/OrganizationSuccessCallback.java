/*
 * Handles a successful membership response by copying its profile title and admin flag into the
 * stored organization's membership, then saving the organization back through AppConfig.
 */
package com.telvovia.android.sidebar.util;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.ModelSuccessListener;
import com.telvovia.android.sidebar.model.Invitation;
import com.telvovia.android.sidebar.model.Organization;
import com.telvovia.android.sidebar.model.SidebarObject;

/*
 * Callback invoked when the membership has been received successfully; it copies the
 * title and admin permission into the current organization membership
 */
class OrganizationSuccessCallback implements ModelSuccessListener {
    /**
     * Kept from construction but never read in this callback.
     */
    final ProfileFragment fragment;
    
    OrganizationSuccessCallback(ProfileFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onSuccess(SidebarObject response) {
        // The generic response is cast to Invitation, so any other response type throws
        // ClassCastException.
        onSuccess((Invitation) response);
    }
    
    public void onSuccess(Invitation response) {
        AppConfig appConfig = AppConfig.getInstance();
        Organization org = appConfig.getOrganization();
        // Without a stored organization or membership, nothing is changed and nothing is saved.
        if(org == null || org.organizationMembership == null) {
            return;
        }
        org.organizationMembership.profile.title = response.profile.title;
        org.organizationMembership.permissions.admin = response.permissions.admin;
        appConfig.setOrganization(org);    
    }

}
