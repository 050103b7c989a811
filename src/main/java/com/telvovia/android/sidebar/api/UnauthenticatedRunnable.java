/*
 * When run, reports the fixed text Un Authenticated through onSuccess, not onFailure, so callers
 * tell this case apart only by the response text.
 */
package com.telvovia.android.sidebar.api;

class UnauthenticatedRunnable implements Runnable {

    private final UploadCallback callback;

    UnauthenticatedRunnable(UploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onSuccess("Un Authenticated");
    }

}
