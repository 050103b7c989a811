/*
 * Tests the onboarding profile screen that follows sign-in and organization creation. Next stays
 * disabled until a name is typed. A camera photo is uploaded as the avatar without losing the
 * typed name. Next saves the latest name and goes through AuthenticateActivity to the task list,
 * and the title is edited later on the user info screen. setUp gives every test a fresh store, a
 * back-facing camera and a 640 by 480 picture for DeviceCamera to return.
 */
package com.telvovia.android.sidebar.ui.onboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.DeviceCamera;
import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.TestSupport;
import com.telvovia.android.sidebar.TestUsers;
import com.telvovia.android.sidebar.model.User;
import com.telvovia.android.sidebar.ui.directory.TaskListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

/** J4: the onboarding profile: name (Next only when filled), title, and an avatar from the camera. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceCamera.class)
public class ProfileTest {

    @Before
    public void setUp() {
        TestSupport.freshStart();
        // Camera 0 is registered as back-facing so the screen has a camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        DeviceCamera.picture = DeviceCamera.jpeg(640, 480, 0);
    }

    /** A new user with a new organization, on the onboarding profile screen. */
    private InfoActivity profileScreen(String phone) {
        // Reuses the sign-in and organization creation flow. A brand-new user reaches the
        // onboarding info screen next.
        EnterCodeActivity codeScreen = OrganizationTest.signIn(phone);
        CreateOrganizationActivity create = TestSupport.nextScreen(codeScreen, CreateOrganizationActivity.class);
        create.nameEditText.setText("Profile Co");
        create.findViewById(R.id.onboard_create_organization_submit).performClick();
        return TestSupport.nextScreen(create, InfoActivity.class);
    }

    @Test
    public void nameTitleAndCameraAvatarAreSavedThenDirectoryOpens() throws Exception {
        InfoActivity info = profileScreen("555 300 0002");
        View next = info.findViewById(R.id.onboard_info_next);
        // With the name field empty, Next starts disabled.
        assertFalse(next.isEnabled());

        EditText name = info.findViewById(R.id.profile_name);
        name.requestFocus();
        name.setText("Ann Example");
        // Next becomes enabled as soon as the name field has text.
        assertTrue(next.isEnabled());

        // a name typed before the photo stays through it
        info.findViewById(R.id.profile_start_camera).performClick();
        // DeviceCamera is told the camera surface is shown before the shot is taken.
        DeviceCamera.surfaceShown(info.findViewById(R.id.camera_surface));
        info.findViewById(R.id.profile_take_photo).performClick();
        // The use-this row becomes visible only once the shot is ready, so the wait ends there.
        TestSupport.waitFor("the shot", () -> info.findViewById(R.id.profile_use_this_layout).getVisibility() == View.VISIBLE);
        info.findViewById(R.id.profile_use_this).performClick();
        // The avatar counts as uploaded when the stored user has the avatar flag set and an
        // original URL served from localhost.
        TestSupport.waitFor("the uploaded avatar", () -> {
            User user = AppConfig.getInstance().getUser();
            return user.profile.hasAvatar && user.avatar.original != null && user.avatar.original.startsWith("http://localhost:");
        });
        assertEquals("Ann Example", name.getText().toString());
        assertTrue(next.isEnabled());

        // Next right after typing saves the name, then goes on
        name.setText("Ann Sample");
        next.performClick();
        TestSupport.nextIntent(TestSupport.nextScreen(info, AuthenticateActivity.class), TaskListActivity.class);
        // An empty user/update call returns the server's copy of the profile, which shows the new
        // name reached the server.
        assertEquals("Ann Sample", TestUsers.call(AppConfig.getInstance().getUser().id, "user/update", "{}").getJSONObject("profile").getString("fullName"));

        // the title shows where the profile is edited later: the user info screen
        com.telvovia.android.sidebar.ui.user.InfoActivity userInfo =
                Robolectric.buildActivity(com.telvovia.android.sidebar.ui.user.InfoActivity.class).setup().get();
        EditText title = userInfo.findViewById(R.id.profile_title);
        assertEquals(View.VISIBLE, title.getVisibility());
        title.requestFocus();
        title.setText("Designer");
        // IME_ACTION_DONE on the title triggers the save, which is then seen in the stored
        // organization membership's profile.
        title.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestSupport.waitFor("the saved title", () -> "Designer".equals(AppConfig.getInstance().getOrganization().organizationMembership.profile.title));
    }

    @Test
    public void emptyNameIsNotSaved() {
        InfoActivity info = profileScreen("555 300 0003");
        EditText name = info.findViewById(R.id.profile_name);
        name.requestFocus();
        // A whitespace-only name counts as empty: Done shows the no-name alert and leaves the
        // stored name empty.
        name.setText("   ");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(info.getString(R.string.user_info_no_name_title),
                org.robolectric.Shadows.shadowOf(TestSupport.alert()).getTitle().toString());
        assertTrue(android.text.TextUtils.isEmpty(AppConfig.getInstance().getUser().profile.fullName));
    }
}
