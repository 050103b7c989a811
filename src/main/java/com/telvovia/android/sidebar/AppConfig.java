/*
 * Holds app-wide settings: fixed properties loaded from a raw resource at construction, and
 * read/write values in the default SharedPreferences, with the current user and organization
 * cached in memory and stored there as JSON. makeInstance creates the shared instance and
 * getInstance returns it, or null until makeInstance has run. updatePreferences upgrades stored
 * data step by step to the current format version, or resets it while keeping only the HTTP URL
 * override. The notification token is sent only once a token, the app-ready signal and the
 * network-ready signal have all arrived, and sending stops after one send succeeds. User changes
 * reach listeners through a posted Runnable, while organization changes reach them directly.
 */
package com.telvovia.android.sidebar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.telvovia.android.sidebar.api.SyncClient;
import com.telvovia.android.sidebar.api.TrackingHandler;
import com.telvovia.android.sidebar.api.sync.Worker;
import com.telvovia.android.sidebar.model.Group;
import com.telvovia.android.sidebar.model.Organization;
import com.telvovia.android.sidebar.model.User;
import com.telvovia.android.sidebar.util.DeviceInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An interface for getting and modifying app-wide settings, including as loaded at startup from resources.
 */
public class AppConfig {
    /**
     * Pref key holding the stored data format as an int; updatePreferences compares it against
     * PERSISTENT_DATA_CURRENT_FORMAT_VERSION.
     */
    public final static String PERSISTENT_DATA_FORMAT_VERSION_KEY = "persistentDataFormatVersion";

    /**
     * Format numbers rise in order; updatePreferences turns 3 into 4 and then 4 into 5, each
     * step's result feeding the next check.
     */
    public final static int PERSISTENT_DATA_VERSION_RELEASE_2_X = 3;
    public final static int PERSISTENT_DATA_VERSION_RELEASE_2_32 = 4;
    public final static int PERSISTENT_DATA_VERSION_RELEASE_2_33 = 5;

    /**
     * Raising this without adding a matching upgrade step makes updatePreferences treat data at
     * the old version as a bad format, alert the user and reset everything.
     */
    public static final int PERSISTENT_DATA_CURRENT_FORMAT_VERSION =
            PERSISTENT_DATA_VERSION_RELEASE_2_33;

    /**
     * Prefix for per-category counters used by getNextSerial, giving keys such as
     * "serial_Message".
     */
    private final static String SERIAL_PREF_PREFIX = "serial_";

    public static final int FETCH_SIZE = 30;
    public static final int MORE_SIZE = 20;
    public static final String MORE_ID = "more";
    public static final String SEARCH_ID = "search";
    public static final String TAG = "Config";
    /**
     * Holds the same "httpUrl" string as HTTP_PROPERTIES_KEY: in prefs it is the user override,
     * and in properties it is the default.
     */
    private static final String HTTP_PREFERENCES_KEY = "httpUrl";
    private static final String KEY_UN_READ_NOTIFICATION_COUNT = "unReadPushNotificationCount";
    private static final String KEY_LAST_UN_READ_NOTIFICATION_GROUP_ID = "lastUnReadNotificationGroupId";
    private static final String HTTP_PROPERTIES_KEY = "httpUrl";
    /**
     * Set only by makeInstance; each call replaces the earlier instance.
     */
    private static AppConfig instance = null;
    private ObjectMapper mapper;
    private Context context;
    private SharedPreferences prefs = null;
    private Properties properties;
    /**
     * Null means either not loaded yet or nothing stored, so getUser reads prefs again on every
     * call while it stays null.
     */
    private User user = null;
    /**
     * Package-private so UserChangeNotifier can iterate it; it holds ConfigChangeListener entries
     * in a raw list.
     */
    List userChangeListeners = new ArrayList();
    private Organization organization = null;
    private List organizationChangeListeners = new ArrayList();
    /**
     * This flag, networkReadyToSendNotificationToken and notificationToken must all be set before
     * sendNotificationToken does anything; none of them is ever reset.
     */
    private boolean appReadyToSendNotificationToken = false;
    private boolean networkReadyToSendNotificationToken = false;
    /**
     * Package-private so NotificationTokenCallback can set it on success; once true, no later send
     * happens.
     */
    boolean sentNotificationToken = false;
    private String notificationToken = null;
    /**
     * Used with matches(), so the whole string must be digits; formatPrettyPhone only applies it
     * to 10-character strings.
     */
    private Pattern numericPattern = Pattern.compile("[0-9]*");
    private String currentChattingGroupId = null;
    /**
     * Null until setGroupWorker runs; getGroup returns null during that time.
     */
    private Worker groupWorker = null;

