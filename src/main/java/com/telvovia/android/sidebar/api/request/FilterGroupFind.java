/*
 * Filter for groups matching a list of users and a type. It sets the worker path to group/find
 * with those two values as request content. Equality and hashing use the same two fields, so equal
 * searches map to the same entry wherever filters are used as keys.
 */
package com.telvovia.android.sidebar.api.request;

import com.google.common.collect.ImmutableMap;
import com.telvovia.android.sidebar.api.sync.Worker;
import com.telvovia.android.sidebar.model.Group;

import java.util.List;

public class FilterGroupFind extends Filter {
    public FilterGroupFind(List users, int type)
    {
        this.users = users;
        this.type = type;
    }

    @Override
    public Class getSidebarObjectClass()
    {
        return Group.class;
    }

    @Override
    public void setObjectsGetParameters(Worker worker)
    {
        worker.setPath("group/find");
        // ImmutableMap.of rejects null values, so a null users list throws here.
        worker.setContent(ImmutableMap.of("users", users, "type", Integer.valueOf(type)));
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean fieldsEqual = true;
        boolean equal = true;
        if(this != obj)
        {
            if(obj == null || getClass() != obj.getClass())
                return false;
            FilterGroupFind other = (FilterGroupFind)obj;
            if(!com.google.common.base.Objects.equal(users, other.users) || !com.google.common.base.Objects.equal(Integer.valueOf(type), Integer.valueOf(other.type)))
                fieldsEqual = false;
            equal = fieldsEqual;
        }
        return equal;
    }

    @Override
    public int hashCode()
    {
        // The class name is among the hashed values, so filters of different classes with similar
        // fields hash apart.
        return com.google.common.base.Objects.hashCode(new Object[] {
                "FilterGroupFind", users, Integer.valueOf(type)
        });
    }

    public List users;
    public int type;
}
