package com.telvovia.android.sidebar.ui.group;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.TestSupport;
import com.telvovia.android.sidebar.api.ApiError;
import com.telvovia.android.sidebar.api.ObjectCallback;
import com.telvovia.android.sidebar.api.SyncClient;
import com.telvovia.android.sidebar.model.AccessRequest;
import com.telvovia.android.sidebar.model.LoginRequest;
import com.telvovia.android.sidebar.model.Organization;
import com.telvovia.android.sidebar.model.SidebarObject;
import com.telvovia.android.sidebar.model.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Two users of one organization for the group tests: "we" use the app's screens, "they" (the other
 * member) act through the API over the app's own socket, which sends the current user's id and
 * token with each request.
 */
public final class GroupUsers {

    public final User we;
    public final User they;

    /** Signs both in as EnterPhoneActivity and EnterCodeActivity do, and makes our organization with them in it. */
    public GroupUsers(String ourPhone, String theirPhone) throws Exception {
        TestSupport.freshStart();
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        SyncClient.getInstance().addUser(); // as a started screen does: the socket runs
        they = signIn(theirPhone);
        we = signIn(ourPhone);
        AppConfig.getInstance().setUser(we);
        TestSupport.waitFor("socket authentication", TestSupport::socketRunning);
        SidebarObject[] org = new SidebarObject[1];
        SyncClient.getInstance().createNow(new Organization("Acme " + ourPhone), callback(org));
        TestSupport.waitFor("the organization", () -> org[0] != null);
        AppConfig.getInstance().setOrganization((Organization) org[0]);
        String organization = org[0].id;
        call(we, "user/update", "{fullName:'Ann Able'}");
        call(they, "user/update", "{fullName:'Theo Other'}");
        call(we, "organization/user/add", "{organization:'" + organization + "',inviteUsers:[{countryCode:'1',phone:'" + theirPhone + "'}]}");
    }

    private static User signIn(String phone) {
        LoginRequest login = new LoginRequest();
        login.countryCode = "1";
        login.phone = phone;
        login.returnAccessCode = true;
        SidebarObject[] result = new SidebarObject[1];
        SyncClient.getInstance().updateNow(login, callback(result));
        TestSupport.waitFor("the access code", () -> result[0] != null);
        AccessRequest access = new AccessRequest();
        access.requestCountryCode = "1";
        access.requestPhone = phone;
        access.requestAccessCode = ((LoginRequest) result[0]).accessCode;
        result[0] = null;
        SyncClient.getInstance().updateNow(access, callback(result));
        TestSupport.waitFor("the signed-in user", () -> result[0] != null);
        return new User((AccessRequest) result[0]);
    }

    private static ObjectCallback callback(SidebarObject[] result) {
        return new ObjectCallback() {
            @Override
            public void onSuccess(SidebarObject object) {
                result[0] = object;
            }

            @Override
            public void onFailure(ApiError error) {
                throw new AssertionError(error.message);
            }
        };
    }

    /** Runs one API as the given user and returns its result (a JSONObject or JSONArray). */
    public static Object call(User who, String api, String content) throws Exception {
        Object[] result = send(who, api, content);
        TestSupport.waitFor(api, () -> result[0] != null);
        if (result[0] instanceof ApiError) {
            throw new AssertionError(api + ": " + ((ApiError) result[0]).message);
        }
        return result[0];
    }

    /** Sends one API request as the given user; its result or error lands in the returned holder. */
    public static Object[] send(User who, String api, String content) throws Exception {
        AppConfig config = AppConfig.getInstance();
        User current = config.getUser();
        Object[] result = new Object[1];
        config.setUser(who);
        SyncClient.getInstance().getSocketClient().apiRequest(api, (Map) map(new JSONObject(content)), null, 0,
                (data, error) -> result[0] = error != null ? error : data);
        config.setUser(current);
        return result;
    }

    /** Makes a group of the owner's with the members in it; returns its id. */
    public static String group(User owner, String name, int type, User... members) throws Exception {
        String id = ((JSONObject) call(owner, "group/create", "{name:'" + name + "',type:" + type + "}")).getString("id");
        for (User member : members) {
            call(owner, "group/user/add", "{group:'" + id + "',users:['" + member.id + "']}");
        }
        return id;
    }

    /** A finger's tap on the view once it is laid out: down, then up inside it. */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static Object map(Object json) throws Exception {
        if (json instanceof JSONArray) {
            Object[] list = new Object[((JSONArray) json).length()];
            for (int i = 0; i < list.length; i++) {
                list[i] = map(((JSONArray) json).get(i));
            }
            return Arrays.asList(list);
        }
        if (!(json instanceof JSONObject)) {
            return json;
        }
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, map(((JSONObject) json).get(key)));
        }
        return map;
    }

    /** The phone's address book: one contact who is no user yet. */
    public static class AddressBook extends ContentProvider {
        public static final String NAME = "Nina Newcomer";
        public static final String PHONE = "(555) 400-0099";

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {Phone.NUMBER, Phone.DISPLAY_NAME, Phone.PHOTO_ID});
            cursor.addRow(new Object[] {PHONE, NAME, null});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
