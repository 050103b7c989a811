/*
 * Defers reporting a failed upload status: when run, it passes the UploadCallback a failure text
 * that ends with the numeric code.
 */
package com.telvovia.android.sidebar.api;

class UploadFailureCodeRunnable implements Runnable {

    private final UploadCallback callback;
    private final int code;

    UploadFailureCodeRunnable(UploadCallback callback, int code) {
        this.callback = callback;
        this.code = code;
    }

    @Override
    public void run() {
        callback.onFailure("upload failed：code=" + code);
    }
}
