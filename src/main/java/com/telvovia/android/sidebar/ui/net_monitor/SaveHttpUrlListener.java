/*
 * Click handler that writes the hosts field's text to AppConfig through setHttpUrl. PingFragment
 * preloads its URL field from getHttpUrl the next time its view is created.
 */
package com.telvovia.android.sidebar.ui.net_monitor;

import android.view.View;

import com.telvovia.android.sidebar.AppConfig;

class SaveHttpUrlListener implements View.OnClickListener {

    SaveHttpUrlListener(HostsFragment fragment, AppConfig config) {
        this.fragment = fragment;
        this.config = config;
    }

    @Override
    public void onClick(View v) {
        config.setHttpUrl(fragment.httpEditText.getText().toString());
    }

    final HostsFragment fragment;
    private final AppConfig config;
}
