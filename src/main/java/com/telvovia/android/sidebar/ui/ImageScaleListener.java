/*
 * Fits a newly loaded picture into the zoomable photo view by zooming to the largest scale at
 * which the whole image is visible.
 */
package com.telvovia.android.sidebar.ui;

import android.graphics.drawable.Drawable;

import com.navercorp.volleyextensions.view.MultiLevelSingleTapZoomNetworkImageView;
import com.navercorp.volleyextensions.view.ZoomableNetworkImageView;


class ImageScaleListener implements ZoomableNetworkImageView.OnImageChangedListener {
	final PictureDialogFragment pictureDialogFragment;
	private final MultiLevelSingleTapZoomNetworkImageView photo;

	ImageScaleListener(PictureDialogFragment pictureDialogFragment,
			MultiLevelSingleTapZoomNetworkImageView photo) {
		this.pictureDialogFragment = pictureDialogFragment;
		this.photo = photo;
	}

	@Override
	public void onImageChanged(ZoomableNetworkImageView view) {
		final Drawable photoDrawable = view.getDrawable();
		if (!PictureDialogFragment.assertionsDisabled && photoDrawable == null) {
			throw new AssertionError();
		}

		// The smaller of the width and height ratios makes both sides fit: a 2000x1000 image in a
		// 1000x1000 view gives min(0.5, 1.0) = 0.5.
		float scale = Math.min(
				(float) photo.getMeasuredWidth()
						/ (float) photoDrawable.getIntrinsicWidth(),
				(float) photo.getMeasuredHeight()
						/ (float) photoDrawable.getIntrinsicHeight());
		photo.zoomTo(scale, 0.0f, 0.0f);
	}
}
