/*
 * Toggles the selection of one token view when it is clicked, keeping TokenInputView.selectedView
 * pointing at the token that was last touched.
 */
package com.telvovia.android.sidebar.ui.group;

import android.view.View;

class TokenClickListener implements View.OnClickListener {
    final TokenInputView tokenInputView;

    private final View tokenView;

    TokenClickListener(TokenInputView tokenInputView, View tokenView) {
        this.tokenInputView = tokenInputView;
        this.tokenView = tokenView;
    }

    @Override
    public void onClick(View v) {
        // Make sure the previous view is deselected
        if (this.tokenInputView.selectedView != null && this.tokenInputView.selectedView != tokenView) {
            this.tokenInputView.selectedView.setSelected(false);
        }

        // Hide or show keyboard accordingly
        if (tokenView.isSelected()) {
            this.tokenInputView.hideKeyboard();
        } else {
            this.tokenInputView.showKeyboard();
        }

        tokenView.setSelected(!tokenView.isSelected());
        // selectedView is set even when the token was just deselected; TokenKeyListener checks
        // isSelected before deleting.
        this.tokenInputView.selectedView = tokenView;
    }
}
