/*
 * Custom message body that lazily reads an integer customType out of its JSON content and
 * classifies the message by that value. getCustomType, isInternalHongbaoMsg,
 * isInternalVoiceChatMsg and isMergedForwardMsg all share the cached mCustomType, which
 * unpackInternalContent fills on first use.
 */
package com.alibaba.mobileim.conversation;

import android.text.TextUtils;

import com.alibaba.mobileim.conversation.custommsg.YWDegradeStrategy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义消息体
 */
public class YWCustomMessageBody extends YWMessageBody {

    private static final long serialVersionUID = 1L;

    private int mTransparentFlag = 0;
    private Object mTips;
    private String mSummary;
	/**
	 * 0 means not yet parsed. Because a parse result of 0 looks the same, content that has no
	 * customType is parsed again on every query.
	 */
	private int mCustomType = 0;
	private YWDegradeStrategy mDegradeStrategy;
    

    public void setTransparentFlag(int flag) {
        mTransparentFlag = flag;
    }

    /**
     * 透传标记
     *
     * @return 透传标记，0 为默认值
     */
    public int getTransparentFlag() {
        return mTransparentFlag;
    }

    /**
     * 设置提示信息
     * @param tips 提示信息
     */
    public void setTips(Object tips) {
        mTips = tips;
    }

    public Object getTips() {
        return mTips;
    }

    /**
     * 消息显示不了时（通知、会话列表）给出的摘要
     */
    public void setSummary(String summary) {
        mSummary = summary;
    }

    public String getSummary() {
        return mSummary;
    }

	private int unpackInternalContent() {
		String content = getContent();
		if (!TextUtils.isEmpty(content)) {
			try {
				JSONObject contentJsonObject = new JSONObject(content);
				if (contentJsonObject != null) {
					// optInt returns 0 when the key is missing or not numeric. As a result the
					// method returns 0 for empty content, for invalid JSON and for an absent type
					// alike.
					mCustomType = contentJsonObject.optInt("customType");//customType正常情况下不可能为0
					return mCustomType;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
    
    public int getCustomType() {
    	if (mCustomType == 0) {
    		mCustomType = unpackInternalContent();
    	}
		return mCustomType;
    }

	/**
	 * 自定义消息的降级策略
	 */
	public void setDegradeStrategy(YWDegradeStrategy strategy) {
		mDegradeStrategy = strategy;
	}

	public YWDegradeStrategy getDegradeStrategy() {
		return mDegradeStrategy;
	}

	/**
	 * 自定义消息是否是内部支持的红包消息
	 */
    public boolean isInternalHongbaoMsg() {
		if (mCustomType == 0) {
			unpackInternalContent();
		}
		return mCustomType == 30001;
    }

	/**
	 * 自定义消息是否是内部支持的实时语音、视频的信令消息
	 */
	public boolean isInternalVoiceChatMsg() {
		if (mCustomType == 0) {
			unpackInternalContent();
		}
		// The range is inclusive: {"customType":12003} yields 12003 and true, while 12006 yields
		// false.
		return mCustomType >= 12000 && mCustomType <= 12005;
	}


	@Override
	public boolean isMergedForwardMsg() {
		return getCustomType() == 40001;
	}
}
