/*
 * Holds one chat background parsed from JSON: its image URL, when it was last updated and how long
 * it stays current. isValid measures its age against the server time kept by SelfHelpMenuCache.
 * equals and hashCode both use all three fields.
 */
package com.alibaba.mobileim.gingko.presenter.chatbackground;

import com.alibaba.mobileim.gingko.presenter.selfhelpmenu.SelfHelpMenuCache;

/**
 * 单个聊天背景json对应的实体类
 * 
 *
 */
public class ChatBackground {
	/**
	 * 该聊天背景在云端的URL
	 */
    private String imageUrl;
    /**
     * 该聊天背景最后更新的时间
     */
    private long lastUpdateTime;
    /**
     * 聊天背景更新的时间间隔
     */
    private long intervalTime;
    
    /**
     * 获取聊天背景的云端URL
     * @return
     */
    public String getImageUrl() {
		return imageUrl;
	}

    /**
     * 设置聊天背景的云端url
     * @param imageUrl
     */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * 获取聊天背景最后更新的时间
	 * @return
	 */

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	/**
	 * 设置聊天背景最后更新的时间
	 * @param lastUpdateTime 最后更新的时间
	 */
	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	/**
	 * 获取时间间隔
	 * @return 时间间隔
	 */
	public long getIntervalTime() {
		return intervalTime;
	}

	/**
	 * 设置聊天背景更新时间间隔
	 */
	public void setIntervalTime(long intervalTime) {
		this.intervalTime = intervalTime;
	}

	/**
	 * 判断该聊天背景是否是有效，按服务器时间计算
	 * @return true表示有效的，否表示无效的
	 */
    public boolean isValid() {
        // The bound is inclusive. Example: server time 1000, lastUpdateTime 400 and intervalTime
        // 600 give 600 <= 600, so it is valid; at server time 1001 it is not. lastUpdateTime must
        // be in the same units as the server time.
        return SelfHelpMenuCache.getInstance().getServerTime()
                - (lastUpdateTime) <= intervalTime;
    }


    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Each long is folded to an int by XOR-ing its high and low 32 bits.
        result = prime * result + (int) (lastUpdateTime ^ (lastUpdateTime >>> 32));
        result = prime * result + (int) (intervalTime ^ (intervalTime >>> 32));
        result = prime * result + ((imageUrl == null) ? 0 : imageUrl.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ChatBackground) {
            if(obj == this){
                return true;
            }
            ChatBackground chatBackground = (ChatBackground) obj;
            // If either imageUrl is null the result is false, so a background with no URL equals
            // only itself through the identity check above.
            if (null != chatBackground.imageUrl && null != imageUrl) {
                if (chatBackground.imageUrl.equals(this.imageUrl) && chatBackground.lastUpdateTime == this.lastUpdateTime
                        && chatBackground.intervalTime == this.intervalTime){
                    return true;
                }
            }
        }
        return false;
    }


}