    /**
     * Only ever set to true in this class.
     */
    private boolean restartApp = false;

    public AppConfig(Context context) {
        this.context = context;

        // If loading fails, the IOException is only logged and properties stays empty, so
        // getProperty returns null for every key, including the default HTTP URL.
        properties = new Properties();
        Resources resources = context.getResources();

        // load properties from R.raw.sidebar
        try (InputStream input = resources.openRawResource(R.raw.sidebar)) {
            properties.load(input);
        } catch (IOException e) {
            Log.e(TAG, e.getLocalizedMessage());
        }

        mapper = new ObjectMapper();
    }

    public static AppConfig getInstance() {
        return instance;
    }

    /**
     * References to an earlier instance keep its own cached user, organization and listeners.
     */
    public static AppConfig makeInstance(Context context) {
        instance = new AppConfig(context);
        return instance;
    }

    public ObjectMapper getMapper() {
        return mapper;
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    // Prefs
    @SuppressLint("CommitPrefEdits")
    public void clearPrefs() {
        Log.d(TAG, "clear prefs");
        // commit writes synchronously, so reads that follow see empty prefs; setUser(null) and
        // setOrganization(null) then drop the in-memory caches and notify listeners.
        Editor editor = getPrefs().edit();
        editor.clear();
        editor.commit();
        setUser(null);
        setOrganization(null);
    }

    /**
     * There are three cases. A stored version that differs is upgraded; a missing version leads to
     * a reset; a matching version does nothing. For example, stored 3 becomes 4, then 5, is
     * written back and matches, so there is no alert. Stored 1 or 7 matches no step, stays
     * unequal, and the user is alerted before a reset.
     */
    public void updatePreferences(Activity rootActivity) {
        int currentFormatVersion = PERSISTENT_DATA_CURRENT_FORMAT_VERSION;
        if (hasPref(PERSISTENT_DATA_FORMAT_VERSION_KEY)
                && ((getIntPref(PERSISTENT_DATA_FORMAT_VERSION_KEY) != currentFormatVersion))) {
            int previousFormatVersion = getIntPref(PERSISTENT_DATA_FORMAT_VERSION_KEY);

            if (previousFormatVersion == PERSISTENT_DATA_VERSION_RELEASE_2_X) {
                previousFormatVersion = upgrade_2_X_TO_2_32();
            }

            if (previousFormatVersion == PERSISTENT_DATA_VERSION_RELEASE_2_32) {
                previousFormatVersion = upgrade2_32_TO_2_33();
            }

            // The value is written back only when some upgrade step changed it.
            if (previousFormatVersion != getIntPref(PERSISTENT_DATA_FORMAT_VERSION_KEY)) {
                setPref(AppConfig.PERSISTENT_DATA_FORMAT_VERSION_KEY, previousFormatVersion);
            }

            if (previousFormatVersion != PERSISTENT_DATA_CURRENT_FORMAT_VERSION) {
                Application.getInstance().alert(
                        R.string.onboard_authenticate_bad_format_title,
                        R.string.onboard_authenticate_bad_format_text,
                        rootActivity);
                resetPrefs();
                // resetPrefs has already stored the current version, so the version read before
                // it is reported.
                TrackingHandler.getInstance().trackEvent("DoUpdatePrefsFormat",
                        com.google.common.collect.ImmutableMap.of(
                                "oldVersion", previousFormatVersion));
            }
        } else if (!hasPref(PERSISTENT_DATA_FORMAT_VERSION_KEY)) {
            // A phoneNumber pref without a version key means data from before versioning existed,
            // so the reset is tracked as version 0.
            if (getStringPref("phoneNumber") != null) {
                // If there had been an existing version and now we'd be clearing it
                TrackingHandler.getInstance().trackEvent("DoUpdatePrefsFormat",
                        com.google.common.collect.ImmutableMap.of("oldVersion", 0));
            }
            resetPrefs();
        }
    }

    /**
     * The step from 3 to 4 only empties the sync cache.
     */
    private int upgrade_2_X_TO_2_32() {
        clearCache();
        return PERSISTENT_DATA_VERSION_RELEASE_2_32;
    }

    /**
     * A User is built only when a legacy userId exists, and an Organization only when an
     * organizationId exists; the legacy keys themselves are left in place. setUser stores
     * userJson, tells SyncClient that authentication is available and queues the listener notice.
     */
    private int upgrade2_32_TO_2_33() {
        // Move the user and organization fields kept as separate prefs into the stored objects
        String userId = getStringPref("userId");
        String userToken = getStringPref("accessToken");
        String userName = getStringPref("userName");
        String userAvatar = getStringPref("userAvatar");

        if (userId != null) {
            User user = new User();
            user.id = userId;
            user.accessToken = userToken;
            user.profile.fullName = userName;
            if (userAvatar != null) {
                user.profile.hasAvatar = true;
                // A single legacy avatar URL fills both the thumbnail and the original.
                user.avatar.thumb150x150 = userAvatar;
                user.avatar.original = userAvatar;
            }
            user.contact.phone = getStringPref("phoneNumber");
            setUser(user);
        }

        String organizationId = getStringPref("organizationId");
        String organizationName = getStringPref("organizationName");
        String organizationPhone = getStringPref("organizationPhone");

        if (organizationId != null) {
            Organization organization = new Organization();
            organization.id = organizationId;
            organization.name = organizationName;
            organization.phone = organizationPhone;
            setOrganization(organization);
        }

        // The cache is emptied after the objects are stored, so the data synced next starts fresh
        // under the new format.
        clearCache();

        return PERSISTENT_DATA_VERSION_RELEASE_2_33;
    }

    public void clearCache() {
        SyncClient.getInstance().getCache().killCache();
    }

    public void resetPrefs() {
        Log.d(TAG, "reset prefs");
        // The URL is read before clearPrefs wipes it. Because the current version is written
        // afterwards, the next updatePreferences call takes no action.
        String httpUrl = getStringPref(HTTP_PREFERENCES_KEY);
        clearPrefs();
        setPref(PERSISTENT_DATA_FORMAT_VERSION_KEY, PERSISTENT_DATA_CURRENT_FORMAT_VERSION);

        // We preserve the httpUrl even on a reset
        if (httpUrl != null) {
            // If this URL equals the default, setHttpUrl removes the key instead of storing it.
            setHttpUrl(httpUrl);
        }
    }

    /**
     * Created on first use and reused after that.
     */
    public SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return prefs;
    }

