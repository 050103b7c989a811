/*
 * Sends a request to join a group identified by an organization phone and a group code. The
 * generic create call is narrowed to a GroupLookup, the inherited path and content fields are set,
 * and only then is the request started; each parsed reply becomes a new, empty GroupLookup.
 */
package com.telvovia.android.sidebar.api.sync;

import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.telvovia.android.sidebar.model.GroupLookup;
import com.telvovia.android.sidebar.model.SidebarObject;

public class GroupJoinRequest extends Worker {

    @Override
    public void createNow(SidebarObject object) {
        createNow((GroupLookup) object);
    }

    @Override
    public Class getWorkerClass() {
        return GroupLookup.class;
    }

    public void createNow(GroupLookup lookup) {
        path = "group/user/join";
        content = ImmutableMap.of("organizationPhone", lookup.organizationPhone,
                "groupCode", lookup.groupCode);
        initiateNowServerRequest();
    }

    @Override
    public GroupLookup createObject(JSONObject entity) {
        return new GroupLookup();
    }

    @Override
    public List createList(int length) {
        return new ArrayList(length);
    }
}
