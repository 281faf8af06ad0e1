/*
 * RelativeLayout that calls KeyboardHideListener.onKeyBoardHide when the Back key reaches it
 * before the input method does.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

public class LoginRelativeLayout extends RelativeLayout {

    private KeyboardHideListener listener;

    public LoginRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginRelativeLayout(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setKeyBoardHide(KeyboardHideListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent ev) {
        // Fires for every Back event, both down and up, so one press can call the listener twice.
        // The event then continues to the default handling.
        if (ev.getKeyCode() == KeyEvent.KEYCODE_BACK && listener != null) {
            listener.onKeyBoardHide();
        }
        return super.dispatchKeyEventPreIme(ev);
    }

    public interface KeyboardHideListener {
        void onKeyBoardHide();
    }
}
