package com.telvovia.android.sidebar.util;

import android.hardware.Camera;

/*
Used by `CameraFragment` to handle callbacks from the shutter.
 */

class ShutterListener implements Camera.ShutterCallback {

    /**
     * Held only to mirror PictureSaveCallback; the shutter callback does nothing with it.
     */
    final AutoFocusCaptureListener listener;

    ShutterListener(AutoFocusCaptureListener listener) {
        this.listener = listener;
    }

    @Override
    public void onShutter() {
        // noop.
    }
}
