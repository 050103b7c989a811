/*
 * Invitation of a user into a group, read from JSON or built locally from a user id or from a name
 * and phone details. fromJSON always replaces user and permissions with new objects, so missing
 * nested objects become empty defaults.
 */
package com.telvovia.android.sidebar.model;

import org.json.JSONObject;

public class GroupInvite extends SidebarObject {
    public String group;

    public User user;

    public int newMessageCount;
    public Permissions permissions;

    public long invitedAt;
    public int type;
    public boolean visible;

    public GroupInvite() {
        user = new User();
        permissions = new Permissions();
    }

    public GroupInvite(String group, String userId) {
        this.group = group;
        user = new User(userId);
        permissions = new Permissions();
    }

    /**
     * permissions stays null here, unlike the other non-JSON constructors.
     */
    public GroupInvite(String group, String fullName, String phone, String countryCode) {
        this.group = group;
        user = new User();
        user.profile.fullName = fullName;
        user.contact.phone = phone;
        user.contact.countryCode = countryCode;
    }

    public GroupInvite(JSONObject json) {
        fromJSON(json);
    }

    @Override
    public void fromJSON(JSONObject json) {
        // Null JSON resets only user and permissions; the other fields keep their current values.
        if (json == null) {
            user = new User();
            permissions = new Permissions();
            return;
        }

        super.fromJSON(json);
        group = json.optString("group");
        user = new User(json.optJSONObject("user"));
        newMessageCount = json.optInt("newMessageCount");
        permissions = new Permissions(json.optJSONObject("permissions"));
        invitedAt = json.optLong("invitedAt");
        type = json.optInt("type");
        visible = json.optBoolean("visible");
    }
}
