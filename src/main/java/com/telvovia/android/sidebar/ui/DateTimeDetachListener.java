/*
 * Callback through which a DateTimeTextView reports that it was detached.
 */
package com.telvovia.android.sidebar.ui;

public interface DateTimeDetachListener {
    public void onDetached(DateTimeTextView textView);
}
