package com.telvovia.android.sidebar.util;

import android.os.Build;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

public class EditableInputConnection extends BaseInputConnection {
    
    Editable myEditable = null;
    
    public EditableInputConnection(View targetView, boolean fullEditor) {
        super(targetView, fullEditor);
    }
    
    @Override
    public Editable getEditable() {
        // Below API 14 the default editable is used and no placeholder is added.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	        if (myEditable == null) {
                myEditable = new PlaceholderEditable(PlaceholderEditable.ONE_UNPROCESSED_CHARACTER);
                // The cursor is placed after the placeholder, so a backspace has a character to
                // delete.
                Selection.setSelection(myEditable, 1);
            }
            else if (myEditable.length() == 0) {
                // append one character so that getEditable() won't return null, and won't in turn cause BackspaceKey events to go straight through in onKey().
                myEditable.append(PlaceholderEditable.ONE_UNPROCESSED_CHARACTER);
                Selection.setSelection(myEditable, 1);
            }
            return myEditable;
	    }
        else {
        	return super.getEditable();	
        }
        
    }
    
    // When swiping is used, a delete key press may be sent to this method via deleteSurroundingText() instead
    // of via a regular key event...
    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        // Only a single character deleted to the left on API 14 to 18 becomes a DEL key down and
        // up pair, so key listeners see the backspace.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && beforeLength == 1 && afterLength == 0) {
            // A deleteLeft event - translate this into a delete-key press event. This is somewhat of a workaround, 
        	// but it works.
            /* 
             * TODO: check how works in namebox, if it is totally duplicates functinalitity of PlaceholderEditable
             * check if we can remove 9 api code here and at PlaceholderEditable
             */ 
            return super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) &&
                super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        }

        return super.deleteSurroundingText(beforeLength, afterLength);
    }

}
