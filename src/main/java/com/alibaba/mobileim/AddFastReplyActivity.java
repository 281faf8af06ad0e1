/*
 * Screen where the user types a new quick-reply text and saves it with the title bar's action
 * button. init wires a counter view, driven by a TextLengthWatcher, to the configured maximum
 * length. onClick validates the text and hands it to the session's FastReplyManager. It then saves
 * the replies, hides the keyboard and closes the screen.
 */
package com.alibaba.mobileim;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import unnamed.FastReplyManager;
import unnamed.SessionManager;
import unnamed.TextLengthWatcher;

public class AddFastReplyActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText mInpuText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fastreply_add);
		init();
	}

	private void init() {
		setTitle(R.string.fastreply_add);
		setBackListener();
		String save = getResources().getString(R.string.save);
		setButtonListener(this, save);
		mInpuText = (EditText) findViewById(R.id.fastreply_input);
		// The counter starts at the full maximum because the field is empty when the screen opens.
		int total = getResources().getInteger(R.integer.max_fast_reply_length);
		TextView countView = (TextView) findViewById(R.id.fastreply_count);
		countView.setText(Integer.toString(total));
		mInpuText.addTextChangedListener(new TextLengthWatcher(this, countView,
				total));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_button:
			FastReplyManager replyManager = SessionManager.getInstance().getFastReplyManager();
			// A missing or disabled manager makes the save button do nothing and leaves the screen
			// open.
			if (replyManager == null || replyManager.isDisabled()) {
				break;
			}
			String reply = mInpuText.getText().toString();
			// 判断输入内容是否全为空格
			String replyNoSpace = reply.replaceAll("\\s", "");
			// Whitespace is stripped only for this check; the stored reply keeps its spacing, so "
			// hi " is saved as typed while "   " only shows the empty-input toast.
			if (TextUtils.isEmpty(replyNoSpace)) {
				Toast.makeText(this,
						getResources().getString(R.string.fastreply_empty), 0)
						.show();
				return;
			}
			replyManager.addFastReply(reply);
			Toast.makeText(this,
					getResources().getString(R.string.add_succeed), 0).show();
			// saveFastReplies runs after addFastReply, so the replies it saves include the new
			// entry.
			replyManager.saveFastReplies();
			hideKeyBoard();
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
