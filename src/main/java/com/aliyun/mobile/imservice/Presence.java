/*
 * Holds one contact's presence update as a Parcelable so it can cross process boundaries. It
 * carries contact id, status, type, signature text and an int flag. The constants give the status
 * codes and the update types. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them.
 */
package com.aliyun.mobile.imservice;

import android.os.Parcel;
import android.os.Parcelable;

public class Presence implements Parcelable{
	public static final int		MIM_OFFLINE			= 0;
	public static final int		MIM_FREE			= 1;
	public static final int		MIM_BUSY			= 2;
	public static final int		MIM_AWAY			= 3;
	public static final int		MIM_INCALL			= 4;
	public static final int		MIM_OUTFORDINNER	= 5;
	public static final int		MIM_WAIT			= 6;
	public static final int		MIM_INVISIBLE		= 7;
	public static final int		MIM_OFFLOGIN		= 8;
	public static final int		MIM_UNKNOW			= 9;
	public static final int		MIM_FAKEONLINE		= 10;
	public static final int		MIM_NOTUSED			= 11;
	public static final int		MIM_SMS				= 12;
	/**
	 * The values are not contiguous: after 12 the next code is 30.
	 */
	public static final int		MIM_MOBILE			= 30;
	
	public static final int 	TYPE_PRESENCE		= 0;
	public static final int 	TYPE_SIGNATURE		= 1;
	public static final int 	TYPE_PORTRAIT		= 2;
	
	public String		  contactId ;
	public byte           status ;
	public byte           type;
	public String         signature ;
	public int            flag ;

	/**
	 * Android looks up this static CREATOR field to rebuild Presence objects and arrays from a
	 * Parcel.
	 */
	public static final Creator CREATOR = new Creator(){

		public Presence createFromParcel(Parcel source) {
			return new Presence(source);
		}

		public Presence[] newArray(int size) {
			return new Presence[size];
		}
		
	};
	
	/**
	 * Leaves both strings null and the numeric fields 0.
	 */
	public Presence(){
		
	}
	
	/**
	 * Reads must match writeToParcel: string, byte, byte, string, int. Any change in order or type
	 * misreads the fields after it.
	 */
	public Presence(Parcel source){
		this.contactId = source.readString();
		this.status = source.readByte();
		this.type = source.readByte();
		this.signature = source.readString();
		this.flag = source.readInt();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(contactId);
		dest.writeByte(status);
		dest.writeByte(type);
		dest.writeString(signature);
		dest.writeInt(flag);
	}

};
