/*
 * Connection callback for socketEventIoPingTime. onConnect clears the fragment's failed flag and
 * onConnectFailure leaves it set; both count down waitLatch to wake the waiting ping. Other events
 * are ignored.
 */
package com.telvovia.android.sidebar.ui.net_monitor;

import com.telvovia.android.sidebar.api.SocketConnectionListener;

class SocketEventConnectListener implements SocketConnectionListener {

    SocketEventConnectListener(PingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConnect() {
        // Written before countDown, so the thread released from await sees the cleared flag.
        fragment.failed = false;
        fragment.waitLatch.countDown();
    }

    @Override
    public void onConnectFailure() {
        fragment.waitLatch.countDown();
    }

    @Override
    public void onAuthenticated() {

    }

    @Override
    public void onDisconnect() {

    }

    @Override
    public void onReconnect() {

    }

    final PingFragment fragment;
}
