/*
 * Filter for the full group list with no parameters: it requests group/list, opts into dynamic
 * updates for the group collection, and caches under the fixed name GroupList.
 */
package com.telvovia.android.sidebar.api.request;

import com.google.common.collect.ImmutableMap;
import com.telvovia.android.sidebar.api.sync.Worker;
import com.telvovia.android.sidebar.model.Group;

import org.json.JSONObject;

public class FilterGroupList extends Filter {
    @Override
    public Class getSidebarObjectClass()
    {
        return Group.class;
    }

    @Override
    public void setObjectsGetParameters(Worker worker)
    {
        worker.setPath("group/list");
    }

    @Override
    public boolean doesDynamicUpdate()
    {
        return true;
    }

    @Override
    public JSONObject getCollection()
    {
        // The collection description is only a type of group, with no filter object.
        return new JSONObject(ImmutableMap.of("type", "group"));
    }

    @Override
    public String getCacheName()
    {
        return "GroupList";
    }

    @Override
    public boolean equals(Object obj)
    {
        // With no fields, every instance equals every other, and the constant hash agrees with
        // that.
        boolean equal = true;
        if(this != obj) {
            if (obj == null || getClass() != obj.getClass() ) {
                equal = false;
            } else {
                equal = true;
            }
        }
        return equal;
    }

    @Override
    public int hashCode()
    {
        return com.google.common.base.Objects.hashCode(new Object[] {
                "FilterGroupList"
        });
    }
}
