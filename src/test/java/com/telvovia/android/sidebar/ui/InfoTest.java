/*
 * Checks a signed-in user's about screen and the in-app web page screen. Each tap on the about
 * screen is judged by the intent it starts, read off Robolectric's shadow. The web page's back key
 * is checked against the history of its web view.
 */
package com.telvovia.android.sidebar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.TestSupport;
import com.telvovia.android.sidebar.TestUsers;
import com.telvovia.android.sidebar.ui.user.CreatedByActivity;
import com.telvovia.android.sidebar.ui.user.InfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J16: the about screen with its feedback mail, help and thank-you pages, created-by and the monitor gate. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    /** Taps the view and returns the page the in-app web view was started with. */
    private static String page(InfoActivity info, int id) {
        // performClick runs the listener at once, so the started intent is already recorded.
        // getNextStartedActivity takes it off the queue, so each call sees only the intent from
        // its own tap.
        info.findViewById(id).performClick();
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("url");
    }

    @Test
    public void infoOpensFeedbackPagesCreatedByAndMonitorGate() {
        TestUsers.signIn("555 700 0004", "Org");
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        TextView version = info.findViewById(R.id.user_info_version);
        assertEquals("v1.0 (1)", version.getText().toString());

        info.findViewById(R.id.user_info_share).performClick();
        Intent mail = shadowOf(info).getNextStartedActivity();
        // The share button starts no mail screen of its own; it asks for ACTION_VIEW on the mailto
        // string from resources, which is why the data string is compared with that resource.
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals(info.getString(R.string.user_info_mailto), mail.getDataString());

        String help = info.getString(R.string.user_info_help_url);
        String thanks = info.getString(R.string.user_info_thank_you_url);
        assertEquals(help, page(info, R.id.user_info_help));
        assertEquals(thanks, page(info, R.id.user_info_thank_you));
        // The heart and the thank-you text must both lead to the same page.
        assertEquals(thanks, page(info, R.id.user_info_thank_you_heart));

        info.findViewById(R.id.user_info_created_by).performClick();
        // nextScreen waits for the started intent and builds the screen from it, so the created-by
        // screen runs with the extras the about screen gave it.
        CreatedByActivity createdBy = TestSupport.nextScreen(info, CreatedByActivity.class);
        assertEquals(info.getString(R.string.user_info_created_by_title),
                ((TextView) createdBy.findViewById(R.id.header_title)).getText().toString());

        // A long click on the version label, not a tap, opens the monitor prompt. alert() accepts
        // only a showing AlertDialog that is not a ProgressDialog.
        version.performLongClick();
        assertEquals(info.getString(R.string.settings_monitor_access_title),
                shadowOf(TestSupport.alert()).getTitle().toString());
    }

    @Test
    public void webPageLoadsItsUrlAndBackGoesBackInHistoryFirst() {
        TestUsers.signIn("555 700 0005", "Org");
        Intent intent = new Intent().putExtra("url", "file:///android_asset/help.html");
        WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();
        assertEquals("file:///android_asset/help.html", shadowOf(page.webView).getLastLoadedUrl());

        // The test fills the web view's history itself with two entries; the second stands for a
        // link followed inside the page.
        shadowOf(page.webView).pushEntryToHistory("file:///android_asset/help.html");
        shadowOf(page.webView).pushEntryToHistory("file:///android_asset/thank_you.html"); // a link followed in the view
        // With an entry to go back to, back moves the web view back to help.html and the screen
        // stays. The second press, with nothing before it, finishes the screen.
        page.onBackPressed();
        assertFalse(page.isFinishing());
        assertEquals("file:///android_asset/help.html", page.webView.getUrl());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }
}
