/*
 * Shows the new-message quiet-time setting screen with two check boxes that are always opposite: a
 * time range, and the option on the close row. Each time the screen resumes, refreshView reads the
 * close flag and four hour/minute values from preferences, stores 23:00–08:00 when any value is
 * missing, and redraws the check boxes, progress bars and range text. Tapping the range row asks
 * the presenter to open the time picker. Tapping the close row, when that option is not already
 * checked, asks the presenter to store the closed state with the saved times, and the callbacks
 * redraw the screen.
 */
package com.alibaba.mobileim.ui.setting;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.setting.presenter.SettingNewMsgRemindTimePresenter;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.PrefsTools;

public class SettingNewMsgRemindTimeActivity extends BaseActivity implements View.OnClickListener{
	
	private CheckBox mIntervalCheckBox;
	private CheckBox mCloseCheckBox;
	private ViewGroup mIntervalView;
	private ViewGroup mCloseView;
	private ProgressBar mIntervalProgressBar;
	private ProgressBar mCloseProgressBar;
	private TextView mTimeTextView;
	
	private SettingNewMsgRemindTimePresenter mPresenter;
	
	/**
	 * Created while the activity is built on the main thread, so runnables posted from presenter
	 * callbacks run on that thread.
	 */
	private Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_new_msg_remind);
		init();
	}
	
	/**
	 * Must run after setContentView, since every lookup here reads the inflated layout.
	 */
	private void init()
	{
		setBackListener();
		setTitle(R.string.setting_message_no_disturb);
		
		mIntervalCheckBox = (CheckBox) findViewById(R.id.setting_time_interval_check);
		mCloseCheckBox = (CheckBox) findViewById(R.id.setting_time_close_check);
		mIntervalView = (ViewGroup) findViewById(R.id.setting_time_interval_layout);
		mCloseView = (ViewGroup) findViewById(R.id.setting_time_close_layout);
		mIntervalProgressBar = (ProgressBar) findViewById(R.id.setting_time_interval_progressbar);
		mCloseProgressBar = (ProgressBar) findViewById(R.id.setting_time_close_progressbar);
		mTimeTextView = (TextView) findViewById(R.id.setting_time_interval_textview);
		
		mIntervalView.setOnClickListener(this);
		mCloseView.setOnClickListener(this);
		
		mPresenter = new SettingNewMsgRemindTimePresenter(this);
	}
	
	/**
	 * Rebuilds the whole screen from preferences rather than from fields, so it also serves as the
	 * recovery step after a save succeeds or fails.
	 */
	private void refreshView()
	{
		boolean isClose = PrefsTools.getBooleanPrefs(this, "setting_new_message_remind_close");
		int startHour = PrefsTools.getIntPrefs(this, "setting_new_message_remind_start_hour", -1);
		int startMinute = PrefsTools.getIntPrefs(this, "setting_new_message_remind_start_minute", -1);
		int endHour = PrefsTools.getIntPrefs(this, "setting_new_message_remind_end_hour", -1);
		int endMinute = PrefsTools.getIntPrefs(this, "setting_new_message_remind_end_minute", -1);
		
		// The values are joined with no separator, so 23:00–08:00 logs as 23080.
		WxLog.d("refreshView", "test.user  " + startHour + startMinute + endHour + endMinute);
		
		// default quiet period 23:00 - 08:00 when nothing has been stored yet
		if(startHour < 0 || startMinute < 0 || endHour < 0 || endMinute < 0)
		{
			startHour = 23;
			startMinute = 0;
			endHour = 8;
			endMinute = 0;
			// Writing the defaults back means later reads of these keys, such as the one in
			// onClick, get 23:00 and 08:00 instead of -1.
			PrefsTools.setIntPrefs(this, "setting_new_message_remind_start_hour", startHour);
			PrefsTools.setIntPrefs(this, "setting_new_message_remind_start_minute", startMinute);
			PrefsTools.setIntPrefs(this, "setting_new_message_remind_end_hour", endHour);
			PrefsTools.setIntPrefs(this, "setting_new_message_remind_end_minute", endMinute);
		}
		// Clears any busy state left by an earlier save: rows clickable, spinners hidden, check
		// boxes shown.
		mIntervalView.setClickable(true);
		mCloseView.setClickable(true);
		mIntervalProgressBar.setVisibility(View.GONE);
		mCloseProgressBar.setVisibility(View.GONE);
		mIntervalCheckBox.setVisibility(View.VISIBLE);
		mCloseCheckBox.setVisibility(View.VISIBLE);
		String timeString = SettingNewMsgRemindTimePresenter.getRemindTimeText(getApplicationContext(), startHour, startMinute,
				endHour, endMinute);
		mTimeTextView.setVisibility(View.VISIBLE);
		// An empty text hides the range line. When start and end are equal, for example 00:00 to
		// 00:00, the all-day message is shown instead of a range.
		if(TextUtils.isEmpty(timeString))
			mTimeTextView.setVisibility(View.GONE);
		else if(startHour == endHour && startMinute == endMinute)
			mTimeTextView.setText(R.string.setting_new_msg_remind_enable);
		else
			mTimeTextView.setText(timeString);
		// The two check boxes are always set opposite each other, driven only by the stored flag.
		if(isClose)
		{
			mIntervalCheckBox.setChecked(false);
			mCloseCheckBox.setChecked(true);
		}else
		{
			mIntervalCheckBox.setChecked(true);
			mCloseCheckBox.setChecked(false);
		}
	}

	@Override
	protected void onResume() 
	{
		// Runs before super.onResume so the view is current each time the user comes back,
		// including after the picker screen closes.
		refreshView();
		super.onResume();
	}



	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}

	@Override
	public void onClick(View v) 
	{

		switch (v.getId())
		{
		case R.id.setting_time_interval_layout:
			mPresenter.startTimePickerActivity();
			break;
		case R.id.setting_time_close_layout:
		{

			// Reads the check state before any change, so a tap while the close option is already
			// checked does nothing.
			boolean isClose = mCloseCheckBox.isChecked();
			if(!isClose)
			{
				// By the time a click can arrive, refreshView has filled these keys, so real times
				// are passed along.
				int startHour = PrefsTools.getIntPrefs(this, "setting_new_message_remind_start_hour", -1);
				int startMinute = PrefsTools.getIntPrefs(this, "setting_new_message_remind_start_minute", -1);
				int endHour = PrefsTools.getIntPrefs(this, "setting_new_message_remind_end_hour", -1);
				int endMinute = PrefsTools.getIntPrefs(this, "setting_new_message_remind_end_minute", -1);
				mPresenter.setNewMsgRemindState(this.getApplicationContext(), true, startHour, startMinute,
						endHour, endMinute, new IWxCallback(){

							@Override
							public void onSuccess(Object... arg0) 
							{
								// Posted through mHandler so the toast and view changes run on the
								// main thread; refreshView then redraws from whatever is now
								// stored.
								mHandler.post(new Runnable(){

									@Override
									public void run() 
									{
										NotificationUtils.showToast(R.string.set_success,SettingNewMsgRemindTimeActivity.this);
										refreshView();
										mCloseView.setClickable(true);
										mCloseProgressBar.setVisibility(View.GONE);
									}
									
								});
							}

							@Override
							public void onProgress(int progress) 
							{
								// Unlike the success and error paths, this changes the views
								// directly on whichever thread reports progress, without posting.
								mCloseView.setClickable(false);
								mCloseProgressBar.setVisibility(View.VISIBLE);
							}

							@Override
							public void onError(int code, String info) 
							{
								// On failure the screen is still redrawn from preferences, so the
								// check boxes return to the stored state.
								mHandler.post(new Runnable(){

									@Override
									public void run() 
									{
										NotificationUtils.showToast(R.string.set_fail,SettingNewMsgRemindTimeActivity.this);
										refreshView();
										mCloseView.setClickable(true);
										mCloseProgressBar.setVisibility(View.GONE);
									}
									
								});
							}
					
				});
			}
		}
			break;
		default:
			break;
		}
	}

}
