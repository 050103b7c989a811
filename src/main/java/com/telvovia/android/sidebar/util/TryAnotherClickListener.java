package com.telvovia.android.sidebar.util;

import android.view.View;

/*
 * TryAnotherClickListener drops the taken picture and goes back to the camera preview
 */
class TryAnotherClickListener implements View.OnClickListener {

	final ProfileFragment fragment;

	TryAnotherClickListener(ProfileFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// The discarded picture is no longer held once the preview restarts for another shot.
		fragment.newLocalAvatar = null;
		fragment.useThisLayout.setVisibility(View.GONE);
		fragment.tryAnotherLayout.setVisibility(View.GONE);
		fragment.takePhotoLayout.setVisibility(View.VISIBLE);
		fragment.cameraFragment.startPreview();
	}
}
