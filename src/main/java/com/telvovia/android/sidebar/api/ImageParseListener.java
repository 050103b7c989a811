/*
 * Handles the parsed reply of an image upload. When the result is a JSON object, it copies the
 * original and two thumbnail URLs into the MessageImage. A non-empty original URL then sets status
 * 200 and calls queueCreateNow. Any other outcome sets status -1 and calls delayUploadImage. Every
 * path ends with SyncClient.decIdlerRequests.
 */
package com.telvovia.android.sidebar.api;

import android.text.TextUtils;

import com.telvovia.android.sidebar.model.MessageImage;

import org.json.JSONObject;

class ImageParseListener implements ParsedCallback {
    @Override
    public void onParsed(boolean success, Object result, JSONObject error) {
        if (success && (result instanceof JSONObject)) {
            JSONObject urls = (JSONObject)result;
            messageImage.original = urls.optString("original");
            messageImage.thumb150x150 = urls.optString("thumb150x150");
            messageImage.thumb300x300 = urls.optString("thumb300x300");
            // optString yields an empty string for a missing key, so a reply without "original" is
            // handled like a failed parse.
            if (TextUtils.isEmpty(messageImage.original)) {
                messageImage.status = -1;
                imageUploadListener.syncClient.delayUploadImage();
                SyncClient.decIdlerRequests();
            } else {
                messageImage.status = 200;
                imageUploadListener.syncClient.queueCreateNow();
                SyncClient.decIdlerRequests();
            }
        } else {
            messageImage.status = -1;
            imageUploadListener.syncClient.delayUploadImage();
            SyncClient.decIdlerRequests();
        }
    }

    private final MessageImage messageImage;
    final ImageUploadListener imageUploadListener;

    ImageParseListener(ImageUploadListener imageUploadListener, MessageImage messageImage) {
        this.imageUploadListener = imageUploadListener;
        this.messageImage = messageImage;
    }
}
