/*
 * Receives the parsed reply to an avatar upload and continues the chain: on failure it reports an
 * ApiError built from the payload to the owning UserSync's callback, and on success it submits a
 * follow-up user update through SyncClient whose outcome goes to AvatarUpdateCallback.
 */
package com.telvovia.android.sidebar.api.sync;

import com.telvovia.android.sidebar.api.ApiError;
import com.telvovia.android.sidebar.api.ParsedCallback;
import com.telvovia.android.sidebar.api.SyncClient;
import com.telvovia.android.sidebar.model.User;
import com.telvovia.android.sidebar.model.UserProfile;

import org.json.JSONObject;

class AvatarParseCallback implements ParsedCallback {

    private final User user;
    final AvatarUploadHandler handler;

    AvatarParseCallback(AvatarUploadHandler handler, User user) {
        this.handler = handler;
        this.user = user;
    }

    @Override
    public void onParsed(boolean success, Object holder, JSONObject payload) {
        if (!success) {
            if (handler.owner.callback != null) {
                handler.owner.callback.onFailure(new ApiError(payload));
            }
        } else {
            // The follow-up user has only a new profile holding the uploaded user's full name;
            // every other field keeps whatever the User constructor gives it.
            User newUserData = new User();
            newUserData.profile = new UserProfile();
            newUserData.profile.fullName = user.profile.fullName;

            SyncClient.getInstance().updateNow(newUserData, new AvatarUpdateCallback(this));
        }
    }
}
