/*
 * Background loop that pings the URL in urlView with the probe type chosen in typeSpinner, posts
 * each result to the console and keeps running totals. It runs once, then repeats while
 * continuousPinging is set, sleeping between passes for the interval picked in rateSpinner. When
 * reportPinging is on, it creates the fragment's notifier and passes it start, outage, recovery
 * and hourly summary messages. On exit it closes any kept socketClient and clears running, so
 * ping() can start a new loop.
 */
package com.telvovia.android.sidebar.ui.net_monitor;

import android.text.format.DateUtils;
import android.util.Log;

import com.telvovia.android.sidebar.AppConfig;

import java.net.InetAddress;
import java.net.URL;
import java.util.Date;

class PingLoopThread extends Thread {

    PingLoopThread(PingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // monitorStart fixes the start for the elapsed time shown in reports; reportTimer marks
        // the start of the current hourly window.
        long monitorStart = new Date().getTime();
        long reportTimer = new Date().getTime();
        double totalPingTime = 0.0;
        double hourlyPingTime = 0.0;
        int pingCount = 0;
        int pingFailCount = 0;
        int hourlyPingCount = 0;
        int hourlyPingFailCount = 0;
        // Records whether the last test failed, so outage and recovery messages go out once per
        // change rather than on every test.
        boolean serverDown = false;

        do {
            try {
                // The notifier is made once, on the first pass that sees reporting on. The hourly
                // window and outage state restart then, so the first report covers a full hour.
                if (fragment.reportPinging == true && fragment.notifier == null) {
                    AppConfig config = AppConfig.getInstance();
                    fragment.notifier = new com.d.a.a_2(
                            fragment.getActivity(),  // context
                            config.getProperty("rollbarMonitorToken"),
                            config.getProperty("rollbarMonitorEnvironment"));
                    reportTimer = new Date().getTime();
                    serverDown = false;
                    fragment.notifier.a("Monitoring started", "info");
                }

                assert fragment.urlView.getText() != null;
                // The URL must include a port: getPort() returns -1 when none is given, and that
                // value is passed on as is.
                URL url = new URL(fragment.urlView.getText().toString());
                InetAddress address = InetAddress.getByName(url.getHost());
                double pingTime = -1.0;
                // Spinner position 1 times a socket.io connect, position 2 an api event over a
                // kept connection, and 0 or any other position a plain TCP connect.
                switch (fragment.typeSpinner.getSelectedItemPosition()) {
                    case 1:
                        pingTime = fragment.socketIoPingTime(address, url.getPort());
                        break;

                    case 2:
                        pingTime = fragment.socketEventIoPingTime(address, url.getPort(), "organization/list");
                        break;

                    case 0:
                    default:
                        pingTime = fragment.tcpPingTime(address, url.getPort());
                        break;
                }

                // Posted to the main thread, since only that thread may change the console view.
                fragment.handler.post(new ConsoleUpdateRunnable(this, pingTime));
                long reportTime = new Date().getTime();

                // Counted only after a ping method returns. An exception jumps to the catch, so
                // that pass adds no console line and no count.
                pingCount++;
                hourlyPingCount++;

                if (pingTime == -1.0) {
                    pingFailCount++;
                    hourlyPingFailCount++;
                    // Sends the down message only on the change from up to down; later failures
                    // stay silent until a success.
                    if (fragment.reportPinging == true && serverDown == false) {
                        fragment.notifier.a("Failed to ping server -- server down", "critical");
                    }
                    serverDown = true;
                } else {
                    totalPingTime += pingTime;
                    hourlyPingTime += pingTime;
                    if (fragment.reportPinging == true && serverDown == true) {
                        fragment.notifier.a("Ping succeeded -- server back up", "critical");
                    }
                    serverDown = false;
                }

                // Checked after each test, so the report is roughly hourly: with the 1 s rate, it
                // comes on the first test past 3600 s of the window.
                if ((reportTime - reportTimer) > DateUtils.HOUR_IN_MILLIS) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("System monitor hourly report\n");
                    builder.append("  ").append(hourlyPingFailCount).append(" failures in the last hour\n");
                    builder.append("  ").append(pingFailCount).append(" total failures\n");
                    builder.append("  ").append(hourlyPingCount).append(" tests run in the last hour\n");
                    builder.append("  ").append(pingCount).append(" total tests run\n");
                    // Averages cover successful tests only. For example, 359.6 s over 3600 tests
                    // with 4 failures gives 359.6 / 3596 = 0.1. With no successes, the double
                    // division gives NaN, not an exception.
                    builder.append(hourlyPingTime / ((double) hourlyPingCount - (double) hourlyPingFailCount)).append(" average ping time in the last hour\n");
                    builder.append(totalPingTime / ((double) pingCount - (double) pingFailCount)).append(" average ping time since start\n");
                    // Elapsed seconds are formatted as H:MM:SS; for example, 3605 s gives 1:00:05.
                    builder.append("  Monitoring for ").append(DateUtils.formatElapsedTime((reportTime - monitorStart) / 1000)).append("\n");

                    // The summary is built every hour even with reporting off; only the sending
                    // depends on the flag.
                    if (fragment.reportPinging == true) {
                        fragment.notifier.a(builder.toString(), "info");
                    }

                    // Only the hourly figures reset; the totals keep growing for the life of the
                    // loop.
                    hourlyPingTime = 0.0;
                    hourlyPingCount = 0;
                    hourlyPingFailCount = 0;
                    reportTimer = reportTime;
                }
            } catch (Exception e) {
                // Any error in a pass, such as a malformed URL or an unknown host, is logged and
                // the loop carries on.
                Log.d(PingFragment.TAG, "error finding host for ping: " + e.toString());
            }

            // Sleeps only in continuous mode, so a single ping ends right away.
            if (fragment.continuousPinging == true) {
                try {
                    // Rate position 1 sleeps a minute, position 2 an hour, and 0 or any other
                    // position a second.
                    long sleepTime = DateUtils.SECOND_IN_MILLIS;
                    switch (fragment.rateSpinner.getSelectedItemPosition()) {
                        case 1:
                            sleepTime = DateUtils.MINUTE_IN_MILLIS;
                            break;

                        case 2:
                            sleepTime = DateUtils.HOUR_IN_MILLIS;
                            break;
                    }
                    sleep(sleepTime);
                } catch (InterruptedException e) {
                    // An interruption ends the sleep early, and the loop goes on to the while
                    // check.
                    Log.d(PingFragment.TAG, "interrupted thread in ping");
                }
            }
        } while (fragment.continuousPinging == true);

        // Closes the connection kept by socketEventIoPingTime, so a later loop starts fresh.
        if (fragment.socketClient != null) {
            fragment.socketClient.stopConnection();
            fragment.socketClient = null;
        }

        // Cleared last, so ping() can start a new loop only after this one has released the kept
        // connection.
        fragment.running = false;
    }

    final PingFragment fragment;
}
