/*
 * Shows the assist tool's developer operations for one user as a plain list, and on a tap sends
 * the chosen operation's command and closes. start prepares that user's AssistToolManager for the
 * conversation before launching. It also puts the UserContext in the intent, so onCreate can reach
 * the same manager by long user id.
 */
package com.alibaba.mobileim.assisttool.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.mobileim.assisttool.AssistToolManager;
import com.alibaba.mobileim.assisttool.handlers.developer.DeveloperOperation;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.utility.UserContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the diagnose operations of the assist tool; picking one sends its command to the other
 * side of the conversation.
 */
public class AssistActionActivity extends Activity {

    private static final String EXTRA_USER_CONTEXT = "user_context";

    public static void start(Activity activity, UserContext userContext, YWConversation conversation) {
        // reInit runs before the launch, so the operations listed in onCreate belong to this
        // conversation.
        AssistToolManager.getInstance(userContext.getLongUserId()).reInit(conversation);
        Intent intent = new Intent(activity, AssistActionActivity.class);
        intent.putExtra(EXTRA_USER_CONTEXT, userContext);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserContext userContext = getIntent().getParcelableExtra(EXTRA_USER_CONTEXT);
        // Without the context there is no manager to ask, so the screen closes at once.
        if (userContext == null) {
            finish();
            return;
        }
        final List<DeveloperOperation> operations = AssistToolManager.getInstance(userContext.getLongUserId()).getDeveloperOperations();
        List<String> items = new ArrayList<String>();
        for (DeveloperOperation operation : operations) {
            // Each row is the code and description with two spaces between; rows keep the list's
            // order, so a click position indexes operations directly.
            items.add(operation.getOperationCode() + "  " + operation.getOperationDesc());
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                operations.get(position).sendCommand(null);
                // The screen closes right after sending, so each visit runs one operation.
                finish();
            }
        });
        setContentView(listView);
    }
}
