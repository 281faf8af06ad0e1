/*
 * Holds one call's data for the voip screens and passes it between them as a Parcelable. The
 * direction is fixed at construction; the other fields start null or 0 and are filled by
 * getFromUserInfo, the setters or the parcel.
 */
package com.alibaba.mobileim.ui.voip;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;

/**
 * One call as the screens show it: the other user, the direction (isCall: placed by this user),
 * the data sent with the invite, and when it was answered (0 while it is not).
 */
public class VoipCell implements Parcelable {
	private final boolean mIsCall;
	private String mUserId;
	private String mUserName;
	private String mUserAvatar;
	private String mUser2userData;
	private long mStartTime;

	public VoipCell(boolean isCall) {
		mIsCall = isCall;
	}

	/** a call with the contact whose profile is shown */
	public static VoipCell getFromUserInfo(IWxContact contact, boolean isCall) {
		// Only the user id, name and avatar come from the contact; the invite data stays null and
		// the start time 0.
		VoipCell cell = new VoipCell(isCall);
		cell.mUserId = contact.getLid();
		cell.mUserName = contact.getShowName();
		cell.mUserAvatar = contact.getAvatarPath();
		return cell;
	}

	public boolean isCall() {
		return mIsCall;
	}

	public String getUserId() {
		return mUserId;
	}

	public void setUserId(String userId) {
		mUserId = userId;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		mUserName = userName;
	}

	public String getUserAvatar() {
		return mUserAvatar;
	}

	public String getUser2userData() {
		return mUser2userData;
	}

	public void setUser2userData(String user2userData) {
		mUser2userData = user2userData;
	}

	public long getStartTime() {
		return mStartTime;
	}

	public void setStartTime(long startTime) {
		mStartTime = startTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in a fixed order that createFromParcel reads back in the same order,
		// and the direction goes out as the int 1 or 0.
		dest.writeInt(mIsCall ? 1 : 0);
		dest.writeString(mUserId);
		dest.writeString(mUserName);
		dest.writeString(mUserAvatar);
		dest.writeString(mUser2userData);
		dest.writeLong(mStartTime);
	}

	public static final Parcelable.Creator<VoipCell> CREATOR = new Parcelable.Creator<VoipCell>() {
		@Override
		public VoipCell createFromParcel(Parcel source) {
			// The direction is read first because it is final and must go through the constructor;
			// any value but 1 reads as a call not placed by this user.
			VoipCell cell = new VoipCell(source.readInt() == 1);
			cell.mUserId = source.readString();
			cell.mUserName = source.readString();
			cell.mUserAvatar = source.readString();
			cell.mUser2userData = source.readString();
			cell.mStartTime = source.readLong();
			return cell;
		}

		@Override
		public VoipCell[] newArray(int size) {
			return new VoipCell[size];
		}
	};
}
