/*
 * Holds per-action receipt counts for a message and its recipient count, parsed from JSON into
 * ActionCount entries.
 */
package com.telvovia.android.sidebar.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReceiptSummary {

    public List actions;
    public int recipientCount;

    public ReceiptSummary() {}

    public ReceiptSummary(final JSONObject json) {
        // A null object or missing array gives an empty actions list, while the no-argument
        // constructor leaves it null.
        if (json == null) {
            actions = new ArrayList(0);
            return;
        }

        JSONArray actionsArray = json.optJSONArray("actions");
        if (actionsArray != null) {
            actions = new ArrayList(actionsArray.length());
            for (int i = 0; i < actionsArray.length(); i++) {
                actions.add(new ActionCount(actionsArray.optJSONObject(i)));
            }
        } else {
            actions = new ArrayList(0);
        }

        recipientCount = json.optInt("recipientCount");
    }

}
