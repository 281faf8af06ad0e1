/*
 * Callbacks for received messages (with or without a boolean flag), per-contact message
 * notifications and status updates keyed by message id.
 */
package com.alibaba.mobileim.listener;

import com.alibaba.mobileim.model.ContactMessageModel;
import com.alibaba.mobileim.model.ContactModel;

/**
 * 消息的接口
 *
 */
public interface MessageListener {
     public void onMessageReceived(ContactModel cModel, ContactMessageModel cmModel);
     public void onMessageReceivedWithFlag(ContactModel cModel, ContactMessageModel cmModel, boolean flag);
     public void onMessageNotify(String contactId);
     public void onMessageStatus(String msgId,int status);
}
