package com.urbanairship;

import android.content.Context;

/** Stand-in for the push SDK's top-level object: keeps the application context and options. */
public class q {
    private static final q instance = new q();
    private Context context;
    private a_2 options;

    /** The SDK's start-up call. */
    public static void a(android.app.Application application, a_2 options) {
        instance.context = application.getApplicationContext();
        instance.options = options;
    }

    public static q a() {
        return instance;
    }

    public Context h() {
        return context;
    }
}
