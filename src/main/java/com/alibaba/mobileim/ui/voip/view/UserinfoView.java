/*
 * Shows the peer's name and avatar and a status line for each step of the call. Once a call is
 * answered, a Runnable posted on this view every second rewrites the status with the time elapsed
 * since mStartTime, measured on the elapsedRealtime clock. startSpeaking, or initCall with a start
 * time, begins this ticker. finishVoip and detaching from the window remove it. The other state
 * setters only replace the text.
 */
package com.alibaba.mobileim.ui.voip.view;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.gingko.utility.imageload.ImageLoader;
import com.alibaba.mobileim.gingko.utility.imageload.ImageLoaderOption;

/**
 * The other user of a call (avatar and name) and the call's state: calling, connecting, the time
 * spoken once it is answered, the voice mail steps, and its end.
 */
public class UserinfoView extends FrameLayout {
	private ImageView mAvatar;
	private TextView mName;
	private TextView mState;
	private View mAnnouncement;
	/**
	 * Base of the spoken time on the elapsedRealtime clock. initCall takes it from the caller, so
	 * that value must come from the same clock.
	 */
	private long mStartTime;

	private final Runnable mTicker = new Runnable() {
		@Override
		public void run() {
			// For example, 125000 ms since the start gives 125 s, shown as 02:05; minutes do not
			// wrap at 60.
			long seconds = (SystemClock.elapsedRealtime() - mStartTime) / 1000;
			mState.setText(getContext().getString(R.string.voip_speaking,
					String.format("%02d:%02d", seconds / 60, seconds % 60)));
			// Reposts itself, so the ticker runs until removeCallbacks stops it.
			postDelayed(this, 1000);
		}
	};

	public UserinfoView(Context context) {
		this(context, null);
	}

	public UserinfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.voip_userinfo, this, true);
		mAvatar = (ImageView) findViewById(R.id.voip_user_avatar);
		mName = (TextView) findViewById(R.id.voip_user_name);
		mState = (TextView) findViewById(R.id.voip_user_state);
		mAnnouncement = findViewById(R.id.voip_announcement);
	}

	/**
	 * Shows the user; a start time above 0 is a call that is already answered, and its time runs
	 * from then.
	 */
	public void initCall(AbstractContact user, String name, ImageLoader loader, long startTime) {
		// An empty or null name falls back to the contact's show name.
		mName.setText(TextUtils.isEmpty(name) ? user.getShowName() : name);
		loader.bind(mAvatar, user.getAvatarPath(), ImageLoaderOption.createDefaultResourceSimple(R.drawable.voip_avatar));
		if (startTime > 0) {
			mStartTime = startTime;
			// Removing pending posts first keeps a single ticker chain; without it, two chains
			// would update the text twice a second.
			removeCallbacks(mTicker);
			mTicker.run();
		}
	}

	public void connecting() {
		mState.setText(R.string.voip_calling);
	}

	public void accept() {
		mState.setText(R.string.voip_connecting);
	}

	public void startSpeaking() {
		mStartTime = SystemClock.elapsedRealtime();
		removeCallbacks(mTicker);
		// Runs once right away, so 00:00 shows without a one-second wait.
		mTicker.run();
	}

	public void prepareMessage() {
		mState.setText(R.string.voip_leave_message_prepare);
	}

	public void leaveMessage() {
		mState.setText(R.string.voip_leave_message);
	}

	public void finishVoip() {
		removeCallbacks(mTicker);
		mState.setText(R.string.voip_finished);
	}

	public void diableVoipAnnouncement() {
		mAnnouncement.setVisibility(View.GONE);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the self-posting ticker once the view leaves the window.
		removeCallbacks(mTicker);
		super.onDetachedFromWindow();
	}
}
