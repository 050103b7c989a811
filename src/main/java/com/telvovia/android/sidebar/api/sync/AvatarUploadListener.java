/*
 * Turns the uploader's callbacks into Handler messages, so they are handled on the handler's
 * looper rather than on the calling thread: start, progress, success and failure become codes 1 to
 * 4, with the total, progress, response or reason as msg.obj.
 */
package com.telvovia.android.sidebar.api.sync;

import android.os.Handler;

import com.telvovia.android.sidebar.api.UploadCallback;

class AvatarUploadListener implements UploadCallback {

    final UserSync userSync;
    private final Handler handler;

    AvatarUploadListener(UserSync userSync, Handler handler) {
        this.userSync = userSync;
        this.handler = handler;
    }

    @Override
    public void initUpload(int total) {
        // The int is boxed to an Integer to serve as the message object.
        handler.obtainMessage(1, total).sendToTarget();
    }

    @Override
    public void progressChanged(int progress) {
        handler.obtainMessage(2, progress).sendToTarget();
    }

    @Override
    public void onSuccess(String response) {
        handler.obtainMessage(3, response).sendToTarget();
    }

    @Override
    public void onFailure(String reason) {
        handler.obtainMessage(4, reason).sendToTarget();
    }
}
