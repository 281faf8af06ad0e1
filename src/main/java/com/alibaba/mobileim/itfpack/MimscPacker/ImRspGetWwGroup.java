/*
 * Carries a return code, a raw group list and a timestamp, decoded by the native unpackData.
 * packData returns null, so this type is only read.
 */
package com.alibaba.mobileim.itfpack.MimscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

import java.util.ArrayList;

public class ImRspGetWwGroup implements Packer
{
    public static final int CMD_ID = 33619974;
    /**
     * Raw list with no element type. Callers must cast each element themselves.
     */
    private ArrayList groupList_;
    private int retcode_;
    private int timestamp_;

    public int getRetcode()
    {
        return this.retcode_;
    }
    public void setRetcode(int retcode) {
        this.retcode_ = retcode;
    }
    public ArrayList getGroupList() {
        return this.groupList_;
    }
    public void setGroupList(ArrayList groupList) {
        this.groupList_ = groupList;
    }
    public int getTimestamp() {
        return this.timestamp_;
    }
    public void setTimestamp(int timestamp) {
        this.timestamp_ = timestamp;
    }

    public native int unpackData(byte[] data);

    public byte[] packData()
    {
        return null;
    }
}
