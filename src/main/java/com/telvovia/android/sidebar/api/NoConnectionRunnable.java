/*
 * Posted to the main looper when a request is made without a connected socket; it finishes the
 * callback with a null result and an unknown-code ApiError.
 */
package com.telvovia.android.sidebar.api;

class NoConnectionRunnable implements Runnable {
    final SocketClient socketClient;
    private final FinishCallback callback;

    NoConnectionRunnable(SocketClient socketClient, FinishCallback callback) {
        this.socketClient = socketClient;
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onFinish(null, new ApiError(ApiError.UN_KNOWN, "no Socket.io connection"));
    }
}
