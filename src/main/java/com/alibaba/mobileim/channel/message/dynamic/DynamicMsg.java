package com.alibaba.mobileim.channel.message.dynamic;

import com.alibaba.mobileim.channel.message.MessageItem;

/**
 * A dynamic card (subtype 112) that a business adds, updates or removes later: its business
 * type and id, the operation and the business account that sent it.
 */
public class DynamicMsg extends MessageItem {

    private static final long serialVersionUID = 1L;

    private String bizAccount;
    private String bizType;
    private String bizUuid;
    private String opType;

    public DynamicMsg(long msgId) {
        super(msgId);
    }

    public String getBizAccount() {
        return bizAccount;
    }

    public void setBizAccount(String bizAccount) {
        this.bizAccount = bizAccount;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getBizUuid() {
        return bizUuid;
    }

    public void setBizUuid(String bizUuid) {
        this.bizUuid = bizUuid;
    }

    public String getOpType() {
        return opType;
    }

    public void setOpType(String opType) {
        this.opType = opType;
    }
}
