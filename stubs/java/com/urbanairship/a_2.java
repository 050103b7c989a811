package com.urbanairship;

import android.content.Context;

/**
 * Stand-in for the push SDK's options object (the real SDK is not served). It only holds the
 * values the app fills in.
 */
public class a_2 {
    public String a, b, c, d, h_2, i;
    public boolean j, l;

    /** The SDK's default-options loader; the stand-in has no config file, so every field is empty. */
    public static a_2 a(Context context) {
        return new a_2();
    }

    /** Valid when the key and secret of the chosen mode are set and hold no spaces. */
    public boolean e() {
        return j ? valid(a) && valid(b) : valid(c) && valid(d);
    }

    private static boolean valid(String s) {
        return s != null && s.length() > 0 && s.indexOf(' ') < 0;
    }
}
