/*
 * Gives fragments shortcut methods for dialogs, toasts, progress indicators and the soft keyboard.
 * onAttach accepts only a BaseFragmentActivity host and stores it together with an
 * ActivityUIHelper built on it. Each UI method forwards to the host when mAttachedActivity is set
 * and to the helper otherwise, and onDestroy finishes the helper.
 */
package com.ali.user.mobile.ui.custom;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ali.user.mobile.base.BaseFragmentActivity;
import com.ali.user.mobile.base.helper.ActivityUIHelper;

public abstract class BaseFragment extends Fragment {

	protected BaseFragmentActivity mAttachedActivity;
	private ActivityUIHelper mActivityHelper;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Any other host makes attachment fail with a RuntimeException, so the fragment can only
		// live inside a BaseFragmentActivity.
		if (activity instanceof BaseFragmentActivity) {
			mAttachedActivity = (BaseFragmentActivity) activity;
			mActivityHelper = new ActivityUIHelper(activity);
		} else {
			throw new RuntimeException("activity not instanceof BaseFragmentActivity");
		}
	}
	
	protected void alert(String title, String message,  String positiveButton, DialogInterface.OnClickListener positiveButtonClickLstener, 
			String negativeButton, DialogInterface.OnClickListener negativeButtonClickLstener){
		if(mAttachedActivity != null){
			mAttachedActivity.alert(title, message, positiveButton, positiveButtonClickLstener, negativeButton, negativeButtonClickLstener);
		}else{
			mActivityHelper.alert(title, message, positiveButton, positiveButtonClickLstener, negativeButton, negativeButtonClickLstener);
		}
	}
	
	protected void toast(String message, int duration) {
		if(mAttachedActivity != null){
			mAttachedActivity.toast(message, duration);
		}else{
			mActivityHelper.toast(message, duration);
		}
	}
	
	protected void showProgress(String tip){
		if(mAttachedActivity != null){
			mAttachedActivity.showProgress(tip);
		}else{
			mActivityHelper.showProgress(tip);
		}
	}
	
	protected void dismissProgress(){
		if(mAttachedActivity != null){
			mAttachedActivity.dismissProgress();
		}else{
			mActivityHelper.dismissProgress();
		}
	}
	
	protected void showInputMethodPannel(final View view) {
		// Does nothing without an attached activity. After forwarding to the host, it waits 600 ms
		// on the decor view, then focuses the view and asks InputMethodManager to show the
		// keyboard for it.
		if (mAttachedActivity != null) {
			mAttachedActivity.showInputMethodPannel(view);
			mAttachedActivity.getWindow().getDecorView().postDelayed(new Runnable() {
				public void run() {
					view.requestFocus();
					InputMethodManager imm = (InputMethodManager) mAttachedActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.showSoftInput(view, 0);
				}
			}, 600);
		}
	}
	
	protected void closeInputMethod(View view) {
		InputMethodManager imm = (InputMethodManager) mAttachedActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	@Override
	public void onDestroy() {
		// The helper is finished before the fragment's own teardown in super.onDestroy.
		mActivityHelper.finish();
		super.onDestroy();
	}
}
