/*
 * Plain data holder pairing an organization phone with a group code.
 */
package com.telvovia.android.sidebar.model;

public class GroupLookup extends SidebarObject {
    public String organizationPhone;
    public String groupCode;
}