    public void clearPref(String name) {
        Editor editor = getPrefs().edit();
        editor.remove(name);
        // apply updates the in-memory prefs at once and writes to disk in the background.
        editor.apply();
    }

    public boolean hasPref(String name) {
        return getPrefs().contains(name);
    }

    public String getStringPref(String name) {
        return getPrefs().getString(name, null);
    }

    public int getIntPref(String name) {
        // Returns 0 both when the key is missing and when 0 is stored, which is why
        // updatePreferences checks hasPref first.
        return getPrefs().getInt(name, 0);
    }

    public boolean getBooleanPref(String name) {
        return getPrefs().getBoolean(name, false);
    }

    public void setPref(String name, String value) {
        Editor editor = getPrefs().edit();
        editor.putString(name, value);
        editor.apply();
    }

    public void setPref(String name, int value) {
        Editor editor = getPrefs().edit();
        editor.putInt(name, value);
        editor.apply();
    }

    public void setPref(String name, boolean value) {
        Editor editor = getPrefs().edit();
        editor.putBoolean(name, value);
        editor.apply();
    }

    /**
     * Returns the pref override when present, otherwise the default from properties, which is null
     * if the resource failed to load.
     */
    public String getHttpUrl() {
        String httpUrl = getStringPref(HTTP_PREFERENCES_KEY);
        if (httpUrl == null) {
            httpUrl = getProperty(HTTP_PROPERTIES_KEY);
        }
        return httpUrl;
    }

    @SuppressLint("CommitPrefEdits")
    public void setHttpUrl(String url) {
        // url must not be null. Storing only non-default values means a later change to the
        // default takes effect for users who never set an override.
        if (url.equals(getProperty(HTTP_PROPERTIES_KEY))) {
            // If we're setting it to the default, just clear it out entirely
            clearPref(HTTP_PREFERENCES_KEY);
        } else {
            // Otherwise use it as an override
            Editor editor = getPrefs().edit();
            editor.putString(HTTP_PREFERENCES_KEY, url);
            editor.commit();
        }
    }

