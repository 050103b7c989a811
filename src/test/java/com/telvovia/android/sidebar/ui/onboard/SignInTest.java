/*
 * Tests phone sign-in: the phone screen submits the number and shows an alert whose message
 * carries the code, and the code screen checks the code. enterPhone is reused by the other
 * onboarding tests; it returns the code screen and writes the code into its one-element array
 * argument. A right code stores a user with an access token and authenticates the socket. A wrong
 * code shows an alert, clears the input and stores no user.
 */
package com.telvovia.android.sidebar.ui.onboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J2: phone sign-in through the phone and code screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() {
        TestSupport.freshStart();
    }

    /** Types the phone number and taps Next; returns the code screen and the code the test path hands back. */
    static EnterCodeActivity enterPhone(String phone, String[] code) {
        EnterPhoneActivity phoneScreen = Robolectric.buildActivity(EnterPhoneActivity.class).setup().get();
        ((EditText) phoneScreen.findViewById(R.id.group_new_group_new_contact_enter_phone_number)).setText(phone);
        phoneScreen.findViewById(R.id.onboard_enter_phone_next).performClick();
        AlertDialog alert = TestSupport.alert();
        // Keeps only the digits of the alert message, so the surrounding words drop out and the
        // code is left.
        code[0] = shadowOf(alert).getMessage().toString().replaceAll("[^0-9]", "");
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return TestSupport.nextScreen(phoneScreen, EnterCodeActivity.class);
    }

    @Test
    public void rightCodeStoresUserAndAuthenticates() {
        String[] code = new String[1];
        EnterCodeActivity codeScreen = enterPhone("555 200 0001", code);
        // The code has four digits.
        assertEquals(4, code[0].length());

        codeScreen.inputView.setText(code[0]);
        TextView box = (TextView) ((android.view.ViewGroup) codeScreen.findViewById(R.id.onboard_enter_code_pin_boxes)).getChildAt(3);
        // Each typed digit fills its own box, so the fourth box (index 3) shows substring(3), the
        // last of the four digits.
        assertEquals(code[0].substring(3), box.getText().toString());
        // With a full code entered, buttonRetry submits it.
        codeScreen.buttonRetry.performClick();

        TestSupport.waitFor("the signed-in user", () -> AppConfig.getInstance().getUser() != null);
        assertNotNull(AppConfig.getInstance().getUser().accessToken);
        TestSupport.waitFor("socket authentication", TestSupport::socketRunning);
    }

    @Test
    public void wrongCodeShowsInvalidCodeAlertAndStays() {
        String[] code = new String[1];
        EnterCodeActivity codeScreen = enterPhone("555 200 0002", code);
        // Resetting the shadowed dialogs makes the next alert() return the invalid-code alert, not
        // the alert that carried the code.
        ShadowAlertDialog.reset();
        // Picks a four-digit code that always differs from the real one.
        codeScreen.inputView.setText(code[0].equals("0000") ? "1111" : "0000");
        codeScreen.buttonRetry.performClick();

        AlertDialog alert = TestSupport.alert();
        assertEquals(codeScreen.getString(R.string.onboard_enter_code_invalid_code_title),
                shadowOf(alert).getTitle().toString());
        assertEquals("", codeScreen.inputView.getText().toString());
        assertEquals(null, AppConfig.getInstance().getUser());

        // retry goes back to the phone screen to ask for a new code
        assertEquals(codeScreen.getString(R.string.onboard_enter_code_retry), codeScreen.buttonRetry.getText().toString());
        // After a failure the same button reads Retry, and clicking it finishes the code screen,
        // which returns to phone entry.
        codeScreen.buttonRetry.performClick();
        assertTrue(codeScreen.isFinishing());
    }
}
