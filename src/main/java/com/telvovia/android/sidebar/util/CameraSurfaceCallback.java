/*
 * Ties the fragment's camera to the preview surface: creation asks the fragment to activate its
 * camera, a change restarts preview when a camera is open, and destruction stops preview, releases
 * the camera and clears the shared activeCamera field.
 */
package com.telvovia.android.sidebar.util;

import android.view.SurfaceHolder;

/*
Used by `CameraFragment` to handle callbacks from the surface.
 */

class CameraSurfaceCallback implements SurfaceHolder.Callback {

    final CameraFragment fragment;

    CameraSurfaceCallback(CameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
            this.fragment.activateCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        if(fragment.activeCamera != null) {
            fragment.activeCamera.startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if(fragment.activeCamera != null) {
            fragment.activeCamera.stopPreview();
            fragment.activeCamera.release();
            // Clearing the field makes the null checks here and in surfaceChanged skip the
            // released camera.
            fragment.activeCamera = null;
        }

    }
}
