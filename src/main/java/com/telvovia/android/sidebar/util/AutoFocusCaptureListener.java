package com.telvovia.android.sidebar.util;

import android.hardware.Camera;

/*
Used by `CameraFragment` to handle callbacks from the auto focus mechanism.
 */

class AutoFocusCaptureListener implements Camera.AutoFocusCallback {

    final CameraFragment fragment;

    AutoFocusCaptureListener(CameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // The picture is taken whether or not focusing succeeded; the focus result is ignored.
        camera.takePicture(new ShutterListener(this), null, null,
                new PictureSaveCallback(this));
    }
}
