/*
 * Callbacks reporting presence changes for the user and contacts: subscription messages,
 * status-type transitions, numeric status updates, status text changes, and status code or flag
 * changes.
 */
package com.alibaba.mobileim.listener;

import com.alibaba.mobileim.model.SubscribeMsgModel;
import com.alibaba.mobileim.xml.StatusType;

/**
  * 类的介绍 : 状态通知监听接口
  */
public interface StatusNotifyListener
{
    /**
     *获取订阅消息
     * @param model
     */
    public void onSubscribeMessage(SubscribeMsgModel model);

    public void onStatusTypeChanged(StatusType oldStatus , StatusType newStatus);

    public void onContactStatusChanged(String userId , int oldStatus);
    public void onContactStatusTypeChanged(String userId , StatusType oldStatusType , StatusType newStatusType);

    /**
     * Numeric status paired with a source string, unlike onStatusNotify, which carries only user
     * and status.
     */
    public void onStatusWithSource(String userId , String source , int status);


    /**
     * 改变状态
     * @param userId
     * @param status
     */
    public void onStatusNotify(String userId , int status);
    public void onStatusUpdate(String userId , int status);
    /**
     * Passes both old and new text so a listener can compare them.
     */
    public void onStatusWithText(String userId , String oldText , String newText);
    public void onStatusCodeChanged(int statusCode);
    public void onStatusFlagChanged(boolean enabled , int flag);
}
