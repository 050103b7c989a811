/*
 * Robolectric tests that drive session failures from the server through to the screens the user
 * sees. A refused request shows an alert whose message ends with the server's reason in
 * parentheses. Once the account is deleted from another device, the same request's alert asks the
 * user to sign in again; confirming it finishes every open activity, clears the stored user and
 * starts AuthenticateActivity. A second test deletes the organization while an InfoActivity is
 * stopped. It checks that restarting that screen raises the not-in-organization alert, clears the
 * user and schedules an alarm whose pending intent relaunches AuthenticateActivity. A third test
 * drops the server connections and counts the toasts that follow. All three share state through
 * the AppConfig and Application singletons and rely on TestSupport polling for asynchronous
 * results.
 */
package com.telvovia.android.sidebar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import com.telvovia.android.sidebar.api.request.FilterGroupShow;
import com.telvovia.android.sidebar.model.User;
import com.telvovia.android.sidebar.ui.directory.TaskListActivity;
import com.telvovia.android.sidebar.ui.onboard.AuthenticateActivity;
import com.telvovia.android.sidebar.ui.onboard.EnterPhoneActivity;
import com.telvovia.android.sidebar.ui.settings.SettingsActivity;
import com.telvovia.android.sidebar.ui.user.CreatedByActivity;
import com.telvovia.android.sidebar.ui.user.InfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** J18: server alerts, re-login, the kick-out of a user without an organization, finish-all and the network toast. */
@RunWith(RobolectricTestRunner.class)
public class SessionErrorTest {

    /**
     * AlertDialog itself exposes no getter for its message, so the text is read through the
     * Robolectric shadow; toString turns the CharSequence into a String so assertEquals compares
     * the content.
     */
    private static String message(AlertDialog alert) {
        return shadowOf(alert).getMessage().toString();
    }

    @Test
    public void serverErrorAlertsAndReLoginClosesEveryScreenForSignIn() throws Exception {
        // The returned User's id is needed later to call user/delete as this same user.
        User me = TestUsers.signIn("555 700 0020", "Org");
        // Two screens are opened so the re-login path can be shown to finish a screen that never
        // displayed the alert, not only the one that did.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CreatedByActivity info = Robolectric.buildActivity(CreatedByActivity.class).setup().get();

        // A group id the server does not know makes the request fail with a reason. The success
        // listener is empty because success is not expected, and info is the screen the alert is
        // attached to.
        Application.getInstance().uiGetNow(new FilterGroupShow("no-such-group"), info, (ModelSuccessListener) object -> { });
        AlertDialog alert = TestSupport.alert();
        assertEquals(info.getString(R.string.server_alert_title), shadowOf(alert).getTitle().toString());
        // Expected text: the preamble string, then the server's reason in parentheses, then a full
        // stop.
        assertEquals(info.getString(R.string.server_alert_preamble) + " (not a member of this group).", message(alert));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Dismissing an ordinary server alert leaves the user signed in, in contrast with the
        // re-login alert below.
        assertTrue(AppConfig.getInstance().getUser() != null);

        // the account is deleted from another device; the next request's token is refused
        TestUsers.call(me.id, "user/delete", "{password:'" + AppConfig.getInstance().getProperty("password") + "'}");
        // Clears Robolectric's record of shown dialogs, so the next lookup finds only the dialog
        // raised by the second request.
        ShadowAlertDialog.reset();
        Application.getInstance().uiGetNow(new FilterGroupShow("no-such-group"), info, (ModelSuccessListener) object -> { });
        alert = TestSupport.alert();
        // After the reason's closing ". ", the message goes on with the re-login text.
        assertTrue(message(alert).endsWith(". " + info.getString(R.string.server_alert_re_login_text)));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Finishing happens asynchronously, so the test polls until both screens are finishing,
        // including settings, which never showed the alert.
        TestSupport.waitFor("every screen to close", () -> settings.isFinishing() && info.isFinishing());
        assertNull(AppConfig.getInstance().getUser());
        // The sign-in screen is started from info, the activity whose alert was confirmed.
        Intent auth = shadowOf(info).getNextStartedActivity();
        assertEquals(AuthenticateActivity.class.getName(), auth.getComponent().getClassName());
        // Built from that intent with no stored user, AuthenticateActivity is expected to move on
        // to EnterPhoneActivity.
        TestSupport.nextScreen(Robolectric.buildActivity(AuthenticateActivity.class, auth).setup().get(), EnterPhoneActivity.class);
    }

    @Test
    public void userWhoseOrganizationIsGoneIsSentBackThroughTheLauncher() throws Exception {
        User me = TestUsers.signIn("555 700 0021", "Org");
        AppConfig config = AppConfig.getInstance();
        // the user info screen, whose profile follows the stored user, stays registered until the launcher has started
        ActivityController<InfoActivity> screen = Robolectric.buildActivity(InfoActivity.class).setup();
        // Paused and stopped, the screen is in the background when the organization disappears, so
        // the alert can only come from the later start.
        screen.pause().stop();
        // deleted from another device of the user
        TestUsers.call(me.id, "organization/delete", "{organization:'" + config.getOrganization().id
                + "',password:'" + config.getProperty("password") + "'}");
        // The deletion reaches this client asynchronously; restarting the screen before AppConfig
        // drops the organization would show no alert.
        TestSupport.waitFor("the organization to go", () -> config.getOrganization() == null);

        screen.start(); // the user comes back to the screen
        AlertDialog alert = TestSupport.alert();
        assertEquals(screen.get().getString(R.string.global_not_in_org_title), shadowOf(alert).getTitle().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // nextScreen checks that AuthenticateActivity is the screen that follows InfoActivity.
        TestSupport.withoutExit(() -> TestSupport.nextScreen(screen.get(), AuthenticateActivity.class));
        assertNull(config.getUser());
        AlarmManager alarms = (AlarmManager) screen.get().getSystemService(Context.ALARM_SERVICE);
        // The relaunch goes through an AlarmManager alarm; the intent saved in its PendingIntent
        // names the activity that will start.
        Intent launch = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(AuthenticateActivity.class.getName(), launch.getComponent().getClassName());
    }

    @Test
    public void aDroppedConnectionShowsLostThenRestoredOnce() throws Exception {
        TestUsers.signIn("555 700 0022", "Org");
        TaskListActivity home = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        // If the socket were not running yet, dropping connections would produce no
        // lost-connection toast.
        TestSupport.waitFor("the socket", TestSupport::socketRunning);
        StandInServer.dropConnections();
        // The first toast reports the loss, so the count is exactly 1 at this point.
        TestSupport.waitFor("the lost toast", () -> ShadowToast.shownToastCount() == 1);
        assertEquals(home.getString(R.string.server_network_down), ShadowToast.getTextOfLatestToast());
        TestSupport.waitFor("the restored toast", () -> ShadowToast.shownToastCount() == 2);
        assertEquals(home.getString(R.string.server_network_up), ShadowToast.getTextOfLatestToast());
        // After three more idle seconds the count must still be 2, which proves the loss and the
        // recovery are each reported once and not repeated.
        TestSupport.idle(3000);
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
