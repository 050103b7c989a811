/*
 * Membership record linked to its owning Group and read key by key from a JSON object. Both
 * constructors ensure permissions is non-null. With null JSON every other field keeps its default:
 * null strings, zero counts and false flags.
 */
package com.telvovia.android.sidebar.model;

import org.json.JSONObject;

public class GroupMembership {
    /**
     * Set once from the constructor argument and not read within this class.
     */
    final Group parentGroup;

    // from JSON
    public String id;
    public String group;
    public String user;
    public boolean visible;
    public int type;
    public long typeUpdatedAt;
    public String invitedBy;
    public long invitedAt;
    public Permissions permissions;
    public int newMessageCount;

    public int sentTaskCount;
    public int openSentTaskCount;
    public int myTaskCount;
    public int myOpenTaskCount;

    public GroupMembership(Group parentGroup) {
        this.parentGroup = parentGroup;
        permissions = new Permissions();
    }

    public GroupMembership(Group parentGroup, JSONObject json) {
        this.parentGroup = parentGroup;

        if (json == null) {
            permissions = new Permissions();
            return;
        }

        // optString gives an empty string rather than null for a missing key, so parsed string
        // fields are never null.
        id = json.optString("id");
        group = json.optString("group");
        user = json.optString("user");
        visible = json.optBoolean("visible");
        type = json.optInt("type");
        typeUpdatedAt = json.optLong("typeUpdatedAt");
        invitedBy = json.optString("invitedBy");
        invitedAt = json.optLong("invitedAt");
        permissions = new Permissions(json.optJSONObject("permissions"));

        // Missing counters read as 0 through optInt.
        newMessageCount = json.optInt("newMessageCount");

        sentTaskCount = json.optInt("sentTaskCount");
        openSentTaskCount = json.optInt("openSentTaskCount");
        myTaskCount = json.optInt("myTaskCount");
        myOpenTaskCount = json.optInt("myOpenTaskCount");
    }
}
