/*
 * Password-gated network monitor screen with a two-tab TabHost and a ViewPager that show the ping
 * and hosts fragments. monitorAccess asks for the password from any activity, and
 * PasswordConfirmListener opens this screen when it matches. The tab and page listeners keep both
 * widgets on the same index, and the pager's adapter reads the fragment fields created in
 * onCreate.
 */
package com.telvovia.android.sidebar.ui.net_monitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TabHost;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.ui.BaseHeaderActivity;

public class MonitorActivity extends BaseHeaderActivity {

    /**
     * PasswordConfirmListener compares typed text against this with an exact, case-sensitive
     * equals.
     */
    public static final String MONITOR_PASSWORD = "xyzzy";

    ViewPager viewPager;
    Fragment pingFragment;
    Fragment hostsFragment;

    /**
     * Builds and shows a password dialog on the given activity. OK checks the text and Cancel
     * closes the dialog; a wrong password just closes it with no other effect.
     */
    public static void monitorAccess(Activity activity) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);

        alert.setTitle(R.string.settings_monitor_access_title);

        EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        alert.setView(input);

        alert.setPositiveButton(R.string.global_OK, new PasswordConfirmListener(input, activity));
        alert.setNegativeButton(R.string.global_cancel, new CancelDialogListener());

        AlertDialog alertDialog = alert.create();
        // Shows the soft keyboard together with the dialog, so the password can be typed right
        // away.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ignoreNullOrganizations();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monitor);
        noHeaderButton();
        setHeaderTitle(R.string.monitor_title);
        setBackAnim(R.anim.stay_steady, R.anim.unzoom_to_middle);


        viewPager = (ViewPager) findViewById(R.id.monitor_pager);
        viewPager.setAdapter(new MonitorPagerAdapter(this, getSupportFragmentManager()));

        // MonitorPagerAdapter.getItem returns these fields, so they must be set before the pager
        // first asks for a page.
        pingFragment = new PingFragment();
        hostsFragment = new HostsFragment();

        TabHost tabHost = (TabHost) findViewById(R.id.monitor_tab_host);
        tabHost.setup();
        // MonitorTabChangeListener maps tab id m1 to page 0 and any other id to page 1.
        tabHost.addTab(tabHost.newTabSpec("m1").setIndicator(getString(R.string.monitor_ping_tab_title)).setContent(R.id.monitor_ping_tab));
        tabHost.addTab(tabHost.newTabSpec("m2").setIndicator(getString(R.string.monitor_hosts_tab_title)).setContent(R.id.monitor_hosts_tab));
        tabHost.setOnTabChangedListener(new MonitorTabChangeListener(this));
        // With no user in AppConfig the ping tab is disabled. The tab listener is already set, so
        // switching to tab 1 also moves the pager to the hosts page.
        if (AppConfig.getInstance().getUser() == null) {
            tabHost.getTabWidget().getChildTabViewAt(0).setEnabled(false);
            tabHost.setCurrentTab(1);
        }
        viewPager.setOnPageChangeListener(new MonitorPageChangeListener(this, tabHost));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
