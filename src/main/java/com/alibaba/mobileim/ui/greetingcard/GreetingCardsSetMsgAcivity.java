/*
 * Edits the text of one greeting card, looked up by the cardID extra, and returns the text to the
 * caller as the EXTR_CARDMESSAGE extra when the title button is pressed. init copies the card's
 * text size, gravity and the passed width onto the EditText and registers the activity as its
 * TextWatcher. beforeTextChanged saves the prior text so that afterTextChanged can undo or trim
 * any edit that pushes the text past the card's maximum line count.
 */
package com.alibaba.mobileim.ui.greetingcard;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.gingko.model.greetingcard.GreetingCardItem;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.utility.GreetingCardsManager;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

/**
 * 贺卡文字编辑页面
 *
 */
public class GreetingCardsSetMsgAcivity extends BaseActivity implements TextWatcher, View.OnClickListener{

	public static final String EXTR_CARDMESSAGE = "cardmsg";
	public static final String EXTR_EDITWIDTH = "editwidth";
	/** 编辑贺卡输入框 */
	private EditText cardEditText;
	private GreetingCardItem mCurrentCard;
	/**
	 * Text as it was before the current edit, restored when an edit adds two or more lines too
	 * many.
	 */
	private String beforeStr = "";
	/**
	 * Last known cursor end, used to pick which character to drop when exactly one line too many
	 * appears; 0 means not set.
	 */
	private int lastCursorPos = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if(!IMChannel.DEBUG){
		setNeedTBS(true);
		createPage("编辑文字");
        }
		setContentView(R.layout.greetingcard_setmsg);
		init();
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
    }
	
	@Override
    protected void onResume() {
        super.onResume();
    }
	
	
	private void init(){
		setTitle(R.string.greetingcard_edit_msg);
		setBackListener();
		setButtonListener(this, this.getString(R.string.save));
		this.findViewById(R.id.title_button).setBackgroundDrawable(null);
		cardEditText = (EditText) findViewById(R.id.card_msg_edit);
		String cardID = getIntent().getStringExtra("cardID");
		mCurrentCard = GreetingCardsManager.getInstance().getGreetingCardItem(cardID);
		// An unknown card ID ends the activity without setting a result.
		if(mCurrentCard == null){
			finish();
		} else{
			// Falls back to 300 pixels when the caller passes no width.
			int editWidth = getIntent().getIntExtra(EXTR_EDITWIDTH, 300);
			cardEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,1.0f * mCurrentCard.getCardTextSize());
			cardEditText.setGravity(mCurrentCard.getCardTextGravity());
			cardEditText.setWidth(editWidth);
			cardEditText.addTextChangedListener(this);
			
			String msg = getIntent().getStringExtra(EXTR_CARDMESSAGE);
			cardEditText.setText(msg);
			cardEditText.setSelection(msg.length(), msg.length());

			// The line count is only known after layout, so the check is posted to run later on
			// the view's queue; an over-long initial message loses its last character.
			cardEditText.post(new Runnable(){

				@Override
				public void run() {
					int lineCount = cardEditText.getLineCount();
	                if (lineCount > mCurrentCard.getCardTextMaxLines()) {
	                    String text = cardEditText.getText().toString();
	                    cardEditText.setText(text.substring(0, text.length() - 1));
	                }
				}
				
			});
		}
	}
	
	@Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        beforeStr = s.toString();
    }
    
	@Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // 判断文本是否大于最大值, 大于则替换编辑前的文本
        // 并设置编辑到的其实位置
        int linenum = cardEditText.getLineCount();
        if (linenum > mCurrentCard.getCardTextMaxLines()) {
            // 判断是最长哪一行变了, 还是多走了行
            if (linenum - mCurrentCard.getCardTextMaxLines() >= 2) {
                // An edit, such as a paste, that overflows by two or more lines is reverted as a
                // whole.
                cardEditText.setText(beforeStr);
            } else {
                // (获取光标的位置, 若光标位置大于最大值, getSelectionStart除了-1外, 
                // 返回Selection.getSelectionStart(mText), 即返回真正光标处)
                String text = s.toString();
                int nCurPos = cardEditText.getSelectionEnd();
                if (nCurPos > 0) {  //不能赋值为-1
                    lastCursorPos = nCurPos;
                } else {
                    // lastCursorPos必须大于等于1
                    if (lastCursorPos > 0) {
                        lastCursorPos -= 1;
                    }
                }

                // Example: for "abcdef" with lastCursorPos 4, the else branch keeps "abc" plus
                // "ef", deleting the character just before the cursor; a position of 6 or 0
                // instead drops the final character.
                if (lastCursorPos >= text.length() || lastCursorPos < 1) {
                    // 若lastCursorPos已经比当前文本还要大了, 或者小于1说明是什么都没点编辑, 
                    // 直接末端添加一个就好了
                    text = text.substring(0, s.length() - 1);
                } else {
                    // 若几行最长直接改变, 则删除老的位置
                    text = text.substring(0, lastCursorPos - 1)
                            + text.substring(lastCursorPos);
                }
                cardEditText.setText(text);
            }
            // 设置光标
            cardEditText.setSelection(cardEditText.getText().length());
        } else {
            // Within the limit, the saved position is cleared so that the next overflow starts
            // fresh.
            lastCursorPos = 0; // 处理完毕, 重置
        }
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_button:
			// Logs the save click for statistics before returning the edited text.
			TBS.Adv.ctrlClicked("WangXin_SetupGreedCard", CT.Button, "SetupGreedCard");

			String msg = cardEditText.getText().toString();
			Intent data = new Intent(this,GreetingCardsActivity.class);
			data.putExtra(EXTR_CARDMESSAGE, msg);
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}
	
}
