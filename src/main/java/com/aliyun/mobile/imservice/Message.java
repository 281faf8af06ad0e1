/*
 * Holds one chat message and moves it between processes. writeToParcel writes the id, date, type,
 * unread flag, contact id and body in that order, and the Parcel constructor, reached through
 * CREATOR, reads them back in the same order, so the two lists must change together. The getters
 * only read the fields.
 */
package com.aliyun.mobile.imservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One message of a chat session (the system session included), carried between processes as a
 * Parcel. date is in seconds.
 */
public class Message implements Parcelable {
	long mId;
	long date;
	int type;
	/**
	 * Any nonzero value counts as unread, so isRead is true only for 0.
	 */
	byte unread;
	String contactId;
	String body;

	public static final Creator<Message> CREATOR = new Creator<Message>() {
		public Message createFromParcel(Parcel source) {
			return new Message(source);
		}

		public Message[] newArray(int size) {
			return new Message[size];
		}
	};

	public Message() {
	}

	public Message(Parcel source) {
		mId = source.readLong();
		date = source.readLong();
		type = source.readInt();
		unread = source.readByte();
		contactId = source.readString();
		body = source.readString();
	}

	public long getId() {
		return mId;
	}

	public long getDate() {
		return date;
	}

	public int getType() {
		return type;
	}

	public boolean isRead() {
		return unread == 0;
	}

	public String getContactId() {
		return contactId;
	}

	public String getBody() {
		return body;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mId);
		dest.writeLong(date);
		dest.writeInt(type);
		dest.writeByte(unread);
		dest.writeString(contactId);
		dest.writeString(body);
	}
}
