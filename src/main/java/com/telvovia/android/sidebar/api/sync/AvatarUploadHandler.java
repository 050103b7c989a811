/*
 * Runs the outcome of an avatar upload on the looper it was built with, which UserSync sets to the
 * main looper, and dispatches on the message code set by AvatarUploadListener. Code 3 passes the
 * response text to HttpClient.parseResponse with the owner's operationId and an
 * AvatarParseCallback; code 4 reports the failure reason as ApiError.UN_KNOWN.
 */
package com.telvovia.android.sidebar.api.sync;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telvovia.android.sidebar.api.ApiError;
import com.telvovia.android.sidebar.api.HttpClient;
import com.telvovia.android.sidebar.model.User;

class AvatarUploadHandler extends Handler {

    final UserSync owner;
    private final User user;

    AvatarUploadHandler(UserSync owner, Looper looper, User user) {
        super(looper);
        this.owner = owner;
        this.user = user;
    }

    @Override
    public void handleMessage(Message msg) {
        // Codes 1 and 2, posted for upload start and progress, match no case and are ignored.
        switch (msg.what) {
            case 3:
                // Upload finished: parse the server response
                String response = (String) msg.obj;

                HttpClient.parseResponse(response, owner.operationId, new AvatarParseCallback(this, user));

                break;
            case 4:
                // Upload failed
                String reason = (String) msg.obj;

                if (owner.callback != null) {
                    owner.callback.onFailure(new ApiError(ApiError.UN_KNOWN, reason));
                }
                break;
        }
    }
}
