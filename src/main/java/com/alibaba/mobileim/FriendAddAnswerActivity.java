/*
 * Sends a friend request message, either a free verification note or an answer to the target's
 * question, chosen by the intent action. The target userId from the intent goes to a
 * FriendAddAnswerPresenter, which fills the user card through setImage, setName, setContent and
 * setGender each time loadInfo runs on resume. The Send title button passes the typed text, plus
 * the question when answering, to the matching presenter method.
 */
package com.alibaba.mobileim;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.FriendAddAnswerPresenter;
import unnamed.FriendAddAnswerView;
import unnamed.HideKeyboardTouchListener;

public class FriendAddAnswerActivity extends BaseActivity implements FriendAddAnswerView, View.OnClickListener {

	/**
	 * Intent contract: the action picks verify or answer mode, and the extras carry the target
	 * user id and, in answer mode, the question text.
	 */
	public static final String ACTION_SEND_VERIFY = "action_verify";
	public static final String ACTION_SEND_ANSWER = "action_answer";
	public static final String EXTRA_USERID = "userId";
	public static final String EXTRA_QUESTION = "question";
	private String action;
	private String question;
	private FriendAddAnswerPresenter presenter;
	private TextView nameView;
	private ImageView headView;
	private TextView selfDescView;
	private EditText text;
	private ImageView genderView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_add_answer);
		this.init();
	}

	private void init() {
		this.setBackListener();
		this.setTitle(this.getResources().getString(R.string.add_friend));
		this.setButtonListener(this, this.getResources().getString(R.string.send));
		this.findViewById(R.id.user_item).setBackgroundDrawable(null);
        String userID = this.getIntent().getStringExtra(EXTRA_USERID);
		presenter = new FriendAddAnswerPresenter(this, this, userID);
		action = this.getIntent().getAction();
		question = this.getIntent().getStringExtra(EXTRA_QUESTION);
		TextView need_answer = (TextView) this.findViewById(R.id.need_answer);
		// An action matching neither constant changes no hint here, and Send then does nothing.
		if (ACTION_SEND_VERIFY.equals(action)) {
			need_answer.setText(R.string.friends_add_verify_hint);
		} else if (ACTION_SEND_ANSWER.equals(action)) {
			TextView questionText = (TextView) this.findViewById(R.id.question);
			questionText.setText(question);
			questionText.setVisibility(View.VISIBLE);
		}
		headView = (ImageView) this.findViewById(R.id.head);
		nameView = (TextView) this.findViewById(R.id.name);
		genderView = (ImageView) this.findViewById(R.id.gender);
		selfDescView = (TextView) this.findViewById(R.id.content);
		text = (EditText) this.findViewById(R.id.confirm_msg);
		this.findViewById(R.id.mainLayout).setOnTouchListener(new HideKeyboardTouchListener(this));
		this.findViewById(R.id.user_column).setBackgroundDrawable(null);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.title_button:
			if (ACTION_SEND_VERIFY.equals(action)) {
				presenter.sendVerify(text.getText().toString());
			} else if (ACTION_SEND_ANSWER.equals(action)) {
				// The question from the intent goes back together with the answer, so the
				// presenter receives both.
				presenter.sendAnswer(question, text.getText().toString());
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void setImage(Bitmap image) {
		headView.setImageBitmap(image);
	}

	@Override
	public void setName(String name) {
		nameView.setText(name);
	}

	@Override
	public void setContent(String content) {
		selfDescView.setText(content);
	}

	@Override
	public void setGender(int resid) {
		// A positive resource id sets the icon; 0 or less hides the view, and a later positive id
		// does not make it visible again.
		if (resid > 0) {
			genderView.setImageResource(resid);
		} else {
			genderView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the user card on every resume, including the first one after onCreate.
		presenter.loadInfo();
	}
}
