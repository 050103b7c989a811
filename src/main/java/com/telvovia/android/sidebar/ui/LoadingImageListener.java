/*
 * Volley callback for a LoadingImageView's picture: a delivered bitmap goes into the image view
 * and hides the progress frame, while an error is logged, hides the frame and clears the image.
 */
package com.telvovia.android.sidebar.ui;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

class LoadingImageListener implements ImageLoader.ImageListener {
    final LoadingImageView loadingImageView;
    private final FrameLayout progressView;
    private final ImageView imageView;

    LoadingImageListener(LoadingImageView loadingImageView, FrameLayout progressView,
                         ImageView imageView) {
        this.loadingImageView = loadingImageView;
        this.progressView = progressView;
        this.imageView = imageView;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.d("LoadingImageView", "Volley error: " + error.toString());
        progressView.setVisibility(View.GONE);
        // Clearing the bitmap leaves no picture from an earlier load in the view.
        imageView.setImageBitmap(null);
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        if (response != null) {
            Bitmap rawBitmap = response.getBitmap();
            // A null bitmap comes with the immediate callback for an uncached image, so the
            // progress frame stays until the real bitmap arrives.
            if (rawBitmap != null) {
                imageView.setImageBitmap(rawBitmap);
                progressView.setVisibility(View.GONE);
            }
        }
    }
}
