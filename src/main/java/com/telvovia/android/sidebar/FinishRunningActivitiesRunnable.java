/*
 * Posted to the main-thread handler so finishRunningActivities repeats once per pass until no
 * activities remain registered.
 */
package com.telvovia.android.sidebar;

class FinishRunningActivitiesRunnable implements Runnable {
    final Application application;

    FinishRunningActivitiesRunnable(Application application) {
        this.application = application;
    }

    @Override
    public void run() {
        application.finishRunningActivities();
    }
}
