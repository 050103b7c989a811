/*
 * Click handler that closes its picture dialog; PictureDialogFragment attaches it to the dialog's
 * main layout, so a tap there dismisses the dialog.
 */
package com.telvovia.android.sidebar.ui;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
	final PictureDialogFragment pictureDialogFragment;

	DismissClickListener(PictureDialogFragment pictureDialogFragment) {
		this.pictureDialogFragment = pictureDialogFragment;
	}

	@Override
	public void onClick(View view) {
		pictureDialogFragment.dismiss();
	}
}
