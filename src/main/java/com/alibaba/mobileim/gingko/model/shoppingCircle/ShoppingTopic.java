/*
 * Models a topic that an item can be shared to, and carries it in a Parcel. The private
 * constructor reads the fields in exactly the order that writeToParcel writes them: a long, two
 * strings, an int, the allow flag as an int, then a string.
 */
package com.alibaba.mobileim.gingko.model.shoppingCircle;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A topic that an item may be shared to: whether the item is allowed there, and if not, the
 * message that tells why.
 */
public class ShoppingTopic implements Parcelable {
	private long id;
	private String name;
	private String picture;
	private int participants;
	private boolean allow;
	private String msg;

	/**
	 * Leaves every field at its default: ids and counts 0, allow false, and strings null.
	 */
	public ShoppingTopic() {
	}

	private ShoppingTopic(Parcel in) {
		id = in.readLong();
		name = in.readString();
		picture = in.readString();
		participants = in.readInt();
		// The flag is carried as an int: writeToParcel writes 1 or 0, and any value other than
		// zero reads back as true.
		allow = in.readInt() != 0;
		msg = in.readString();
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPicture() {
		return picture;
	}

	public int getParticipants() {
		return participants;
	}

	public boolean isAllow() {
		return allow;
	}

	public String getMsg() {
		return msg;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(name);
		dest.writeString(picture);
		dest.writeInt(participants);
		// Encodes the boolean as 1 or 0, which the reading constructor decodes with != 0.
		dest.writeInt(allow ? 1 : 0);
		dest.writeString(msg);
	}

	public static final Parcelable.Creator<ShoppingTopic> CREATOR = new Parcelable.Creator<ShoppingTopic>() {
		@Override
		public ShoppingTopic createFromParcel(Parcel in) {
			return new ShoppingTopic(in);
		}

		@Override
		public ShoppingTopic[] newArray(int size) {
			return new ShoppingTopic[size];
		}
	};
}
