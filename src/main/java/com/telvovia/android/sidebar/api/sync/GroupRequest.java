/*
 * Creates, updates and deletes groups, and keeps cached Group objects consistent with user
 * profiles. Each generic entry point casts to Group and delegates to the typed overload. That
 * overload sets path and content and then starts the request. Before a group enters the cache, the
 * members and open-task senders in its metadata have their profiles refreshed from the client's
 * user records. updateUser later applies one member's new profile to those same embedded copies
 * and reports each affected group once.
 */
package com.telvovia.android.sidebar.api.sync;

import android.text.TextUtils;

import com.google.common.collect.ImmutableMap;
import com.telvovia.android.sidebar.model.Group;
import com.telvovia.android.sidebar.model.Member;
import com.telvovia.android.sidebar.model.Message;
import com.telvovia.android.sidebar.model.SidebarObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

public class GroupRequest extends Worker {

    @Override
    public void collectionPut(SidebarObject object) {
        collectionPut((Group) object);
    }

    @Override
    public void createNow(SidebarObject object) {
        createNow((Group) object);
    }

    @Override
    public void deleteNow(SidebarObject object) {
        deleteNow((Group) object);
    }

    @Override
    public void updateNow(SidebarObject object) {
        updateNow((Group) object);
    }

    @Override
    public Class getWorkerClass() {
        return Group.class;
    }

    public void createNow(Group group) {
        path = "group/create";
        // Guava's ImmutableMap.of rejects null values, so a group without a code must use the
        // smaller map and cannot pass code as null.
        if (group.code != null) {
            content = ImmutableMap.of("name", group.name, "code", group.code, "type", group.type);
        } else {
            content = ImmutableMap.of("name", group.name, "type", group.type);
        }
        initiateNowServerRequest();
    }

    public void updateNow(Group group) {
        path = "group/update";
        // An update identifies the group by id and always resends both name and type, not only the
        // changed field.
        content = ImmutableMap.of("group", group.id, "name", group.name, "type", group.type);
        initiateNowServerRequest();
    }

    public void deleteNow(Group group) {
        path = "group/delete";
        content = ImmutableMap.of("group", group.id);
        initiateNowServerRequest();
    }

    @Override
    public Group createObject(JSONObject entity) {
        return new Group(entity);
    }

    @Override
    public List createList(int length) {
        return new ArrayList(length);
    }

    public void collectionPut(Group object) {
        //Make sure the data is coherent
        for (Member user : object.metadata.lastMembers) {
            // Each recent member is an embedded Member copy. Its profile is overwritten with the
            // client's current record for that id.
            user.updateProfile(client.getUser(user.id));
        }

        // The senders of the last open tasks are embedded copies as well, so they are refreshed
        // the same way before the group is stored.
        for (Message message : object.metadata.lastOpenTasks) {
            message.from.updateProfile(client.getUser(message.from.id));
        }

        collection.put(object.id, object);
    }

    @Override
    public void updateUser(Member member) {
        List<Group> changed = new ArrayList<>();
        for (Group group : (Collection<Group>) collection.values()) {
            // The flag collects matches from both metadata lists, so a group with several matching
            // entries is still added to changed only once.
            boolean updated = false;
            for (Member user : group.metadata.lastMembers) {
                if (TextUtils.equals(user.id, member.id) && !user.profileEquals(member)) {
                    user.updateProfile(member);
                    updated = true;
                }
            }

            for (Message message : group.metadata.lastOpenTasks) {
                Member user = message.from;
                if (TextUtils.equals(user.id, member.id) && !user.profileEquals(member)) {
                    user.updateProfile(member);
                    updated = true;
                }
            }
            if (updated) {
                changed.add(group);
            }
        }
        // There is one listener callback and one cache save for all affected groups. When nothing
        // matched, neither happens.
        if (!changed.isEmpty()) {
            if (listener != null) {
                listener.onUpdate(changed);
            }
            saveCache();
        }

    }
}
