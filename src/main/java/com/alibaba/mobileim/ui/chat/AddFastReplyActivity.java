/*
 * Screen for adding one quick-reply phrase for the signed-in account. A live counter shows how
 * many characters remain against a limit taken from resources. The title-bar save button checks
 * the text and passes it to the account's fast-reply manager. With no account, the screen closes
 * at once.
 */
package com.alibaba.mobileim.ui.chat;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.message.IFastReplyManager;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.ui.common.BaseActivity;

public class AddFastReplyActivity extends BaseActivity implements View.OnClickListener {
	private EditText mInpuText;
    private IWangXinAccount self;
    private IFastReplyManager mMgr;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
    		setContentView(R.layout.fastreply_add);
    		init();
    }
    
    private void init() {
    	setTitle(R.string.fastreply_add);
    	setBackListener();
    	setButtonListener(this, getResources().getString(R.string.save));
    	// Clears the save button's background so the button shows its text only.
    	findViewById(R.id.title_button).setBackgroundDrawable(null);
		mInpuText = (EditText) findViewById(R.id.fastreply_input);
		final int maxCount = getResources().getInteger(R.integer.max_fast_reply_length);
		final TextView textCount = (TextView) findViewById(R.id.fastreply_count);
		// The counter starts at the full limit because the input starts empty.
		textCount.setText(Integer.toString(maxCount));
		mInpuText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Remaining characters are the limit minus the current length. For example, a
				// limit of 50 with 12 typed shows 38, and the value goes negative if the field is
				// allowed to exceed the limit.
				textCount.setText("" + (maxCount - s.length()));
			}
		});
		
		self = WangXinApi.getInstance().getAccount();
		if (null == self) {
			// mMgr stays null here, so a save click that still arrives returns early in onClick.
			finish();
		} else {
			mMgr = self.getConversationManager().getFastReplyManager();
		}
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_button) {
            // A missing manager or full capacity makes save a silent no-op: no toast, and the
            // screen stays open.
            if (null == mMgr || mMgr.isCapacityFull()) {
            	return;
            }
    		String words = mInpuText.getText().toString();
			// Whitespace is stripped only for the emptiness test. Input such as three spaces and a
			// newline becomes empty and is rejected, while accepted text is saved as typed, spaces
			// included.
			String d = words.replaceAll("\\s","");
			if (TextUtils.isEmpty(d)) {
				Toast.makeText(this, getResources().getString(R.string.fastreply_empty), Toast.LENGTH_SHORT).show();
			} else {
				mMgr.addFastReply(words);
				Toast.makeText(this, getResources().getString(R.string.add_succeed), Toast.LENGTH_SHORT).show();
				hideKeyBoard();
				finish();
			}
        }
    }
}
