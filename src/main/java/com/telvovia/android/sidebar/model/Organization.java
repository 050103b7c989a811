/*
 * Models an organization together with the current user's membership in it, parsed from JSON.
 * fromJSON fills the organization's own fields through SidebarObject, then builds an
 * OrganizationMembership, with its profile and permissions, from the nested membership object,
 * giving each the organization as owner.
 */
package com.telvovia.android.sidebar.model;

import org.json.JSONObject;

public class Organization extends SidebarObject {

    public String name;
    public String logo;
    public String phone;
    public String uniqueName;
    public long createdAt, updatedAt;

    public OrganizationMembership organizationMembership;

    /**
     * Only this constructor creates a default membership; Organization(String) leaves
     * organizationMembership null.
     */
    public Organization () {
        this.organizationMembership = new OrganizationMembership(this);
    }

    public Organization(final String name) {
        this.name = name;
    }

    public Organization(final JSONObject jJson) {
        fromJSON(jJson);
    }

    @Override public void fromJSON(final JSONObject jJson) {
        // A null object changes nothing.
        if (jJson != null) {
            super.fromJSON(jJson);

            name = jJson.optString("name");
            logo = jJson.optString("logo");
            phone = jJson.optString("phone");
            uniqueName = jJson.optString("uniqueName");
            createdAt = jJson.optLong("createdAt");
            updatedAt = jJson.optLong("updatedAt");

            // Without a membership object the current membership is kept as it was.
            final JSONObject membershipObject = jJson.optJSONObject("organizationMembership");
            if (membershipObject != null) {
                // A fresh membership replaces the previous one, and its constructor already
                // supplies an empty profile and permissions, so those exist even when the nested
                // objects below are absent.
                organizationMembership = new OrganizationMembership(this);

                organizationMembership.organization = membershipObject.optString("organization");
                organizationMembership.user = membershipObject.optString("user");
                organizationMembership.invitedBy = membershipObject.optString("invitedBy");
                organizationMembership.invitedAt = membershipObject.optLong("invitedAt");
                organizationMembership.type = membershipObject.optInt("type");
                organizationMembership.typeUpdatedAt = membershipObject.optLong("typeUpdatedAt");

                final JSONObject profileObject = membershipObject.optJSONObject("profile");
                if (profileObject != null) {
                    organizationMembership.profile = new OrganizationProfile(this);
                    organizationMembership.profile.title = profileObject.optString("title");
                }

                final JSONObject permissionsObject = membershipObject.optJSONObject("permissions");
                if (permissionsObject != null) {
                    organizationMembership.permissions = new OrganizationPermissions(this);
                    organizationMembership.permissions.admin = permissionsObject.optBoolean("admin");
                }

                // delta and id are read as given, without the 0-to-1 adjustment
                // SidebarObject.fromJSON applies to the organization's own delta.
                organizationMembership.delta = membershipObject.optLong("delta");
                organizationMembership.id = membershipObject.optString("id");
            }

        }
    }
}
