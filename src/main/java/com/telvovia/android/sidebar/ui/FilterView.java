package com.telvovia.android.sidebar.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.telvovia.android.sidebar.R;

/**
 * Search row: a filter box whose text goes to a FilterListener as it is typed, and an erase
 * button that empties it.
 */
public class FilterView extends LinearLayout {

	private EditText textView;

	public FilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Both children come from the inflated layout, so both ids must exist there.
		textView = (EditText)findViewById(R.id.list_search_entry_text);
		ImageButton eraseButton = (ImageButton)findViewById(R.id.list_search_entry_erase);
		eraseButton.setOnClickListener(new ClearTextClickListener(this, textView));
	}

	public void setListener(FilterListener listener) {
		// Each call adds another watcher. Calling it twice notifies both listeners on every
		// change.
		textView.addTextChangedListener(new FilterTextWatcher(listener));
	}
}
