package com.telvovia.android.sidebar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.Application;
import com.telvovia.android.sidebar.ModelSuccessListener;
import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.TestSupport;
import com.telvovia.android.sidebar.TestUsers;
import com.telvovia.android.sidebar.api.ApiError;
import com.telvovia.android.sidebar.api.request.FilterGroupShow;
import com.telvovia.android.sidebar.model.User;
import com.telvovia.android.sidebar.ui.onboard.AuthenticateActivity;
import com.telvovia.android.sidebar.ui.onboard.EnterPhoneActivity;
import com.telvovia.android.sidebar.ui.settings.SettingsActivity;
import com.telvovia.android.sidebar.ui.user.CreatedByActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J18: server alerts, re-login, the kick-out of a user without an organization, finish-all and the network toast. */
@RunWith(RobolectricTestRunner.class)
public class SessionErrorTest {

    private static String message(AlertDialog alert) {
        return shadowOf(alert).getMessage().toString();
    }

    @Test
    public void serverErrorAlertsAndReLoginClosesEveryScreenForSignIn() {
        TestUsers.signIn("555 700 0020", "Org");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CreatedByActivity info = Robolectric.buildActivity(CreatedByActivity.class).setup().get();

        Application.getInstance().uiGetNow(new FilterGroupShow("no-such-group"), info, (ModelSuccessListener) object -> { });
        AlertDialog alert = TestSupport.alert();
        assertEquals(info.getString(R.string.server_alert_title), shadowOf(alert).getTitle().toString());
        assertEquals(info.getString(R.string.server_alert_preamble) + " (not a member of this group).", message(alert));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppConfig.getInstance().getUser() != null);

        ShadowAlertDialog.reset();
        Application.getInstance().serverErrorAlert(info, new ApiError(ApiError.MISSING_AUTH_TOKEN, "missing auth token"));
        alert = TestSupport.alert();
        assertTrue(message(alert).endsWith(". " + info.getString(R.string.server_alert_re_login_text)));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("every screen to close", () -> settings.isFinishing() && info.isFinishing());
        assertNull(AppConfig.getInstance().getUser());
        Intent auth = shadowOf(info).getNextStartedActivity();
        assertEquals(AuthenticateActivity.class.getName(), auth.getComponent().getClassName());
        TestSupport.nextScreen(Robolectric.buildActivity(AuthenticateActivity.class, auth).setup().get(), EnterPhoneActivity.class);
    }

    @Test
    public void userWhoseOrganizationIsGoneIsSentBackThroughTheLauncher() throws Exception {
        User me = TestUsers.signIn("555 700 0021", "Org");
        AppConfig config = AppConfig.getInstance();
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        screen.pause().stop();
        // deleted from another device of the user
        TestUsers.call(me.id, "organization/delete", "{organization:'" + config.getOrganization().id
                + "',password:'" + config.getProperty("password") + "'}");
        TestSupport.waitFor("the organization to go", () -> config.getOrganization() == null);

        screen.start(); // the user comes back to the screen
        AlertDialog alert = TestSupport.alert();
        assertEquals(screen.get().getString(R.string.global_not_in_org_title), shadowOf(alert).getTitle().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.withoutExit(() -> TestSupport.nextScreen(screen.get(), AuthenticateActivity.class));
        assertNull(config.getUser());
        AlarmManager alarms = (AlarmManager) screen.get().getSystemService(Context.ALARM_SERVICE);
        Intent launch = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(AuthenticateActivity.class.getName(), launch.getComponent().getClassName());
    }

    @Test
    public void networkToastShowsOnlyOnAChangeOfState() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Application application = Application.getInstance();
        application.networkToast(screen, true);
        assertEquals(0, ShadowToast.shownToastCount());
        application.networkToast(screen, false);
        application.networkToast(screen, false);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(screen.getString(R.string.server_network_down), ShadowToast.getTextOfLatestToast());
        application.networkToast(screen, true);
        application.networkToast(screen, true);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(screen.getString(R.string.server_network_up), ShadowToast.getTextOfLatestToast());
    }
}
