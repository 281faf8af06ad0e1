/*
 * Holds one push notification's display, sound and tracking fields plus a string map of extras,
 * and carries it between components as a Parcelable. The parcel constructor reads fields in
 * exactly the order writeToParcel writes them. Booleans travel as single bytes, and the map
 * travels as a count followed by key and value pairs, so both methods must change together.
 * getTitle falls back to the app id when there is no title.
 */
package com.alibaba.tcms.notice;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PushMessage implements Parcelable {//推送消息

	/**
	 * Read from NotificationAppConfig.appIcon when the object is built; the parcel constructor
	 * then overwrites it with the parcelled value.
	 */
	public int ticketIconId = NotificationAppConfig.appIcon;//通知小票上的图标
	public long msgId; //消息ID
	public String appId;//用户消息的客户端
	public String title; //消息标题
	public String content;  //通知显示的内容
	public String iconUrl;//消息图标地址
	public String action;
	public long notifyTime; //通知启动时间
	public boolean needVibrate;//是否要震动
	public boolean needRing;//是否需要声音
	public String eventId;
	public int ack;
	public int smallIconId = 0;
	public int largeIconId = 0;
	public int soundId;
	public String soundUriStr;//声音资源的URI
	public boolean needBadger;//是否需要Badger
	public int notifyId;//每一条推送消息要生成一条系统通知，这里是系统通知的ID

    public Map<String, String> extra = new HashMap<String, String>();

	public PushMessage(){

	}


	protected PushMessage(Parcel in) {
		ticketIconId = in.readInt();
		msgId = in.readLong();
		appId = in.readString();
		title = in.readString();
		content = in.readString();
		iconUrl = in.readString();
		action = in.readString();
		notifyTime = in.readLong();
		needVibrate = in.readByte() != 0;
		needRing = in.readByte() != 0;
		eventId = in.readString();
		ack = in.readInt();
		smallIconId = in.readInt();
		largeIconId = in.readInt();
		soundId = in.readInt();
		soundUriStr = in.readString();
		needBadger = in.readByte() != 0;
		notifyId = in.readInt();
		// The count written first sizes the map, and each pair is then read key before value.
		int _size = in.readInt();
		extra = new HashMap<String, String>(_size);
		for (int i = 0; i < _size; i++) {
			String key = in.readString();
			String value = in.readString();
			extra.put(key, value);
		}
	}

	public static final Creator<PushMessage> CREATOR = new Creator<PushMessage>() {
		@Override
		public PushMessage createFromParcel(Parcel in) {
			return new PushMessage(in);
		}

		@Override
		public PushMessage[] newArray(int size) {
			return new PushMessage[size];
		}
	};

	/**
	 * Returns appId when title is null or empty.
	 */
	public String getTitle() {
		return TextUtils.isEmpty(title) ? appId : title;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(ticketIconId);
		out.writeLong(msgId);
		out.writeString(appId);
		out.writeString(title);
		out.writeString(content);
		out.writeString(iconUrl);
		out.writeString(action);
		out.writeLong(notifyTime);
		out.writeByte((byte)(needVibrate?1:0));
		out.writeByte((byte)(needRing?1:0));
		out.writeString(eventId);
		out.writeInt(ack);
		out.writeInt(smallIconId);
		out.writeInt(largeIconId);
		out.writeInt(soundId);
		out.writeString(soundUriStr);
		out.writeByte((byte)(needBadger ? 1 : 0));
		out.writeInt(notifyId);
		// Count first, then key followed by value for each entry, matching the loop in the parcel
		// constructor.
		out.writeInt(extra.size());
		for (Map.Entry<String, String> en : extra.entrySet()) {
			out.writeString(en.getKey());
			out.writeString(en.getValue());
		}
	}
}
