/*
 * Runs on the main thread through the fragment's handler. It appends one ping result line to the
 * monitor console, trims the text to PingFragment.MAX_LINES lines and scrolls to the bottom.
 */
package com.telvovia.android.sidebar.ui.net_monitor;

import android.widget.ScrollView;

import com.telvovia.android.sidebar.R;

class ConsoleUpdateRunnable implements Runnable {

    ConsoleUpdateRunnable(PingLoopThread thread, double seconds) {
        this.thread = thread;
        this.seconds = seconds;
    }

    @Override
    public void run() {
        // Skips the update once the fragment is detached or its activity is finishing, because a
        // posted runnable can run after the screen is gone.
        if (thread.fragment.getActivity() == null
                || thread.fragment.getActivity().isFinishing()) {
            return;
        }

        assert thread.fragment.console.getText() != null;
        String text = thread.fragment.console.getText().toString();
        // -1.0 is the failure value returned by every ping method; any other value is printed as
        // seconds, such as 0.23.
        if (seconds != -1.0) {
            text += thread.fragment.getString(R.string.monitor_ping_found) + " "
                    + seconds + thread.fragment.getString(R.string.monitor_ping_seconds) + "\n";
        } else {
            text += thread.fragment.getString(R.string.monitor_ping_not_found) + "\n";
        }

        // split drops trailing empty strings, so the final newline adds no extra count. With 201
        // lines, one pass cuts the oldest line and leaves 200.
        int count = text.split("\n").length;
        while (count > PingFragment.MAX_LINES) {
            text = text.substring(text.indexOf('\n') + 1);
            count = text.split("\n").length;
        }

        thread.fragment.console.setText(text);

        thread.fragment.consoleScroll.fullScroll(ScrollView.FOCUS_DOWN);
    }

    final PingLoopThread thread;
    private final double seconds;
}
