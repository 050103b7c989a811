/*
 * Holds the user's title within an organization, with its owning organization.
 */
package com.telvovia.android.sidebar.model;

public class OrganizationProfile {

    public String title;

    final Organization owner;

    public OrganizationProfile(final Organization owner) {
        this.owner = owner;
    }

}
