/*
 * Holds whether the user is an organization admin, with its owning organization.
 */
package com.telvovia.android.sidebar.model;

public class OrganizationPermissions {

    public boolean admin;

    final Organization owner;

    public OrganizationPermissions (final Organization owner) {
        this.owner = owner;
    }

}
