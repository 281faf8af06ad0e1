/*
 * Carries a return code, a raw contact list and a timestamp, decoded by the native unpackData.
 * packData returns null, so this type is only ever decoded.
 */
package com.alibaba.mobileim.itfpack.MimscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

import java.util.ArrayList;

public class ImRspGetUnionContact implements Packer
{
    public static final int CMD_ID = 33619969;
    /**
     * Null until set. The getter shares the stored list with the caller.
     */
    private ArrayList contactList_;
    private int retcode_;
    private int timestamp_;

    public int getRetcode()
    {
        return this.retcode_;
    }
    public void setRetcode(int retcode) {
        this.retcode_ = retcode;
    }
    public ArrayList getContactList() {
        return this.contactList_;
    }
    public void setContactList(ArrayList contactList) {
        this.contactList_ = contactList;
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
