package com.telvovia.android.sidebar.ui;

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

/** A signed-in user with an organization, made through SyncClient as the onboarding screens do. */
public final class Session implements ObjectCallback<SidebarObject> {
    private SidebarObject result;

    @Override
    public void onSuccess(SidebarObject object) {
        result = object;
    }

    @Override
    public void onFailure(ApiError error) {
        throw new AssertionError(error.message);
    }

    private static SidebarObject call(String what, java.util.function.Consumer<Session> request) {
        Session session = new Session();
        request.accept(session);
        TestSupport.waitFor(what, () -> session.result != null);
        return session.result;
    }

    /** Signs in the phone (a fictitious 555 number, so the code comes back) and creates an organization. */
    public static User signIn(String phone) {
        TestSupport.freshStart();
        SyncClient.getInstance().addUser(); // as an open screen holds the socket
        LoginRequest login = new LoginRequest();
        login.countryCode = "1";
        login.phone = phone.replaceAll("[^0-9]", "");
        login.returnAccessCode = true;
        String code = ((LoginRequest) call("the access code", s -> SyncClient.getInstance().updateNow(login, s))).accessCode;

        AccessRequest access = new AccessRequest();
        access.requestCountryCode = "1";
        access.requestPhone = login.phone;
        access.requestAccessCode = code;
        AppConfig config = AppConfig.getInstance();
        config.setUser(new User((AccessRequest) call("the user", s -> SyncClient.getInstance().updateNow(access, s))));
        Organization organization = new Organization("Org of " + phone);
        config.setOrganization((Organization) call("the organization", s -> SyncClient.getInstance().createNow(organization, s)));
        TestSupport.waitFor("socket authentication", TestSupport::socketRunning);
        return config.getUser();
    }

    /** Runs a step that ends in Application.restartApp with System.exit refused, so the test JVM lives on. */
    @SuppressWarnings("removal")
    public static void withoutExit(Runnable step) {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            step.run();
        } finally {
            System.setSecurityManager(null);
        }
    }

    /** A second user on their own device, signed in straight through the stand-in server; returns their id. */
    public static String otherUser(String phone, String name) throws Exception {
        String digits = phone.replaceAll("[^0-9]", "");
        String code = new org.json.JSONObject(standin.StandInServer.call(null, "user/login", "{\"phone\":\"" + digits
                + "\",\"returnAccessCode\":true,\"password\":\"" + AppConfig.getInstance().getProperty("password") + "\"}")).getString("accessCode");
        String id = new org.json.JSONObject(standin.StandInServer.call(null, "user/verify-login",
                "{\"phone\":\"" + digits + "\",\"accessCode\":\"" + code + "\"}")).getString("id");
        standin.StandInServer.call(id, "user/update", "{\"fullName\":\"" + name + "\"}");
        standin.StandInServer.call(id, "organization/create", "{\"name\":\"Org of " + name + "\"}");
        return id;
    }
}
