/*
 * Wraps android.util.Log and drops every message unless isOpen is true, which starts from
 * SysUtil.isDebug(). When logging is on, isShowLogOnScreen is set and a TextView is registered,
 * each message is also posted to that view, replacing its previous text.
 */
package com.alibaba.wxlib.util;

import android.util.Log;
import android.widget.TextView;

public class TBSLog {

	public static boolean isOpen = SysUtil.isDebug();
	public static boolean isShowLogOnScreen = false;
	public static TextView mTextView;

	/**
	 * Logs at info level through Log.i, not Log.d. It returns 0 without logging when closed,
	 * otherwise the value Log returns.
	 */
	public static int d(String tag, String msg){
        int i= 0;
		if (!isOpen)
			return i;
		drawText(msg);
		i = Log.i(tag, msg);
        return i;
	}

	public static int e(String tag, String msg){
        int e = 0;
		if (!isOpen)
            return e;
        drawText(msg);
        e =  Log.e(tag, msg);
        return e;
	}

	public static int i(String tag, String msg){
        int i = 0;
		if (!isOpen)
            return i;
        drawText(msg);
        i = Log.i(tag, msg);
        return i;
	}

	public static int w(String tag, String msg){

        int w = 0;
        if (!isOpen)
            return w;
        drawText(msg);
        w = Log.w(tag, msg);
        return w;
	}

	public static int v(String tag, String msg) {

        int v = 0;
        if (!isOpen)
            return v;
        drawText(msg);
        v = Log.v(tag, msg);
        return v;
	}

	public static int wtf(String tag, String msg){

        int wtf = 0;
        if (!isOpen)
            return wtf;
        drawText(msg);
        wtf = Log.wtf(tag, msg);
        return wtf;
	}

	public static void setScreenOpen(boolean isShowLogOnScreen){
		TBSLog.isShowLogOnScreen = isShowLogOnScreen;
	}

	public static void setmTextView(TextView view){
		TBSLog.mTextView = view;
	}

	/**
	 * Posting to the view lets callers log from any thread. The view is copied to a local once, so
	 * a later setmTextView does not change which view this message goes to.
	 */
	private static void drawText(final String msg) {
		if (!isOpen)
			return;
		if (!isShowLogOnScreen)
			return;
		final TextView view = mTextView;
		if(view == null)
			return;
		view.post(new Runnable() {
			@Override
			public void run() {
				view.setText(msg);
			}
		});
	}

	/**
	 * Sets the text directly rather than posting, so this must run on the view's UI thread.
	 */
	public static void clearText(){
		if(mTextView != null){
			mTextView.setText("");
		}
	}
	


}
