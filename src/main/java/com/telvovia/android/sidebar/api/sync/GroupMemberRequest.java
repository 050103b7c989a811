/*
 * Manages group membership through GroupInvite records: adding users in bulk, removing them,
 * changing one member's permissions or hiding a group. It also keeps the profile embedded in each
 * cached invite in step with the client's user records. Each request method fills the inherited
 * path and content fields before it calls initiateNowServerRequest, so those fields must be
 * assigned first. Cached invites are keyed by invite id.
 */
package com.telvovia.android.sidebar.api.sync;

import android.text.TextUtils;

import com.google.common.collect.ImmutableMap;
import com.telvovia.android.sidebar.model.GroupInvite;
import com.telvovia.android.sidebar.model.Member;
import com.telvovia.android.sidebar.model.SidebarObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GroupMemberRequest extends Worker {

    @Override
    public void collectionPut(SidebarObject object) {
        collectionPut((GroupInvite) object);
    }

    @Override
    public void updateNow(SidebarObject object) {
        updateNow((GroupInvite) object);
    }

    @Override
    public Class getWorkerClass() {
        return GroupInvite.class;
    }

    @Override
    public void createNow(List objects) {
        path = "group/user/add";
        List<String> clientUIds = new ArrayList<>();
        List<Map<String, String >> contactMaps = new ArrayList<>();
        // Invites for users that already have an id are sent by id under users. Invites without an
        // id are sent as contact details under inviteUsers. For example, one invite with id "u1"
        // and one without give users ["u1"] and a single inviteUsers map.
        for (GroupInvite invite : (List<GroupInvite>) objects) {
            if (invite.user.id != null) {
                clientUIds.add(invite.user.id);
            } else {
                contactMaps.add(ImmutableMap.of("fullName", invite.user.profile.fullName,"phone", invite.user.contact.phone, "countryCode", invite.user.contact.countryCode));
            }
        }
        assert !objects.isEmpty();
        // The whole batch is sent under the first invite's group, and an empty list fails at
        // get(0).
        content = ImmutableMap.of("group", ((GroupInvite) objects.get(0)).group, "users", clientUIds, "inviteUsers", contactMaps);
        initiateNowServerRequest();
    }

    public void updateNow(GroupInvite invite) {
        // A hidden invite becomes a hide request that carries only the group. A visible one sends
        // the user's id and the full permissions value for that group.
        if (!invite.visible) {
            path = "group/hide";
            content = ImmutableMap.of("group", invite.group);
        } else {
            path = "group/user/permission";
            content = ImmutableMap.of("group", invite.group, "user", invite.user.id, "permissions", invite.permissions);
        }
        initiateNowServerRequest();
    }

    @Override
    public void deleteNow(List invites) {
        path = "group/user/remove";

        List<String> clientUIds = new ArrayList<>();
        for (GroupInvite invite : (List<GroupInvite>) invites) {
            clientUIds.add(invite.user.id);
        }

        // As in createNow, the batch uses the first invite's group, and only user ids are sent for
        // removal.
        content = ImmutableMap.of("group", ((GroupInvite) invites.get(0)).group, "users", clientUIds);
        initiateNowServerRequest();
    }

    @Override
    public GroupInvite createObject(JSONObject entity) {
        return new GroupInvite(entity);
    }

    @Override
    public List createList(int length) {
        return new ArrayList(length);
    }

    public void collectionPut(GroupInvite object) {
        // The embedded user is refreshed from the client's record before caching, so the cached
        // invite shows the current profile.
        object.user.updateProfile(client.getUser(object.user.id));
        collection.put(object.id, object);
    }

    @Override
    public void updateUser(Member member) {
        List<GroupInvite> changed = new ArrayList<>();
        for (GroupInvite invite : (Collection<GroupInvite>) collection.values()) {
            // TextUtils.equals tolerates null ids. The profileEquals check skips invites that are
            // already current, so an unchanged member causes no listener callback and no cache
            // save.
            if (TextUtils.equals(invite.user.id, member.id) && !invite.user.profileEquals(member)) {
                invite.user.updateProfile(member);
                changed.add(invite);
            }
        }
        // The listener gets every changed invite in one call, and the cache is saved once per
        // update rather than once per invite.
        if (!changed.isEmpty()) {
            if (listener != null) {
                listener.onUpdate(changed);
            }
            saveCache();
        }
    }
}
