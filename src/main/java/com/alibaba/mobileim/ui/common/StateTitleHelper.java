/*
 * Runs a title bar. It finds the title text, left and right buttons, a mode icon and an optional
 * receiving strip inside a parent view, and hands name loading to a StateTitlePresenter, which
 * calls back into setName. Showing the strip hides the title and starts a text animation on a
 * main-thread Handler that cycles four texts every 350 ms. Hiding it, 500 ms later, restores the
 * title and removes the animation callback. Call recycle when finished so the presenter drops its
 * account listener.
 */
package com.alibaba.mobileim.ui.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.R;

public class StateTitleHelper implements OnClickListener,IStateTitleView {
    private static final String TAG = "StateTitleHelper";
	private TextView titleView;
	private TextView leftButton;
	private TextView rightButton;
	private View netWarn;
	private ImageView mMode;
	
	public TextView getLeftButton() {
		return leftButton;
	}
	
	
	private Context context;
	private StateTitlePresenter presenter;

	private View mReceiverLayout;
	private TextView mReceiverTextView;
	
	private Runnable runnable;
	
	/**
	 * Animation frames. The animation indexes them modulo 4, so the array must hold exactly four
	 * entries.
	 */
	private String[] texts = new String[]{"收取中","收取中.","收取中..","收取中..."};
	
	/**
	 * Next frame to show. It is reset to 1 on each start because hiding resets the text to the
	 * frame at index 0.
	 */
	private int index=0;
	
	public StateTitleHelper(View parenteView, Context context,
			boolean needRegisterNetChangedListener) {
		titleView = (TextView) parenteView.findViewById(R.id.title_self_title);
		leftButton = (TextView) parenteView.findViewById(R.id.left_button);
		rightButton = (TextView) parenteView.findViewById(R.id.title_self_button);
		mMode = (ImageView) parenteView.findViewById(R.id.mode);
		this.context = context;
		presenter = new StateTitlePresenter(this, context);
		mReceiverLayout = (View)parenteView.findViewById(R.id.update_message_layout);
		mReceiverTextView = (TextView)parenteView.findViewById(R.id.update_message_text);
		// The receiving strip is optional in the layout; when it is present it starts hidden, and
		// the show and hide calls do nothing without it.
		if(mReceiverLayout!=null){
			mReceiverLayout.setVisibility(View.GONE);
		}
		// Only when asked does the presenter subscribe to account events, which refresh the name;
		// pair this with recycle to unsubscribe.
		if (needRegisterNetChangedListener) {
			presenter.registerListener();
		}
		// Bound to the main looper, so every view change and animation frame runs on the UI thread
		// even when showReceiverLayout is called from another thread.
		mMainUIHandler = new Handler(Looper.getMainLooper());
	}
	
	private Handler mMainUIHandler;
	
	public void showReceiverLayout(boolean show){
		if(mReceiverLayout!=null){
			if(show){
				mMainUIHandler.post(new Runnable(){

					@Override
					public void run() {
						mReceiverLayout.setVisibility(View.VISIBLE);
						titleView.setVisibility(View.GONE);
						startStopReceiverAnim(true);
					}
				});
			}else{
				// The hide runs 500 ms after the call, so the strip and its animation stay up at
				// least that long after hiding is requested.
				mMainUIHandler.postDelayed(new Runnable(){

					@Override
					public void run() {
						mReceiverLayout.setVisibility(View.GONE);
						titleView.setVisibility(View.VISIBLE);	
						mReceiverTextView.setText(texts[0]);
						startStopReceiverAnim(false);
					}
				},500);
				
			}
		}
		
	}
	
	
	
	/**
	 * Starting first removes any earlier frame runnable so only one loop ticks, then posts a new
	 * one that reschedules itself every 350 ms. Stopping removes that pending callback, which ends
	 * the loop.
	 */
	private void startStopReceiverAnim(boolean start){
		if(start){
		    if(runnable != null) {
		        mMainUIHandler.removeCallbacks(runnable);
		    }
		    index = 1;
			runnable = new Runnable(){
	
				@Override
				public void run() {
					// Worked example: index starts at 1, so the frames shown are texts[1],
					// texts[2], texts[3], texts[0], texts[1], and so on.
					mReceiverTextView.setText(texts[index++%4]);
					mMainUIHandler.postDelayed(this, 350);
				}
				
			};
			mMainUIHandler.post(runnable);
		}else{
		    if(runnable != null) {
		        mMainUIHandler.removeCallbacks(runnable);
		    }
		}
	}

	/**
	 * The presenter reads the current account's display name and delivers it back through setName.
	 */
	public void helperOnrefresh() {
		presenter.loadInfo();
	}

	public void setName(String userName) {
		titleView.setText(userName);
	}

	public TextView getTitleView(){
	    return titleView;
	}
	
	public void setImage(Bitmap bitmap) {
	}

	public void setContent(String content) {

	}

	public void onClick(View v) {

	}

	/**
	 * After this the presenter's account is null, so helperOnrefresh no longer changes the title.
	 */
	public void recycle() {
		if (presenter != null) {
			presenter.recycle();
		}
	}

	/**
	 * Shows the right button with text from a string resource and attaches the given click
	 * handler.
	 */
	public void setRightButton(int resId,OnClickListener listener){
		rightButton.setText(resId);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(listener);
	}
	
	public TextView getRightView(){
		return rightButton;
	}
	
	public void setModeOn() {
		mMode.setVisibility(View.VISIBLE);
	}

	public void setModeOff() {
		mMode.setVisibility(View.GONE);
	}
	
	
	@Override
	public void setLeftButtonVisibility(int visible) {
		leftButton.setVisibility(visible);
	}

	@Override
	public void setLeftButtonListener(String value , OnClickListener listener) {
		leftButton.setText(value);
		leftButton.setOnClickListener(listener);
	}
	

}
