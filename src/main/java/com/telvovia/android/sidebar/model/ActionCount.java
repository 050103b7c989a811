/*
 * Pairs one receipt action code with its count; missing JSON keys read as 0.
 */
package com.telvovia.android.sidebar.model;

import org.json.JSONObject;

public class ActionCount {

    public int action;
    public int count;

    public ActionCount() {}

    public ActionCount(final JSONObject json) {
        this.action = json.optInt("action");
        this.count = json.optInt("count");
    }

}
