package com.telvovia.android.sidebar.ui.message;

import static org.junit.Assert.assertNull;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.TestSupport;
import com.telvovia.android.sidebar.api.ApiError;
import com.telvovia.android.sidebar.api.ListCallback;
import com.telvovia.android.sidebar.api.ObjectCallback;
import com.telvovia.android.sidebar.api.SyncClient;
import com.telvovia.android.sidebar.model.AccessRequest;
import com.telvovia.android.sidebar.model.Group;
import com.telvovia.android.sidebar.model.GroupInvite;
import com.telvovia.android.sidebar.model.LoginRequest;
import com.telvovia.android.sidebar.model.Organization;
import com.telvovia.android.sidebar.model.SidebarObject;
import com.telvovia.android.sidebar.model.User;

import org.json.JSONObject;

import java.util.List;

/**
 * Users for the task and photo tests: the app's user signed in through SyncClient as the phone and
 * code screens do, with an organization and a group; the other user acts through the stand-in.
 */
public final class TaskUsers {

    private TaskUsers() {
    }

    /** A request's outcome, as the worker hands it back. */
    static final class Result<T extends SidebarObject> implements ObjectCallback<T>, ListCallback<T> {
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

        T await(String what) {
            TestSupport.waitFor(what, () -> object != null || list != null || error != null);
            assertNull(what, error == null ? null : error.message);
            return object != null ? object : list.get(0);
        }
    }

    /** Signs the app's user in with a fresh start and makes their organization; returns their id. */
    public static String signIn(String phone) {
        TestSupport.freshStart();
        SyncClient client = SyncClient.getInstance();
        client.addUser();
        LoginRequest login = new LoginRequest();
        login.countryCode = "1";
        login.phone = phone.replaceAll("[^0-9]", "");
        login.returnAccessCode = true;
        Result<LoginRequest> code = new Result<>();
        client.updateNow(login, code);
        AccessRequest access = new AccessRequest();
        access.requestCountryCode = "1";
        access.requestPhone = login.phone;
        access.requestAccessCode = code.await("access code").accessCode;
        Result<AccessRequest> user = new Result<>();
        client.updateNow(access, user);
        AppConfig.getInstance().setUser(new User(user.await("user")));
        TestSupport.waitFor("socket authentication", TestSupport::socketRunning);
        Result<Organization> org = new Result<>();
        client.createNow(new Organization("Org " + phone), org);
        AppConfig.getInstance().setOrganization(org.await("organization"));
        return AppConfig.getInstance().getUser().id;
    }

    /** Signs the other user in at the stand-in with a name; returns their id. */
    public static String other(String phone, String name) throws Exception {
        String digits = phone.replaceAll("[^0-9]", "");
        String code = call(null, "user/login", "{\"countryCode\":\"1\",\"phone\":\"" + digits
                + "\",\"returnAccessCode\":true,\"password\":\"standin-password\"}").getString("accessCode");
        String id = call(null, "user/verify-login", "{\"countryCode\":\"1\",\"phone\":\"" + digits
                + "\",\"accessCode\":\"" + code + "\"}").getString("id");
        call(id, "user/update", "{\"fullName\":\"" + name + "\"}");
        return id;
    }

    /** The app's user makes a group with the given members, as the new-group screen does; returns its id. */
    public static String group(String name, String... members) {
        SyncClient client = SyncClient.getInstance();
        Result<Group> group = new Result<>();
        client.createNow(new Group(name, 1), group);
        String id = group.await("group").id;
        java.util.List<GroupInvite> invites = new java.util.ArrayList<>();
        for (String member : members) invites.add(new GroupInvite(id, member));
        if (members.length > 0) {
            Result<GroupInvite> added = new Result<>();
            client.createNow(invites, added);
            added.await("members");
        }
        TestSupport.waitFor("the group in the cache", () -> AppConfig.getInstance().getGroup(id) != null
                && AppConfig.getInstance().getGroup(id).metadata.memberCount == members.length + 1);
        return id;
    }

    /** Runs an API as the other user at the stand-in. */
    public static JSONObject call(String userId, String api, String content) throws Exception {
        String result = standin.StandInServer.call(userId, api, content);
        return result.startsWith("[") ? new org.json.JSONArray(result).optJSONObject(0) : new JSONObject(result);
    }
}
