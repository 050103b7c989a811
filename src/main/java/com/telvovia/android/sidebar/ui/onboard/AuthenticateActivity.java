/*
 * Routes the app between onboarding and the main directory screen. On each start it does one of
 * three things: it wipes local state and restarts the app, it opens the directory when a stored
 * user and organization both exist, or it clears the cache and opens phone entry for a result,
 * finishing once that returns. The onboarding callbacks call the static helpers.
 * advanceToCreateOrInfoOrDirectory first looks up an organization if none is stored. It then opens
 * InfoActivity when the profile has no full name, or relaunches this activity in a fresh task,
 * whose onStart finds user and organization and opens the directory.
 */
package com.telvovia.android.sidebar.ui.onboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.Application;
import com.telvovia.android.sidebar.api.SyncClient;
import com.telvovia.android.sidebar.api.request.FilterOrganizationUserList;
import com.telvovia.android.sidebar.api.request.OrganizationListRequest;
import com.telvovia.android.sidebar.model.Organization;
import com.telvovia.android.sidebar.model.User;
import com.telvovia.android.sidebar.ui.BaseHeaderActivity;
import com.telvovia.android.sidebar.ui.directory.TaskListActivity;

public class AuthenticateActivity extends BaseHeaderActivity {

    private static final String TAG = "AuthenticateActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ignoreNullOrganizations();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        AppConfig config = AppConfig.getInstance();
        if (config.shouldRestartApp()) {
            AppConfig.getInstance().clearPrefs();
            SyncClient.getInstance().getCache().killCache();
            Application.getInstance().restartApp();
        } else {
            // Only reached when no restart is pending; preferences are refreshed before the user
            // and organization are read.
            config.updatePreferences(AuthenticateActivity.this);

            User user = config.getUser();
            Organization organization = config.getOrganization();
            if (user != null && organization != null) {
                startDirectory();
            } else {
                // Without both a user and an organization, cached sync data is dropped before
                // login starts over.
                SyncClient.getInstance().getCache().killCache();
                startActivityForResult(new Intent(this, EnterPhoneActivity.class), REQUEST_LOGIN_USER);
            }
        }
    }

    /**
     * Opens TaskListActivity as the root of a new task and forwards notification extras from the
     * launch intent, so back navigation cannot land on onboarding screens.
     */
    private void startDirectory() {
        Log.d(TAG, "starting directory");
        AppConfig.getInstance().appIsReadyToSendNotificationToken();
        final Intent launchIntent = getIntent();
        String pushNotificationId = launchIntent.getStringExtra("pushNotificationId");
        // A launch from a push notification is reported to the server, and its callback ignores
        // the outcome.
        if (pushNotificationId != null) {
            com.google.common.collect.ImmutableMap params = com.google.common.collect.ImmutableMap.of("pushNotificationId", pushNotificationId);
            SyncClient.getInstance().getSocketClient().apiRequest("pushNotification/received", params, null, 0, new PushNotificationCallback(this));
        }
        Intent intent = new Intent(this, TaskListActivity.class);
        String groupId = launchIntent.getStringExtra("groupIdFromNotification");
        if (groupId != null) {
            intent.putExtra("groupIdFromNotification", groupId);
        }
        String messageId = launchIntent.getStringExtra("messageIdFromNotification");
        if (messageId != null) {
            intent.putExtra("messageIdFromNotification", messageId);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_ACTIVITY_CLEAR_TASK exists only from Honeycomb on; older versions get CLEAR_TOP and
        // NEW_TASK alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from the login flow finishes this activity, a cancel included; the flow
        // relaunches it through returnToAuthenticateActivity when it is ready to move on.
        finish();
    }

    // Clears local data, then restarts.
    public static void restart(Activity activity) {
        AppConfig config = AppConfig.getInstance();
        // Clearing both phone preferences makes phone entry start with an empty field, because
        // EnterPhoneActivity falls back to the stored formatted number.
        config.clearPref("phoneNumber");
        config.clearPref("prettyPhoneNumber");
        config.setUser(null);
        config.setOrganization(null);

        returnToAuthenticateActivity(activity);
    }

    // Starts the AuthenticateActivity again in a fresh task.
    public static void returnToAuthenticateActivity(Activity activity) {
        Intent intent = new Intent(activity, AuthenticateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        activity.startActivity(intent);
    }

    /**
     * Does nothing without a user; without an organization it looks one up first, showing a wait
     * indicator until the callback ends it.
     */
    public static void advanceToCreateOrInfoOrDirectory(Activity activity) {
        User user = AppConfig.getInstance().getUser();
        if (user != null) {
            Organization organization = AppConfig.getInstance().getOrganization();
            if (organization != null) {
                advanceNowToInfoOrDirectory(activity);
            } else {
                Application.getInstance().startWait(activity);
                SyncClient.getInstance().getNow(new OrganizationListRequest(), new OrganizationLookupCallback(activity));
            }
        }
    }

    private static void advanceNowToInfoOrDirectory(Activity activity) {
        Organization organization = AppConfig.getInstance().getOrganization();
        if (organization != null) {
            // Hold a subscription to the organization's user list.
            SyncClient.getInstance().holdSubscription(new FilterOrganizationUserList(organization.id), true);
        }

        User user = AppConfig.getInstance().getUser();
        // The user is not null here because the only caller checks it first; a missing profile or
        // empty full name sends the user to fill in their info.
        if (user.profile == null || TextUtils.isEmpty(user.profile.fullName)) {
            activity.startActivity(new Intent(activity, InfoActivity.class));
        } else {
            // Otherwise relaunching this activity lets its onStart open the directory, since user
            // and organization are both set by now.
            returnToAuthenticateActivity(activity);
        }
    }
}
