package com.telvovia.android.sidebar;

import com.telvovia.android.sidebar.api.SyncClient;

/**
 * The Application as Robolectric runs it for each test: when the test ends, its socket is closed,
 * as the end of a process closes it, so no stale events reach the next test's app.
 */
public class TestApplication extends Application {

    @Override
    public void onTerminate() {
        // The socket is stopped before the Application's own teardown runs.
        SyncClient.getInstance().getSocketClient().stopConnection();
        super.onTerminate();
    }
}
