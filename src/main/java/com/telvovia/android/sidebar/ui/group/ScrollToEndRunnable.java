/*
 * Scrolls the TokenInputView to the bottom. TokenInputView posts it to a Handler after each token
 * placement, so the scroll runs on a later message loop pass.
 */
package com.telvovia.android.sidebar.ui.group;

import android.widget.ScrollView;

class ScrollToEndRunnable implements Runnable {
    final TokenInputView tokenInputView;

    ScrollToEndRunnable(TokenInputView tokenInputView) {
        this.tokenInputView = tokenInputView;
    }

    @Override
    public void run() {
        tokenInputView.fullScroll(ScrollView.FOCUS_DOWN);
    }
}
