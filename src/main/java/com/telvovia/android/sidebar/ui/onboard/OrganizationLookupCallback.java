/*
 * Handles the organization list that the router fetches when no organization is stored. An empty
 * list opens CreateOrganizationActivity. Otherwise the first organization is stored and the router
 * runs again, now finding it. On failure it shows an alert, drops the user and organization, and
 * restarts onboarding.
 */
package com.telvovia.android.sidebar.ui.onboard;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.Application;
import com.telvovia.android.sidebar.api.ApiError;
import com.telvovia.android.sidebar.api.ListCallback;
import com.telvovia.android.sidebar.model.Organization;

import java.util.List;

class OrganizationLookupCallback implements ListCallback {

    private final Activity activity;

    OrganizationLookupCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(List result) {
        Application.getInstance().endWait();
        if (result.isEmpty()) {
            Log.d("AuthenticateActivity", "no organization found");
            activity.startActivity(new Intent(activity, CreateOrganizationActivity.class));
        } else {
            // Only the first organization in the list is used; any others are ignored.
            Organization organization = (Organization) result.get(0);
            Log.d("AuthenticateActivity", "got organization, id " + organization.id);
            AppConfig.getInstance().setOrganization(organization);
            AuthenticateActivity.advanceToCreateOrInfoOrDirectory(activity);
        }
    }

    @Override
    public void onFailure(ApiError error) {
        Log.d("AuthenticateActivity", "organization lookup failed");
        Application.getInstance().endWait();
        Application.getInstance().serverErrorAlert(activity, error);
        AppConfig config = AppConfig.getInstance();
        config.setUser(null);
        config.setOrganization(null);
        // restart also clears the phone preferences and relaunches AuthenticateActivity, which
        // then opens phone entry again.
        AuthenticateActivity.restart(activity);
    }
}
