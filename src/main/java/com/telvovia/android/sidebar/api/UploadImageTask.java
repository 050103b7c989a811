/*
 * Runnable that calls uploadImageAndSendMessage when SyncClient reports the network available, and
 * otherwise calls delayUploadImage.
 */
package com.telvovia.android.sidebar.api;

class UploadImageTask implements Runnable {
    @Override
    public void run() {
        if (SyncClient.networkAvailable()) {
            syncClient.uploadImageAndSendMessage();
        } else {
            syncClient.delayUploadImage();
        }
    }

    final SyncClient syncClient;

    UploadImageTask(SyncClient syncClient) {
        this.syncClient = syncClient;
    }
}
