/*
 * Holds the operation, request data and client data of one tribe request and encodes them through
 * packData, which is native and runs outside Java through JNI. unpackData returns 0 without
 * reading its argument, so Java code only builds and encodes this type.
 */
package com.alibaba.mobileim.itfpack.MimscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

public class ImReqTribe implements Packer
{
    /**
     * Fixed command identifier, readable without an instance.
     */
    public static final int CMD_ID = 16777473;
    private String cliData_;
    private String operation_;
    private String reqData_;

    public native byte[] packData();

    public int unpackData(byte[] data)
    {
        return 0;
    }

    public String getOperation()
    {
        return this.operation_;
    }

    public void setOperation(String operation)
    {
        this.operation_ = operation;
    }
    public String getReqData() {
        return this.reqData_;
    }
    public void setReqData(String reqData) {
        this.reqData_ = reqData;
    }
    public String getCliData() {
        return this.cliData_;
    }
    public void setCliData(String cliData) {
        this.cliData_ = cliData;
    }
}
