/*
 * Asks for a name for a new group and, when the name is not empty, opens the member picker with
 * it. When the picker returns RESULT_OK, the group details it reports are copied into this
 * activity's own result and the activity finishes, so its caller gets the new group directly. Any
 * other result leaves this screen open.
 */
package com.telvovia.android.sidebar.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.EditText;

import com.telvovia.android.sidebar.Application;
import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.api.TrackingHandler;
import com.telvovia.android.sidebar.model.Group;
import com.telvovia.android.sidebar.ui.BaseHeaderActivity;

public class NewGroupNameActivity extends BaseHeaderActivity {
    private EditText nameView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_new_group_name);

        textHeaderButton(R.string.group_new_group_name_next, new NewGroupNameDoneClickListener(this));
        setHeaderTitle(R.string.group_new_group_name_title);
        setBackAnim(R.anim.enter_back, R.anim.exit_back);

        nameView = (EditText) findViewById(R.id.group_new_group_name_name);
        nameView.setOnEditorActionListener(new EditorDoneActionListener(this));

        // Shows the soft keyboard on entry so the name can be typed straight away.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingHandler.getInstance().trackEvent("ViewGroupNewGroupName");
    }

     /*
    *  These are the header click listeners
     */
    final void addUsers() {
        assert nameView.getText() != null;

        String name = nameView.getText().toString();
        // An empty name shows an alert and stays on this screen; a name made only of spaces is not
        // empty and passes this check.
        if (name.isEmpty()) {
            Application.getInstance().alert(R.string.group_new_group_name_no_name_title, R.string.group_new_group_name_no_name_text, this);
        } else {
            Intent goNewGroup = new Intent(this, NewGroupActivity.class);
            goNewGroup.putExtra("name", name);
            // The picker's answer comes back to onActivityResult below under REQUEST_CREATE_GROUP.
            startActivityForResult(goNewGroup, REQUEST_CREATE_GROUP);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        if (requestCode == REQUEST_CREATE_GROUP && resultCode == RESULT_OK) {
            // Each extra is copied one by one, so the caller sees the same groupId, type, isAdmin,
            // title and name that the member picker set.
            Intent success = new Intent();
            success.putExtra("groupId", data.getStringExtra("groupId"));
            success.putExtra("type", data.getIntExtra("type", Group.TYPE_GROUP));
            success.putExtra("isAdmin", data.getBooleanExtra("isAdmin",false));
            success.putExtra("title", data.getStringExtra("title"));
            success.putExtra("name", data.getStringExtra("name"));
            setResult(RESULT_OK, success);

            finish();
            overridePendingTransition(R.anim.enter_back, R.anim.exit_back);
        }
    }
}
