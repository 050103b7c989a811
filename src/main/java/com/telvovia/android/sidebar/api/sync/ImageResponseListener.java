package com.telvovia.android.sidebar.api.sync;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * Empty callbacks used only to start thumbnail prefetching; the bitmap and any error are ignored.
 */
class ImageResponseListener implements ImageLoader.ImageListener {

    final MessageRequest messageRequest;

    ImageResponseListener(MessageRequest messageRequest) {
        this.messageRequest = messageRequest;
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }
};
