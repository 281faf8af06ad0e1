/*
 * A frame layout that shows a dial pad above a scrolling line of dialed digits. Each key press
 * reaches onTrigger, which turns the key code into a character and appends it to a builder. The
 * builder's contents are pushed into the text view, and haptic or sound feedback is given. Every
 * text change then posts a delayed scroll to the end of the line through the handler passed to
 * init, so init must be called for scrolling to happen. Hiding the view with GONE discards the
 * builder, so the next key starts a new string.
 */
package com.alibaba.mobileim.ui.voip.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.ui.voip.DialingFeedback;

public class DialPadLayout extends FrameLayout implements TextWatcher,
        Dialpad.OnDialKeyListener {

    public DialPadLayout(Context context) {
        this(context, null);
    }

    public DialPadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Supplied by init. While it is null, afterTextChanged does nothing and the digit line never
     * scrolls.
     */
    private Handler mHandler;

    public void init(Handler handler) {
        mHandler = handler;
    }

    private DialingFeedback dialFeedback;

    /**
     * The context is cast to Activity for DialingFeedback, so inflating this view from any other
     * context throws ClassCastException.
     */
    public DialPadLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.voip_dial_layout,
                this, true);
        mDialpad = (Dialpad) findViewById(R.id.voip_dialpad);
        mDialpad.setOnDialKeyListener(this);
        mDialText = (TextView) findViewById(R.id.voip_dial_text);
        mDialText.addTextChangedListener(this);
        mDialTextScrollView = (HorizontalScrollView) findViewById(R.id.voip_dial_text_scrollview);
        dialFeedback = new DialingFeedback((Activity) context, true);
    }

    public void onResume() {
        if (dialFeedback != null) {
            dialFeedback.resume();
        }
    }

    public void onPause() {
        if (dialFeedback != null) {
            dialFeedback.pause();
        }
    }

    protected Dialpad mDialpad;

    protected TextView mDialText;
    /**
     * Created lazily on the first digit and reset to null when the pad is hidden.
     */
    private StringBuilder mDialTextBuilder;
    protected HorizontalScrollView mDialTextScrollView;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int count,
                              int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mHandler != null) {
            // The scroll target is the full text width. HorizontalScrollView clamps scrollTo to
            // its maximum offset, so this lands on the right end and keeps the newest digit
            // visible.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mDialTextScrollView.scrollTo(mDialText.getWidth(), 0);
                }

            }, 50);
        }
    }

    public void setDialVisibale(int visibale) {
        // Only GONE clears the digits. INVISIBLE keeps them, and the text view keeps showing the
        // old digits until the next key replaces them.
        if (visibale == GONE) {
            mDialTextBuilder = null;
        }
        setVisibility(visibale);
    }

    // Dialpad's key Listener ,begin
    @Override
    public void onTrigger(int keyIndex, int feedbackType) {
        // keyIndex is treated as an Android key code. For example, KeyEvent.KEYCODE_5 gives
        // getNumber() == '5'.
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyIndex);
        char number = (char) event.getNumber();
        setDialText(number);
        dialFeedback.giveFeedback(feedbackType);
    }

    private void setDialText(char number) {
        if (mDialTextBuilder == null) {
            mDialTextBuilder = new StringBuilder();
        }
        mDialTextBuilder.append(number);
        mDialText.setText(mDialTextBuilder.toString());
    }
}
