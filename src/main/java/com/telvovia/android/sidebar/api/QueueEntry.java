/*
 * Pairs a queued object with its class name for JSON storage.
 */
package com.telvovia.android.sidebar.api;

import com.telvovia.android.sidebar.model.SidebarObject;

public class QueueEntry {
    public String objectClass;
    public SidebarObject object;
}
