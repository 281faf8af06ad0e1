/*
 * Carries a group's name and id through Binder as a Parcel. The Parcel constructor reads name and
 * then groupId, the same order in which writeToParcel writes them.
 */
package com.aliyun.mobile.imservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One group of a connection's contact list, carried between processes as a Parcel.
 */
public class Group implements Parcelable {
	public String name;
	public long groupId;

	public static final Creator<Group> CREATOR = new Creator<Group>() {
		public Group createFromParcel(Parcel source) {
			return new Group(source);
		}

		public Group[] newArray(int size) {
			return new Group[size];
		}
	};

	public Group() {
	}

	public Group(Parcel source) {
		name = source.readString();
		groupId = source.readLong();
	}

	public String getName() {
		return name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeLong(groupId);
	}
}
