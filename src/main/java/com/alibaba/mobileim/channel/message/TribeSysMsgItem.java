package com.alibaba.mobileim.channel.message;

/**
 * A tribe notice (member joined, left, was removed, tribe changed or closed, ...): the author
 * did it, the changer is the member it was done to.
 */
public class TribeSysMsgItem extends MessageItem implements ITribeSysMsg {

    private String changerId;
    private String changerName;
    private String masterId;
    private String tribeName;

    public TribeSysMsgItem() {
    }

    public TribeSysMsgItem(long msgId) {
        super(msgId);
    }

    @Override
    public String getChangerId() {
        return changerId;
    }

    public void setChangerId(String changerId) {
        this.changerId = changerId;
    }

    @Override
    public String getChangerName() {
        return changerName;
    }

    public void setChangerName(String changerName) {
        this.changerName = changerName;
    }

    @Override
    public String getMasterId() {
        return masterId;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }

    @Override
    public String getTribeName() {
        return tribeName;
    }

    public void setTribeName(String tribeName) {
        this.tribeName = tribeName;
    }
}