    public String getDefaultHttpUrl() {
        return getProperty(HTTP_PROPERTIES_KEY);
    }

    /**
     * Only the "Message" counter is reset; other categories keep their counts.
     */
    public void resetSerials() {
        Editor editor = getPrefs().edit();
        editor.putInt(SERIAL_PREF_PREFIX + "Message", 0);
        editor.apply();
    }

    /**
     * Returns the stored value and saves value+1, so the first call for a category returns 0;
     * stored 4 returns 4 and leaves 5.
     */
    public int getNextSerial(String category) {
        int nextSerial = getIntPref(SERIAL_PREF_PREFIX + category);
        setPref(SERIAL_PREF_PREFIX + category, nextSerial+1);
        return nextSerial;
    }

    /**
     * Load the current user from prefs and cache it locally
     *
     * @return the current user, or null if none
     */
    public User getUser() {
        if (user == null) {
            String userJson = getPrefs().getString("userJson", null);
            // If the JSON fails to parse, user stays null and the next call tries again.
            if (userJson != null) {
                try {
                    user = new User(new JSONObject(userJson));
                } catch (JSONException e) {
                    Log.e(TAG, "unable to decode user JSON from prefs", e);
                }
            }
        }
        return user;
    }

    public void setUser(User user) {
        // The in-memory user is set even when serialization fails, in which case the pref keeps
        // its old value.
        this.user = user;
        if (user != null) {
            try {
                setPref("userJson", mapper.writeValueAsString(user));
            } catch(JsonProcessingException exception) {
                Log.e(TAG, "unable to save user in preferences", exception);
            }

            SyncClient.getInstance().authenticationAvailable();
        } else {
            clearPref("userJson");
        }
        // Listeners are called when the posted UserChangeNotifier runs, not inside setUser.
        Application.getInstance().getDelayHandler().post(new UserChangeNotifier(this));
    }

    public void addUserChangeListener(ConfigChangeListener listener) {
        userChangeListeners.add(listener);
    }

    public void removeUserChangeListener(ConfigChangeListener listener) {
        userChangeListeners.remove(listener);
    }

    public Organization getOrganization() {
        if (organization == null) {
            // Stored under "userOrganization", the key that setOrganization writes.
            String organizationJson = getPrefs().getString("userOrganization", null);
            if (organizationJson != null) {
                try {
                    organization = new Organization(new JSONObject(organizationJson));
                } catch (JSONException e) {
                    Log.e(TAG, "JSON exception decoding organization pref", e);
                }
            }
        }
        return organization;
    }

    public void setOrganization(Organization organization) {
        Log.d(TAG, "setOrganization id " + ((organization != null) ? organization.id : "null"));
        this.organization = organization;
        if (organization != null) {
            try {
                setPref("userOrganization", mapper.writeValueAsString(organization));
            } catch(JsonProcessingException exception) {
                Log.e(TAG, "unable to save organization in preferences", exception);
            }
        } else {
            clearPref("userOrganization");
        }
        // Unlike setUser, listeners run right away on the calling thread, and SyncClient is told
        // only after all of them have run.
        for (Object listener : organizationChangeListeners) {
            ((ConfigChangeListener) listener).configChanged();
        }

        SyncClient.getInstance().onOrganizationChanged();
    }

    public void addOrganizationChangeListener(ConfigChangeListener listener) {
        organizationChangeListeners.add(listener);
    }

    public void removeOrganizationChangeListener(ConfigChangeListener listener) {
        organizationChangeListeners.remove(listener);
    }

    /**
     * "+14155550199" (12 characters, "+1") and "4155550199" (10 digits) both become "(415)
     * 555-0199"; null or empty gives a fixed placeholder; anything else goes to
     * PhoneNumberUtils.formatNumber.
     */
    public String formatPrettyPhone(String phone) {
        if (phone == null || phone.isEmpty()) {
            return "(650) 555-0100";
        } else if (phone.length() == 12 && phone.startsWith("+1")) {
            return "(" + phone.substring(2, 5) + ") " + phone.substring(5, 8) + "-" + phone.substring(8);
        } else if (phone.length() == 10 && this.isNumeric(phone)) {
            return "(" + phone.substring(0, 3) + ") " + phone.substring(3, 6) + "-" + phone.substring(6);
        }

        return PhoneNumberUtils.formatNumber(phone);
    }

