/*
 * Stores a user's name and avatar flag, set directly, copied, or read from JSON. A null JSON
 * object leaves fullName null, while parsed JSON gives "" when the key is missing.
 */
package com.telvovia.android.sidebar.model;

import org.json.JSONObject;

/**
 * Wrapper for user profile information.
 */
public class UserProfile {
    private static String TAG = "UserProfile";

    /**
     * The null-versus-empty difference matters to Member.sortName, which maps null to "".
     */
    public String fullName;
    public boolean hasAvatar;

    public UserProfile() {}

    public UserProfile(boolean hasAvatar) {
        this.hasAvatar = hasAvatar;
    }

    public UserProfile(String fullName) {
        this.fullName = fullName;
    }

    public UserProfile(JSONObject json) {
        if (json != null) {
            fullName = json.optString("fullName");
            hasAvatar = json.optBoolean("hasAvatar");
        }
    }

    // copy constructor
    public UserProfile(UserProfile profile) {
        // Expects a non-null profile.
        fullName = profile.fullName;
        hasAvatar = profile.hasAvatar;
    }
}
