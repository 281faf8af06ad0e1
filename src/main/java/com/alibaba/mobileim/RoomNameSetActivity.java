/*
 * Lets the user rename a conversation, found by the id in the launching intent, and saves the name
 * from the title button. init finishes at once if no conversation matches, and the title button
 * listener is only attached after a match, so onClick always has a conversation to work on. The
 * field is prefilled with the current name when that name is not empty.
 */
package com.alibaba.mobileim;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import unnamed.AccountManager;
import unnamed.Conversation;
import unnamed.ConversationStore;
import unnamed.SessionManager;
import unnamed.ToastUtil;

public class RoomNameSetActivity extends BaseActivity implements OnClickListener{

	private Conversation conversation;
	
	private EditText name;
	
	public static final String EXTRA_CVS_ID = "cvs_id";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_name);
		init();
	}

	private void init() {
		String cvsId = getIntent().getStringExtra(EXTRA_CVS_ID);
		conversation = AccountManager.findConversation(cvsId, SessionManager
				.getInstance().getConversations());
		if (conversation == null) {
			finish();
			return;
		}

		name = (EditText) findViewById(R.id.name);
		if (!TextUtils.isEmpty(conversation.getName())) {
			name.setText(conversation.getName());
		}
		// Puts the cursor after the prefilled name so typing continues at its end.
		name.setSelection(name.length());
		findViewById(R.id.name_info).setVisibility(View.VISIBLE);
		setTitle(getResources().getString(R.string.edit_room_name_title));
		setBackListener();
		setButtonListener(this, getResources().getString(R.string.finish));
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_button:
			// The text is stored as typed, without trimming; an empty field sets an empty name.
			conversation.setName(name.getText().toString());
			conversation.update();
			// The new name is set and updated on the object first, then passed to
			// ConversationStore.save, before the toast and finish.
			ConversationStore.save(conversation);
			ToastUtil.show(getResources().getString(R.string.save_success), this);
			hideKeyBoard();
			finish();
			break;
		}
		
	}
}
