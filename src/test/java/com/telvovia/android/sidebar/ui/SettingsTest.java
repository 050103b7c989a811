/*
 * A Robolectric test of SettingsActivity. With the push preference stored as off, the settings
 * list shows a single push row whose toggle starts unchecked. Each click of that toggle flips both
 * d.isEnabled() and the stored "pushEnabled" preference together. A long click on the version
 * label opens the monitor-access alert.
 */
package com.telvovia.android.sidebar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.TestSupport;
import com.telvovia.android.sidebar.TestUsers;
import com.telvovia.android.sidebar.ui.settings.SettingsActivity;
import com.urbanairship.push.d;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J14: the settings screen, reached by an explicit intent as the host would start it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void pushToggleSwitchesPushAndPrefAndVersionOpensMonitorGate() {
        TestUsers.signIn("555 700 0001", "Org");
        AppConfig config = AppConfig.getInstance();
        // Storing false makes the toggle start unchecked, so the first click is the one that turns
        // push on.
        config.setPref("pushEnabled", false); // as an earlier switch-off left it
        d.e();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = settings.findViewById(R.id.settings_list);
        // The list fills after setup, so the test waits until it holds exactly one row.
        TestSupport.waitFor("the push row", () -> list.getChildCount() == 1);
        assertEquals(settings.getString(R.string.settings_push_notification),
                ((TextView) list.getChildAt(0).findViewById(R.id.group_new_group_recipient_token_text)).getText().toString());
        ToggleButton toggle = list.getChildAt(0).findViewById(R.id.settings_list_entry_toggle);
        assertFalse(toggle.isChecked());

        toggle.performClick();
        assertTrue(d.isEnabled());
        // The default passed to getBoolean is the opposite of the expected value, so a missing key
        // fails the assertion instead of passing by default.
        assertTrue(config.getPrefs().getBoolean("pushEnabled", false));
        toggle.performClick();
        assertFalse(d.isEnabled());
        // The same applies here with true as the default: only a stored false passes.
        assertFalse(config.getPrefs().getBoolean("pushEnabled", true));

        TextView version = settings.findViewById(R.id.settings_version);
        // The label shows "v", the version name, then the version code in parentheses.
        assertEquals("v1.0 (1)", version.getText().toString());
        version.performLongClick();
        assertEquals(settings.getString(R.string.settings_monitor_access_title),
                shadowOf(TestSupport.alert()).getTitle().toString());
    }
}
