/*
 * Holds one input status byte. Both unpackData and packData are native, so this type can be
 * encoded as well as decoded.
 */
package com.alibaba.mobileim.itfpack.MimscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

public class Inputstatus implements Packer
{
    /**
     * Signed byte, range -128 to 127.
     */
    private byte inputStatus_;

    public byte getInputStatus()
    {
        return this.inputStatus_;
    }
    public void setInputStatus(byte inputStatus) {
        this.inputStatus_ = inputStatus;
    }

    public native int unpackData(byte[] data);

    public native byte[] packData();
}
