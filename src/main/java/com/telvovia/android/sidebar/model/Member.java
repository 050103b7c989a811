/*
 * Group member model read from JSON, deep-copied, or updated in place from another member. The
 * default constructor and fromJSON always create profile and avatar. updateProfile and
 * updatePublic depend on that, since they write into this member's existing objects rather than
 * replacing them. profileEquals compares only the fields that updateProfile copies from profile,
 * plus the avatar thumbnail.
 */
package com.telvovia.android.sidebar.model;

import android.text.TextUtils;

import org.json.JSONObject;

public class Member extends SidebarObject {
    public UserProfile profile;

    public int type;
    public int status;
    public int visibility;

    public long createdAt;
    public long joinedAt;
    public long updatedAt;
    public long accessedAt;

    public Avatar avatar;

    public int sentTaskCount;
    public int openSentTaskCount;
    public int myTaskCount;
    public int myOpenTaskCount;

    public Member() {
        profile = new UserProfile();
        avatar = new Avatar();
    }

    public Member(JSONObject json) {
        fromJSON(json);
    }

    /**
     * Deep-copies profile and avatar; either stays null here when the source's is null.
     */
    public Member(Member src) {
        super(src);
        if (src.profile != null) profile = new UserProfile(src.profile);
        type = src.type;
        status = src.status;
        visibility = src.visibility;
        createdAt = src.createdAt;
        joinedAt = src.joinedAt;
        updatedAt = src.updatedAt;
        accessedAt = src.accessedAt;
        if (src.avatar != null) avatar = new Avatar(src.avatar);
        sentTaskCount = src.sentTaskCount;
        openSentTaskCount = src.openSentTaskCount;
        myTaskCount = src.myTaskCount;
        myOpenTaskCount = src.myOpenTaskCount;
    }

    @Override
    public void fromJSON(JSONObject json) {
        // Null JSON only recreates profile and avatar; other fields keep their values.
        if (json == null) {
            profile = new UserProfile();
            avatar = new Avatar();
            return;
        }
        super.fromJSON(json);
        profile = new UserProfile(json.optJSONObject("profile"));
        type = json.optInt("type");
        status = json.optInt("status");
        visibility = json.optInt("visibility");
        createdAt = json.optLong("createdAt");
        joinedAt = json.optLong("joinedAt");
        updatedAt = json.optLong("updatedAt");
        accessedAt = json.optLong("accessedAt");

        avatar = new Avatar(json.optJSONObject("avatar"));

        sentTaskCount = json.optInt("sentTaskCount");
        openSentTaskCount = json.optInt("openSentTaskCount");
        myTaskCount = json.optInt("myTaskCount");
        myOpenTaskCount = json.optInt("myOpenTaskCount");
    }

    public String displayName() {
        // Returns null when no name was set; sortName then sorts it as an empty name.
        return profile.fullName;
    }

    /**
     * A null name sorts as "", ahead of every non-empty name.
     */
    public String sortName() {
        return profile.fullName == null ? "" : profile.fullName.toLowerCase();
    }

    /**
     * Needs non-null profile and avatar on both members; TextUtils.equals treats two nulls as
     * equal.
     */
    public boolean profileEquals(Member compareModel) {
        return TextUtils.equals(profile.fullName, compareModel.profile.fullName) &&
                profile.hasAvatar == compareModel.profile.hasAvatar &&
                TextUtils.equals(avatar.thumb150x150, compareModel.avatar.thumb150x150);
    }

    /**
     * A null src is ignored; otherwise this member's profile and avatar must be non-null, and any
     * thumbnail or original that src lacks is cleared here.
     */
    public void updateProfile(Member src) {
        if (src != null) {
            profile.fullName = src.profile.fullName;
            profile.hasAvatar = src.profile.hasAvatar;
            if (src.avatar != null && src.avatar.thumb150x150 != null) {
                avatar.thumb150x150 = src.avatar.thumb150x150;
            } else {
                avatar.thumb150x150 = null;
            }
            if (src.avatar != null && src.avatar.original != null) {
                avatar.original = src.avatar.original;
            } else {
                avatar.original = null;
            }
        }
    }

    /**
     * Unlike updateProfile, this reads src's fields directly, so src must be non-null. Fields
     * inherited from SidebarObject are not copied.
     */
    public void updatePublic(Member src) {
        updateProfile(src);
        type = src.type;
        status = src.status;
        visibility = src.visibility;
        createdAt = src.createdAt;
        joinedAt = src.joinedAt;
        updatedAt = src.updatedAt;
        accessedAt = src.accessedAt;
        sentTaskCount = src.sentTaskCount;
        openSentTaskCount = src.openSentTaskCount;
        myTaskCount = src.myTaskCount;
        myOpenTaskCount = src.myOpenTaskCount;
    }
}
