package com.telvovia.android.sidebar.model;

import org.json.JSONObject;

/**
 * One entry of a user's login list. Only the id is kept.
 */
public class Login extends SidebarObject {

    public Login(final JSONObject jJson) {
        // All parsing is done by SidebarObject, and this class adds no fields.
        super(jJson);
    }

    public Login(final Login login) {
        super(login);
    }
}
