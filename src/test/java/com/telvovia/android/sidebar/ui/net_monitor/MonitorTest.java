/*
 * Tests the network monitor: the password dialog that guards it, the ping tab that probes a URL
 * once or in a loop and can log reports, and the hosts tab that saves or reloads an HTTP URL
 * override and restarts. The helpers open the gate, open the monitor, and run one ping and return
 * the last console line. The ping helpers read PingFragment fields directly, so they need
 * openMonitor to have waited for both page views first. Reports are checked through Robolectric's
 * captured log under the CrashReport tag.
 */
package com.telvovia.android.sidebar.ui.net_monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.TestSupport;
import com.telvovia.android.sidebar.TestUsers;
import com.telvovia.android.sidebar.ui.onboard.AuthenticateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** J15: the network monitor behind its password gate, its ping and hosts tabs. */
@RunWith(RobolectricTestRunner.class)
public class MonitorTest {

    /** Types the password into the gate and confirms; returns what the screen started. */
    private static Intent enterPassword(Activity from, String password) {
        // Opening the gate shows a dialog whose custom view is an EditText, which the next lines
        // fill in and confirm.
        MonitorActivity.monitorAccess(from);
        AlertDialog gate = TestSupport.alert();
        ((EditText) shadowOf(gate).getView()).setText(password);
        gate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the confirm posted before the queue of started
        // activities is read. Null means nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void gateOpensMonitorOnlyWithItsPassword() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Neither an upper-case variant nor an empty entry may open the monitor, so the check is
        // case sensitive and rejects blanks.
        assertNull(enterPassword(screen, "XYZZY"));
        assertNull(enterPassword(screen, ""));
        assertEquals(MonitorActivity.class.getName(), enterPassword(screen, "xyzzy").getComponent().getClassName());
    }

    private static MonitorActivity openMonitor() {
        MonitorActivity monitor = Robolectric.buildActivity(MonitorActivity.class).setup().get();
        // The later helpers call getView() on both fragments, so this waits until neither view is
        // null.
        TestSupport.waitFor("both pages", () -> monitor.pingFragment.getView() != null && monitor.hostsFragment.getView() != null);
        return monitor;
    }

    private static String[] console(PingFragment ping) {
        // Splits the console text into lines, with the newest output as the last element.
        return ping.console.getText().toString().split("\n");
    }

    /** Pings once with the given type and returns the console line it wrote. */
    private static String pingOnce(PingFragment ping, int type) {
        // The spinner index picks the ping type; the tests use indexes 0 to 2.
        ping.typeSpinner.setSelection(type);
        String before = ping.console.getText().toString();
        ping.getView().findViewById(R.id.monitor_ping_ping).performClick();
        // Waits for new console text and for the running flag to clear, so the ping has fully
        // ended before its output is read.
        TestSupport.waitFor("a console line", () -> !ping.console.getText().toString().equals(before) && !ping.running);
        String[] lines = console(ping);
        return lines[lines.length - 1];
    }

