/*
 * Group model built from a server JSON object, with its metadata and membership attached. fromJSON
 * reads the flat fields and builds GroupMetadata. It looks for the membership under two keys and
 * records a tracking event when the membership or its permissions are missing. displayName falls
 * back to names of other members from the metadata when the group name is blank, and sortName
 * lowercases that result.
 */
package com.telvovia.android.sidebar.model;

import com.telvovia.android.sidebar.api.TrackingHandler;

import org.json.JSONObject;

public class Group extends SidebarObject {
    public String name;
    public String logo;
    public String organization;

    public String code;
    public GroupMetadata metadata;

    public int status;
    /**
     * -1 lasts only until fromJSON runs, since optInt yields 0 for a missing key.
     */
    public int visibility = -1;
    public int type;

    public long createdAt;
    public long updatedAt;

    public GroupMembership groupMembership;

    public int newMessageCount;

    public static final int TYPE_ONE_ON_ONE = 0;
    public static final int TYPE_GROUP = 1;
    public static final int TYPE_BROADCAST = 2;

    public Group() {
        metadata = new GroupMetadata();
    }

    /**
     * Only the no-argument constructor creates metadata; this and the next two constructors leave
     * metadata and groupMembership null.
     */
    public Group(String id) {
        this.id = id;
    }

    public Group(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public Group(String name, String code, int type) {
        this.name = name;
        this.code = code;
        this.type = type;
    }

    public Group(JSONObject json) {
        fromJSON(json);
    }

    @Override
    public void fromJSON(JSONObject json) {
        // With null JSON only a default membership is created; other fields keep their values, and
        // metadata stays null when reached through Group(JSONObject).
        if (json == null) {
            groupMembership = new GroupMembership(this);
            return;
        }
        super.fromJSON(json);
        name = json.optString("name");
        logo = json.optString("logo");
        organization = json.optString("organization");

        code = json.optString("code");
        metadata = new GroupMetadata(json.optJSONObject("metadata"));

        status = json.optInt("status");
        visibility = json.optInt("visibility");
        type = json.optInt("type");

        createdAt = json.optLong("createdAt");
        updatedAt = json.optLong("updatedAt");

        newMessageCount = json.optInt("newMessageCount");

        // seen it under different names
        JSONObject groupMembershipJSON = json.optJSONObject("groupMembership");
        // When neither key is present, GroupMembership is still built from null and gets default
        // permissions.
        if (groupMembershipJSON == null) groupMembershipJSON = json.optJSONObject("membershipInfo");
        if (groupMembershipJSON == null) {
            // Both events are diagnostics only; parsing continues in either case.
            TrackingHandler.getInstance().trackEvent(
                "DebugNullGroupMembership", com.google.common.collect.ImmutableMap.of("group", id));
        } else if (groupMembershipJSON.optJSONObject("permissions") == null) {
            TrackingHandler.getInstance().trackEvent(
                "DebugNullGroupMembershipPermissions", com.google.common.collect.ImmutableMap.of("group", id));
        }
        groupMembership = new GroupMembership(this, groupMembershipJSON);
    }

    public String displayName(String userId) {
        String name = this.name;
        // A blank name is replaced by up to two other members' names: the first non-matching
        // member sets the name, the second is appended, and the loop stops.
        if (this.name.trim().length() == 0) {
            name = "";

            for (int i = 0; i < metadata.lastMembers.size(); i++) {
                Member member = metadata.lastMembers.get(i);
                if (!member.id.equals(userId)) {
                    if (name.length() > 0) {
                        name = name + ", " + member.profile.fullName;
                        break;
                    } else {
                        name = member.profile.fullName;
                    }
                }
            }

            // At most one member shows "...", whatever names the loop collected.
            if (metadata.memberCount <= 1) {
                return "...";
            }

            // Add number of other users to the displayed group name
            if (metadata.memberCount > 3) name = name + ", +" + (metadata.memberCount - 3);
        }

        return name;
    }

    public String sortName(String userId) {
        return displayName(userId).toLowerCase();
    }

    @Override
    public boolean passesSearch(String searchTerm) {
        // Matches only the stored name, not the member-based display name, and compares searchTerm
        // as given, so callers must pass it lowercased.
        return name.toLowerCase().contains(searchTerm);
    }
}
