/*
 * On a tap, shows the camera fragment's view, swaps the start-camera layout for the take-photo
 * one, and then starts the camera preview.
 */
package com.telvovia.android.sidebar.util;

import android.view.View;

/*
 * StartCameraClickListener shows the camera preview with the take photo button
 */
class StartCameraClickListener implements View.OnClickListener {

	final ProfileFragment fragment;

	StartCameraClickListener(ProfileFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.cameraFragment.getView().setVisibility(View.VISIBLE);
		fragment.startCameraLayout.setVisibility(View.GONE);
		fragment.takePhotoLayout.setVisibility(View.VISIBLE);
		fragment.cameraFragment.startPreview();
	}
}
