/*
 * Renames a room conversation. The conversation is found by the id in the EXTRA_CVS_ID extra, and
 * the activity closes at once if none exists. The name field is prefilled, and a clear button is
 * shown only while the field has text. The title button rejects a name that is empty after
 * trimming. Otherwise it writes the name to the local conversation and through the room chat
 * manager, then closes.
 */
package com.alibaba.mobileim.ui.chat;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IRoomChatManager;
import com.alibaba.mobileim.gingko.presenter.conversation.IRoomConversation;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.utility.NotificationUtils;

public class RoomNameSetActivity extends BaseActivity implements View.OnClickListener {
	private EditText mNameText;
	private View mCancelBtn;
	private IRoomConversation conversation;
	private IRoomChatManager mRoomChatManager;

	/**
	 * Intent extra key that callers must set with the conversation id.
	 */
	public static final String EXTRA_CVS_ID="cvs_id";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_name);
		init();
	}

	private void init() {
		String cvsId = getIntent().getStringExtra(EXTRA_CVS_ID);
		IWangXinAccount account = WangXinApi.getInstance().getAccount();
		conversation = (IRoomConversation) account.getConversationManager().getConversation(cvsId);
		this.mRoomChatManager = account.getRoomChatManager();
		// Finishing before any view lookup keeps the later code from using a null conversation.
		if(conversation==null){
			finish();
			return;
		}
		mNameText = (EditText) findViewById(R.id.modify_group_name);
		if (!TextUtils.isEmpty(conversation.getConversationName()))
			mNameText.setText(conversation.getConversationName());
		// Puts the cursor after the prefilled name.
		mNameText.setSelection(mNameText.length());
		// Added after the prefill setText, so the prefill does not fire it. It reads mCancelBtn,
		// which is assigned just below and is set before any user edit.
		mNameText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();

				if (TextUtils.isEmpty(str)) {
					mCancelBtn.setVisibility(View.GONE);
				} else {
					mCancelBtn.setVisibility(View.VISIBLE);
				}
			}
		});
		mCancelBtn = findViewById(R.id.modify_cancel);
		mCancelBtn.setOnClickListener(this);
		findViewById(R.id.name_info).setVisibility(View.VISIBLE);
		setTitle(getResources().getString(R.string.edit_room_name_title));
		setBackListener();
		setButtonListener(this, getResources().getString(R.string.finish));
		findViewById(R.id.title_button).setBackgroundDrawable(null);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_button:
			// Trimming is used only for the emptiness check; the saved name is the untrimmed text,
			// so "  abc " passes and is stored with its spaces.
			String name = mNameText.getText().toString().trim();
			if(TextUtils.isEmpty(name)){
				NotificationUtils.showToast(getResources().getString(R.string.invalid_room_name), this);
			}else{
				// The local conversation name is updated before the manager call, so this screen's
				// conversation object shows the new name straight away.
				conversation.setConversationName(mNameText.getText().toString());
				mRoomChatManager.setRoomName(conversation.getConversationId(), mNameText.getText().toString());
				NotificationUtils.showToast(getResources().getString(R.string.save_success), this);
				hideKeyBoard();
				finish();
			}
			break;
		case R.id.modify_cancel:
			// Clearing the text also fires the watcher, which hides the button; the explicit hide
			// repeats that.
			mNameText.setText("");
			mCancelBtn.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

}
