/*
 * User subtype with extra access-request fields; the JSON constructor hands the object to User and
 * leaves these fields at their defaults.
 */
package com.telvovia.android.sidebar.model;

import org.json.JSONObject;

public class AccessRequest extends User {
    public boolean requestRequireUserExists;
    public String requestAccessCode;
    public String requestPhone;
    public String requestCountryCode;

    public AccessRequest() {}

    public AccessRequest(JSONObject json) {
        super(json);
    }
}
