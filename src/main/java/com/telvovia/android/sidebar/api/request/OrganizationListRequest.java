package com.telvovia.android.sidebar.api.request;

import com.telvovia.android.sidebar.api.sync.Worker;
import com.telvovia.android.sidebar.model.Organization;

/**
 * Lists the organizations of the signed-in user with a one-off organization/list call; it has no
 * subscription and no cache.
 */
public class OrganizationListRequest extends Filter {
    @Override
    public Class getSidebarObjectClass()
    {
        return Organization.class;
    }

    @Override
    public void setObjectsGetParameters(Worker worker)
    {
        // Only the path is set, so the list call sends no filter parameters.
        worker.setPath("organization/list");
    }
}
