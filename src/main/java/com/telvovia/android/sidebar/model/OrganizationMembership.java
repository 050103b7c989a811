/*
 * Holds a user's membership in an organization with a reference back to it; the constructor gives
 * profile and permissions non-null defaults sharing that owner.
 */
package com.telvovia.android.sidebar.model;

public class OrganizationMembership {

    public String organization;
    public String user;
    public String invitedBy;
    public long invitedAt;
    public int type;
    public long typeUpdatedAt;

    public OrganizationProfile profile;
    public OrganizationPermissions permissions;

    public long delta;
    public String id;

    final Organization owner;

    public OrganizationMembership(final Organization owner) {
        this.owner = owner;
        this.profile = new OrganizationProfile(owner);
        this.permissions = new OrganizationPermissions(owner);
    }
}
