package com.telvovia.android.sidebar.ui.net_monitor;

import android.view.View;

class PingButtonListener implements View.OnClickListener {

    PingButtonListener(PingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        // create thread to do ping (since it might take a while)
        new PingButtonThread(this).start();
    }

    final PingFragment fragment;
}
