package com.telvovia.android.sidebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.telvovia.android.sidebar.ui.group.MessageListActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Drives the app against the stand-in server the way a user and the host would. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the stand-in server once and gives the app fresh prefs, as a first start leaves them. */
    public static void freshStart() {
        standin.StandInServer.start();
        // Prefs are reset, so no user or organization from an earlier test carries over.
        AppConfig.getInstance().resetPrefs();
    }

    /** Runs the main looper while the network threads work, until the condition holds. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        // Gives up after 20 seconds, polling about every 20 ms.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                // Idling first lets callbacks posted by the network threads run before the
                // condition is checked.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception from the condition fails at once, named by what was awaited.
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the activity to start another screen, checks which, and returns its intent. */
    public static Intent nextIntent(Activity from, Class<? extends Activity> type) {
        Intent[] next = new Intent[1];
        // The array keeps the intent the lambda consumed, since getNextStartedActivity removes it
        // from the queue.
        waitFor(type.getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Waits for the activity to start another screen, and starts that one as the host would. */
    public static <T extends Activity> T nextScreen(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, nextIntent(from, type)).setup().get();
    }

    /** Whether the socket is authenticated and running (SyncClient keeps it package-private). */
    public static boolean socketRunning() throws Exception {
        java.lang.reflect.Field field = com.telvovia.android.sidebar.api.SyncClient.class.getDeclaredField("socketRunning");
        field.setAccessible(true);
        return field.getBoolean(com.telvovia.android.sidebar.api.SyncClient.getInstance());
    }

    /** Waits for an alert dialog (not the wait indicator) to show, and returns it. */
    public static AlertDialog alert() {
        // ProgressDialog extends AlertDialog, so it must be excluded explicitly.
        waitFor("an alert", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog)
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    /** Runs the main looper's clock forward by the time. */
    public static void idle(long millis) {
        // Moves the looper's own clock and runs what falls due; the wall clock does not move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for the clock's next second (the server stamps in seconds). */
    public static void nextSecond() {
        // Integer division: at 12.345 s, second is 12 and the wait ends at 13.000 s.
        long second = System.currentTimeMillis() / 1000;
        waitFor("the next second", () -> System.currentTimeMillis() / 1000 > second);
    }

    /** A finger's tap on the view once it is laid out: down, then up inside it. */
    public static void tap(View view) {
        // Pending layout runs first, so the view has a size to hit.
        idle(20);
        long t = SystemClock.uptimeMillis();
        // Both events land at (2, 2), inside any view at least 3 px each way; the up follows 50 ms
        // later, well short of a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 2, 2, 0));
    }

    /** Opens the chat of the group with that name, as the group list does. */
    public static MessageListActivity chat(String groupId, String name) {
        Intent intent = new Intent().putExtra("groupId", groupId).putExtra("type", 1)
                .putExtra("title", name).putExtra("name", name);
        return Robolectric.buildActivity(MessageListActivity.class, intent).setup().get();
    }

    /** Runs a step that ends in Application.restartApp with System.exit refused, so the test JVM lives on. */
    @SuppressWarnings("removal")
    public static void withoutExit(Runnable step) {
        // checkPermission allows everything, so only exit is refused while the step runs.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            step.run();
        } finally {
            // Removed in finally, even when the step fails on the refused exit.
            System.setSecurityManager(null);
        }
    }
}
