/*
 * Input field of TokenInputView that keeps a reference back to that view. On API 11 and newer it
 * attaches a SelectionActionModeCallback and a TokenKeyListener, which handles the delete, comma
 * and enter keys. It also replaces the input connection the keyboard uses.
 */
package com.telvovia.android.sidebar.ui.group;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.telvovia.android.sidebar.util.EditableInputConnection;

class TokenEditText extends EditText {
    final TokenInputView tokenInputView;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public TokenEditText(TokenInputView tokenInputView, Context context) {
        super(context);
        this.tokenInputView = tokenInputView;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setCustomSelectionActionModeCallback(new SelectionActionModeCallback(this));
            setOnKeyListener(new TokenKeyListener(this));
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // An EditableInputConnection is returned in place of the default one. TYPE_NULL and
        // IME_ACTION_DONE are reported to the input method, and any action label is cleared.
        InputConnection inputConnection = new EditableInputConnection(this, false);
        outAttrs.actionLabel = null;
        outAttrs.inputType = InputType.TYPE_NULL;
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;
        return inputConnection;
    }
}
