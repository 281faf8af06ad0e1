/*
 * Hosts the question message screen. It reads a plugin id from the launching intent and closes
 * itself when the id is absent. Otherwise it attaches a QuestionMsgFragment to the container and
 * passes that id in the fragment's arguments.
 */
package com.alibaba.mobileim.questions.questionMsg;

import android.os.Bundle;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.questions.Util.ActivityUtils;
import com.alibaba.mobileim.ui.common.BaseFragmentActivity;

public class QuestionMsgActivity extends BaseFragmentActivity{
    public static final String PLUGIN_ID = "KEY_PLUGIN_ID";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_detail);

        // -1 is the missing-extra sentinel; any other value, including 0, is accepted and
        // forwarded.
        long pluginId = getIntent().getLongExtra(PLUGIN_ID, -1);
        if(pluginId == -1){
            finish();
            return;
        }

        QuestionMsgFragment msgFragment = (QuestionMsgFragment) getSupportFragmentManager()
                .findFragmentById(R.id.container);
        // After recreation the fragment manager may already hold the fragment in the container,
        // and reusing it avoids adding a second copy.
        if(msgFragment == null){
            msgFragment = QuestionMsgFragment.newInstance();
            //bind plugin id
            Bundle bundle = new Bundle();
            bundle.putLong(PLUGIN_ID,pluginId);
            msgFragment.setArguments(bundle);
            //bind the main fragment to activity
            ActivityUtils.addFragmentToActivity(
                    getSupportFragmentManager(),msgFragment,R.id.container);
        }

    }
}
