package com.telvovia.android.sidebar.api;

/**
 * Passes one progress value to the callback when posted to a thread.
 */
class ProgressRunnable implements Runnable {

    private final UploadCallback callback;
    private final int showLen;

    ProgressRunnable(UploadCallback callback, int showLen) {
        this.callback = callback;
        this.showLen = showLen;
    }

    @Override
    public void run() {
        callback.progressChanged(showLen);
    }

}
