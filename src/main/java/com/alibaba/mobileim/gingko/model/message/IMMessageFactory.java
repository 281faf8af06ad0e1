/*
 * Builds local Message objects for the current account: a goods link, a changed trade focus
 * holding an item id, and a trade-focus reason. Each message gets a fresh UUID as its id, the
 * account's id as author, the given conversation, the from value "local" and a timestamp in
 * seconds. Only createTradeFocusMessage checks for a missing context and falls back to the device
 * clock.
 */
package com.alibaba.mobileim.gingko.model.message;

import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.model.message.Message;

/**
 * <p>增加一些消息在message</p>
 */
public class IMMessageFactory {
    /**
     * Uses sub-type 0 with the URL as raw content; server time is read without a null check, so
     * the account must already have a WX context.
     */
    public static Message createGoodsUrlMessage(String url, IWangXinAccount account, String conversationID) {
        Message message = new Message();
        message.setMsgId(WXUtil.getUUID());
        message.setSubType(0);
        message.setContent(url);
        message.setFrom("local");
        message.setAuthorId(account.getLid());
        message.setConversationId(conversationID);
        // Divides by 1000 to store seconds, the same unit as the currentTimeMillis fallback in
        // createTradeFocusMessage; integer division truncates, so 5250 becomes 5.
        message.setTime(account.getWXContext().getServerTime() / 1000);
        return message;
    }
    /**
     * Uses sub-type 57 instead of 0 and stores the item id as its decimal text, so 42 becomes
     * "42"; like the goods link, this requires a non-null WX context.
     */
    public static Message createTradeFocusChangedMessage(long itemId, IWangXinAccount account, String conversationID) {
        Message message = new Message();
        message.setMsgId(WXUtil.getUUID());
        message.setSubType(57);
        message.setContent(itemId + "");
        message.setFrom("local");
        message.setAuthorId(account.getLid());
        message.setConversationId(conversationID);
        message.setTime(account.getWXContext().getServerTime() / 1000);
        return message;
    }

    /**
     * @param subtype 交易理由类型
     * @param account 账户
     * @param conversationID 会话id
     * @param contentType 内容类型
     */
    public static Message createTradeFocusMessage(String subtype, IWangXinAccount account, String conversationID, int contentType) {
        Message message = new Message();
        message.setMsgId(WXUtil.getUUID());
        // Unlike the other two factories, the sub-type comes from the caller and the reason text
        // becomes the content.
        message.setSubType(contentType);
        message.setContent(subtype);
        message.setAuthorId(account.getLid());
        message.setConversationId(conversationID);
        message.setFrom("local");
        // A null context means login has not succeeded, so the device clock is used instead and
        // the time may drift from server time.
        if (account.getWXContext() == null) {
            //没有登录成功
            message.setTime(System.currentTimeMillis() / 1000);
        } else {
            message.setTime(account.getWXContext().getServerTime() / 1000);
        }
        return message;
    }
}
