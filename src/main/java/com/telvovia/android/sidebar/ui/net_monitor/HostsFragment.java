/*
 * Hosts tab of the monitor. It shows the server HTTP URL from AppConfig in an editable field and
 * wires three buttons to listeners that share this fragment and the config. Save stores the
 * field's text, Load only refills the field with the default URL, and the restart button resets
 * preferences and restarts the app.
 */
package com.telvovia.android.sidebar.ui.net_monitor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.R;

public class HostsFragment extends Fragment {

    /**
     * Package-visible so SaveHttpUrlListener and LoadDefaultHttpUrlListener can read and write the
     * field.
     */
    EditText httpEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.monitor_hosts, container, false);
        assert view != null;

        AppConfig config = AppConfig.getInstance();
        httpEditText = (EditText) view.findViewById(R.id.monitor_hosts_http);
        httpEditText.setText(config.getHttpUrl());

        Button button = (Button) view.findViewById(R.id.monitor_hosts_save);
        button.setOnClickListener(new SaveHttpUrlListener(this, config));

        button = (Button) view.findViewById(R.id.monitor_hosts_load);
        button.setOnClickListener(new LoadDefaultHttpUrlListener(this, config));

        button = (Button) view.findViewById(R.id.monitor_hosts_restart);
        button.setOnClickListener(new ResetPrefsRestartListener(this, config));

        return view;
    }
}
