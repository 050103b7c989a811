package com.telvovia.android.sidebar.util;

import android.text.SpannableStringBuilder;
import android.view.View;

/**
 * An editable that always holds either the typed text or a single placeholder character. This
 * keeps a backspace with something to delete even when the field looks empty.
 */
public class PlaceholderEditable extends SpannableStringBuilder {
    
    public static CharSequence ONE_UNPROCESSED_CHARACTER = "/";
    
    public static View.OnKeyListener onKeyListener = new PlaceholderKeyListener();
    
    PlaceholderEditable(CharSequence text) {
      super(text);
    }

    @Override 
    public SpannableStringBuilder replace(int start, int end, CharSequence tb, int tbstart, int tbend) {
        
        SpannableStringBuilder ret;

        // Any insertion replaces the whole content, placeholder included, with the inserted text,
        // whatever the selection was.
        if (tbend > tbstart) {
            // text was entered or pasted into the EditText
            // selection is inside the ONE_UNPROCESSED_CHARACTER; remove that first
            ret = super.replace(0, this.length(), "", 0, 0);

            // append the "real" data
            // tb is the whole word produced by swipe, replace, pasting, etc
            ret = super.replace(0, 0, tb, tbstart, tbend);
        } else if (end > start) {
            // text is being deleted
            // remove the whole thing, including ONE_UNPROCESSED_CHARACTER
            ret = super.replace(0, this.length(), "", 0, 0);
            // insert ONE_UNPROCESSED_CHARACTER so we'll always have something to delete next time (With Latin keyboards)
            ret = super.replace(0, 0, ONE_UNPROCESSED_CHARACTER, 0, 1);
        } else {
            ret = super.replace(start, end, tb, tbstart, tbend);
        }

        return ret;
    }

}
