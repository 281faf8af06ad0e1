/*
 * Runnable that underlines the login screen's register button text, then invalidates the button so
 * it redraws.
 */
package unnamed;

import android.graphics.Paint;

import com.alibaba.mobileim.LoginActivity;

/**
 * 按钮布局好后给注册文字加下划线
 */
public class RegisterPostRunnable implements Runnable {

    private final LoginActivity mActivity;

    public RegisterPostRunnable(LoginActivity activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        Paint paint = mActivity.mBtnRegister.getPaint();
        // OR-ing in the underline flag keeps every other flag the paint already has.
        paint.setFlags(paint.getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mActivity.mBtnRegister.invalidate();
    }
}
