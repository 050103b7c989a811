/*
 * Tests where AuthenticateActivity sends a launch. With no stored user it goes to phone entry.
 * With a stored user it goes to the task list and passes notification extras along. A store in the
 * older preference layout is upgraded into a user and organization. The tests fill the app config
 * directly instead of signing in.
 */
package com.telvovia.android.sidebar.ui.onboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.model.Organization;
import com.telvovia.android.sidebar.model.User;
import com.telvovia.android.sidebar.ui.directory.TaskListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J1: the launcher routes a signed-out user to phone entry and a signed-in one to the task list. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Test
    public void signedOutStartOpensPhoneEntry() {
        // With an empty store the launcher starts phone entry.
        AuthenticateActivity launcher = Robolectric.buildActivity(AuthenticateActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(EnterPhoneActivity.class.getName(), next.getComponent().getClassName());

        // The intent the launcher started is used to build phone entry, which must show its number
        // field and the Next label.
        EnterPhoneActivity phone = Robolectric.buildActivity(EnterPhoneActivity.class, next).setup().get();
        assertNotNull((EditText) phone.findViewById(R.id.group_new_group_new_contact_enter_phone_number));
        Button nextButton = phone.findViewById(R.id.onboard_enter_phone_next);
        assertEquals(phone.getString(R.string.global_next), nextButton.getText().toString());
    }

    @Test
    public void signedInStartOpensTaskListWithNotificationExtras() throws Exception {
        AppConfig config = AppConfig.getInstance();
        config.resetPrefs(); // as the first start leaves them: the format version stamped
        config.setUser(new User(new JSONObject("{\"id\":\"u1\",\"accessToken\":\"t\",\"profile\":{\"fullName\":\"Ann\"}}")));
        config.setOrganization(new Organization(new JSONObject("{\"id\":\"o1\",\"name\":\"Acme\"}")));

        // The notification's group id must be copied onto the intent that starts the task list.
        Intent launch = new Intent().putExtra("groupIdFromNotification", "g1");
        AuthenticateActivity launcher = Robolectric.buildActivity(AuthenticateActivity.class, launch).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(TaskListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("g1", next.getStringExtra("groupIdFromNotification"));
    }

    @Test
    public void formerFormatStoreIsUpgradedWithTheStoredPhone() {
        AppConfig config = AppConfig.getInstance();
        // Writes the older release's format version and the flat keys that layout used. The
        // launcher must turn them into a stored user and organization and go on to the task list.
        config.setPref(AppConfig.PERSISTENT_DATA_FORMAT_VERSION_KEY, AppConfig.PERSISTENT_DATA_VERSION_RELEASE_2_32);
        config.setPref("userId", "u2");
        config.setPref("accessToken", "t");
        config.setPref("userName", "Ann");
        config.setPref("phoneNumber", "5551230000");
        config.setPref("organizationId", "o2");
        config.setPref("organizationName", "Acme");

        AuthenticateActivity launcher = Robolectric.buildActivity(AuthenticateActivity.class).setup().get();
        assertEquals(TaskListActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Ann", config.getUser().profile.fullName);
        // The upgrade also copies the stored phone number into the user's contact.
        assertEquals("5551230000", config.getUser().contact.phone);
    }
}
