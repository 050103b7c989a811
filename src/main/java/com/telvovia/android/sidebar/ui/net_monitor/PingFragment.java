/*
 * Ping tab of the monitor: the user picks a URL, a probe type and a repeat rate, and the button
 * and checkboxes call ping(), which starts at most one PingLoopThread at a time. The loop calls
 * one of three timing methods, each returning seconds or -1.0, and posts results back to the
 * console through handler. The socket.io methods share waitLatch and failed with the listener
 * callbacks: a method resets both, starts the request, then blocks on the latch until a listener
 * counts it down or the timeout passes. socketClient persists across passes for event pings, and
 * the loop closes it when it ends.
 */
package com.telvovia.android.sidebar.ui.net_monitor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.api.HttpClient;
import com.telvovia.android.sidebar.api.SocketClient;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PingFragment extends Fragment {

    public static final String TAG = "PingFragment";
    /**
     * Cap on console lines kept by ConsoleUpdateRunnable; the oldest lines are dropped first.
     */
    public static final int MAX_LINES = 200;

    /**
     * Bound to the main looper, so runnables posted from the loop thread change views on the UI
     * thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    EditText urlView;
    Spinner typeSpinner;
    Spinner rateSpinner;
    /**
     * These flags are written on the UI thread and read by PingLoopThread, so they are volatile.
     */
    volatile boolean continuousPinging = false;
    volatile boolean reportPinging = false;
    /**
     * Set by ping() when it starts a loop and cleared by PingLoopThread as its last step.
     */
    volatile boolean running = false;
    TextView console;
    ScrollView consoleScroll;
    /**
     * Connection kept open between event pings; null means the next event ping must connect first.
     */
    SocketClient socketClient = null;
    /**
     * Replaced before each wait; a listener counts it down once to release the waiting ping
     * method.
     */
    CountDownLatch waitLatch;
    /**
     * Set to true before each wait and cleared by a listener on success, so a timeout leaves it
     * true.
     */
    boolean failed;
    /**
     * Created by PingLoopThread on the first pass that has reporting on; null until then.
     */
    com.d.a.a_2 notifier = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.monitor_ping, container, false);
        assert view != null;

        urlView = (EditText) view.findViewById(R.id.monitor_ping_url);
        urlView.setText(AppConfig.getInstance().getHttpUrl());

        typeSpinner = (Spinner) view.findViewById(R.id.monitor_ping_type);
        ArrayAdapter<CharSequence> typeAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.monitor_ping_type, android.R.layout.simple_spinner_item);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(typeAdapter);

        rateSpinner = (Spinner) view.findViewById(R.id.monitor_ping_rate);
        ArrayAdapter<CharSequence> rateAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.monitor_ping_rate, android.R.layout.simple_spinner_item);
        rateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        rateSpinner.setAdapter(rateAdapter);

        console = (TextView) view.findViewById(R.id.monitor_ping_console);
        consoleScroll = (ScrollView) view.findViewById(R.id.monitor_ping_console_scroll);

        Button button = (Button) view.findViewById(R.id.monitor_ping_ping);
        button.setOnClickListener(new PingButtonListener(this));

        CheckBox box = (CheckBox) view.findViewById(R.id.monitor_ping_continuous);
        box.setOnCheckedChangeListener(new ContinuousPingCheckListener(this));

        box = (CheckBox) view.findViewById(R.id.monitor_ping_report);
        box.setOnCheckedChangeListener(new ReportPingCheckListener(this));

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets a running loop finish: it exits after its current sleep, which can last up to an
        // hour at the hourly rate.
        continuousPinging = false;
    }

    final synchronized void ping() {
        // Stops a second loop from starting; the check and the set run under the fragment's lock.
        if (running == false) {
            running = true;
            new PingLoopThread(this).start();
        }
    }

    /**
     * Returns the TCP connect time in seconds, or -1.0 on a timeout after 5000 ms or another
     * connect failure, such as a refused connection. For example, 230 ms gives 0.23.
     */
    final double tcpPingTime(InetAddress address, int port) throws IOException {
        // Timing starts before the connect and ends after the socket is closed, so the close time
        // is counted too.
        long start = new Date().getTime();
        boolean success = false;

        Socket sock = new Socket();
        try {
            // IOExceptions from connect are logged here and become the -1.0 result instead of
            // propagating.
            sock.connect(new InetSocketAddress(address, port), 5000);
            success = true;

        } catch (IOException e) {
            Log.d(TAG, "socket connect failed: " + e);

        } finally {
            try {
                sock.close();
            } catch (IOException e) {
                Log.e(PingFragment.TAG, "error closing socket after TCP ping", e);
            }
        }

        double ping = -1.0;
        if (success == true) {
            long end = new Date().getTime();
            ping = (((double) end - (double) start) / 1000.0);
        }

        return ping;
    }

    /**
     * Times a fresh socket.io connection to the host and port. The time includes building both
     * clients and the handshake, and the result is -1.0 unless SocketIoConnectListener reports
     * onConnect within 5 s. The test client is stopped after the wait, so no connection is kept
     * between calls.
     */
    final double socketIoPingTime(InetAddress address, int port) {
        long start = new Date().getTime();

        HttpClient httpClient = new HttpClient(getActivity(), "http://" + address.getHostAddress() + ":" + port);
        SocketClient testClient = new SocketClient(httpClient);

        waitLatch = new CountDownLatch(1);
        // failed starts true, so a timeout or onConnectFailure (which only counts down) gives
        // -1.0.
        failed = true;
        testClient.startConnection(new SocketIoConnectListener(this));
        try {
            // The boolean returned by await is ignored; success is read from failed alone.
            waitLatch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Log.d(TAG, "socket.io timeout");
        }
        testClient.stopConnection();

        double ping = -1.0;
        if (failed == false) {
            long end = new Date().getTime();
            ping = (((double) end - (double) start) / 1000.0);
        }

        return ping;
    }

    /**
     * Times one api request over a kept socket.io connection. The first call, or the first after a
     * failure, connects first (up to 5 s), and that connect time is not counted. The request waits
     * up to 10 s, and a failure stops and drops the connection so the next call reconnects.
     */
    final double socketEventIoPingTime(InetAddress address, int port, String api) {
        if (socketClient == null) {
            HttpClient httpClient = new HttpClient(getActivity(), "http://" + address.getHostAddress() + ":" + port);
            socketClient = new SocketClient(httpClient);

            waitLatch = new CountDownLatch(1);
            failed = true;
            socketClient.startConnection(new SocketEventConnectListener(this));
            try {
                waitLatch.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Log.d(TAG, "socket.io timeout");
            }

            // A failed connect returns -1.0 without sending the request and leaves socketClient
            // null.
            if (failed == true) {
                socketClient.stopConnection();
                socketClient = null;
                return -1.0;
            }
        }

        long start = new Date().getTime();

        // Reset for the request wait; any onFinish, even one carrying an ApiError, clears failed.
        failed = true;
        waitLatch = new CountDownLatch(1);
        // Only the arrival of a reply is timed; its result is not read.
        socketClient.apiRequest(api, null, null, 0, new SocketEventResponseListener(this));

        try {
            waitLatch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Log.d(TAG, "socket.io event timeout");
        }

        double ping = -1.0;
        if (failed == true) {
            socketClient.stopConnection();
            socketClient = null;
        } else {
            long end = new Date().getTime();
            ping = (((double) end - (double) start) / 1000.0);
        }

        return ping;
    }

}
