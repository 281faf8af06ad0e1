/*
 * Carries a tribe response with a return code, an operation, response data and client data. It
 * holds the same operation and client data fields as ImReqTribe, plus the result. The native
 * unpackData decodes the bytes, and packData returns null, so this type is only read.
 */
package com.alibaba.mobileim.itfpack.MimscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

public class ImRspTribe implements Packer
{
    public static final int CMD_ID = 16843009;
    private int retcode_;
    private String operation_;
    private String rspData_;
    /**
     * Null until it is set, like the other string fields here.
     */
    private String cliData_;

    public int getRetcode()
    {
        return this.retcode_;
    }
    public void setRetcode(int retcode) {
        this.retcode_ = retcode;
    }
    public String getOperation() {
        return this.operation_;
    }
    public void setOperation(String operation) {
        this.operation_ = operation;
    }
    public String getRspData() {
        return this.rspData_;
    }
    public void setRspData(String rspData) {
        this.rspData_ = rspData;
    }
    public String getCliData() {
        return this.cliData_;
    }
    public void setCliData(String cliData) {
        this.cliData_ = cliData;
    }

    public native int unpackData(byte[] data);

    public byte[] packData()
    {
        return null;
    }
}
