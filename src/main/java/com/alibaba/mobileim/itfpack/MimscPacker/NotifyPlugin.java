package com.alibaba.mobileim.itfpack.MimscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

/**
 * Holds a plugin notification: identifiers, timing values, display text and URLs, click handling,
 * and extra routing and tracking fields. The native unpackData fills it from a byte buffer, while
 * packData always returns null, so the class only decodes. Most fields have setters, but the last
 * six only have getters.
 */
public class NotifyPlugin implements Packer {
	private int      pluginid_;
    private String   itemid_;
    private String   uid_;
    private int      notifyTime_;
    private int      expireTime_;
    private int      notifyType_;
    private String   title_;
    private String   imageurl_;
    private String   msgbody_;
    private String   detailurl_;
    /**
     * Starts as "" rather than null, so getClickParam returns non-null unless setClickParam(null)
     * is called.
     */
    private String   clickParam_ = "";
    private int      clickType_;
	public int getPluginid() {
		return pluginid_;
	}
	public void setPluginid(int pluginid) {
		this.pluginid_ = pluginid;
	}
	public String getItemid() {
		return itemid_;
	}
	public void setItemid(String itemid) {
		this.itemid_ = itemid;
	}
	public String getUid() {
		return uid_;
	}
	public void setUid(String uid) {
		this.uid_ = uid;
	}
	public int getNotifyTime() {
		return notifyTime_;
	}
	public void setNotifyTime(int notifyTime) {
		this.notifyTime_ = notifyTime;
	}
	public int getExpireTime() {
		return expireTime_;
	}
	public void setExpireTime(int expireTime) {
		this.expireTime_ = expireTime;
	}
	public int getNotifyType() {
		return notifyType_;
	}
	public void setNotifyType(int notifyType) {
		this.notifyType_ = notifyType;
	}
	public String getTitle() {
		return title_;
	}
	public void setTitle(String title) {
		this.title_ = title;
	}
	public String getImageurl() {
		return imageurl_;
	}
	public void setImageurl(String imageurl) {
		this.imageurl_ = imageurl;
	}
	public String getMsgbody() {
		return msgbody_;
	}
	public void setMsgbody(String msgbody) {
		this.msgbody_ = msgbody;
	}
	public String getDetailurl() {
		return detailurl_;
	}
	public void setDetailurl(String detailurl) {
		this.detailurl_ = detailurl;
	}
	public String getClickParam() {
		return clickParam_;
	}
	public void setClickParam(String clickParam) {
		this.clickParam_ = clickParam;
	}
	public int getClickType() {
		return clickType_;
	}
	public void setClickType(int clickType) {
		this.clickType_ = clickType;
	}
	@Override
	public byte[] packData() {
		return null;
	}
	@Override
	public native int unpackData(byte[] buf);

    /**
     * These three fields are declared after the methods; Java allows this, and they behave like
     * the fields above.
     */
    private int extraFlag_;
    private String sendId_;
    private int pluginType_;

    public int getExtraFlag() {
        return extraFlag_;
    }

    public void setExtraFlag(int extraFlag) {
        extraFlag_ = extraFlag;
    }

    public String getSendId() {
        return sendId_;
    }

    public void setSendId(String sendId) {
        sendId_ = sendId;
    }

    public int getPluginType() {
        return pluginType_;
    }

    public void setPluginType(int pluginType) {
        pluginType_ = pluginType;
    }

    /**
     * No Java method in this class assigns these six fields. Their values stay null or 0 unless
     * the native unpackData writes them.
     */
    private String msgId_;
    private String data_;
    private int groupType_;
    private String degreeText_;
    private int degreeType_;
    private String usertrackArgs_;

    public String getMsgId() {
        return msgId_;
    }

    public String getData() {
        return data_;
    }

    public int getGroupType() {
        return groupType_;
    }

    public String getDegreeText() {
        return degreeText_;
    }

    public int getDegreeType() {
        return degreeType_;
    }

    public String getUsertrackArgs() {
        return usertrackArgs_;
    }
}
