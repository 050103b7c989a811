/*
 * Sends changes to the signed-in user to the server. updateNow picks the request by which parts of
 * the User are set: a profile with an original avatar image starts an image upload, whose result
 * flows through AvatarUploadListener, AvatarUploadHandler and the two avatar callbacks; a profile
 * alone sends the full name; a device alone registers the device. deleteNow sends the stored
 * password.
 */
package com.telvovia.android.sidebar.api.sync;

import android.os.Looper;

import com.google.common.collect.ImmutableMap;
import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.api.HttpClient;
import com.telvovia.android.sidebar.api.ImageUploader;
import com.telvovia.android.sidebar.api.TrackingHandler;
import com.telvovia.android.sidebar.model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserSync extends Worker<User> {

    @Override
    public void updateNow(User user) {
        // Profile is checked before device, so a user with both set only updates the profile; with
        // neither set, nothing is sent.
        if (user.profile != null) {
            // user.avatar must be non-null whenever profile is set.
            if (user.avatar.original != null) {
                uploadAvatar(user);
                return;
            } else {
                path = "user/update";
                content = ImmutableMap.of("fullName", user.profile.fullName);
            }
        } else if (user.device != null) {
            path = "user/device";
            content = ImmutableMap.of("name", user.device.name, "token", user.device.token,
                    "os", user.device.os, "model", user.device.model,
                    "appVersion", user.device.appVersion);
        } else {
            return;
        }

        initiateNowServerRequest();
    }

    @Override
    public void deleteNow(User user) {
        path = "user/delete";
        content = ImmutableMap.of("password", AppConfig.getInstance().getProperty("password"));
        initiateNowServerRequest();
    }

    @Override
    public Class getWorkerClass() {
        return User.class;
    }

    /**
     * A special-case method for uploading avatar images to the server
     *
     * @param user The user
     */
    private void uploadAvatar(final User user) {

        // The handler is bound to the main looper, so upload results are handled on the main
        // thread whatever thread the uploader calls back on.
        AvatarUploadHandler handler = new AvatarUploadHandler(this, Looper.getMainLooper(), user);

        // The form data carries the full name and operationId for user/update beside the image;
        // for example, operationId 42 names the file 42_avatar.
        String data = HttpClient.dataString(ImmutableMap.of("fullName", user.profile.fullName), operationId, "user/update");

        String filename = String.format("%s_avatar", operationId);
        ImageUploader.upload(user.avatar.original, filename, data, new AvatarUploadListener(this, handler));

        // Tracking runs as soon as the upload starts, not after it succeeds, and is skipped when
        // no user is signed in.
        User thisUser = AppConfig.getInstance().getUser();

        if (thisUser != null) {
            Map<String, String> properties = ImmutableMap.of("user", thisUser.id);
            TrackingHandler.getInstance().trackEvent("UploadAvatar", properties);
        }
    }

    @Override
    public User createObject(JSONObject object) {
        return new User(object);
    }

    @Override
    public List<User> createList(int size) {
        return new ArrayList<User>(size);
    }
}
