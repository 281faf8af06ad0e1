/*
 * Records one tracked message, identified by message id, time, author and a flag string. It also
 * holds the moment it was created, which decides expiry, and an extra-info string that grows by
 * appending comma-separated parts.
 */
package com.alibaba.mobileim.channel.util.msgtrack;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.message.IMsg;

public class MsgTrackModel {
	/**
	 * 2 * 60 * 1000 = 120000 ms, or two minutes.
	 */
	private final static long expired_time = 2*60*1000l;
	private long msgid;
	private long msgtime;
	private String authorid;
	private String keyFlag;
	private long timeStamp;
	private String extraInfo;
	private int moduleType;//消息分类
	public MsgTrackModel(long msgid, String authorid, long msgtime, String keyFlag){
		// Expiry counts from construction; the setters do not reset this stamp.
		this.timeStamp = System.currentTimeMillis();
		this.msgid = msgid;
		this.authorid = authorid;
		this.msgtime = msgtime;
		this.keyFlag = keyFlag;
	}
	
	public int getModuleType() {
		return moduleType;
	}

	public void setModuleType(int moduleType) {
		this.moduleType = moduleType;
	}
	
	public String getExtraInfo() {
		return extraInfo;
	}

	/**
	 * Empty or null input is ignored; otherwise parts are appended, e.g. "a" then "b" gives "a,b".
	 */
	public void setExtraInfo(String extraInfo) {
		if(TextUtils.isEmpty(extraInfo)){
			return;
		}
		if(TextUtils.isEmpty(this.extraInfo)){
			this.extraInfo = extraInfo;
		}else{
			this.extraInfo += ","+extraInfo;
		}
	}

	/**
	 * True once at least two minutes have passed since construction; a model made at 0 ms is
	 * expired at 120000 ms.
	 */
	public boolean hasExpired(){
		long time = System.currentTimeMillis();
		if(time - timeStamp >= expired_time){
			return true;
		}
		return false;
	}
	
	/**
	 * Always uses an empty flag, so models built from messages are keyed only by id, time and
	 * author.
	 */
	public static MsgTrackModel createMsgTrack(IMsg msg){
		return new MsgTrackModel(msg.getMsgId(), msg.getAuthorId(), msg.getTime(), "");
	}
	
	public long getTimeStamp() {
		return timeStamp;
	}
	/**
	 * Example: id 5, time 100, author "u", empty flag gives "5_100_u_".
	 */
	public String getKey(){
		return msgid+"_"+msgtime+"_"+authorid+"_"+keyFlag;
	}
	public long getMsgid() {
		return msgid;
	}
	public void setMsgid(long msgid) {
		this.msgid = msgid;
	}
	public long getMsgtime() {
		return msgtime;
	}
	public void setMsgtime(long msgtime) {
		this.msgtime = msgtime;
	}
	public String getAuthorid() {
		return authorid;
	}
	public void setAuthorid(String authorid) {
		this.authorid = authorid;
	}
	
	/**
	 * Two models are equal when their keys match, whatever their timestamps or extra info.
	 */
	@Override
	public boolean equals(Object o) {
		if(o instanceof MsgTrackModel){
			return getKey().equals(((MsgTrackModel)o).getKey());
		}
		return super.equals(o);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("msgid="+msgid).append(" msgtime="+msgtime)
		.append(" authorId="+authorid).append(" extrainfo="+extraInfo)
		.append("currentTime="+System.currentTimeMillis()+" timeStamp="+timeStamp);
		return builder.toString();
	}
}
