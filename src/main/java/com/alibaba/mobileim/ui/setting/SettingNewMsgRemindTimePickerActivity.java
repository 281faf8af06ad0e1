/*
 * Lets the user pick the start and end of the quiet period and save them. init copies four fields
 * from the same preference keys the settings screen uses, fills both labels, and builds one
 * reusable TimePickerDialog for each end. The dialogs change only those fields and labels; nothing
 * is stored until the title button is tapped, which hands the fields to the presenter together
 * with mCallBack. mCallBack switches the busy state on and off, and on success closes the screen.
 */
package com.alibaba.mobileim.ui.setting;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.setting.presenter.SettingNewMsgRemindTimePresenter;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.PrefsTools;

/**
 * 新消息提示---时间选择界面
 *
 */
public class SettingNewMsgRemindTimePickerActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView mStartTimeTextView;
	private TextView mEndTimeTextView;
	private ProgressBar mProgressBar;
	private View mTitleView;
	
	/**
	 * Working copy of the range: filled from preferences in init, changed by the picker listeners,
	 * and read both when a dialog opens and when saving.
	 */
	private int mStartHourOfDay = 0;
	private int mStartMinute = 0;
	private int mEndHourOfDay = 0;
	private int mEndMinute = 0;
	
	/**
	 * Created on the main thread with the activity, so runnables posted from mCallBack update
	 * views on that thread.
	 */
	private Handler mHandler = new Handler();
	
	private SettingNewMsgRemindTimePresenter mPresenter;
	
	/**
	 * Built once in init and reused; each time one opens, it is first synced to the working copy.
	 */
	private TimePickerDialog mStartTimePickerDialog;
	private TimePickerDialog mEndTimePickerDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_new_msg_remind_time_picker);
		init();
	}
	
	private void init()
	{
		// Reads the same four keys the settings screen fills with defaults, using -1 when a key is
		// missing.
		int startHour = PrefsTools.getIntPrefs(this.getApplicationContext(), "setting_new_message_remind_start_hour", -1);
		int startMinute = PrefsTools.getIntPrefs(this.getApplicationContext(), "setting_new_message_remind_start_minute", -1);
		int endHour = PrefsTools.getIntPrefs(this.getApplicationContext(), "setting_new_message_remind_end_hour", -1);
		int endMinute = PrefsTools.getIntPrefs(this.getApplicationContext(), "setting_new_message_remind_end_minute", -1);
		mStartHourOfDay = startHour;
		mStartMinute = startMinute;
		mEndHourOfDay = endHour;
		mEndMinute = endMinute;
		setBackListener();
		setTitle(R.string.setting_message_no_disturb);
		// The title button set up here is the save action, handled in onClick under
		// R.id.title_button.
		setButtonListener(this, getResources().getString(R.string.finish));
		findViewById(R.id.title_button).setBackgroundDrawable(null);
		mPresenter = new SettingNewMsgRemindTimePresenter(this);
		
		findViewById(R.id.setting_start_time_layout).setOnClickListener(this);
		findViewById(R.id.setting_end_time_layout).setOnClickListener(this);
		mTitleView = findViewById(R.id.title_button);
		mTitleView.setVisibility(View.VISIBLE);
		
		mStartTimeTextView = (TextView) findViewById(R.id.setting_start_time_textview);
		mStartTimeTextView.setText(getString(R.string.setting_message_no_disturb_start_time, SettingNewMsgRemindTimePresenter.setTimeText(startHour, startMinute)));
		
		mEndTimeTextView = (TextView) findViewById(R.id.setting_end_time_textview);
		mEndTimeTextView.setText(getString(R.string.setting_message_no_disturb_end_time, SettingNewMsgRemindTimePresenter.setTimeText(endHour, endMinute)));
		
		
		// The final true puts the picker in 24-hour mode.
		mStartTimePickerDialog = new TimePickerDialog(this, mStartTimePickerListener, startHour, startMinute, true);
		mStartTimePickerDialog.setTitle(R.string.setting_new_msg_remind_time_picker);
		mStartTimePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.setting), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// The positive button is replaced only to change its label; delegating to the
				// dialog's own onClick keeps the standard behaviour of reporting the picked time
				// to mStartTimePickerListener.
				mStartTimePickerDialog.onClick(dialog, which);
			}
			
		});
		mStartTimePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener(){

			// Cancel only closes the dialog, so the fields and label keep their previous values.
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
			}
			
		});
		mEndTimePickerDialog = new TimePickerDialog(this, mEndTimePickerListener, endHour, endMinute, true);
		mEndTimePickerDialog.setTitle(R.string.setting_new_msg_remind_time_picker);
		mEndTimePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.setting), new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// Same forwarding as the start dialog, reporting to mEndTimePickerListener.
				mEndTimePickerDialog.onClick(dialog, which);
			}
			
		});
		mEndTimePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
			}
			
		});
		
		// Hidden until the presenter reports progress through mCallBack.
		mProgressBar = (ProgressBar) findViewById(R.id.setting_new_msg_remind_progressbar);
		mProgressBar.setVisibility(View.GONE);
		
	}
	
	/**
	 * Field initializers run before onCreate, so this listener already exists when init passes it
	 * to the dialog, even though it is declared later.
	 */
	private TimePickerDialog.OnTimeSetListener mStartTimePickerListener = new TimePickerDialog.OnTimeSetListener() {
		
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) 
		{
			// Updates only the working copy and the label; nothing is written to preferences until
			// the save button is tapped.
			mStartHourOfDay = hourOfDay;
			mStartMinute = minute;
			mStartTimeTextView.setText(getString(R.string.setting_message_no_disturb_start_time, SettingNewMsgRemindTimePresenter.setTimeText(hourOfDay, minute)));
		}
	};
	
	private TimePickerDialog.OnTimeSetListener mEndTimePickerListener = new TimePickerDialog.OnTimeSetListener() {
		
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) 
		{
			// Same as the start listener, for the end of the range.
			mEndHourOfDay = hourOfDay;
			mEndMinute = minute;
			mEndTimeTextView.setText(getString(R.string.setting_message_no_disturb_end_time, SettingNewMsgRemindTimePresenter.setTimeText(hourOfDay, minute)));
		}
	};

	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		case R.id.setting_start_time_layout:
			// The isShowing check keeps a quick double tap from opening the dialog twice.
			if(mStartTimePickerDialog != null && !mStartTimePickerDialog.isShowing())
			{
				// Syncing the reused dialog to the working copy means that after a cancel it
				// reopens at the last accepted time, not at whatever was scrolled to.
				mStartTimePickerDialog.updateTime(mStartHourOfDay, mStartMinute);
				mStartTimePickerDialog.show();
			}
			break;
		case R.id.setting_end_time_layout:
			if(mEndTimePickerDialog != null && !mEndTimePickerDialog.isShowing())
			{
				mEndTimePickerDialog.updateTime(mEndHourOfDay, mEndMinute);
				mEndTimePickerDialog.show();
			}
			break;
		case R.id.title_button:
			// Equal start and end, for example 22:30 to 22:30, means an all-day quiet period, so
			// the user must confirm in a dialog first; choosing cancel there saves nothing.
			if(mStartHourOfDay == mEndHourOfDay && mStartMinute == mEndMinute)
			{
				new WxAlertDialog.Builder(this).setTitle("您开启了全天免打扰，旺信将不再提醒新消息").setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Passes false as the flag, the opposite of what the close row on the
						// settings screen passes, along with the chosen range.
						mPresenter.setNewMsgRemindState(getApplicationContext(), false, mStartHourOfDay, mStartMinute, mEndHourOfDay, mEndMinute, mCallBack);
					}
				}).setNegativeButton(R.string.cancel, null).create().show();
			}else {
				mPresenter.setNewMsgRemindState(getApplicationContext(), false, mStartHourOfDay, mStartMinute, mEndHourOfDay, mEndMinute, mCallBack);
			}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Also initialized before onCreate; all three methods post to mHandler so their view changes
	 * run on the main thread.
	 */
	private IWxCallback mCallBack = new IWxCallback(){

		@Override
		public void onSuccess(Object... arg0) 
		{
			mHandler.post(new Runnable(){

				@Override
				public void run() 
				{
					// Restores the title button before closing; the settings screen redraws from
					// preferences in its onResume.
					mTitleView.setClickable(true);
					mProgressBar.setVisibility(View.GONE);
					NotificationUtils.showToast(R.string.set_success,SettingNewMsgRemindTimePickerActivity.this);
					finish();
				}
				
			});
		}

		@Override
		public void onProgress(int progress) {
			mHandler.post(new Runnable(){

				@Override
				public void run() {
					// Disables the save button while a request is running, so another save cannot
					// start from it.
					mTitleView.setClickable(false);
					mProgressBar.setVisibility(View.VISIBLE);
				}
				
			});
		}

		@Override
		public void onError(int code, String info) 
		{
			mHandler.post(new Runnable(){

				@Override
				public void run() 
				{
					// On failure the screen stays open with the chosen times, so the user can tap
					// save again.
					mTitleView.setClickable(true);
					mProgressBar.setVisibility(View.GONE);
					NotificationUtils.showToast(R.string.set_fail, SettingNewMsgRemindTimePickerActivity.this);
				}
				
			});
		}
	};
}
