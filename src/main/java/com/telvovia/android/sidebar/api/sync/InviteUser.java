/*
 * Holds one invitee's full name, country code and phone, built by OrganizationUserSync.createNow
 * and sent in its inviteUsers list.
 */
package com.telvovia.android.sidebar.api.sync;

class InviteUser {

    final OrganizationUserSync owner;

    public String fullName;
    public String countryCode;
    public String phone;

    InviteUser(OrganizationUserSync owner) {
        this.owner = owner;
    }
}
