/*
 * Maps three tap lengths to image-message actions. Short and long taps both call takeAndSend,
 * passing false and true. A medium tap sends nothing and only logs a tracking event that records
 * whether a caption was typed and where the photo came from.
 */
package com.telvovia.android.sidebar.ui.message;

import android.text.TextUtils;
import android.view.View;

import com.telvovia.android.sidebar.api.TrackingHandler;
import com.telvovia.android.sidebar.util.TapListener;

class NewImageMessageTapListener implements TapListener
{
    final NewImageMessageActivity activity;

    NewImageMessageTapListener(NewImageMessageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onShortTap()
    {
        activity.takeAndSend(false);
    }

    @Override
    public void onLongTap()
    {
        activity.takeAndSend(true);
    }

    @Override
    public void onMediumTap() {
        // The source is library when the photo preview is visible; otherwise it is whichever
        // camera the camera fragment is using.
        String photo_source =
            activity.photoView.getVisibility() == View.VISIBLE
                ? "library"
                : activity.cameraFragment.usingRearCamera() ? "rear camera" : "front camera";
        // captionIncluded is true only when the caption has text left after trimming; group is
        // always 0.
        TrackingHandler.getInstance().trackEvent(
            "DoTaskFailedPhotoMessageCreate",
            com.google.common.collect.ImmutableMap.of(
                "group", 0,
                "captionIncluded", !TextUtils.isEmpty(activity.captionEditText.getText().toString().trim()),
                "photoSource", photo_source));
    }
}
