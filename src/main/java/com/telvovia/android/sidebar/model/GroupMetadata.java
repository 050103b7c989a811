/*
 * Group summary parsed from a metadata JSON object: recent messages, recent members with the total
 * member count, and open tasks with their count. Every path through both constructors leaves the
 * three lists non-null, empty when data is absent. Each recent message becomes a LastMessage that
 * points back to this metadata.
 */
package com.telvovia.android.sidebar.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupMetadata {
    private static String TAG = "GroupMetadata";

    /**
     * Holds LastMessage objects built in the JSON constructor.
     */
    public List lastMessages;
    public List<Member> lastMembers;
    public int memberCount;

    public List<Message> lastOpenTasks;
    public int taskOpenCount;

    public GroupMetadata() {
        lastMessages = new ArrayList(0);
        lastMembers = new ArrayList(0);
        lastOpenTasks = new ArrayList(0);
    }

    public GroupMetadata(JSONObject json) {
        if (json == null) {
            lastMessages = new ArrayList(0);
            lastMembers = new ArrayList(0);
            lastOpenTasks = new ArrayList(0);
            return;
        }

        JSONArray jsonArray = json.optJSONArray("lastMessages");
        // Only the first element is checked: an empty array or one that starts with a non-object
        // yields an empty list.
        if (jsonArray != null && jsonArray.opt(0) instanceof JSONObject) {
            lastMessages = new ArrayList(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                // Fields are copied by hand into LastMessage rather than parsed through Message.
                LastMessage message = new LastMessage(this);
                JSONObject msgObj = jsonArray.optJSONObject(i);

                message.id = msgObj.optString("id");
                message.from = msgObj.optString("from");

                message.group = msgObj.optString("group");

                // originalMessage and originalReceipt stay null unless present;
                // LastMessage.getText needs both for action messages.
                JSONObject originalMessageJSON = msgObj.optJSONObject("originalMessage");
                if (originalMessageJSON != null) {
                    message.originalMessage = new Message(originalMessageJSON);
                }

                JSONObject originalReceiptJSON = msgObj.optJSONObject("originalReceipt");
                if (originalReceiptJSON != null) {
                    message.originalReceipt = new Receipt(originalReceiptJSON);
                }

                // users is always a list, empty when the key is missing; optString turns
                // non-string entries into strings.
                message.users = new ArrayList();
                JSONArray usersArray = msgObj.optJSONArray("users");
                if (usersArray != null) {
                    for (int j = 0; j < usersArray.length(); j++) {
                        message.users.add(usersArray.optString(j));
                    }
                }

                message.parent = msgObj.optString("parent");
                message.text = msgObj.optString("text");

                message.audio = msgObj.optInt("audio");
                JSONArray imagesJSON = msgObj.optJSONArray("images");
                // Unlike users, images stays null when the key is missing.
                if (imagesJSON != null) {
                    message.images = new ArrayList();
                    for (int j = 0; j < imagesJSON.length(); j++) {
                        message.images.add(new MessageImage(imagesJSON.optJSONObject(j)));
                    }
                }
                // visual is always created, from null when the key is absent.
                message.visual = new MessageVisual(msgObj.optJSONObject("visual"));

                message.priority = msgObj.optInt("priority");
                message.type = msgObj.optInt("type");
                message.status = msgObj.optInt("status");

                message.editedAt = msgObj.optLong("editedAt");
                message.createdAt = msgObj.optLong("createdAt");
                message.scheduledAt = msgObj.optLong("scheduledAt");

                lastMessages.add(message);
            }
        } else {
            lastMessages = new ArrayList(0);
        }

        jsonArray = json.optJSONArray("lastMembers");
        // Uses the same first-element check as lastMessages.
        if (jsonArray != null && jsonArray.opt(0) instanceof JSONObject) {
            lastMembers = new ArrayList(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                lastMembers.add(new Member(jsonArray.optJSONObject(i)));
            }
        } else {
            lastMembers = new ArrayList(0);
        }
        // memberCount comes from the server and is separate from lastMembers.size(), so
        // Group.displayName can report more members than the list holds.
        memberCount = json.optInt("memberCount");

        jsonArray = json.optJSONArray("lastOpenTasks");
        // No first-element check here; non-object entries are skipped one by one, so the list can
        // be shorter than the array.
        if (jsonArray != null) {
            lastOpenTasks = new ArrayList(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject msgJson = jsonArray.optJSONObject(i);
                if (msgJson != null){
                    lastOpenTasks.add(new Message(msgJson));
                }
            }
        } else {
            lastOpenTasks = new ArrayList(0);
        }
        taskOpenCount = json.optInt("taskOpenCount");
    }
}
