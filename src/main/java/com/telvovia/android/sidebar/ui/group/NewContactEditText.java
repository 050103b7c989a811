/*
 * An EditText with the app's typeface that, when inflated with XML attributes, installs
 * PlaceholderEditable's shared key listener so its key events go through that listener.
 */
package com.telvovia.android.sidebar.ui.group;

import android.content.Context;
import android.util.AttributeSet;

import com.telvovia.android.sidebar.ui.TypefacedEditText;
import com.telvovia.android.sidebar.util.PlaceholderEditable;

public class NewContactEditText extends TypefacedEditText {
    public NewContactEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setPlaceholderKeyListener();
    }

    private void setPlaceholderKeyListener() {
        this.setOnKeyListener(PlaceholderEditable.onKeyListener);
    }
}
