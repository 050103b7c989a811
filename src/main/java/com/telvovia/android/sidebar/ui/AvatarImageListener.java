/*
 * Volley image-load callback for an avatar: a delivered bitmap goes into the rounded image view
 * and hides the progress overlay, while an error is logged, hides the overlay and clears the
 * image.
 */
package com.telvovia.android.sidebar.ui;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.telvovia.android.sidebar.util.RoundedCornerNetworkImageView;

class AvatarImageListener implements ImageLoader.ImageListener {
    final AvatarImageView avatarImageView;
    private final FrameLayout progressView;
    private final RoundedCornerNetworkImageView imageView;

    AvatarImageListener(AvatarImageView avatarImageView, FrameLayout progressView,
                        RoundedCornerNetworkImageView imageView) {
        this.avatarImageView = avatarImageView;
        this.progressView = progressView;
        this.imageView = imageView;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.d("LoadingImageView", "Volley error: " + error.toString());
        progressView.setVisibility(View.GONE);
        imageView.setImageBitmap(null);

    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        // Volley may call this first with an empty container while the request is still running,
        // so both null checks leave the progress overlay showing until a real bitmap arrives.
        if (response != null) {
            Bitmap rawBitmap = response.getBitmap();
            if (rawBitmap != null) {
                imageView.setImageBitmap(rawBitmap);
                progressView.setVisibility(View.GONE);
            }
        }
    }
}
