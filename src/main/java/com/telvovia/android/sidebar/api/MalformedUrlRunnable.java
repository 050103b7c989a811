/*
 * Defers reporting a malformed upload URL: when run, it passes the UploadCallback a failure text
 * ending with the exception's message, or null if it has none.
 */
package com.telvovia.android.sidebar.api;

import java.net.MalformedURLException;

class MalformedUrlRunnable implements Runnable {

    private final UploadCallback callback;
    private final MalformedURLException exception;

    MalformedUrlRunnable(UploadCallback callback, MalformedURLException exception) {
        this.callback = callback;
        this.exception = exception;
    }

    @Override
    public void run() {
        callback.onFailure("upload failed：error=" + exception.getMessage());
    }

}
