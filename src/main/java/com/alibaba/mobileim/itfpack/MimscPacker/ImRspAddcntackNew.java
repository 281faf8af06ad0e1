/*
 * Carries a response made of a return code, an opcode byte, a group id, a timestamp and a contact
 * id. The native unpackData decodes the bytes outside Java. packData returns null, so this type is
 * only decoded, never encoded. Each field has a plain getter and setter and no validation.
 */
package com.alibaba.mobileim.itfpack.MimscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

public class ImRspAddcntackNew implements Packer
{
    public static final int CMD_ID = 33619973;
    private long groupId_;
    private byte opcode_;
    private int retcode_;
    /**
     * A 32-bit int, unlike the 64-bit groupId_, so its largest value is 2147483647.
     */
    private int timestamp_;
    private String contactId_;

    public int getRetcode()
    {
        return this.retcode_;
    }
    public void setRetcode(int retcode) {
        this.retcode_ = retcode;
    }
    public byte getOpcode() {
        return this.opcode_;
    }
    public void setOpcode(byte opcode) {
        this.opcode_ = opcode;
    }
    public long getGroupId() {
        return this.groupId_;
    }
    public void setGroupId(long groupId) {
        this.groupId_ = groupId;
    }
    public int getTimestamp() {
        return this.timestamp_;
    }
    public void setTimestamp(int timestamp) {
        this.timestamp_ = timestamp;
    }
    public String getContactId() {
        return this.contactId_;
    }
    public void setContactId(String contactId) {
        this.contactId_ = contactId;
    }

    /**
     * Its int result is the only outcome it reports back to the Java caller.
     */
    public native int unpackData(byte[] data);

    public byte[] packData()
    {
        return null;
    }
}
