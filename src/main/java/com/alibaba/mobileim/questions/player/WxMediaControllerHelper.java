/*
 * Turns touch gestures on a video view into player actions: a horizontal drag previews and then
 * commits a seek, a long downward swipe fires a callback, and a tap pauses, resumes or toggles the
 * controller. ACTION_DOWN records the touch origin and, only in playback states 4 or 5, snapshots
 * position and duration. ACTION_MOVE turns the drag into a whole-second offset from that snapshot,
 * and ACTION_UP seeks to it. mShowGestureProgress and mLastDeltaTime carry state between events;
 * ACTION_UP and ACTION_CANCEL reset them. The player is fetched through GetWxPlayer on each event,
 * and the event is dropped if it is null.
 */
package com.alibaba.mobileim.questions.player;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 对WxMediaController的触屏交互操作的小助手
 * 
 */
public class WxMediaControllerHelper {

	public interface FlingDownGesture {
		public void onFlingDown();
	}

	public interface GetWxPlayer {
		WxPlayer getWxPlayer();
	}

	/**
	 * Compared in raw pixels, not dp, against downward travel on ACTION_UP.
	 */
	private static final int FLING_MIN_DISTANCE = 100;
	private WxMediaController mediaController;
	private GetWxPlayer mGetPlayer;
	private FlingDownGesture mFlingDownGesture;
	// 手势
	private View mProgressLayout;
	private TextView mCurrentTimeTv;
	private TextView mDeltaTimeTv;
	private View mPlayBtn;
	private float mTouchDownX;
	private float mTouchDownY;
	/**
	 * Refreshed only on ACTION_DOWN in states 4 or 5; otherwise the values from an earlier
	 * gesture, or zero, are kept.
	 */
	private long mCurrentPosition;
	private long mDuration;
	private String mDurationStr;

	private View mFfIv;
	private View mRewindIv;

	private float mDensity;
	/**
	 * Last offset shown, in seconds; it starts at 0, so a drag whose offset stays 0 never opens
	 * the progress layout.
	 */
	private int mLastDeltaTime;
	private boolean mShowGestureProgress = false;

	public WxMediaControllerHelper(Activity activity,
			WxMediaController controller, GetWxPlayer getPlayer,
			FlingDownGesture flingDownGesture, View progressLayout,
			TextView currentTimeTv, TextView deltaTimeTv, View playBtn,
			View ffIv, View rewindIv) {
		this.mediaController = controller;
		this.mGetPlayer = getPlayer;
		this.mFlingDownGesture = flingDownGesture;
		this.mProgressLayout = progressLayout;
		this.mCurrentTimeTv = currentTimeTv;
		this.mDeltaTimeTv = deltaTimeTv;
		this.mPlayBtn = playBtn;
		this.mFfIv = ffIv;
		this.mRewindIv = rewindIv;
		// Lets seek sensitivity be 15 dp per second on any screen density.
		mDensity = activity.getResources().getDisplayMetrics().density;
	}

