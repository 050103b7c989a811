/*
 * Models a user account on top of Member, adding an access token, contact, device, logins and a
 * new-user flag. It can be built empty, from an id, for registration, from JSON, or as a copy
 * whose contact, device and logins go through their own copy constructors.
 */
package com.telvovia.android.sidebar.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class User extends Member {

    private static String TAG = "User";

    public String accessToken;
    public Contact contact;
    public Device device;
    public List logins;
    public boolean newUser;

    public User() {
        contact = new Contact();
        device = new Device();
        logins = new ArrayList(0);
    }

    public User(final String id) {
        this.id = id;
    }

    /**
     * Sets only the inherited profile and avatar; the phone number becomes the avatar's original
     * value, and contact, device and logins stay null.
     */
    public User(boolean newUserFromRegistration, String newUserPhoneNumber) {
        super.profile = new UserProfile(newUserFromRegistration);
        super.avatar = new Avatar(newUserPhoneNumber);
    }

    public User(final JSONObject jJson) {
        fromJSON(jJson);
    }

    public User(final User user) {
        super(user);
        contact = new Contact(user.contact);
        accessToken = user.accessToken;
        if (user.device != null) {
            device = new Device(user.device);
        }
        // A null device or logins list stays null in the copy.
        if (user.logins != null) {
            logins = new ArrayList(user.logins.size());
            for (Login login : (List<Login>) user.logins) {
                logins.add(new Login(login));
            }
        }
        newUser = user.newUser;
    }

    @Override public void fromJSON(final JSONObject jJson) {
        super.fromJSON(jJson);

        if (jJson != null) {
            // accessToken, contact and device change only when their keys are present and
            // non-null, so a partial update keeps earlier values; logins is always replaced, empty
            // when absent.
            if (!jJson.isNull("accessToken")) {
                accessToken = jJson.optString("accessToken");
            }
            if (!jJson.isNull("contact")) {
                contact = new Contact(jJson.optJSONObject("contact"));
            }
            if (!jJson.isNull("device")) {
                device = new Device(jJson.optJSONObject("device"));
            }

            JSONArray loginsArray = jJson.optJSONArray("logins");
            if (loginsArray != null) {
                logins = new ArrayList(loginsArray.length());
                for (int i = 0; i < loginsArray.length(); i++) {
                    logins.add(new Login(jJson.optJSONArray("logins").optJSONObject(i)));
                }
            } else {
                logins = new ArrayList(0);
            }

            // A missing newUser key reads as false.
            newUser = jJson.optBoolean("newUser");
        }
    }

}
