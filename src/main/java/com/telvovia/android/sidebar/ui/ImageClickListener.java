/*
 * Click handler for a LoadingImageView that opens the full-size picture popup, doing nothing while
 * messageImage.original is null or empty.
 */
package com.telvovia.android.sidebar.ui;

import android.text.TextUtils;
import android.view.View;

class ImageClickListener implements View.OnClickListener {
    final LoadingImageView loadingImageView;

    ImageClickListener(LoadingImageView loadingImageView) {
        this.loadingImageView = loadingImageView;
    }

    @Override
    public void onClick(View view) {
        // open full size image in new window
        if (TextUtils.isEmpty(loadingImageView.messageImage.original)) {
            return;
        }
        loadingImageView.showPopWindow();
    }
}
