/*
 * Relays the result of the follow-up user update to the callback of the UserSync reached through
 * the parse callback and its handler, and does nothing when that callback is null.
 */
package com.telvovia.android.sidebar.api.sync;

import com.telvovia.android.sidebar.api.ApiError;
import com.telvovia.android.sidebar.api.ObjectCallback;
import com.telvovia.android.sidebar.model.User;

class AvatarUpdateCallback implements ObjectCallback<User> {

    final AvatarParseCallback parseCallback;

    AvatarUpdateCallback(AvatarParseCallback parseCallback) {
        this.parseCallback = parseCallback;
    }

    @Override
    public void onSuccess(User user) {
        // The owner's callback is cast to ObjectCallback<User> so the updated user can be passed
        // on; the cast fails at run time if the callback is not an ObjectCallback.
        if (parseCallback.handler.owner.callback != null) {
            ((ObjectCallback<User>) parseCallback.handler.owner.callback).onSuccess(user);
        }
    }

    @Override
    public void onFailure(ApiError error) {
        if (parseCallback.handler.owner.callback != null) {
            parseCallback.handler.owner.callback.onFailure(error);
        }
    }
}
