/*
 * Carries a return code and a raw contact list, decoded by the native unpackData. packData returns
 * null.
 */
package com.alibaba.mobileim.itfpack.MimscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

import java.util.ArrayList;

public class ImRspSearchLatentContact implements Packer
{
    public static final int CMD_ID = 16842849;
    /**
     * Null until set. The getter returns the same list object.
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
