package com.telvovia.android.sidebar.util;

import android.net.Uri;

/**
 * Interface for sending an image.
 *
 */
public interface ImageSender {

    /**
     * Sends the image at the given URI.
     *
     * @param uri URI of the image to be sent
     */
    void sendImage(Uri uri);
}
