/*
 * Defers delivering an upload response: when run, it hands the stored result string to the
 * UploadCallback's onSuccess.
 */
package com.telvovia.android.sidebar.api;

class SuccessRunnable implements Runnable {

    private final UploadCallback callback;
    private final String result;

    SuccessRunnable(UploadCallback callback, String result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void run() {
        callback.onSuccess(result);
    }
}
