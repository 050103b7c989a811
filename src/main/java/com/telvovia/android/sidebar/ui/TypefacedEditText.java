/*
 * Edit text that sets its typeface from a font file in the app's assets whenever it is built from
 * a layout.
 */
package com.telvovia.android.sidebar.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Edit text drawn in the app's regular font.
 */
public class TypefacedEditText extends EditText {

	public TypefacedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The asset is read anew for each instance.
		setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/avenir_roman.otf"));
	}
}
