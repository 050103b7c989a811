package com.telvovia.android.sidebar.ui.onboard;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J3: after sign-in a user with no organization creates one; a returning user has theirs picked. */
@RunWith(RobolectricTestRunner.class)
public class OrganizationTest {

    @Before
    public void setUp() {
        TestSupport.freshStart();
    }

    /** Signs in through the phone and code screens; returns the code screen after Next. */
    static EnterCodeActivity signIn(String phone) {
        // A one-element array lets enterPhone hand back the code read from its alert along with
        // the screen.
        String[] code = new String[1];
        EnterCodeActivity codeScreen = SignInTest.enterPhone(phone, code);
        codeScreen.inputView.setText(code[0]);
        // On this screen buttonRetry submits the typed code; after a wrong code the same button is
        // relabelled retry.
        codeScreen.buttonRetry.performClick();
        return codeScreen;
    }

    @Test
    public void newUserCreatesOrganizationThenReturningUserHasItPicked() {
        EnterCodeActivity codeScreen = signIn("555 300 0001");
        CreateOrganizationActivity create = TestSupport.nextScreen(codeScreen, CreateOrganizationActivity.class);
        create.nameEditText.setText("Acme Works");
        create.findViewById(R.id.onboard_create_organization_submit).performClick();

        // The organization is stored once the create call returns, so poll instead of reading it
        // at once.
        TestSupport.waitFor("the stored organization", () -> AppConfig.getInstance().getOrganization() != null);
        // Kept to check that the second sign-in picks this same organization.
        String organizationId = AppConfig.getInstance().getOrganization().id;
        assertEquals("Acme Works", AppConfig.getInstance().getOrganization().name);
        TestSupport.nextIntent(create, InfoActivity.class);

        // the same person signs in again on a fresh install: organization/list picks theirs
        AppConfig.getInstance().resetPrefs();
        // Same phone, so the server finds the same user and creation is skipped; the flow goes
        // straight on to InfoActivity.
        Activity again = signIn("555 300 0001");
        TestSupport.waitFor("the picked organization", () -> AppConfig.getInstance().getOrganization() != null);
        assertEquals(organizationId, AppConfig.getInstance().getOrganization().id);
        TestSupport.nextIntent(again, InfoActivity.class);
    }
}