	public void handleOnTouchEvent(MotionEvent event) {
		WxPlayer wxPlayer = mGetPlayer.getWxPlayer();
		if (wxPlayer == null)
			return;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTouchDownX = event.getX();
			mTouchDownY = event.getY();
			// 仅在播放状态为4或5时记录当前位置和总时长
			if (wxPlayer != null
					&& (wxPlayer.getPlaybackState() == 4 || wxPlayer
							.getPlaybackState() == 5)) {
				mCurrentPosition = wxPlayer.getCurrentPosition();
				mDuration = wxPlayer.getDuration();
				mDurationStr = mediaController.stringForTime((int) mDuration);
			}
			mFfIv.setVisibility(View.GONE);
			mRewindIv.setVisibility(View.GONE);
			break;
		case MotionEvent.ACTION_UP:
			if (mShowGestureProgress) {
				mProgressLayout.setVisibility(View.GONE);
				mShowGestureProgress = false;
				mediaController.setDragging(false);

				float deltaX = event.getX() - mTouchDownX;
				// Whole seconds: 300 px at density 2 is 150 dp, giving 10 s here as in the
				// move handler, which also divides by 15.
				int deltaT = (int) (deltaX / mDensity / 15.0f); // 该数值可以控制seek灵敏度，是change的倍数
				// Clamps so the target stays within the media: position 55500, duration 60000,
				// offset 10 gives 4500 / 1000 = 4.
				if (mCurrentPosition + deltaT * 1000 > mDuration) {
					deltaT = (int) ((mDuration - mCurrentPosition) / 1000);
				}
				// Position 5000 with offset -8 gives -3000, so the offset becomes -5 and the seek
				// lands at 0.
				if (mCurrentPosition + deltaT * 1000 <= 0) {
					deltaT = -(int) (mCurrentPosition / 1000);
				}
				WxPlayer player = mGetPlayer.getWxPlayer();
				// stop seek
				player.getPlayerControl().seekTo(
						(int) (mCurrentPosition + deltaT * 1000));
				mediaController.hide();
				// A paused player is restarted after the seek.
				if (!player.getPlayerControl().isPlaying()) {
					player.getPlayerControl().start();
					hidePlayBtn();
				}
				mFfIv.setVisibility(View.GONE);
				mRewindIv.setVisibility(View.GONE);
			} else if (mFlingDownGesture != null
					&& event.getY() - mTouchDownY > FLING_MIN_DISTANCE) {
				mFlingDownGesture.onFlingDown();
			} else {
				if (mediaController.isShowing()) { // 当前是显示状态，做点击暂停/播放的动作
					WxPlayer player = mGetPlayer.getWxPlayer();
					if (player.getPlayerControl().isPlaying()) {
						player.getPlayerControl().pause();
						showPlayBtn();
						// While paused the controller stays up for an hour; after resuming it
						// hides after 3000 ms.
						mediaController.showProgress(60 * 60 * 1000);
					} else {
						player.getPlayerControl().start();
						hidePlayBtn();
						mediaController.showProgress(3000);
					}
				} else {
					toggleControlsVisibility();
				}
			}
			mLastDeltaTime = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaX = event.getX() - mTouchDownX;
			float deltaY = event.getY() - mTouchDownY;
			if (Math.abs(deltaX) > Math.abs(deltaY)) { // 是左右滑动，上下滑动不做处理
				int deltaT = (int) (deltaX / mDensity / 15.0f); // 该数值可以控制seek灵敏度，是change的倍数
				if (mCurrentPosition + deltaT * 1000 > mDuration) {
					deltaT = (int) ((mDuration - mCurrentPosition) / 1000);
				}
				if (mCurrentPosition + deltaT * 1000 <= 0) {
					deltaT = -(int) (mCurrentPosition / 1000);
				}
				// Redraws only when the whole-second offset changes.
				if (deltaT != mLastDeltaTime) { // 偏移秒数变化时才刷新进度显示
					mShowGestureProgress = true;
					// The first change enters drag mode and shows the controller.
					if (mProgressLayout.getVisibility() != View.VISIBLE) {
						mProgressLayout.setVisibility(View.VISIBLE);
						mediaController.setDragging(true);
						mediaController.show(3000);
						hidePlayBtn();
					}
					// The arrows follow the direction of the latest change, not the sign of the
					// total offset.
					if (deltaT > mLastDeltaTime) {
						mFfIv.setVisibility(View.VISIBLE);
						mRewindIv.setVisibility(View.GONE);
					} else if (deltaT < mLastDeltaTime) {
						mFfIv.setVisibility(View.GONE);
						mRewindIv.setVisibility(View.VISIBLE);
					}
					mLastDeltaTime = deltaT;
					if (deltaT >= 0) {
						mDeltaTimeTv.setText("+" + deltaT);
					} else if (deltaT < 0) {
						mDeltaTimeTv.setText(String.valueOf(deltaT));
					}
					// 设置当前时间
					String currentTime = mediaController
							.stringForTime((int) (mCurrentPosition + deltaT
									* 1000));
					mCurrentTimeTv.setText(currentTime + "/" + mDurationStr);
					// Progress in thousandths: position 30000, offset 10, duration 80000 gives
					// 40000 * 1000 / 80000 = 500.
					long delta = (deltaT * 1000 + mCurrentPosition) * 1000
							/ mDuration;
					mediaController.setProgressView((int) delta);
				}
			}
			break;
		// Cancelling clears the preview and drag state without seeking.
		case MotionEvent.ACTION_CANCEL:
			mProgressLayout.setVisibility(View.GONE);
			mShowGestureProgress = false;
			mediaController.setDragging(false);
			mediaController.hide();
			mFfIv.setVisibility(View.GONE);
			mRewindIv.setVisibility(View.GONE);
			mLastDeltaTime = 0;
			break;
		}

	}

	private void showPlayBtn() {
		mPlayBtn.setVisibility(View.VISIBLE);
	}

	private void hidePlayBtn() {
		mPlayBtn.setVisibility(View.GONE);
	}

	/**
	 * A tap with no seek or fling shows the controller for 3000 ms, or hides it if it is up.
	 */
	private void toggleControlsVisibility() {

		if (mediaController.isShowing()) {
			mediaController.hide();
		} else {
			mediaController.show(3000);
		}
	}
}
