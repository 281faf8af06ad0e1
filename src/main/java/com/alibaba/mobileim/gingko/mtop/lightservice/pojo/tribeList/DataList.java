/*
 * Describes one chat list entry: the servant and activity it belongs to, its tribe id, picture and
 * title, the last speaker, message and time, an unread count, and a map of extra properties.
 * Getters and setters read and write the fields directly, and nothing here computes or checks a
 * value.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.tribeList;

import java.util.HashMap;
import java.util.Map;

public class DataList {
	/**
	 * A primitive long, so it is 0 when never set, while the String ids below start as null.
	 */
	private long servantId;//小二
	private String activityId;//活动id
     private String tribeId;
	private String mainPicture;//图片
	private String title;
	private String lastChatUser;//最后发话的人
	private  String lastChatMsg;//最后一条发话
	/**
	 * Starts at 0, so an entry never given a count reads as having no unread messages.
	 */
	private int unReadCount=0;//未读消息数
	/**
	 * A boxed Long starting at 0L, so getLastChatTime returns 0 rather than null until set;
	 * setLastChatTime(null) makes it null.
	 */
	private Long lastChatTime = 0L;//最后发言时间
	
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();
	
	/**
	 * @return The lastChatTime
	 */
	public Long getLastChatTime() {
		return lastChatTime;
	}

	/**
	 * @param lastChatTime The lastChatTime
	 */
	public void setLastChatTime(Long lastChatTime) {
		this.lastChatTime = lastChatTime;
	}
	
	
	/**
	 * @return The lastChatUser
	 */
	public String getLastChatUser() {
		return lastChatUser;
	}

	/**
	 * @param lastChatUser The lastChatUser
	 */
	public void setLastChatUser(String lastChatUser) {
		this.lastChatUser = lastChatUser;
	}
	
	/**
	 * @return The lastChatMsg
	 */
	public String getLastChatMsg() {
		return lastChatMsg;
	}

	/**
	 * @param lastChatMsg The lastChatMsg
	 */
	public void setLastChatMsg(String lastChatMsg) {
		this.lastChatMsg = lastChatMsg;
	}
	/**
	 * @return The servantId
	 */
	public long getServantId() {
		return servantId;
	}

	/**
	 * @param servantId The servantId
	 */
	public void setServantId(long servantId) {
		this.servantId = servantId;
	}

	/**
	 * @return The activityId
	 */
	public String getActivityId() {
		return activityId;
	}

	/**
	 * @param activityId The activityId
	 */
	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMainPicture() {
		return mainPicture;
	}

	public void setMainPicture(String mainPicture) {
		this.mainPicture = mainPicture;
	}

	public String getTribeId() {
		return tribeId;
	}

	public void setTribeId(String tribeId) {
		this.tribeId = tribeId;
	}

	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}

	/**
	 * Writes into the same map that getAdditionalProperties returns; a repeated name replaces its
	 * earlier value.
	 */
	public void setAdditionalProperty(String name, Object value) {
		this.additionalProperties.put(name, value);
	}

	public int getUnReadCount() {
		return unReadCount;
	}

	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}

}
