/*
 * Click handler that clears the text field it was built with, replacing its contents with an empty
 * string whenever the bound view is clicked.
 */
package com.telvovia.android.sidebar.ui;

import android.view.View;
import android.widget.EditText;

class ClearTextClickListener implements View.OnClickListener {
    final FilterView filterView;
    private final EditText textView;

    ClearTextClickListener(FilterView filterView, EditText textView) {
        this.filterView = filterView;
        this.textView = textView;
    }

    @Override
    public void onClick(View view) {
        textView.setText("");
    }
}
