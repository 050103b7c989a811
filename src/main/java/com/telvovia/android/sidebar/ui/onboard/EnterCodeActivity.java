/*
 * Collects the login access code and sends it for verification. Typed digits go into one input
 * view, and mirrorCode copies them into the row of pin boxes while switching the shared button
 * between retry and next. Once at least CODE_LENGTH characters are entered, next builds an
 * AccessRequest from the stored phone number and sends it. AccessCodeCallback handles the reply.
 */
package com.telvovia.android.sidebar.ui.onboard;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.Application;
import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.api.SyncClient;
import com.telvovia.android.sidebar.api.TrackingHandler;
import com.telvovia.android.sidebar.model.AccessRequest;
import com.telvovia.android.sidebar.ui.BaseHeaderActivity;

public class EnterCodeActivity extends BaseHeaderActivity {

    private static final String TAG = "EnterCodeActivity";

    public static final int CODE_LENGTH = 4;

    /**
     * Sized to CODE_LENGTH. The layout is expected to hold exactly that many text views, since
     * onCreate fills one slot per child and mirrorCode writes to every slot.
     */
    private TextView[] pinBoxes = new TextView[CODE_LENGTH];
    TextView inputView;
    Button buttonRetry;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ignoreNullOrganizations();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onboard_enter_code);

        TextView phoneNumber = (TextView) findViewById(R.id.onboard_enter_code_phone_number);
        // Shows the formatted number saved as a preference by EnterPhoneActivity.next.
        phoneNumber.setText(" " + AppConfig.getInstance().getStringPref("prettyPhoneNumber"));

        buttonRetry = (Button) findViewById(R.id.onboard_enter_code_retry);
        buttonRetry.setOnClickListener(new EnterCodeRetryClickListener(this));

        ViewGroup pinBoxLayout = (ViewGroup) findViewById(R.id.onboard_enter_code_pin_boxes);
        for (int i=0; i<pinBoxLayout.getChildCount(); ++i) {
            View view = pinBoxLayout.getChildAt(i);
            pinBoxes[i] = (TextView) view;
        }

        inputView = (EditText) findViewById(R.id.onboard_enter_code_input);
        inputView.addTextChangedListener(new EnterCodeTextWatcher(this));
        inputView.setOnFocusChangeListener(new EnterCodeFocusListener(this));
        inputView.setOnEditorActionListener(new EnterCodeEditorListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();

        TrackingHandler.getInstance().trackEvent("ViewOnboardEnterCode");
    }

    final void next() {
        Log.d(TAG, "Next");
        String code = inputView.getText().toString();
        // Shorter codes are ignored and a longer one would be sent whole. The wait indicator
        // started below is ended by AccessCodeCallback on both success and failure.
        if (code.length() >= CODE_LENGTH) {
            String phoneNumber = AppConfig.getInstance().getStringPref("phoneNumber");
            Log.v(TAG, "Verify login with phone " + phoneNumber);
            AccessRequest access = new AccessRequest();
            // The country code is fixed to 1, matching the login request sent from phone entry.
            access.requestCountryCode = "1";
            access.requestPhone = phoneNumber;
            access.requestAccessCode = code;
            Application.getInstance().startWait(EnterCodeActivity.this);
            SyncClient.getInstance().updateNow(access, new AccessCodeCallback(EnterCodeActivity.this));
        }
    }

    /**
     * Example: for code "12" the boxes read 1, 2, empty, empty and the button shows retry. For
     * "1234" all four fill and it shows next. EnterCodeRetryClickListener reads that label to
     * decide what a tap does.
     */
    final void mirrorCode() {
        String code = inputView.getText().toString();

        // Transfer to the pin boxes.
        for (int i=0; i < CODE_LENGTH; ++i) {
            if (i < code.length()) {
                pinBoxes[i].setText(code.subSequence(i, i + 1));
            } else {
                pinBoxes[i].setText("");
            }
        }

        // When the code is incomplete, change the button to "retry".
        if (code.length() < CODE_LENGTH) {
            buttonRetry.setText(R.string.onboard_enter_code_retry);

        } else {
            buttonRetry.setText(R.string.global_next);
        }
    }
}
