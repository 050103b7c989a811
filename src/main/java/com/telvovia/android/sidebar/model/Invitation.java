/*
 * Invitation of a user into an organization, read from JSON that may give the user either as an id
 * string or as an object. fromJSON always sets profile and permissions, defaulting the title to an
 * empty string and admin to false. passesSearch matches the user's full name or the profile title.
 */
package com.telvovia.android.sidebar.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Invitation extends SidebarObject {
    public String organization;

    public String userId;
    public Member user;
    public long invitedAt;

    public String invitedBy;
    public ProfileTitle profile;

    public AdminFlag permissions;

    /**
     * phone and countryCode are not read by fromJSON.
     */
    public String phone;
    public String countryCode;

    public Invitation() {
        user = new Member();
        profile = new ProfileTitle();
        permissions = new AdminFlag();
    }

    public Invitation(JSONObject json) {
        fromJSON(json);
    }

    @Override
    public void fromJSON(JSONObject json) {
        if (json == null) {
            user = new Member();
            profile = new ProfileTitle();
            permissions = new AdminFlag();
            return;
        }

        super.fromJSON(json);
        organization = json.optString("organization");

        // isNull is true both for a missing key and for a JSON null.
        if (!json.isNull("user")) {
            try {
                // The api is returning either an id or a user object
                if (json.get("user") instanceof String) {
                    userId = json.getString("user");
                } else {
                    user = new Member(json.optJSONObject("user"));
                }
            } catch (JSONException e) {
                Log.e(TAG, "can't make user from JSON", e);
            }
        }

        invitedBy = json.optString("invitedBy");
        invitedAt = json.optLong("invitedAt");

        // profile is never null after parsing; its title is "" when there is no profile object.
        String profileTitleString = "";
        JSONObject profileJSON = json.optJSONObject("profile");
        if (profileJSON != null) profileTitleString = profileJSON.optString("title");
        profile = new ProfileTitle(profileTitleString);

        // admin defaults to false when the permissions object is missing.
        boolean permissionsAdmin = false;
        JSONObject permissionsJSON = json.optJSONObject("permissions");
        if (permissionsJSON != null) {
            permissionsAdmin = permissionsJSON.optBoolean("admin");
        }
        permissions = new AdminFlag(permissionsAdmin);
    }

    @Override
    public boolean passesSearch(String searchTerm) {
        // searchTerm must already be lowercase, because only the stored values are lowercased.
        return (user != null && user.profile != null && user.profile.fullName.toLowerCase().contains(searchTerm)) ||
                (profile != null && profile.title != null && profile.title.toLowerCase().contains(searchTerm));
    }
}
