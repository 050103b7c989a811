/*
 * Filter for an organization's membership list, held as Invitation objects. It opts into dynamic
 * updates, describes the organizationMembership collection filtered by organization id, and bases
 * equality and hashing on that id alone.
 */
package com.telvovia.android.sidebar.api.request;

import com.google.common.collect.ImmutableMap;
import com.telvovia.android.sidebar.model.Invitation;

import org.json.JSONObject;

public class FilterOrganizationUserList extends Filter {
    public FilterOrganizationUserList(String organization)
    {
        this.organization = organization;
    }

    @Override
    public Class getSidebarObjectClass()
    {
        return Invitation.class;
    }

    @Override
    public boolean doesDynamicUpdate()
    {
        return true;
    }

    @Override
    public JSONObject getCollection()
    {
        // ImmutableMap.of rejects null values, so a null organization throws here; getCacheName
        // handles that case separately.
        return new JSONObject(ImmutableMap.of("type", "organizationMembership", "filter", new JSONObject(ImmutableMap.of("organization", organization))));
    }

    @Override
    public String getCacheName()
    {
        // A null organization yields no cache name instead of reaching makeCacheName, which would
        // throw on a null key.
        if(organization == null)
            return null;
        else
            return makeCacheName("OrganizationList_", organization);
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean equal = true;
        if(this != obj)
        {
            if(obj == null || getClass() != obj.getClass())
                return false;
            FilterOrganizationUserList other = (FilterOrganizationUserList)obj;
            equal = com.google.common.base.Objects.equal(organization, other.organization);
        }
        return equal;
    }

    @Override
    public int hashCode()
    {
        return com.google.common.base.Objects.hashCode(new Object[] {
                "FilterOrganizationUserList", organization
        });
    }

    public String organization;
}
