package com.telvovia.android.sidebar.util;

import android.os.AsyncTask;

/**
 * Displays a status progress bar, and calls {@link com.telvovia.android.sidebar.util.TapListener#onLongTap} when finished.
 *
 */
class LongTapTask extends AsyncTask<Void, Integer, Void> {

    final SidebarLongPressListener owner;

    LongTapTask(SidebarLongPressListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // wait 300ms before showing progress, then fill it in 10ms steps until 1000ms
            Thread.sleep(SidebarLongPressListener.DISPLAY_DELAY);

            publishProgress(0);
            // With i from 300 to 990 in steps of 10, progress goes 0, 1, ... up to 98 (990 gives
            // 100*690/700 = 98); onPostExecute sets 100.
            long i = SidebarLongPressListener.DISPLAY_DELAY;
            while (i < SidebarLongPressListener.DISPLAY_END) {
                Thread.sleep(SidebarLongPressListener.DISPLAY_TICK);
                publishProgress((int) (100L * (i - SidebarLongPressListener.DISPLAY_DELAY) / 700L));
                i += SidebarLongPressListener.DISPLAY_TICK;
            }

        } catch (InterruptedException e) {
            // An interrupt from cancel(true) ends the loop early; a cancelled AsyncTask skips
            // onPostExecute.
            return null;
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // shows the status on the first update and advances the progress bar
        int status = progress[0];

        // The first published value is always 0, so this shows the status view once per task.
        if (status == 0) {
            owner.setUpStatus();
        }

        if (owner.statusView != null) {
            owner.progressBar.setProgress(status);
        }
    }

    @Override
    protected void onPostExecute(Void ignored) {
        // Marking didLongTap makes the following touch up skip the short and medium tap callbacks.
        owner.tapListener.onLongTap();
        owner.didLongTap = true;

        if (owner.progressBar != null) {
            owner.progressBar.setProgress(100);
        }
    }
}
