package com.telvovia.android.sidebar.model;

import org.json.JSONObject;

/**
 * The device a user receives push notifications on, with its push token. A JSON-null key stays
 * null rather than becoming an empty string.
 */
public class Device {

    public String name;
    public String token;
    public String os;
    public String model;
    public String appVersion;

    /**
     * All fields stay null until set.
     */
    public Device() {
    }

    /**
     * A null object leaves every field null. Each key is read on its own, so a missing key affects
     * only its field.
     */
    public Device(final JSONObject jJson) {
        if (jJson != null) {
            name = SidebarObject.optString(jJson, "name");
            token = SidebarObject.optString(jJson, "token");
            os = SidebarObject.optString(jJson, "os");
            model = SidebarObject.optString(jJson, "model");
            appVersion = SidebarObject.optString(jJson, "appVersion");
        }
    }

    /**
     * Field-by-field copy. The source must be non-null.
     */
    public Device(final Device device) {
        this.name = device.name;
        this.token = device.token;
        this.os = device.os;
        this.model = device.model;
        this.appVersion = device.appVersion;
    }
}