    private boolean isNumeric(String str) {
        return this.numericPattern.matcher(str).matches();
    }

    /**
     * Sets the current notification token and sends it up if possible.
     * @param token the new token
     */
    public synchronized void setNotificationToken(String token) {
        // A null token is ignored; each non-null token is tracked even when it cannot be sent yet.
        if (token != null) {
            this.notificationToken = token;
            this.sendNotificationToken();
            TrackingHandler.getInstance().trackEvent(
                    "UAGetToken",
                    com.google.common.collect.ImmutableMap.of("token", token));
        }
    }

    /**
     * The app and network signals can arrive in any order; whichever completes the set triggers
     * the send. These methods share the instance lock.
     */
    public synchronized void appIsReadyToSendNotificationToken() {
        this.appReadyToSendNotificationToken = true;
        this.sendNotificationToken();
    }

    public synchronized void networkIsReadyToSendNotificationToken() {
        this.networkReadyToSendNotificationToken = true;
        this.sendNotificationToken();
    }

    /**
     * Reached only from the synchronized methods above, so it runs under the instance lock.
     */
    private void sendNotificationToken() {
        // Can't send if we've done it before or we're not fully ready
        if (this.sentNotificationToken || !this.appReadyToSendNotificationToken
                || !this.networkReadyToSendNotificationToken || this.notificationToken == null) {
            return;
        }

        User updatedUser = new User();
        updatedUser.profile = null; // only the device info is sent
        // The device name is always the literal "name".
        updatedUser.device.name = "name";
        updatedUser.device.token = this.notificationToken;
        updatedUser.device.model = DeviceInfo.getPhoneModel();
        updatedUser.device.os = "Android v" + Build.VERSION.RELEASE;
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        try {
            // Gives "versionName (versionCode)"; if the package lookup fails, appVersion stays
            // unset and the update is still sent.
            updatedUser.device.appVersion =
                    packageManager.getPackageInfo(packageName, 0).versionName +
                    " (" + packageManager.getPackageInfo(packageName, 0).versionCode + ")";
        } catch (NameNotFoundException e) {
            Log.e(TAG, "couldn't get version info", e);
        }
        // A failed send leaves sentNotificationToken false, so it is retried only when one of the
        // three trigger methods is called again.
        SyncClient.getInstance().updateNow(updatedUser, new NotificationTokenCallback(this));
    }

    public int getUnReadNotificationCount() {
        return this.getPrefs().getInt(KEY_UN_READ_NOTIFICATION_COUNT, 0);
    }

    public void setUnReadNotificationCount(int count) {
        // Zero cancels every notification this app has posted and clears the last group id to "",
        // the same value the getter returns when nothing is stored.
        if (count == 0) {
            // cancel all notifications
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
            setLastUnReadNotificationGroupId("");
        }
        setPref(KEY_UN_READ_NOTIFICATION_COUNT, count);
    }

    public void setLastUnReadNotificationGroupId(String groupId) {
        setPref(KEY_LAST_UN_READ_NOTIFICATION_GROUP_ID, groupId);
    }

    public String getLastUnReadNotificationGroupId() {
        // Defaults to "", so a cleared id and one never set cannot be told apart.
        return this.getPrefs().getString(KEY_LAST_UN_READ_NOTIFICATION_GROUP_ID, "");
    }

    public void setCurrentChattingGroupId(String groupId) {
        // Kept only in memory, not in prefs.
        this.currentChattingGroupId = groupId;
    }

    public String getCurrentChattingGroupId() {
        return this.currentChattingGroupId;
    }

    public void setGroupWorker(Worker groupWorker) {
        this.groupWorker = groupWorker;
    }

    public Group getGroup(String groupId) {
        if (groupWorker == null) {
            return null;
        } else {
            // Whatever the worker holds for the id is cast to Group.
            return (Group) groupWorker.fromCollection(groupId);
        }
    }

    /**
     * The flag is never cleared, so shouldRestartApp stays true for the rest of this instance's
     * life.
     */
    public void setRestartApp() {
        this.restartApp = true;
    }

    public boolean shouldRestartApp() {
        return this.restartApp;
    }
}
