package com.d.a;

import android.content.Context;
import android.util.Log;

/** Stand-in for the crash-report SDK's global reporter: keeps and logs what it is handed. */
public class d {
    private static String token, environment;
    private static boolean option;

    /** The SDK's start-up call. */
    public static void a(Context context, String token, String environment) {
        d.token = token;
        d.environment = environment;
        Log.i("CrashReport", "started for " + environment);
    }

    /** A global on/off setting of the SDK. */
    public static void a(boolean option) {
        d.option = option;
    }
}
