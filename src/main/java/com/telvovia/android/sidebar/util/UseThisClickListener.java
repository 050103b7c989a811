package com.telvovia.android.sidebar.util;

import android.view.View;

/*
 * UseThisClickListener uploads the taken picture as the avatar and puts the camera away
 */
class UseThisClickListener implements View.OnClickListener {

	final ProfileFragment fragment;

	UseThisClickListener(ProfileFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// The avatar is changed first; the layouts then go back to the start state, showing only
		// the start camera button.
		fragment.changeAvatar();
		fragment.cameraFragment.getView().setVisibility(View.GONE);
		fragment.useThisLayout.setVisibility(View.GONE);
		fragment.tryAnotherLayout.setVisibility(View.GONE);
		fragment.startCameraLayout.setVisibility(View.VISIBLE);
	}
}
