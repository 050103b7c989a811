/*
 * Runs on the main looper after an auth acknowledgement and calls onAuthenticated on the client's
 * current listener, doing nothing when no listener is set.
 */
package com.telvovia.android.sidebar.api;

class AuthAckRunnable implements Runnable {
    final AuthAckHandler authAckHandler;

    AuthAckRunnable(AuthAckHandler authAckHandler) {
        this.authAckHandler = authAckHandler;
    }

    @Override
    public void run() {
        if (authAckHandler.socketClient.listener != null) {
            authAckHandler.socketClient.listener.onAuthenticated();
        }
    }
}
