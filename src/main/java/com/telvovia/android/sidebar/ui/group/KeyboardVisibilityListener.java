/*
 * Global layout listener that judges whether the soft keyboard is hidden from the gap between the
 * root view height and the content view height. When the keyboard is judged hidden, it deselects
 * the TokenInputView's selected token.
 */
package com.telvovia.android.sidebar.ui.group;

import android.view.View;
import android.view.ViewTreeObserver;

class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final TokenInputView tokenInputView;

    private final View activityRootView;

    KeyboardVisibilityListener(TokenInputView tokenInputView, View activityRootView) {
        this.tokenInputView = tokenInputView;
        this.activityRootView = activityRootView;
    }

    @Override
    public void onGlobalLayout() {
        // A small height difference means the soft keyboard is hidden
        int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
        // The threshold is compared in raw pixels. For example, a root of 1920 and content of 1800
        // gives 120, which counts as hidden.
        if (heightDiff < 300) {
            if (tokenInputView.selectedView != null) {
                tokenInputView.selectedView.setSelected(false);
            }
        }
    }
}
