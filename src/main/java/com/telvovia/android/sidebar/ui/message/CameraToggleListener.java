/*
 * Click listener that forwards every click to toggleCamera() on the cameraFragment of the activity
 * passed to its constructor.
 */
package com.telvovia.android.sidebar.ui.message;

import android.view.View;

class CameraToggleListener implements View.OnClickListener {

    CameraToggleListener(NewImageMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.cameraFragment.toggleCamera();
    }

    final NewImageMessageActivity activity;
}
