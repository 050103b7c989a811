/*
 * Reply callback for socketEventIoPingTime. Any finish, whether it carries a result or an
 * ApiError, counts as a reply: it clears failed and releases the waiting ping through waitLatch.
 */
package com.telvovia.android.sidebar.ui.net_monitor;

import com.telvovia.android.sidebar.api.ApiError;
import com.telvovia.android.sidebar.api.FinishCallback;

class SocketEventResponseListener implements FinishCallback {

    SocketEventResponseListener(PingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFinish(Object result, ApiError error) {
        fragment.failed = false;
        fragment.waitLatch.countDown();
    }

    final PingFragment fragment;
}
