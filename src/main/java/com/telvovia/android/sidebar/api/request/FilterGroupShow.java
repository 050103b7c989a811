/*
 * Filter for a single group by id. setObjectGetParameters requests group/show with the id, passes
 * keeps only the group with that id, and equality and hashing use the id alone.
 */
package com.telvovia.android.sidebar.api.request;

import com.google.common.collect.ImmutableMap;
import com.telvovia.android.sidebar.api.sync.Worker;
import com.telvovia.android.sidebar.model.Group;
import com.telvovia.android.sidebar.model.SidebarObject;

public class FilterGroupShow extends Filter {
    public FilterGroupShow(String groupId)
    {
        this.groupId = groupId;
    }

    @Override
    public Class getSidebarObjectClass()
    {
        return Group.class;
    }

    @Override
    public boolean passes(SidebarObject object)
    {
        return passes((Group)object);
    }

    public boolean passes(Group group)
    {
        // groupId is the receiver, so a null groupId throws, while a group with a null id simply
        // fails to match.
        return groupId.equals(group.id);
    }

    @Override
    public void setObjectGetParameters(Worker worker)
    {
        worker.setPath("group/show");
        // This overrides the single-object hook, not setObjectsGetParameters, so the list hook
        // keeps logging its not-overridden error.
        worker.setContent(ImmutableMap.of("group", groupId));
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean equal = true;
        if(this != obj)
        {
            if(obj == null || getClass() != obj.getClass())
                return false;
            FilterGroupShow other = (FilterGroupShow)obj;
            equal = com.google.common.base.Objects.equal(groupId, other.groupId);
        }
        return equal;
    }

    @Override
    public int hashCode()
    {
        return com.google.common.base.Objects.hashCode(new Object[] {
                "FilterGroupShow", groupId
        });
    }

    public String groupId;
}
