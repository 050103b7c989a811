/*
 * Connection callback for socketIoPingTime, handling the same events the same way as
 * SocketEventConnectListener. Success clears failed, failure leaves it set, and both release
 * waitLatch.
 */
package com.telvovia.android.sidebar.ui.net_monitor;

import com.telvovia.android.sidebar.api.SocketConnectionListener;

class SocketIoConnectListener implements SocketConnectionListener {
    SocketIoConnectListener(PingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConnect() {
        fragment.failed = false;
        fragment.waitLatch.countDown();
    }

    @Override
    public void onConnectFailure() {
        // Failure only counts down; failed stays true from socketIoPingTime, so that ping returns
        // -1.0.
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
