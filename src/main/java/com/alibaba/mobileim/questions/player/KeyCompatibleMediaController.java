/*
 * Media controller that adds handling for the media fast-forward and rewind keys, seeking the
 * attached player 5 seconds per press and otherwise deferring to WxMediaController.
 */
package com.alibaba.mobileim.questions.player;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.MediaController;

public class KeyCompatibleMediaController extends WxMediaController {

	/**
	 * Set only by setMediaPlayer; dispatchKeyEvent dereferences it, so a player must be attached
	 * before key events arrive.
	 */
	private MediaController.MediaPlayerControl playerControl;

	public KeyCompatibleMediaController(Context context) {
		super(context);
	}

	@Override
	public void setMediaPlayer(MediaController.MediaPlayerControl playerControl) {
		super.setMediaPlayer(playerControl);
		this.playerControl = playerControl;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) { 
		boolean handled = false;
		int keyCode = event.getKeyCode();
		if (playerControl.canSeekForward() && keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
			// Both down and up events are consumed but only the down event seeks, so one press
			// moves once, e.g. from 12,000 ms to 17,000 ms.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				playerControl.seekTo(playerControl.getCurrentPosition() + 5000); // milliseconds
				show();
			}
			handled = true;
		} else if (playerControl.canSeekBackward() && keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				playerControl.seekTo(playerControl.getCurrentPosition() - 5000); // milliseconds
				show();
			}
			handled = true;
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}
}
