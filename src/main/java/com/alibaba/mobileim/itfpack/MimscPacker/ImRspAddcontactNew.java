/*
 * Carries a response with a return code, a type byte, a ContactInfo, a timestamp, a company name
 * and a question and answer pair. The native unpackData decodes incoming bytes, and packData
 * returns null. Callers read the result through the getters after decoding.
 */
package com.alibaba.mobileim.itfpack.MimscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

public class ImRspAddcontactNew implements Packer
{
    public static final int CMD_ID = 33619970;
    /**
     * Starts as an empty ContactInfo instead of null, so getContact works before any decode.
     * setContact can still store null, and getContact then returns it unchecked.
     */
    private ContactInfo contact_ = new ContactInfo();
    private int retcode_;
    private byte type_;
    private int timestamp_;
    private String companyname_;
    /**
     * question_ and answer_ start as empty strings while companyname_ starts as null, so an unset
     * company name reads back as null but an unset question reads back as "".
     */
    private String question_ = "";
    private String answer_ = "";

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
    public ContactInfo getContact() {
        return this.contact_;
    }
    public void setContact(ContactInfo contact) {
        this.contact_ = contact;
    }
    public int getTimestamp() {
        return this.timestamp_;
    }
    public void setTimestamp(int timestamp) {
        this.timestamp_ = timestamp;
    }
    public String getCompanyname() {
        return this.companyname_;
    }
    public void setCompanyname(String companyname) {
        this.companyname_ = companyname;
    }
    public String getQuestion() {
        return this.question_;
    }
    public void setQuestion(String question) {
        this.question_ = question;
    }
    public String getAnswer() {
        return this.answer_;
    }
    public void setAnswer(String answer) {
        this.answer_ = answer;
    }

    public native int unpackData(byte[] data);

    public byte[] packData()
    {
        return null;
    }
}
