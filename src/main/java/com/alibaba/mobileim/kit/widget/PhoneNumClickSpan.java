/*
 * A clickable span for numbers in chat message text. Its colour comes from the ChattingFragment's
 * custom colour settings, falling back to the paint's link colour. On click it extracts the span's
 * own text and hands it to ChattingFragment.onNumberClick, with a flag saying whether it looks
 * like a mobile number. In select mode clicks do nothing. The fragment and conversation are held
 * weakly, so the span does not keep them alive.
 */
package com.alibaba.mobileim.kit.widget;

import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.kit.chat.ChattingFragment;

import java.lang.ref.WeakReference;

public class PhoneNumClickSpan extends ClickableSpan {
    String clickString;
    boolean self;
    /**
     * Once the fragment is collected, the span draws without an underline and ignores clicks.
     */
    private WeakReference<Fragment> fragmentWeakReference;
    private WeakReference<YWConversation> conversationWeakReference;
    private boolean isSelectMode = false;
    private static final String TAG = "PhoneNumClickSpan";

    public PhoneNumClickSpan(Fragment fragment, YWConversation conversation, boolean isSelf, boolean isSelectMode) {
    	this.fragmentWeakReference = new WeakReference<Fragment>(fragment);
    	this.conversationWeakReference = new WeakReference<YWConversation>(conversation);
    	this.self = isSelf;
    	this.isSelectMode = isSelectMode;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
    	Fragment fragment = fragmentWeakReference.get();
    	if(fragment == null) {
    		ds.setUnderlineText(false);
    	} else {
			if (self) {
				// 判断用户是否预先设置好了消息文字颜色
				int color = ((ChattingFragment)fragment).getCustomTextColor(conversationWeakReference.get(), true, 3);
				if (color <= 0) {
					color = ((ChattingFragment)fragment).getCustomRightLinkTextColorId();
				}
				// A positive value is used as a colour resource id; zero or negative means no
				// custom colour, so the paint's link colour is used.
				if (color > 0) {
					ds.setColor(fragment.getResources().getColor(color));	
				}else {
					ds.setColor(ds.linkColor);	
				}
			} else {
				// 判断用户是否预先设置好了消息文字颜色
				int color = ((ChattingFragment)fragment).getCustomTextColor(conversationWeakReference.get(), false, 3);
				if (color <= 0) {
					color = ((ChattingFragment)fragment).getCustomLeftLinkTextColorId();
				}
				if (color > 0) {
					ds.setColor(fragment.getResources().getColor(color));	
				} else {
					ds.setColor(ds.linkColor);	
				}
			}
			ds.setUnderlineText(true);  
    	}
    }

    @Override
    public void onClick(View widget) {
    	if(!isSelectMode) {
    		// The widget's text must be a SpannableString that holds this span, since the click
    		// text is cut from the span's start and end.
    		SpannableString ss = (SpannableString) ((TextView) widget).getText();  
            int start = ss.getSpanStart(this);  
            int end = ss.getSpanEnd(this);  
            clickString = ss.subSequence(start, end).toString();
            Fragment fragment = fragmentWeakReference.get();
            // onNumberClick's return value only decides whether the debug log line is written.
            if(fragment != null && fragment instanceof ChattingFragment && ((ChattingFragment)fragment).onNumberClick(fragment.getActivity(), clickString, widget, isMobilePhone(clickString))){
                WxLog.d(TAG, "开发者实现了number自定义点击功能");
            }
    	}
    }
    
    private boolean isMobilePhone(String number) {
    	// Checks only the leading character and the length: "12345678901" gives true, while the
    	// ten-character "1234567890" gives false.
    	if (number.startsWith("1") && number.length() == 11) {
    		return true;
    	}
    	return false;
    }
}
