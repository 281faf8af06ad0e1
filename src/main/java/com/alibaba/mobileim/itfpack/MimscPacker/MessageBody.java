/*
 * Holds a raw list of messages. Both packData and unpackData are native, so the list is encoded
 * and decoded outside Java.
 */
package com.alibaba.mobileim.itfpack.MimscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

import java.util.ArrayList;

public class MessageBody implements Packer
{
    /**
     * Null until it is set. The getter returns the stored list itself.
     */
    private ArrayList messageList_;

    public ArrayList getMessageList()
    {
        return this.messageList_;
    }

    public void setMessageList(ArrayList messageList)
    {
        this.messageList_ = messageList;
    }

    public native byte[] packData();

    public native int unpackData(byte[] data);
}
