/*
 * Creates and deletes organizations, and parses replies into Organization objects. Both typed
 * overloads set path and content from the organization and app configuration, and then start the
 * request.
 */
package com.telvovia.android.sidebar.api.sync;

import com.google.common.collect.ImmutableMap;
import com.telvovia.android.sidebar.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.telvovia.android.sidebar.model.Organization;
import com.telvovia.android.sidebar.model.SidebarObject;

public class OrganizationRequest extends Worker {

    public static final String NO_ORG_PHONE_NUMBER_KEY = "noOrgPhoneNumber";

    @Override
    public void createNow(SidebarObject object) {
        createNow((Organization) object);
    }

    @Override
    public void deleteNow(SidebarObject object) {
        deleteNow((Organization) object);
    }

    @Override
    public Class getWorkerClass() {
        return Organization.class;
    }

    public void createNow(Organization organization) {
        path = "organization/create";

        // The preference is read at send time. The noPhoneNumber key is sent only when it is true,
        // so a false value leaves it out of the body entirely.
        boolean noOrgPhoneNumber = AppConfig.getInstance().getBooleanPref(NO_ORG_PHONE_NUMBER_KEY);
        if (noOrgPhoneNumber) {
            content = ImmutableMap.of("name", organization.name, "noPhoneNumber", noOrgPhoneNumber);
        } else {
            content = ImmutableMap.of("name", organization.name);
        }

        initiateNowServerRequest();
    }

    public void deleteNow(Organization organization) {
        path = "organization/delete";

        // A delete request sends the organization id together with the configured "password"
        // property.
        String password = AppConfig.getInstance().getProperty("password");

        content = ImmutableMap.of("organization", organization.id, "password", password);

        initiateNowServerRequest();
    }

    @Override
    public Organization createObject(JSONObject entity) {
        return new Organization(entity);
    }

    @Override
    public List createList(int length) {
        return new ArrayList(length);
    }
}
