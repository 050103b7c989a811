/*
 * Dialog button handler that closes the dialog through cancel(), so any cancel listener also runs.
 */
package com.telvovia.android.sidebar.ui.net_monitor;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