    @Test
    public void pingTabPingsTheServerContinuouslyAndReports() {
        TestUsers.signIn("555 700 0002", "Org");
        MonitorActivity monitor = openMonitor();
        TabHost tabs = monitor.findViewById(R.id.monitor_tab_host);
        // The tab host and the view pager stay in step both ways: a tab switch moves the pager,
        // and paging moves the tab.
        tabs.setCurrentTab(1);
        assertEquals(1, monitor.viewPager.getCurrentItem());
        monitor.viewPager.setCurrentItem(0);
        assertEquals(0, tabs.getCurrentTab());

        PingFragment ping = (PingFragment) monitor.pingFragment;
        String url = AppConfig.getInstance().getHttpUrl();
        // The ping URL field starts as the configured server address.
        assertEquals(url, ping.urlView.getText().toString());
        String found = monitor.getString(R.string.monitor_ping_found) + " ";
        // Each of the three types, pinging the live server, must print the found text followed by
        // a space and whatever details come after it.
        for (int type = 0; type < 3; type++) {
            assertTrue(pingOnce(ping, type).startsWith(found));
        }
        // A localhost URL on port 1 is expected to fail to connect, so both pings print exactly
        // the not-found text with nothing appended.
        ping.urlView.setText("http://localhost:1");
        assertEquals(monitor.getString(R.string.monitor_ping_not_found), pingOnce(ping, 1));
        assertEquals(monitor.getString(R.string.monitor_ping_not_found), pingOnce(ping, 0));

        // continuous with reports while the server is unreachable, then reachable again
        ShadowLog.clear();
        CheckBox continuous = ping.getView().findViewById(R.id.monitor_ping_continuous);
        // Turning on continuous with the unreachable URL still set starts the loop. Turning on
        // report then makes the loop log to CrashReport, first the down report.
        continuous.setChecked(true);
        ((CheckBox) ping.getView().findViewById(R.id.monitor_ping_report)).setChecked(true);
        TestSupport.waitFor("the down report", () -> reports().contains("server down"));
        // Restoring the real URL mid-loop must bring the back-up report and at least two more
        // console lines, which shows the loop keeps pinging.
        ping.urlView.setText(url);
        int lines = console(ping).length;
        TestSupport.waitFor("the up report and repeated pings", () -> reports().contains("server back up")
                && console(ping).length >= lines + 2);
        // Unchecking continuous ends the loop. The started message is checked only after the loop
        // has been seen to stop.
        continuous.setChecked(false);
        TestSupport.waitFor("the loop to end", () -> !ping.running);
        assertTrue(reports().contains("Monitoring started"));
    }

    private static String reports() {
        return ShadowLog.getLogsForTag("CrashReport").toString();
    }

    @Test
    public void hostsTabSavesLoadsAndRestarts() {
        TestUsers.signIn("555 700 0003", "Org");
        HostsFragment hosts = (HostsFragment) openMonitor().hostsFragment;
        AppConfig config = AppConfig.getInstance();
        // With no override stored, the host field starts at the default URL.
        assertEquals(config.getDefaultHttpUrl(), hosts.httpEditText.getText().toString());

        hosts.httpEditText.setText("http://localhost:9");
        // Save writes the field into the config as the active HTTP URL.
        hosts.getView().findViewById(R.id.monitor_hosts_save).performClick();
        assertEquals("http://localhost:9", config.getHttpUrl());
        // Load refills the field with the default but leaves the saved override in effect.
        hosts.getView().findViewById(R.id.monitor_hosts_load).performClick();
        assertEquals(config.getDefaultHttpUrl(), hosts.httpEditText.getText().toString());
        assertEquals("http://localhost:9", config.getHttpUrl());

        // TestSupport.withoutExit wraps the restart click. Afterwards the user is signed out, the
        // override is kept, and an alarm is scheduled whose pending intent relaunches
        // AuthenticateActivity.
        TestSupport.withoutExit(() -> hosts.getView().findViewById(R.id.monitor_hosts_restart).performClick());
        assertNull(config.getUser());
        assertEquals("http://localhost:9", config.getHttpUrl());
        AlarmManager alarms = (AlarmManager) hosts.getActivity().getSystemService(Context.ALARM_SERVICE);
        Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(AuthenticateActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void httpUrlOverrideEqualToDefaultIsRemoved() {
        TestSupport.freshStart();
        AppConfig config = AppConfig.getInstance();
        config.setHttpUrl("http://localhost:9");
        assertTrue(config.hasPref("httpUrl"));
        // Setting the URL back to its default deletes the stored httpUrl preference instead of
        // storing a copy, while getHttpUrl still returns the default.
        config.setHttpUrl(config.getDefaultHttpUrl());
        assertFalse(config.hasPref("httpUrl"));
        assertEquals(config.getDefaultHttpUrl(), config.getHttpUrl());
    }
}
