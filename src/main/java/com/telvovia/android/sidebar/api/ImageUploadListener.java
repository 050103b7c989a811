/*
 * Upload callback that tracks a MessageImage's status: 1 when the upload starts, 100 on progress,
 * and -1 on failure, followed by delayUploadImage and decIdlerRequests. A successful response goes
 * to HttpClient.parseResponse with an ImageParseListener, which makes the final status update.
 */
package com.telvovia.android.sidebar.api;

import com.telvovia.android.sidebar.model.MessageImage;

class ImageUploadListener implements UploadCallback {
    @Override
    public void initUpload(int fileSize) {
        messageImage.status = 1;
    }

    @Override
    public void progressChanged(int uploadSize) {
        messageImage.status = 100;
    }

    @Override
    public void onSuccess(String response) {
        // The idle request count is not lowered here; ImageParseListener lowers it once parsing
        // finishes.
        HttpClient.parseResponse(response, operationId, new ImageParseListener(this, messageImage));
    }

    @Override
    public void onFailure(String error) {
        messageImage.status = -1;
        syncClient.delayUploadImage();
        SyncClient.decIdlerRequests();
    }

    private final MessageImage messageImage;
    private final String operationId;
    final SyncClient syncClient;

    ImageUploadListener(SyncClient syncClient, MessageImage messageImage, String operationId) {
        this.syncClient = syncClient;
        this.messageImage = messageImage;
        this.operationId = operationId;
    }
}
