/*
 * Holds process-wide state for the app: when created it stores itself as a static singleton, loads
 * the app config, sets up the sync client and, unless turned off, push messaging. Screens register
 * in a list so the newest can be found and all can be closed, one per main-thread pass. The
 * uiGetNow, uiCreateNow, uiUpdateNow and uiDeleteNow methods wrap sync calls in one shared,
 * reference-counted progress dialog, and the callback classes end that wait and either pass the
 * result to a listener or show a server error alert. Other helpers show alerts and toasts, send
 * the user to the authentication screen, or restart the process.
 */
package com.telvovia.android.sidebar;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.telvovia.android.sidebar.api.ApiError;
import com.telvovia.android.sidebar.api.SyncClient;
import com.telvovia.android.sidebar.api.TrackingHandler;
import com.telvovia.android.sidebar.api.request.Filter;
import com.telvovia.android.sidebar.model.SidebarObject;
import com.telvovia.android.sidebar.ui.BaseHeaderActivity;
import com.telvovia.android.sidebar.ui.NotificationReceiver;
import com.telvovia.android.sidebar.ui.PushNotificationBuilder;
import com.telvovia.android.sidebar.ui.onboard.AuthenticateActivity;

import java.util.ArrayList;
import java.util.List;

public class Application extends android.app.Application {
    private static final String TAG = "Application";
    /**
     * Assigned in onCreate, so getInstance returns null until the framework has created the
     * application object.
     */
    private static Application instance = null;
    /**
     * Registered activities in the order they were added, so the last entry is the newest; the
     * list is created on first add, so null and empty both mean none are registered.
     */
    private List runningActivities;
    /**
     * Shared by every pending request; set only by the first startWait and cleared only by the
     * last endWait.
     */
    private ProgressDialog progressDialog;
    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread after the current
     * work returns.
     */
    private Handler delayHandler = new Handler(Looper.getMainLooper());
    /**
     * Read once in onCreate, so setStartUA only has an effect if it is called before that.
     */
    private boolean startUA = true;

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // config
        AppConfig appConfig = AppConfig.makeInstance(this);
        // rollbar
        com.d.a.d.a(this, appConfig.getProperty("rollbarToken"), appConfig.getProperty("rollbarEnvironment"));
        com.d.a.d.a(true);
        // api
        SyncClient.makeInstance(this);
        // ua
        if (startUA) {
            startUA();
        }
    }

    public Handler getDelayHandler() {
        return delayHandler;
    }

    public void setStartUA(boolean startUA) {
        this.startUA = startUA;
    }

    private void startUA() {
        AppConfig appConfig = AppConfig.getInstance();
        com.urbanairship.a_2 options = com.urbanairship.a_2.a(this);
        // The config properties below are copied in only when options.e() returns false; otherwise
        // the options are used as returned.
        if (!options.e()) {
            options.h_2 = appConfig.getProperty("gcmSender");
            options.i = "gcm";
            options.c = appConfig.getProperty("uaDevelopmentKey");
            options.d = appConfig.getProperty("uaDevelopmentSecret");
            options.a = appConfig.getProperty("uaLiveKey");
            options.b = appConfig.getProperty("uaLiveSecret");
            // Only the exact string "true" turns this on; any other value leaves it off.
            options.j = appConfig.getProperty("uaIsLive").equals("true");
            options.l = false;
        }
        com.urbanairship.q.a(this, options);
        // enable push unless the user switched it off
        if (appConfig.getPrefs().getBoolean("pushEnabled", true)) {
            com.urbanairship.push.d.d();
        }
        com.urbanairship.push.d.b().a(NotificationReceiver.class);
        com.urbanairship.push.d.b().a(new PushNotificationBuilder());
        // save gcm token
        appConfig.setNotificationToken(com.urbanairship.push.d.b().k());
    }

    public void addRunningActivity(BaseHeaderActivity activity) {
        if (runningActivities == null) {
            runningActivities = new ArrayList(1);
        }
        runningActivities.add(activity);
    }

    public void removeRunningActivity(BaseHeaderActivity activity) {
        if (runningActivities != null) {
            // Removing an activity that was never added leaves the list unchanged.
            runningActivities.remove(activity);
        }
    }

    /**
     * Finishes only the oldest registered activity, then posts itself to the main looper to take
     * the next one; the loop stops only when the list is empty, so each finished activity must be
     * taken out with removeRunningActivity, or the same entry is finished again on every pass.
     */
    public void finishRunningActivities() {
        if (runningActivities != null && !runningActivities.isEmpty()) {
            BaseHeaderActivity activity = (BaseHeaderActivity) runningActivities.get(0);
            activity.finish();
            delayHandler.post(new FinishRunningActivitiesRunnable(this));
        }
    }

    /**
     * Gives the most recently added activity, or null when none are registered.
     */
    public Activity getLatestActivity() {
        return runningActivities == null || runningActivities.isEmpty()
                ? null
                : (Activity) runningActivities.get(runningActivities.size() - 1);
    }

    public void kickUserOut(Activity activity) {
        if (activity.isFinishing()) {
            // activity is going away, so restart without showing a dialog
            restartViaAuthenticateActivity(activity);
        } else {
            // The dialog cannot be cancelled, so the only way on is OK, which restarts through the
            // authentication screen via RestartClickListener; the tracking event is sent only in
            // this branch.
            AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
            dlg.setTitle(R.string.global_not_in_org_title);
            dlg.setMessage(R.string.global_not_in_org_text);
            dlg.setCancelable(false);
            dlg.setPositiveButton(R.string.global_OK,
                    new RestartClickListener(this, activity));
            dlg.show();
            TrackingHandler.getInstance().trackEvent("DoKickUserOut");
        }
    }

    public void restartViaAuthenticateActivity(Activity activity) {
        AppConfig appConfig = AppConfig.getInstance();
        // The restart mark is set before the authentication screen is started;
        // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing instance of it in the
        // task.
        appConfig.setRestartApp();
        Intent intent = new Intent(activity, AuthenticateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Schedules the launch intent about 100 ms ahead on the wall clock and then ends the process,
     * so the alarm starts a fresh one; if the context, package manager or launch intent is
     * missing, or any step throws, it only logs and the process keeps running.
     */
    public void restartApp() {
        try {
            final Context context = getApplicationContext();
            PackageManager packageManager;
            if (context == null) {
                Log.e(TAG, "unable to restart application, Context null");
            } else if ((packageManager = context.getPackageManager()) == null) {
                Log.e(TAG, "unable to restart application, PM null");
            } else {
                Intent startActivity = packageManager.getLaunchIntentForPackage(context.getPackageName());
                if (startActivity == null) {
                    Log.e(TAG, "unable to restart application, startActivity null");
                } else {
                    startActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // FLAG_CANCEL_CURRENT drops any earlier pending intent with the same request
                    // code and matching intent, so repeated calls leave only this one.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 223344, startActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    alarms.set(AlarmManager.RTC,
                            System.currentTimeMillis() + 100, pendingIntent);
                    Log.d(TAG, "exiting via restartApp");
                    // Reached only after the alarm is set; nothing after this line runs.
                    System.exit(0);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "unable to restart application", ex);
        }
    }

    /**
     * Each ui*Now method raises the wait count before calling the sync client, and the callback it
     * hands over calls endWait in both onSuccess and onFailure, so each startWait here is balanced
     * by one endWait.
     */
    public void uiGetNow(Filter filter, Activity activity, ModelSuccessListener listener) {
        startWait(activity);
        SyncClient.getInstance().getNow(filter, new SingleGetCallback(this, listener, activity));
    }

    public void uiGetNow(Filter filter, Activity activity, ListSuccessListener listener) {
        startWait(activity);
        SyncClient.getInstance().getNow(filter, new ListGetCallback(this, listener, activity));
    }

    public void uiCreateNow(SidebarObject object, Activity activity, ModelSuccessListener listener) {
        startWait(activity);
        SyncClient.getInstance().createNow(object, new SingleCreateCallback(this, listener, activity));
    }

    public void uiCreateNow(List list, Activity activity, ListSuccessListener listener) {
        startWait(activity);
        SyncClient.getInstance().createNow(list, new ListCreateCallback(this, listener, activity));
    }

    public void uiUpdateNow(SidebarObject object, Activity activity, ModelSuccessListener listener) {
        startWait(activity);
        SyncClient.getInstance().updateNow(object, new SingleUpdateCallback(this, listener, activity));
    }

    public void uiUpdateNow(List list, Activity activity, ListSuccessListener listener) {
        startWait(activity);
        SyncClient.getInstance().updateNow(list, new ListUpdateCallback(this, listener, activity));
    }

    public void uiDeleteNow(SidebarObject object, Activity activity, VoidSuccessListener listener) {
        startWait(activity);
        SyncClient.getInstance().deleteNow(object, new SingleDeleteCallback(this, listener, activity));
    }

    public void uiDeleteNow(List list, Activity activity, VoidSuccessListener listener) {
        startWait(activity);
        SyncClient.getInstance().deleteNow(list, new ListDeleteCallback(this, listener, activity));
    }

    /**
     * Number of requests waiting on the server: the dialog shows when it goes from 0 to 1 and
     * hides when it goes from 1 to 0. Example: two overlapping calls go 0 to 1 (dialog shown), 1
     * to 2, then 2 to 1, 1 to 0 (dismissed).
     */
    private int serverWaitCount = 0;
    public void startWait(Activity activity) {
        if (serverWaitCount++ == 0) {
            // A finishing activity cannot host the dialog, so the count still rises but no dialog
            // is kept, and endWait then only brings the count down.
            if (!activity.isFinishing()) {
                try {
                    progressDialog = ProgressDialog.show(activity, null, null, true, false);
                    // If show or setContentView throws, the failure is only logged and the count
                    // stays raised, so the matching endWait still balances it.
                    progressDialog.setContentView(R.layout.progress);
                } catch (Exception ex) {
                    Log.d(TAG, "exception show progress dialog", ex);
                }
            } else {
                progressDialog = null;
            }
        }
    }

    public void endWait() {
        // Earlier calls only decrement; the dialog is touched only when the count returns to zero.
        if (--serverWaitCount == 0) {
            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                } catch (Exception ex) {
                    Log.d(TAG, "exception dismissing progress dialog", ex);
                }
                progressDialog = null;
            }
        }
    }

    public void alert(int titleId, int textId, Activity activity) {
        // Nothing is shown for a finishing activity; the OK button has no listener, so it only
        // closes the dialog.
        if (!activity.isFinishing()) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
            dlg.setTitle(titleId);
            dlg.setMessage(textId);
            dlg.setPositiveButton(R.string.global_OK, null);
            dlg.show();
        }
    }

    public void serverErrorAlert(Activity activity, ApiError error) {
        if (!activity.isFinishing()) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
            dlg.setTitle(R.string.server_alert_title);
            // A missing auth id or token means the user must log in again, and then OK leads to
            // the authentication screen.
            boolean reLogin = (error.code == ApiError.MISSING_AUTH_ID
                            || error.code == ApiError.MISSING_AUTH_TOKEN);
            String dialogText = reLogin ? ". " + activity.getString(R.string.server_alert_re_login_text) : ".";
            // Example: with code not UN_KNOWN and message "timeout", the text is the preamble plus
            // " (timeout)."; with re-login the tail is ". " plus the re-login text. A null message
            // or UN_KNOWN code gives the generic text alone, dropping the re-login text, though OK
            // still goes to the authentication screen when re-login applies.
            if (error.message != null && error.code != ApiError.UN_KNOWN) {
                dialogText = activity.getString(R.string.server_alert_preamble) + " (" + error.message + ")" + dialogText;
            } else {
                dialogText = activity.getString(R.string.server_alert_text);
            }
            dlg.setMessage(dialogText);
            dlg.setPositiveButton(R.string.global_OK, reLogin ? new AuthScreenClickListener(this, activity) : null);
            dlg.show();
        }
    }

    public void debugAlert(String text, Activity activity, DialogInterface.OnClickListener listener) {
        // The caller's listener runs when OK is pressed; nothing is shown for a finishing
        // activity.
        if (!activity.isFinishing()) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
            dlg.setTitle(R.string.debug_alert_title);
            dlg.setMessage(text);
            dlg.setPositiveButton(R.string.global_OK, listener);
            dlg.show();
        }
    }

    /**
     * True after the last report said the network was down; it starts false, so a first up report
     * shows nothing.
     */
    private boolean networkWasDown = false;
    public void networkToast(Activity activity, boolean up) {
        if (activity != null && !activity.isFinishing()) {
            // Toasts only on a change: reports of down, down, up show the down toast, nothing,
            // then the up toast.
            if (!up && !networkWasDown || up && networkWasDown) {
                Toast.makeText(activity, up ? R.string.server_network_up : R.string.server_network_down, Toast.LENGTH_SHORT).show();
            }
        }
        // Updated even when no toast could be shown, so a change reported with a null or finishing
        // activity is not toasted later.
        networkWasDown = !up;
    }

    public void gotoAuthScreen(Activity activity) {
        // Preferences are cleared before the screen change.
        AppConfig.getInstance().clearPrefs();
        Intent intent = new Intent(activity, AuthenticateActivity.class);
        // go to top of activities stack - clear out any previous activities
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // start new authenticate activity
        activity.startActivity(intent);

        assert this.getApplicationContext() != null;
        // ensure all other open activities are also destroyed
        this.getApplicationContext().sendBroadcast(new Intent (BaseHeaderActivity.FINISH_ALL_ACTIVITY_BROADCAST));
    }

    public void showToast(String message) {
        // Uses the application instance as the context, so no activity is needed.
        Toast.makeText(getInstance(), message, Toast.LENGTH_SHORT).show();
    }

    public static String testMonkeyTalk() {
        return "it works!";
    }
}
