package com.telvovia.android.sidebar.util;

import android.view.View;

/*
 * TakePhotoClickListener takes the picture; it comes back through ProfileFragment.sendImage,
 * which offers to use it or try another
 */
class TakePhotoClickListener implements View.OnClickListener {

	final ProfileFragment fragment;

	TakePhotoClickListener(ProfileFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// No layouts change here; sendImage switches them once the picture comes back.
		fragment.cameraFragment.takePicture();
	}
}
