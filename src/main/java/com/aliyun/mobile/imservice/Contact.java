/*
 * A plain data holder that travels through Binder as a Parcel. The Parcel constructor must read
 * fields in exactly the order writeToParcel writes them: five strings, then groupId, then meta.
 * Adding a field means changing both methods the same way.
 */
package com.aliyun.mobile.imservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One contact of a connection's list, carried between processes as a Parcel. meta keeps the
 * presence in its low five bits and the contact's flag (its unread count) above them.
 */
public class Contact implements Parcelable {
	public String contactId;
	public String displayName;
	public String pinyin;
	public String recentMessage;
	public String signature;
	public long groupId;
	public int meta;

	/**
	 * Lets Parcel.readParcelable and typed lists rebuild a Contact from the stream.
	 */
	public static final Creator<Contact> CREATOR = new Creator<Contact>() {
		public Contact createFromParcel(Parcel source) {
			return new Contact(source);
		}

		public Contact[] newArray(int size) {
			return new Contact[size];
		}
	};

	public Contact() {
	}

	public Contact(Parcel source) {
		contactId = source.readString();
		displayName = source.readString();
		pinyin = source.readString();
		recentMessage = source.readString();
		signature = source.readString();
		groupId = source.readLong();
		meta = source.readInt();
	}

	public String getContactId() {
		return contactId;
	}

	public String getNickname() {
		return displayName;
	}

	public String getRecentMessage() {
		return recentMessage;
	}

	public long getGroupId() {
		return groupId;
	}

	public int getPresence() {
		// The low five bits, from 0 to 31. For meta 101, 101 & 31 = 5.
		return meta & 0x1F;
	}

	public int getUnreadCount() {
		// The bits above the lowest five. For meta 101, 101 >> 5 = 3, since 3 * 32 + 5 = 101.
		return meta >> 5;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no field is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(contactId);
		dest.writeString(displayName);
		dest.writeString(pinyin);
		dest.writeString(recentMessage);
		dest.writeString(signature);
		dest.writeLong(groupId);
		dest.writeInt(meta);
	}
}
