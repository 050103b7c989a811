/*
 * Sends a login verification to user/verify-login: updateNow fills the Worker's path and content
 * from an AccessRequest and starts the request. The other methods let the Worker build
 * AccessRequest objects and lists.
 */
package com.telvovia.android.sidebar.api.sync;

import com.google.common.collect.ImmutableMap;
import com.telvovia.android.sidebar.model.AccessRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LoginVerifySync extends Worker<AccessRequest> {

    @Override
    public void updateNow(AccessRequest object) {
        path = "user/verify-login";
        // ImmutableMap.of rejects null values, so all four request fields must be set, or a
        // NullPointerException is thrown before any request starts.
        content = ImmutableMap.of("countryCode", object.requestCountryCode, "phone", object.requestPhone, "accessCode", object.requestAccessCode,
                "requireUserExists", object.requestRequireUserExists);
        needsAuthentication = false;
        initiateNowServerRequest();
    }

    @Override
    public Class getWorkerClass() {
        return AccessRequest.class;
    }

    @Override
    public AccessRequest createObject(JSONObject object) {
        return new AccessRequest(object);
    }

    @Override
    public List<AccessRequest> createList(int size) {
        return new ArrayList<AccessRequest>(size);
    }
}
