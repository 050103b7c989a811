/*
 * Swallows key-down events whose character is the placeholder character, so it never reaches the
 * view; all other events pass through.
 */
package com.telvovia.android.sidebar.util;

import android.view.KeyEvent;
import android.view.View;

class PlaceholderKeyListener implements View.OnKeyListener {

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // consume key-down events that produce the placeholder character
        return (event.getAction() == KeyEvent.ACTION_DOWN &&
                    event.getUnicodeChar() == PlaceholderEditable.ONE_UNPROCESSED_CHARACTER.charAt(0));
    }

}
