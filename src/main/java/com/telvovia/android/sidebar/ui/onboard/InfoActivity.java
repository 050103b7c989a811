/*
 * Shows the profile form during onboarding; the router opens it when the stored profile has no
 * full name. The profile fragment decides when the next button is usable, and
 * InfoContinueClickListener handles the tap.
 */
package com.telvovia.android.sidebar.ui.onboard;

import android.os.Bundle;
import android.widget.Button;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.api.TrackingHandler;
import com.telvovia.android.sidebar.model.User;
import com.telvovia.android.sidebar.ui.BaseHeaderActivity;
import com.telvovia.android.sidebar.util.ProfileFragment;

public class InfoActivity extends BaseHeaderActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ignoreNullOrganizations();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onboard_info);

        // Wire the next button to this activity.
        Button nextButton = (Button) findViewById(R.id.onboard_info_next);
        nextButton.setOnClickListener(new InfoContinueClickListener(this));

        // Hide the profile title and enable the next button once a name is filled in.
        ProfileFragment profileFragment = (ProfileFragment) getSupportFragmentManager().findFragmentById(R.id.onboard_info_profile);
        profileFragment.hideTitle();
        profileFragment.enableWhenNameFilled(nextButton, findViewById(R.id.onboard_info_next_cover));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so each return to this screen is tracked again.
        User user = AppConfig.getInstance().getUser();
        // The view is tracked with the user id only when a user is stored; without one nothing is
        // recorded.
        if (user != null) {
            TrackingHandler.getInstance().trackEvent("ViewOnboardInfo", com.google.common.collect.ImmutableMap.of("user", user.id));
        }
    }
}
