/*
 * Handles the result of a Volley image request for the conversion screen. On an error it logs the
 * error and hides the progress bar. On a response that carries a bitmap, it points the
 * NetworkImageView at the stored URL through the shared image loader and then hides the progress
 * bar. A response without a bitmap leaves the progress bar showing.
 */
package com.telvovia.android.sidebar.ui.message;

import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.toolbox.NetworkImageView;
import com.telvovia.android.sidebar.api.SyncClient;

class ImageLoadListener implements com.android.volley.toolbox.ImageLoader.ImageListener {

    final ConvertToTaskActivity activity;

    private final ProgressBar imageProgressBar;

    private final NetworkImageView photoView;

    /**
     * URL handed to the NetworkImageView once a bitmap has arrived.
     */
    private final String original;

    ImageLoadListener(ConvertToTaskActivity activity,
                      ProgressBar imageProgressBar, NetworkImageView photoView,
                      String original) {
        this.activity = activity;
        this.imageProgressBar = imageProgressBar;
        this.photoView = photoView;
        this.original = original;
    }

    public void onErrorResponse(com.android.volley.VolleyError error) {
        Log.d("ConvertTextToTaskActivity", "Volley error: "
                + error.toString());
        this.imageProgressBar.setVisibility(View.GONE);
    }

    public void onResponse(com.android.volley.toolbox.ImageLoader.ImageContainer response, boolean isImmediate) {
        // Volley may call onResponse at once with an empty container while the request is still in
        // flight; returning here waits for the later call that carries the bitmap.
        if ((response == null) || (response.getBitmap() == null))
            return;

        this.photoView.setImageUrl(this.original, SyncClient.getInstance().getImageLoader());
        this.imageProgressBar.setVisibility(View.GONE);
    }
}
