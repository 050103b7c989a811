package com.telvovia.android.sidebar.util;

import android.hardware.Camera;

/*
Used by `CameraFragment` to handle callbacks from the actual image appearing.
 */
class PictureSaveCallback implements Camera.PictureCallback {

    final AutoFocusCaptureListener listener;

    PictureSaveCallback(AutoFocusCaptureListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPictureTaken(byte[] bytes, Camera camera) {
        // Saving happens before stopping the preview; the preview stays stopped until the surface
        // changes again.
        this.listener.fragment.processImage(bytes);
        camera.stopPreview();
    }
}
