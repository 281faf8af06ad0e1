/*
 * Carries a return code and a raw contact list decoded by the native unpackData. packData returns
 * null, so this type is only read.
 */
package com.alibaba.mobileim.itfpack.MimscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

import java.util.ArrayList;

public class ImRspGetContactsFlag implements Packer
{
    public static final int CMD_ID = 16842835;
    /**
     * Null until assigned. The getter returns the stored list itself, not a copy.
     */
    private ArrayList contactList_;
    private int retcode_;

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

    public native int unpackData(byte[] data);

    public byte[] packData()
    {
        return null;
    }
}
