/*
 * When run, tells the UploadCallback the upload's total size in bytes.
 */
package com.telvovia.android.sidebar.api;

import java.io.File;

class UploadInitRunnable implements Runnable {

    private final UploadCallback callback;
    private final File file;

    UploadInitRunnable(UploadCallback callback, File file) {
        this.callback = callback;
        this.file = file;
    }

    @Override
    public void run() {
        // The long length is cast to int, so files over Integer.MAX_VALUE bytes wrap to a wrong
        // size, and a missing file gives 0.
        callback.initUpload((int) file.length());
    }

}
