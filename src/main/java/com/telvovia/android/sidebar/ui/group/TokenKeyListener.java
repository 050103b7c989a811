/*
 * Key handler for TokenEditText that turns delete presses into token selection and removal, and
 * clears the input on comma or enter. A delete with empty input, or with the cursor at the start,
 * selects the last token; the next delete removes it. Key events are reached through
 * TokenInputView's fields.
 */
package com.telvovia.android.sidebar.ui.group;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.telvovia.android.sidebar.util.PlaceholderEditable;

class TokenKeyListener implements View.OnKeyListener {
    final TokenEditText tokenEditText;

    TokenKeyListener(TokenEditText tokenEditText) { this.tokenEditText = tokenEditText; }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down events are handled, so each press acts once.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        // Swallow the placeholder character
        if (event.getUnicodeChar() == PlaceholderEditable.ONE_UNPROCESSED_CHARACTER.charAt(0)) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            // onInputDelete fires when the input holds exactly one character, that is, on the
            // delete that will empty it.
            if (this.tokenEditText.tokenInputView.inputEditText.getText().length() == 1 && this.tokenEditText.tokenInputView.onChangeListener != null) {
                this.tokenEditText.tokenInputView.onChangeListener.onInputDelete();
            }

            if (!(this.tokenEditText.tokenInputView.tokenizedViews.size() <= 0)) {
                // A selected token wins over typed text and is removed even when the input has
                // text.
                if (this.tokenEditText.tokenInputView.selectedView != null && this.tokenEditText.tokenInputView.selectedView.isSelected()) {
                    this.tokenEditText.tokenInputView.deleteSelectedView();
                } else if (TextUtils.isEmpty(this.tokenEditText.tokenInputView.inputEditText.getText()) || this.tokenEditText.tokenInputView.inputEditText.getSelectionStart() == 0) {
                    // The last token is only selected here, not removed. The event is not
                    // consumed, so the field still handles the delete.
                    this.tokenEditText.tokenInputView.selectedView = (View)this.tokenEditText.tokenInputView.tokenizedViews.get(this.tokenEditText.tokenInputView.tokenizedViews.size() - 1);
                    this.tokenEditText.tokenInputView.selectedView.setSelected(true);
                }
            }
        }

        // Comma and enter clear the typed text and are consumed, so they never reach the field.
        if (keyCode == KeyEvent.KEYCODE_COMMA || keyCode == KeyEvent.KEYCODE_ENTER) {
            this.tokenEditText.tokenInputView.inputEditText.setText("");
            return true;
        }
        return false;
    }
}
