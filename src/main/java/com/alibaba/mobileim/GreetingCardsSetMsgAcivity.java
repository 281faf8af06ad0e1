/*
 * Edits a greeting card's message in an EditText sized and aligned like the card, capping the line
 * count, and returns the text to the caller. The card is looked up by the cardID extra, and the
 * save button returns the text under EXTR_CARDMESSAGE.
 */
package com.alibaba.mobileim;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;

import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import unnamed.AppConfig;
import unnamed.GreetingCard;
import unnamed.GreetingCardManager;
import unnamed.ShowKeyboardTask;

public class GreetingCardsSetMsgAcivity extends BaseActivity implements TextWatcher,
		View.OnClickListener {
	public static final String EXTR_CARDMESSAGE = "cardmsg";
	public static final String EXTR_EDITWIDTH = "editwidth";

	public EditText cardEditText;
	public GreetingCard mCurrentCard;
	/**
	 * Cursor position used when trimming overflow in afterTextChanged; reset to 0 whenever the
	 * text fits.
	 */
	private int lastCursorPos = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!AppConfig.isDebug) {
			setNeedTBS(true);
			createPage("编辑文字");
		}
		setContentView(R.layout.greetingcard_setmsg);
		init();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void init() {
		setTitle(R.string.greetingcard_edit_msg);
		setBackListener();
		setButtonListener(this, getString(R.string.save));
		cardEditText = (EditText) findViewById(R.id.card_msg_edit);

		String orderId = getIntent().getStringExtra("cardID");
		mCurrentCard = GreetingCardManager.getInstance().getCard(orderId);
		// An unknown card id closes the screen immediately.
		if (mCurrentCard == null) {
			finish();
		} else {
			// Width in pixels from the editwidth extra, 300 when absent.
			int widthValue = getIntent().getIntExtra("editwidth", 300);
			cardEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mCurrentCard.getTextSize() * 1.0F);
			cardEditText.setGravity(mCurrentCard.getGravity());
			cardEditText.setWidth(widthValue);
			cardEditText.addTextChangedListener(this);

			String message = getIntent().getStringExtra(EXTR_CARDMESSAGE);
			cardEditText.setText(message);
			// Puts the cursor at the end of the incoming text.
			cardEditText.setSelection(message.length(), message.length());
			cardEditText.post(new ShowKeyboardTask(this));// 自动弹出键盘
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_button:// 返回贺卡编辑应用的UI界面
			TBS.Page.ctrlClicked("编辑文字", CT.Button, "成功修改文字");
			String message = cardEditText.getText().toString();
			Intent intent = new Intent(GreetingCardsSetMsgAcivity.this,
					GreetingCardsActivity.class);
			intent.putExtra(EXTR_CARDMESSAGE, message);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	public void afterTextChanged(Editable s) {
		// Over the line limit one character is removed: with "abcd" and the cursor at 3, index 2
		// is cut, giving "abd"; with the cursor at the end the last character is cut. setText
		// fires this watcher again, so trimming repeats until the text fits.
		if (cardEditText.getLineCount() > mCurrentCard.getMaxLines()) {
			String temp = s.toString();
			int lengthIndex = cardEditText.getSelectionEnd();
			// When the selection end is 0, the remembered position steps back by one instead.
			if (lengthIndex > 0) {
				lastCursorPos = lengthIndex;
			} else {
				if (lastCursorPos > 0) {
					lastCursorPos--;
				}
			}
			if (lastCursorPos < temp.length() && lastCursorPos >= 1) {
				String text = temp.substring(0, lastCursorPos - 1);
				String text2 = temp.substring(lastCursorPos);
				text += text2;
				cardEditText.setText(text);
			} else {
				cardEditText.setText(temp.substring(0, s.length() - 1));
			}
			// The cursor goes to the end after each trim.
			cardEditText.setSelection(cardEditText.getText().length());
		} else {
			lastCursorPos = 0;
		}
	}
}
