/*
 * Runnable posted by AppConfig.setUser that, when run, calls configChanged on each registered user
 * listener, so listeners are notified only when it runs.
 */
package com.telvovia.android.sidebar;

class UserChangeNotifier implements Runnable {
    final AppConfig appConfig;

    UserChangeNotifier(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    @Override
    public void run() {
        for (Object listener : appConfig.userChangeListeners) {
            ((ConfigChangeListener) listener).configChanged();
        }
    }
}
