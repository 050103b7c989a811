/*
 * Callback that receives each new filter text.
 */
package com.telvovia.android.sidebar.ui;

public interface FilterListener {
    public void newFilter(CharSequence cs);
}
