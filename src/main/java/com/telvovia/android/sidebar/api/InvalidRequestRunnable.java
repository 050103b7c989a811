/*
 * Posted to the main looper when building an apiRequest payload throws; it finishes the caller's
 * callback with a null result and an unknown-code ApiError.
 */
package com.telvovia.android.sidebar.api;

class InvalidRequestRunnable implements Runnable {
    final SocketClient socketClient;
    private final FinishCallback callback;

    InvalidRequestRunnable(SocketClient socketClient, FinishCallback callback) {
        this.socketClient = socketClient;
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onFinish(null, new ApiError(ApiError.UN_KNOWN, "invalid apiRequest data string"));
    }
}
