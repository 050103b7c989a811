package com.telvovia.android.sidebar.api;

import com.telvovia.android.sidebar.model.MessageImage;

/**
 * Tracks upload state on the image: 1 started, 100 in progress, -1 failed.
 */
class ImageUploadListener implements UploadCallback {
    @Override
    public void initUpload(int i) {
        messageImage.status = 1;
    }

    @Override
    public void progressChanged(int i) {
        messageImage.status = 100;
    }

    @Override
    public void onSuccess(String s) {
        HttpClient.parseResponse(s, operationId, new ImageParseListener(this, messageImage));
    }

    @Override
    public void onFailure(String s) {
        // A failed upload is retried later, and the idle counter is released so it does not stay
        // busy.
        messageImage.status = -1;
        syncClient.delayUploadImage();
        SyncClient.decIdlerRequests();
    }

    private final MessageImage messageImage;
    private final String operationId;
    final SyncClient syncClient;

    ImageUploadListener(SyncClient s, MessageImage messageImage2, String s2) {
        syncClient = s;
        messageImage = messageImage2;
        operationId = s2;
    }
}
