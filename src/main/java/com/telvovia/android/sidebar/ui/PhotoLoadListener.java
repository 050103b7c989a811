/*
 * Volley callback for the full-screen photo: once the image has been fetched it hands the URL to
 * the zoomable view and hides the progress bar; on error it logs and hides the bar.
 */
package com.telvovia.android.sidebar.ui;

import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.navercorp.volleyextensions.view.MultiLevelSingleTapZoomNetworkImageView;
import com.telvovia.android.sidebar.api.SyncClient;

class PhotoLoadListener implements ImageLoader.ImageListener {
	final PictureDialogFragment pictureDialogFragment;
	private final ProgressBar imageProgressBar;
	private final MultiLevelSingleTapZoomNetworkImageView photo;
	private final String imageUrl;

	PhotoLoadListener(PictureDialogFragment pictureDialogFragment,
			ProgressBar progressBar,
			MultiLevelSingleTapZoomNetworkImageView photo, String imageUrl) {
		this.pictureDialogFragment = pictureDialogFragment;
		this.imageProgressBar = progressBar;
		this.photo = photo;
		this.imageUrl = imageUrl;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Log.d("LoadingImageView", "Volley error: " + error.toString());
		imageProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
		// Skips Volley's immediate empty response, keeping the progress bar until a bitmap exists.
		if (response == null || response.getBitmap() == null) {
			return;
		}
		// The fetched bitmap is not set directly; the view is given the URL and the shared image
		// loader instead.
		photo.setImageUrl(imageUrl, SyncClient.getInstance().getImageLoader());
		imageProgressBar.setVisibility(View.GONE);
	}
}
