/*
 * Shows a single organization-name field and creates an organization from it. The submit button
 * and the keyboard action both call createOrganization. That method sends the request and leaves
 * success handling to CreateOrganizationCallback.
 */
package com.telvovia.android.sidebar.ui.onboard;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.telvovia.android.sidebar.Application;
import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.api.TrackingHandler;
import com.telvovia.android.sidebar.model.Organization;
import com.telvovia.android.sidebar.ui.BaseHeaderActivity;

public class CreateOrganizationActivity extends BaseHeaderActivity {

    private static String TAG = "CreateOrganizationActivity";

    EditText nameEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ignoreNullOrganizations();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onboard_create_organization);

        Button submitButton = (Button) findViewById(R.id.onboard_create_organization_submit);
        submitButton.setOnClickListener(new CreateOrganizationClickListener(this));

        nameEditText = (EditText) findViewById(R.id.onboard_create_organization_name);
        nameEditText.setOnEditorActionListener(new CreateOrganizationEditorListener(this));
        nameEditText.requestFocus();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Tracked on every resume, so each return to this screen is counted again.
        TrackingHandler.getInstance().trackUserEvent("ViewOnboardCreateOrg");
    }

    // Sends a create organization request when a name has been entered.
    final void createOrganization() {
        // The name is trimmed, so a blank or whitespace-only entry sends nothing and gives no
        // feedback.
        String organizationName = nameEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(organizationName)) {
            Organization newOrganization = new Organization(organizationName);
            // The tracking event is recorded whenever a request is issued, whatever its result.
            Application.getInstance().uiCreateNow(newOrganization, CreateOrganizationActivity.this, new CreateOrganizationCallback(this));
            TrackingHandler.getInstance().trackUserEvent("DoOnboardAddOrg");
        }
    }
}
