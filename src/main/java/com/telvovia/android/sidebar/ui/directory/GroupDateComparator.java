/*
 * Orders groups for the directory list by a timestamp in seconds: the first entry of the group's
 * last messages when present, otherwise the group's own creation time.
 */
package com.telvovia.android.sidebar.ui.directory;

import java.util.Comparator;
import java.util.Date;

import com.telvovia.android.sidebar.model.Group;
import com.telvovia.android.sidebar.model.LastMessage;

class GroupDateComparator implements Comparator<Group> {

    final GroupListFragment fragment;

    GroupDateComparator(GroupListFragment fragment) {
        this.fragment = fragment;
    }

    // Groups with unread messages are pushed about 20 years ahead so they sort first; newest first overall.
    public int compare(Group lhs, Group rhs) {
        // Falls back to the group's createdAt when metadata, its lastMessages list, or any entry
        // in that list is missing.
        boolean aNoLastMessage = lhs.metadata == null || lhs.metadata.lastMessages == null || lhs.metadata.lastMessages.isEmpty();
        // The offset is 630,720,000 seconds (20 × 365 days), which still fits in int before it
        // widens to long.
        long aOffset = lhs.newMessageCount > 0 ? 20 * 365 * 24 * 3600 : 0;
        long aDate = aNoLastMessage ? lhs.createdAt : ((LastMessage) lhs.metadata.lastMessages.get(0)).createdAt;
        // Timestamps are in seconds, so they are scaled by 1000 to the milliseconds that Date
        // expects.
        Date a = new Date((aDate + aOffset) * 1000);
        boolean bNoLastMessage = rhs.metadata == null || rhs.metadata.lastMessages == null || rhs.metadata.lastMessages.isEmpty();
        long bOffset = rhs.newMessageCount > 0 ? 20 * 365 * 24 * 3600 : 0;
        long bDate = bNoLastMessage ? rhs.createdAt : ((LastMessage) rhs.metadata.lastMessages.get(0)).createdAt;
        Date b = new Date((bDate + bOffset) * 1000);
        // Negating reverses Date's ascending order. Example: A has unread messages and a last
        // message at 900, giving 630,720,900; B was created at 1000 with none, so A comes first.
        return -a.compareTo(b);
    }
}
