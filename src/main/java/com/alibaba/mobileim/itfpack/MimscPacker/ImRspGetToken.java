/*
 * Carries a response with a return code, a type byte, a token string and a client data string. The
 * native unpackData decodes incoming bytes. packData returns null. No field checks its value when
 * set.
 */
package com.alibaba.mobileim.itfpack.MimscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

public class ImRspGetToken implements Packer
{
    public static final int CMD_ID = 16842758;
    private int retcode_;
    /**
     * A Java byte is signed, so it ranges from -128 to 127. A wire value of 255 would read as -1
     * here.
     */
    private byte type_;
    private String token_;
    private String clientusedata_;

    public int getRetcode()
    {
        return this.retcode_;
    }
    public void setRetcode(int retcode) {
        this.retcode_ = retcode;
    }
    public byte getType() {
        return this.type_;
    }
    public void setType(byte type) {
        this.type_ = type;
    }
    public String getToken() {
        return this.token_;
    }
    public void setToken(String token) {
        this.token_ = token;
    }
    public String getClientusedata() {
        return this.clientusedata_;
    }
    public void setClientusedata(String clientusedata) {
        this.clientusedata_ = clientusedata;
    }

    public native int unpackData(byte[] data);

    public byte[] packData()
    {
        return null;
    }
}
