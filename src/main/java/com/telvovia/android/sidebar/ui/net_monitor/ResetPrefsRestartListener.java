/*
 * Click handler for the hosts tab that calls resetPrefs on the config and then restartApp on the
 * Application singleton, so the reset happens before the restart request.
 */
package com.telvovia.android.sidebar.ui.net_monitor;

import android.view.View;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.Application;

class ResetPrefsRestartListener implements View.OnClickListener {

    ResetPrefsRestartListener(HostsFragment fragment, AppConfig config) {
        this.fragment = fragment;
        this.config = config;
    }

    @Override
    public void onClick(View v) {
        config.resetPrefs();
        Application.getInstance().restartApp();
    }

    final HostsFragment fragment;
    private final AppConfig config;
}
