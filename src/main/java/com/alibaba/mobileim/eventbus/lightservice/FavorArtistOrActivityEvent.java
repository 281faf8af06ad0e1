/*
 * Records, for a user id and a target string, whether the operation was a cancellation and whether
 * it succeeded; all four fields are public.
 */
package com.alibaba.mobileim.eventbus.lightservice;

/**
 * 收藏成功
 *
 */
public class FavorArtistOrActivityEvent {
	public long mUserId;
	public String mArtistOrActiivty;
	public boolean mCancel;
	public boolean mSuccess;

	public FavorArtistOrActivityEvent(long userId, String artistOrActiivty, boolean cancel, boolean success) {
		mUserId = userId;
		mArtistOrActiivty = artistOrActiivty;
		mCancel = cancel;
		mSuccess = success;
	}
}
