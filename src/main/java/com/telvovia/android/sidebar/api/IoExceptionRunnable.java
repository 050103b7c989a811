/*
 * Defers reporting an upload IOException: when run, it passes the UploadCallback a failure text
 * ending with the exception's message, or null if it has none.
 */
package com.telvovia.android.sidebar.api;

import java.io.IOException;

class IoExceptionRunnable implements Runnable {

    private final UploadCallback callback;
    private final IOException exception;

    IoExceptionRunnable(UploadCallback callback, IOException exception) {
        this.callback = callback;
        this.exception = exception;
    }

    @Override
    public void run() {
        callback.onFailure("upload failed：error=" + exception.getMessage());
    }
}
