/*
 * Login request holder: callers set most fields, while fromJSON reads only accessCode and, when
 * present, user.
 */
package com.telvovia.android.sidebar.model;

import org.json.JSONObject;

public class LoginRequest extends SidebarObject {
    public User user;
    public String countryCode;
    public String phone;
    public String password;
    public String accessCode;
    public boolean returnAccessCode;
    public boolean requireUserExists;

    public LoginRequest() {
        user = new User();
    }

    public LoginRequest(JSONObject json) {
        fromJSON(json);
    }

    @Override
    public void fromJSON(JSONObject json) {
        // Null JSON changes nothing, so user stays null when built through
        // LoginRequest(JSONObject).
        if (json != null) {
            super.fromJSON(json);
            accessCode = json.optString("accessCode");
            // has is true even for a JSON null value, in which case User is built from null.
            if (json.has("user")) user = new User(json.optJSONObject("user"));
        }
    }
}
