/*
 * Wraps a TextView's measuring, gravity and text setting in catch blocks so that exceptions thrown
 * inside the platform calls are logged rather than crashing the view. On the first failure of a
 * view, whichever method hits it, the text is reset to a plain String copy of itself, dropping any
 * spans, and the call is then retried. errorCount limits that reset to once for the life of the
 * view. onLayout and layout only delegate.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alibaba.mobileim.channel.util.WxLog;

public class PatchedTextView extends TextView {
    /**
     * Shared by all three guarded methods and never reset, so after one reset every later failure
     * is only logged.
     */
    private int errorCount = 0;
    public PatchedTextView(Context context) {
        super(context);
    }

    public PatchedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PatchedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        catch (ArrayIndexOutOfBoundsException e) {
            // errorCount rises before the nested setText, which runs through the overridden
            // setText below, so a failure there cannot start another reset.
            if (errorCount < 1) {
                errorCount++;
                setText(getText().toString());
            }
            WxLog.e("WxError", e.getMessage(), e);
            // If this retry throws again, the exception reaches the caller, unlike the general
            // branch below, which swallows it.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        catch (Exception e) {
            try {
                if (errorCount < 1) {
                    errorCount++;
                    setText(getText().toString());
                }
                WxLog.e("WxError", e.getMessage(), e);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
            catch (Exception e1) {
                return;
            }
        }
    }

    @Override
    public void setGravity(int gravity) {
        try {
            super.setGravity(gravity);
        }
        catch (ArrayIndexOutOfBoundsException e) {
            try {
                if (errorCount < 1) {
                    errorCount++;
                    setText(getText().toString());
                }
                WxLog.e("WxError", e.getMessage(), e);
                // The retry is guarded by the surrounding catch, so a second failure is dropped
                // silently.
                super.setGravity(gravity);
            } catch (Exception e1) {
                return;
            }
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        try {
            super.setText(text, type);
        }
        catch (ArrayIndexOutOfBoundsException e) {
            if (errorCount < 1) {
                errorCount++;
                setText(getText().toString());
            }
            // Neither branch retries with the requested text, so after a failure the view keeps
            // its earlier content.
            WxLog.e("WxError", e.getMessage(), e);
        }
        catch (Exception e){
            try {
                if (errorCount < 1) {
                    errorCount++;
                    setText(getText().toString());
                }
                WxLog.e("WxError", e.getMessage(), e);
            } catch (Exception e1) {
                return;
            }
        }
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
    
    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
    }

}
