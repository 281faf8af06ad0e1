/*
 * Carries a return code with operation and response data strings, decoded by the native
 * unpackData. packData returns null, so this type is only read from bytes.
 */
package com.alibaba.mobileim.itfpack.MimscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

public class ImRspOfflinemsg implements Packer
{
    public static final int CMD_ID = 16842781;
    private int retcode_;
    /**
     * Null until set, like rspData_.
     */
    private String operations_;
    private String rspData_;

    public int getRetcode()
    {
        return this.retcode_;
    }
    public void setRetcode(int retcode) {
        this.retcode_ = retcode;
    }
    public String getOperations() {
        return this.operations_;
    }
    public void setOperations(String operations) {
        this.operations_ = operations;
    }
    public String getRspData() {
        return this.rspData_;
    }
    public void setRspData(String rspData) {
        this.rspData_ = rspData;
    }

    public native int unpackData(byte[] data);

    public byte[] packData()
    {
        return null;
    }
}
