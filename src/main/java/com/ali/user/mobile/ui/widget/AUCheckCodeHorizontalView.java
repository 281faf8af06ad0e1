package com.ali.user.mobile.ui.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The SMS code row of the sign-in pages: the code's input and the button that sends a code. Once a
 * code is sent the button waits a minute before it can send again.
 */
public class AUCheckCodeHorizontalView extends LinearLayout implements SendResultCallback {

    private static final String SEND = "获取验证码";
    private final EditText mInput;
    private final Button mSendButton;

    public AUCheckCodeHorizontalView(Context context) {
        this(context, null);
    }

    public AUCheckCodeHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mInput = new EditText(context);
        mInput.setSingleLine(true);
        mInput.setHint("短信验证码");
        addView(mInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mSendButton = new Button(context);
        mSendButton.setText(SEND);
        addView(mSendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getInputEdit() {
        return mInput;
    }

    public Button getSendButton() {
        return mSendButton;
    }

    public void setOnSendClickListener(OnClickListener listener) {
        mSendButton.setOnClickListener(listener);
    }

    /**
     * The button waits until the answer comes.
     */
    public void sending() {
        mSendButton.setEnabled(false);
    }

    @Override
    public void onSuccess() {
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long left) {
                mSendButton.setText((left / 1000) + "秒后重发");
            }

            @Override
            public void onFinish() {
                onFail();
            }
        }.start();
    }

    @Override
    public void onFail() {
        mSendButton.setText(SEND);
        mSendButton.setEnabled(true);
    }
}
