/*
 * Contract for the feedback chat; the async calls return nothing and deliver their results through
 * the IWxCallback they are given.
 */
package com.alibaba.mobileim.xplugin.support.interfacex;

import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.channel.event.IWxCallback;

import org.json.JSONObject;

/**
 * Feedback chat with the app's service account.
 */
public interface IXSupportFeedbackAPI {
    String getFeedbackAppkey();

    /**
     * The callback reports whether setup succeeded, so the other calls should follow its success.
     */
    void initFeedback(Context context, String feedbackAccount, String feedbackAccountName, IWxCallback callback);

    boolean isFeedbackChat(String targetId);

    void setAppExtInfo(JSONObject extInfo);

    void getFeedbackUnreadCount(String feedbackAccount, IWxCallback callback);

    void clearFeedbackUnreadCount(String feedbackAccount, IWxCallback callback);

    Intent getFeedbackActivityIntent();

    /**
     * This is the callback-based counterpart to getFeedbackActivityIntent, which returns its
     * intent directly.
     */
    void asyncGetFeedbackFragmentIntent(IWxCallback callback);
}
