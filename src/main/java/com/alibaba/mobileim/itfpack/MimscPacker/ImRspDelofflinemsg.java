/*
 * Carries only the return code of a response, decoded by the native unpackData. packData returns
 * null.
 */
package com.alibaba.mobileim.itfpack.MimscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

public class ImRspDelofflinemsg implements Packer
{
    public static final int CMD_ID = 16842783;
    private int retcode_;

    public int getRetcode()
    {
        return this.retcode_;
    }
    public void setRetcode(int retcode) {
        this.retcode_ = retcode;
    }

    public native int unpackData(byte[] data);

    public byte[] packData()
    {
        return null;
    }
}
