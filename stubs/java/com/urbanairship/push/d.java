package com.urbanairship.push;

import java.util.UUID;

/**
 * Stand-in for the push SDK's push switch. There is no push service here: it keeps the switch,
 * the receiver class and the builder it is handed, and a device token made once and kept.
 */
public class d {
    private static final d instance = new d();
    private static boolean enabled;
    private static String token;
    private Class<?> receiverClass;
    private g builder;

    /** Turns push on. */
    public static void d() {
        enabled = true;
    }

    /** Turns push off. */
    public static void e() {
        enabled = false;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static d b() {
        return instance;
    }

    public void a(Class<?> receiverClass) {
        this.receiverClass = receiverClass;
    }

    public void a(g builder) {
        this.builder = builder;
    }

    /** The device's push token. */
    public String k() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
