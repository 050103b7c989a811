package com.telvovia.android.sidebar;

import static org.junit.Assert.assertNull;

import com.telvovia.android.sidebar.api.ApiError;
import com.telvovia.android.sidebar.api.ListCallback;
import com.telvovia.android.sidebar.api.ObjectCallback;
import com.telvovia.android.sidebar.api.SyncClient;
import com.telvovia.android.sidebar.model.AccessRequest;
import com.telvovia.android.sidebar.model.Group;
import com.telvovia.android.sidebar.model.GroupInvite;
import com.telvovia.android.sidebar.model.Invitation;
import com.telvovia.android.sidebar.model.LoginRequest;
import com.telvovia.android.sidebar.model.Organization;
import com.telvovia.android.sidebar.model.SidebarObject;
import com.telvovia.android.sidebar.model.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The users of the tests: the app's user signs in and acts through SyncClient, as the screens do; a
 * second user acts at the stand-in, as their own client would.
 */
public final class TestUsers {

    private TestUsers() {
    }

    /** A request's outcome, as SyncClient's worker hands it back. */
    private static final class Reply<T extends SidebarObject> implements ObjectCallback<T>, ListCallback<T> {
        T object;
        List<T> list;
        ApiError error;

        @Override
        public void onSuccess(T object) {
            this.object = object;
        }

        @Override
        public void onSuccess(List<T> list) {
            this.list = list;
        }

        @Override
        public void onFailure(ApiError error) {
            this.error = error;
        }
    }

    /** Sends a request through SyncClient and waits for its result (the first of a list). */
    private static <T extends SidebarObject> T now(String what, Consumer<Reply<T>> request) {
        Reply<T> reply = new Reply<>();
        request.accept(reply);
        // Any of the three fields ends the wait.
        TestSupport.waitFor(what, () -> reply.object != null || reply.list != null || reply.error != null);
        // A failed request fails the test with the server's message.
        assertNull(what, reply.error == null ? null : reply.error.message);
        return reply.object != null ? reply.object : reply.list.get(0);
    }

    /**
     * Signs the app's user in on a fresh start (a fictitious 555 number, so the code comes back), as
     * the phone and code screens do, and makes their organization unless it is null; returns the user.
     */
    public static User signIn(String phone, String organization) {
        TestSupport.freshStart();
        SyncClient client = SyncClient.getInstance();
        client.addUser(); // as an open screen holds the socket
        LoginRequest login = new LoginRequest();
        login.countryCode = "1";
        // Only digits are sent: "(555) 400-0099" becomes "5554000099".
        login.phone = phone.replaceAll("[^0-9]", "");
        login.returnAccessCode = true;
        AccessRequest access = new AccessRequest();
        access.requestCountryCode = "1";
        access.requestPhone = login.phone;
        // The code comes back in the login reply and feeds the verify request directly.
        access.requestAccessCode = TestUsers.<LoginRequest>now("the access code", r -> client.updateNow(login, r)).accessCode;
        AppConfig config = AppConfig.getInstance();
        config.setUser(new User(TestUsers.<AccessRequest>now("the user", r -> client.updateNow(access, r))));
        // Later requests and events then go over an authenticated connection.
        TestSupport.waitFor("socket authentication", TestSupport::socketRunning);
        if (organization != null) {
            config.setOrganization(TestUsers.<Organization>now("the organization", r -> client.createNow(new Organization(organization), r)));
        }
        return config.getUser();
    }

    /** The app's user invites a person to their organization by phone, as a contact's invite button does. */
    public static void invite(String name, String phone) {
        Invitation invitation = new Invitation();
        invitation.user.profile.fullName = name;
        invitation.countryCode = "1";
        invitation.phone = phone;
        TestUsers.<Invitation>now("the invitation", r -> SyncClient.getInstance().createNow(invitation, r));
    }

    /** The app's user makes a group with the members, as the new-group screen does; returns its id once cached. */
    public static String group(String name, int type, String... members) {
        SyncClient client = SyncClient.getInstance();
        String id = TestUsers.<Group>now("the group", r -> client.createNow(new Group(name, type), r)).id;
        List<GroupInvite> invites = new ArrayList<>();
        for (String member : members) invites.add(new GroupInvite(id, member));
        // Members go in one request, and none is sent for an empty list.
        if (members.length > 0) TestUsers.<GroupInvite>now("the members", r -> client.createNow(invites, r));
        // memberCount counts the creator too: two members give 3.
        TestSupport.waitFor("the group in the cache", () -> AppConfig.getInstance().getGroup(id) != null
                && AppConfig.getInstance().getGroup(id).metadata.memberCount == members.length + 1);
        return id;
    }

    /**
     * "Ann Able", the app's user, signed in with an organization that "Theo Other" (acting at the
     * stand-in) is in too; the address book holds a contact who is no user yet. Returns Theo's id.
     */
    public static String team(String ourPhone, String theirPhone) throws Exception {
        AddressBook.holding(new Object[] {AddressBook.NEWCOMER, "(555) 400-0099", null});
        // The organization's name carries the phone, so each signed-in phone gets its own.
        call(signIn(ourPhone, "Acme " + ourPhone).id, "user/update", "{fullName:'Ann Able'}");
        String they = other(theirPhone, "Theo Other");
        invite("Theo Other", theirPhone);
        return they;
    }

    /** A second user on their own device, signed in at the stand-in with a name; returns their id. */
    public static String other(String phone, String name) throws Exception {
        String digits = phone.replaceAll("[^0-9]", "");
        // Content uses single quotes and unquoted keys, which org.json's parser accepts and
        // toString turns into standard JSON.
        String code = call(null, "user/login", "{phone:'" + digits + "',returnAccessCode:true,password:'"
                + AppConfig.getInstance().getProperty("password") + "'}").getString("accessCode");
        // The id from the verify reply identifies this user in their later calls.
        String id = call(null, "user/verify-login", "{phone:'" + digits + "',accessCode:'" + code + "'}").getString("id");
        call(id, "user/update", "{fullName:'" + name + "'}");
        return id;
    }

    /** A second user makes a group at the stand-in with the members in it; returns its id. */
    public static String theirGroup(String owner, String name, String... members) throws Exception {
        String id = call(owner, "group/create", "{name:'" + name + "',type:1}").getString("id");
        for (String member : members) call(owner, "group/user/add", "{group:'" + id + "',users:['" + member + "']}");
        return id;
    }

    /** Runs an API as the user at the stand-in, as their own client would; returns its result (the first of a list). */
    public static JSONObject call(String userId, String api, String content) throws Exception {
        String result = standin.StandInServer.call(userId, api, new JSONObject(content).toString());
        // A list result yields its first object, or null when the array is empty.
        return result.startsWith("[") ? new JSONArray(result).optJSONObject(0) : new JSONObject(result);
    }
}
