/*
 * A Volley ImageLoader listener that MessageWorker passes when it prefetches message thumbnails;
 * it keeps a reference to the worker that created it.
 */
package com.telvovia.android.sidebar.api.sync;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

class ImageResponseListener implements ImageLoader.ImageListener {

    final MessageWorker messageWorker;

    ImageResponseListener(MessageWorker messageWorker) {
        this.messageWorker = messageWorker;
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }
};
