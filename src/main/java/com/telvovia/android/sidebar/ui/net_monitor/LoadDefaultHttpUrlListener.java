/*
 * Click handler that puts the configured default HTTP URL into the hosts field. Nothing is stored
 * until the Save button writes the field back.
 */
package com.telvovia.android.sidebar.ui.net_monitor;

import android.view.View;

import com.telvovia.android.sidebar.AppConfig;

class LoadDefaultHttpUrlListener implements View.OnClickListener {

    LoadDefaultHttpUrlListener(HostsFragment fragment, AppConfig config) {
        this.fragment = fragment;
        this.config = config;
    }

    @Override
    public void onClick(View v) {
        fragment.httpEditText.setText(config.getDefaultHttpUrl());
    }

    final HostsFragment fragment;
    private final AppConfig config;
}
