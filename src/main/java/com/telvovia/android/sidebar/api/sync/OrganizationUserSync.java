/*
 * Keeps the organization's invitations in the Worker's collection, keyed by invitation id, plus a
 * second map from user id to invited Member for getUser lookups. Each put or update compares the
 * incoming invitation with the stored one to decide whether to push the member's profile to the
 * client, and mirrors changes for the signed-in user into AppConfig. Removing the current user's
 * invitation in the current organization clears the stored organization. The create, update and
 * delete methods set path and content, then start one server request for the whole batch.
 */
package com.telvovia.android.sidebar.api.sync;

import android.text.TextUtils;

import com.google.common.collect.ImmutableMap;
import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.model.Invitation;
import com.telvovia.android.sidebar.model.Member;
import com.telvovia.android.sidebar.model.Organization;
import com.telvovia.android.sidebar.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OrganizationUserSync extends Worker<Invitation> {

    /**
     * Kept in step with collection by the three collection hooks; a user in several invitations
     * keeps only the member from the latest put or update.
     */
    private Map<String, Member> users = new HashMap<String, Member>();

    /**
     * The stored invitation is read before put overwrites it, because updateProfiles needs the old
     * copy to tell whether the profile changed.
     */
    @Override
    protected void collectionPut(Invitation object) {
        Invitation existing = collection.get(object.id);
        updateProfiles(existing, object);
        collection.put(object.id, object);
        users.put(object.user.id, object.user);
    }

    /**
     * Same steps as collectionPut, so updating an unknown id acts as an insert.
     */
    @Override
    protected void collectionUpdate(Invitation object) {
        Invitation existing = collection.get(object.id);
        updateProfiles(existing, object);
        collection.put(object.id, object);
        users.put(object.user.id, object.user);
    }

    @Override
    protected void collectionRemove(String id) {

        AppConfig appConfig = AppConfig.getInstance();
        User thisUser = appConfig.getUser();
        Organization organization = appConfig.getOrganization();
        Invitation invitation = collection.get(id);

        // Only an invitation in the selected organization whose user is the signed-in user clears
        // the organization; other removals leave AppConfig alone.
        if (invitation != null && organization != null && TextUtils.equals(invitation.organization, organization.id)) {

            if (thisUser != null && TextUtils.equals(invitation.user.id, thisUser.id)) {
                AppConfig.getInstance().setOrganization(null);
            }
        }

        collection.remove(id);
        // The users map is keyed by user id, while this id is an invitation id.
        if (invitation != null) {
            users.remove(invitation.user.id);
        }
    }

    /**
     * Calls client.updateUser when the invitation is new or its member's profile differs from the
     * stored one, so a repeated unchanged put makes no call. When the member is the signed-in
     * user, it copies public fields into the AppConfig user and, for the current organization,
     * copies title and admin flag into the membership, each only when both sides are non-null.
     */
    private void updateProfiles(Invitation existing, Invitation object) {
        Member user = object.user;

        if (existing == null) {
            client.updateUser(user);
        } else {
            if (!existing.user.profileEquals(user)) {
                client.updateUser(user);
            }
        }

        AppConfig appConfig = AppConfig.getInstance();
        User thisUser = appConfig.getUser();

        if (thisUser != null && TextUtils.equals(user.id, thisUser.id)) {
            thisUser.updatePublic(user);
            appConfig.setUser(thisUser);

            Organization organization = appConfig.getOrganization();
            if (organization != null && TextUtils.equals(object.organization, organization.id)) {
                if (organization.organizationMembership != null) {
                    if (organization.organizationMembership.profile != null && object.profile != null) {
                        organization.organizationMembership.profile.title = object.profile.title;
                    }
                    if (organization.organizationMembership.permissions != null && object.permissions != null) {
                        organization.organizationMembership.permissions.admin = object.permissions.admin;
                    }
                }
                // Written back even when the membership is null, so every matching put rewrites
                // the stored organization.
                appConfig.setOrganization(organization);
            }

        }
    }

    @Override
    public Class getWorkerClass() {
        return Invitation.class;
    }

    /**
     * Each invitation becomes an InviteUser; if no organization is selected, path is not set and
     * nothing is sent.
     */
    @Override
    public void createNow(List<Invitation> objects) {

        List<InviteUser> inviteUsers = new ArrayList<InviteUser>(objects.size());

        for (Invitation invitation : objects) {
            InviteUser inviteUser = new InviteUser(this);
            // invitation.user.profile must be non-null for every entry.
            inviteUser.fullName = invitation.user.profile.fullName;
            inviteUser.countryCode = invitation.countryCode;
            inviteUser.phone = invitation.phone;
            inviteUsers.add(inviteUser);
        }

        Organization organization = AppConfig.getInstance().getOrganization();

        if (organization != null) {
            path = "organization/user/add";
            content = ImmutableMap.of("organization", organization.id, "inviteUsers", inviteUsers);
            initiateNowServerRequest();
        }
    }

    @Override
    public void updateNow(Invitation invitation) {
        path = "organization/user/update";
        // With permissions, the payload adds isAdmin and the user id; without them, only
        // organization and title are sent. profile must be non-null either way, and
        // ImmutableMap.of throws on any null value.
        if (invitation.permissions != null) {
            content = ImmutableMap.of(
                    "organization", invitation.organization,
                    "title", invitation.profile.title,
                    "isAdmin", invitation.permissions.admin,
                    "user", invitation.user.id
            );
        } else {
            content = ImmutableMap.of(
                    "organization", invitation.organization,
                    "title", invitation.profile.title
            );
        }

        initiateNowServerRequest();
    }

    @Override
    public void deleteNow(List<Invitation> objects) {
        // objects must be non-empty; the first entry's organization is used for every user id in
        // the batch.
        String organization = objects.get(0).organization;

        List<String> userIds = new ArrayList<String>(objects.size());

        for (Invitation invite : objects) {
            userIds.add(invite.user.id);
        }

        path = "organization/user/remove";
        content = ImmutableMap.of("organization", organization, "users", userIds);
        initiateNowServerRequest();
    }

    @Override
    public Invitation createObject(JSONObject object) {
        return new Invitation(object);
    }

    @Override
    public List<Invitation> createList(int size) {
        return new ArrayList<Invitation>(size);
    }

    /**
     * Returns null for a user id with no stored invitation.
     */
    public Member getUser(String userId) {
        return users.get(userId);
    }
}
