/*
 * Background thread that calls fragment.ping() once. The call returns after starting the loop
 * thread, or returns at once if a loop is already running.
 */
package com.telvovia.android.sidebar.ui.net_monitor;

class PingButtonThread extends Thread {

    PingButtonThread(PingButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.fragment.ping();
    }

    final PingButtonListener listener;
}
