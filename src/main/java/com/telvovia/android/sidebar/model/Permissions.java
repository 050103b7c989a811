/*
 * Admin, write and read flags, each false unless the JSON sets it true; a null object leaves all
 * three false.
 */
package com.telvovia.android.sidebar.model;

import org.json.JSONObject;

public class Permissions {
    public boolean admin;
    public boolean write;
    public boolean read;

    public Permissions() {}

    public Permissions(JSONObject json) {
        if (json == null) {
            return;
        }

        admin = json.optBoolean("admin");
        write = json.optBoolean("write");
        read = json.optBoolean("read");
    }
}
