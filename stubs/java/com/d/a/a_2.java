package com.d.a;

import android.content.Context;
import android.util.Log;

/** Stand-in for the crash-report SDK's separate reporter: logs each message it is handed. */
public class a_2 {
    private final String token, environment;

    public a_2(Context context, String token, String environment) {
        this.token = token;
        this.environment = environment;
    }

    /** Reports a message at a level ("info", "critical"). */
    public void a(String message, String level) {
        Log.i("CrashReport", environment + " " + level + ": " + message);
    }
}
