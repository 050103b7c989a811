/*
 * Defers a progress report: when run, it passes the stored upload size to the UploadCallback's
 * progressChanged.
 */
package com.telvovia.android.sidebar.api;

class ProgressRunnable implements Runnable {

    private final UploadCallback callback;
    private final int uploadSize;

    ProgressRunnable(UploadCallback callback, int uploadSize) {
        this.callback = callback;
        this.uploadSize = uploadSize;
    }

    @Override
    public void run() {
        callback.progressChanged(uploadSize);
    }

}
