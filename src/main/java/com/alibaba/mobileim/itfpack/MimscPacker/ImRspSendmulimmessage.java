/*
 * Carries a message id, a return code and error text, decoded by the native unpackData. packData
 * returns null, so this type is only read.
 */
package com.alibaba.mobileim.itfpack.MimscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

public class ImRspSendmulimmessage implements Packer
{
    public static final int CMD_ID = 16842880;
    private long msgId_;
    /**
     * A signed byte, unlike the int return codes of the sibling responses, so its range is -128 to
     * 127.
     */
    private byte retcode_;
    private String errinfo_;

    public long getMsgId()
    {
        return this.msgId_;
    }
    public void setMsgId(long msgId) {
        this.msgId_ = msgId;
    }
    public byte getRetcode() {
        return this.retcode_;
    }
    public void setRetcode(byte retcode) {
        this.retcode_ = retcode;
    }
    public String getErrinfo() {
        return this.errinfo_;
    }
    public void setErrinfo(String errinfo) {
        this.errinfo_ = errinfo;
    }

    public native int unpackData(byte[] data);

    public byte[] packData()
    {
        return null;
    }
}
