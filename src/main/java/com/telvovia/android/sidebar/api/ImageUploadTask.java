/*
 * Body of the thread that ImageUploader.uploadFile starts: it holds the file, form field name,
 * data string and callback, then runs the blocking doUpload off the caller's thread.
 */
package com.telvovia.android.sidebar.api;

import java.io.File;

class ImageUploadTask implements Runnable {

    private final File file;
    private final String fileKey;
    private final String dataString;
    private final UploadCallback callback;

    ImageUploadTask(File file, String fileKey, String dataString, UploadCallback uploadCallback) {
        super();
        this.file = file;
        this.fileKey = fileKey;
        this.dataString = dataString;
        this.callback = uploadCallback;
    }

    public void run() {
        ImageUploader.doUpload(this.file, this.fileKey, this.dataString, this.callback);
    }
}
