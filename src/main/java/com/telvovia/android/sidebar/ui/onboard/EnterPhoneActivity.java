/*
 * Collects the user's phone number and starts login. The field formats the number as the user
 * types, and the next button and its cover view follow whether the field is empty. next stores the
 * digits-only and formatted numbers as preferences, then sends a LoginRequest. The reply goes to
 * SmsAccessCodeCallback when the code is to come back directly, or to PhoneSignInCallback when the
 * server sends it by SMS. A stored user on a fresh start skips straight to the onboarding router.
 */
package com.telvovia.android.sidebar.ui.onboard;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.Application;
import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.api.TrackingHandler;
import com.telvovia.android.sidebar.model.LoginRequest;
import com.telvovia.android.sidebar.ui.BaseHeaderActivity;

public class EnterPhoneActivity extends BaseHeaderActivity {

    static String TAG = "EnterPhoneActivity";

    /**
     * When set, every login asks for the access code to be returned in the reply. It is static, so
     * it is shared by all instances and outlives any one screen.
     */
    static SmsCodeListener smsCallback = null;

    private View nextCoverView;
    private Button nextButton;
    private EditText editTextPhoneNumber;

    public static void setSMSCallback(SmsCodeListener cb) {
        smsCallback = cb;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ignoreNullOrganizations();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onboard_enter_phone);
        AppConfig config = AppConfig.getInstance();

        TextView title = (TextView) findViewById(R.id.onboard_enter_phone_title);
        title.setLongClickable(true);
        title.setOnLongClickListener(new EnterPhoneLongClickListener(this));

        nextButton = (Button) findViewById(R.id.onboard_enter_phone_next);
        nextButton.setOnClickListener(new EnterPhoneNextClickListener(this));

        nextCoverView = findViewById(R.id.onboard_enter_phone_next_cover);

        editTextPhoneNumber = (EditText) findViewById(R.id.group_new_group_new_contact_enter_phone_number);
        String prettyPhoneNumber = null;
        // A number saved with the instance state is preferred over the stored preference.
        if (savedInstanceState != null) {
            prettyPhoneNumber = savedInstanceState.getString("prettyPhoneNumber");
        }
        if (prettyPhoneNumber == null) {
            prettyPhoneNumber = config.getStringPref("prettyPhoneNumber");
        }
        editTextPhoneNumber.setText(prettyPhoneNumber);
        nextButton.setEnabled(editTextPhoneNumber.getText().length() > 0);
        // The watcher is added after setText, so the prefilled text does not trigger it;
        // enableWhenFilled below sets the initial button state instead.
        editTextPhoneNumber.addTextChangedListener(new EnterPhoneTextWatcher(this));
        editTextPhoneNumber.setOnEditorActionListener(new EnterPhoneEditorListener(this));
        editTextPhoneNumber.requestFocus();
        enableWhenFilled();

        // Only a fresh start with a stored user skips ahead. A restored screen stays, and then
        // drops the stored user below.
        if (savedInstanceState == null && config.getUser() != null) {
            AuthenticateActivity.advanceToCreateOrInfoOrDirectory(EnterPhoneActivity.this);
        } else {
            TrackingHandler.getInstance().trackEvent("ViewOnboardEnterPhone");
        }

        // When restored from saved state, drop the stored user.
        if (savedInstanceState != null) {
            config.setUser(null);
        }
    }

    /**
     * An empty field disables next and shows the cover view over it; any text hides the cover.
     */
    final void enableWhenFilled() {
        boolean enable = editTextPhoneNumber.length() > 0;
        nextButton.setEnabled(enable);
        nextCoverView.setVisibility(enable ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        String prettyPhoneNumber = editTextPhoneNumber.getText().toString();
        savedInstanceState.putString("prettyPhoneNumber", prettyPhoneNumber);
    }

    final void next() {
        Log.d(TAG, "Next");
        if (editTextPhoneNumber.length() == 0) {
            return;
        }
        String rawPhoneNumber = editTextPhoneNumber.getText().toString();
        if (TextUtils.isEmpty(rawPhoneNumber)) {
            return;
        }
        // Example: "(555) 123-4567" becomes "5551234567" for the request. The raw text is kept as
        // the pretty number shown on the code screen.
        String phoneNumber = rawPhoneNumber.replaceAll("[^0-9]", "");

        AppConfig config = AppConfig.getInstance();
        config.setPref("phoneNumber", phoneNumber);
        config.setPref("prettyPhoneNumber", rawPhoneNumber);

        TrackingHandler.getInstance().trackLogin(phoneNumber);

        boolean allowFictitious = config.getProperty("allowFictitiousNumbers").equals("true");
        String fictitiousPrefix = config.getProperty("fictitiousNumberPrefix");
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.countryCode = "1";
        loginRequest.phone = phoneNumber;
        // && binds tighter than ||, so a registered callback alone is enough. A fictitious number
        // needs both the property set to "true" and the configured prefix.
        if (smsCallback != null || allowFictitious && phoneNumber.startsWith(fictitiousPrefix)) {
            // Get an access code that was sent back directly.
            loginRequest.returnAccessCode = true;
            Application.getInstance().uiUpdateNow(loginRequest, EnterPhoneActivity.this, new SmsAccessCodeCallback(this));
        } else {
            // Wait for the server to send an access code, via SMS.
            Application.getInstance().uiUpdateNow(loginRequest, EnterPhoneActivity.this, new PhoneSignInCallback(this));
        }
    }
}
