/*
 * Filter for the memberships of one group, held as GroupInvite objects. It opts into dynamic
 * updates, describes the groupMembership collection filtered by group id, and caches under a name
 * built from that id. Equality and hashing use the group id only.
 */
package com.telvovia.android.sidebar.api.request;

import com.google.common.collect.ImmutableMap;
import com.telvovia.android.sidebar.model.GroupInvite;

import org.json.JSONObject;

public class FilterGroupUserList extends Filter {
    public FilterGroupUserList(String group)
    {
        this.group = group;
    }

    @Override
    public Class getSidebarObjectClass()
    {
        return GroupInvite.class;
    }

    @Override
    public boolean doesDynamicUpdate()
    {
        return true;
    }

    @Override
    public JSONObject getCollection()
    {
        // Both nested ImmutableMap.of calls reject nulls, so a null group throws here.
        return new JSONObject(ImmutableMap.of("type", "groupMembership", "filter", new JSONObject(ImmutableMap.of("group", group))));
    }

    @Override
    public String getCacheName()
    {
        // For group g1, the name is GroupUserList_ followed by the URL-safe Base64 of g1.
        return makeCacheName("GroupUserList_", group);
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean equal = true;
        if(this != obj)
        {
            if(obj == null || getClass() != obj.getClass())
                return false;
            FilterGroupUserList other = (FilterGroupUserList)obj;
            equal = com.google.common.base.Objects.equal(group, other.group);
        }
        return equal;
    }

    @Override
    public int hashCode()
    {
        return com.google.common.base.Objects.hashCode(new Object[] {
                "FilterGroupUserList", group
        });
    }

    public String group;

    public static final String TAG = "FilterGroupUserList";
}
