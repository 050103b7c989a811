/*
 * Sends the login request for a phone number and country code through the update entry point, and
 * parses replies into LoginRequest objects.
 */
package com.telvovia.android.sidebar.api.sync;

import com.google.common.collect.ImmutableMap;
import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.model.SidebarObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Worker for the login model, model.LoginRequest.
 */
public class LoginWorker extends Worker {

    @Override
    public void updateNow(SidebarObject object) {
        updateNow((com.telvovia.android.sidebar.model.LoginRequest) object);
    }

    @Override
    public Class getWorkerClass() {
        return com.telvovia.android.sidebar.model.LoginRequest.class;
    }

    public void updateNow(com.telvovia.android.sidebar.model.LoginRequest loginRequest) {
        path = "user/login";
        // When an access code is requested, the body also carries returnAccessCode=true and the
        // configured "password" property. Otherwise only the country code and phone are sent.
        if (loginRequest.returnAccessCode) {
            String password = AppConfig.getInstance().getProperty("password");
            content = ImmutableMap.of("countryCode", loginRequest.countryCode, "phone", loginRequest.phone, "returnAccessCode", true,"password", password);
        } else {
            content = ImmutableMap.of("countryCode", loginRequest.countryCode, "phone", loginRequest.phone);
        }
        // The flag is cleared before initiateNowServerRequest, so this login call is made without
        // needing authentication.
        needsAuthentication = false;
        initiateNowServerRequest();
    }

    @Override
    public com.telvovia.android.sidebar.model.LoginRequest createObject(JSONObject entity) {
        return new com.telvovia.android.sidebar.model.LoginRequest(entity);
    }

    @Override
    public List createList(int length) {
        return new ArrayList(length);
    }
}
