/*
 * Carries a response with a return code, a list of contacts and a timestamp. The native unpackData
 * decodes the bytes, and packData returns null, so this type is only read.
 */
package com.alibaba.mobileim.itfpack.MimscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

import java.util.ArrayList;

public class ImRspDelcontact implements Packer
{
    public static final int CMD_ID = 33619972;
    /**
     * A raw ArrayList with no element type, null until it is set. getContactList returns this same
     * list object, so changes a caller makes to it are visible here.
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
