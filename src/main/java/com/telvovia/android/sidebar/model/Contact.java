package com.telvovia.android.sidebar.model;

import org.json.JSONObject;

/**
 * Phone contact of a user. A JSON-null key stays null rather than becoming an empty string.
 */
public class Contact {

    public String phone;
    public String countryCode;

    /**
     * Both fields stay null until set.
     */
    public Contact() {
    }

    /**
     * A null object leaves both fields null, as the no-argument constructor does.
     */
    public Contact(final JSONObject jJson) {
        if (jJson != null) {
            phone = SidebarObject.optString(jJson, "phone");
            countryCode = SidebarObject.optString(jJson, "countryCode");
        }
    }

    /**
     * Field-by-field copy. The source must be non-null.
     */
    public Contact(final Contact contact) {
        this.phone = contact.phone;
        this.countryCode = contact.countryCode;
    }
}
