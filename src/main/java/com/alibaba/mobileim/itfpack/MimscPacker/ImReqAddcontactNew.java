/*
 * Outgoing add-contact request: a byte type, an int support flag, a message and an embedded
 * ContactInfo, under a public CMD_ID. Only packData is native, and unpackData returns 0 without
 * reading its input. The contact is created eagerly, so callers can fill it through getContact
 * without a setter call.
 */
package com.alibaba.mobileim.itfpack.MimscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

public class ImReqAddcontactNew
  implements Packer
{
  public static final int CMD_ID = 33554434;
  private byte type_;
  /**
   * Starts at 0 and changes only through setSupportFlag.
   */
  private int supportFlag_ = 0;
  private String message_;
  /**
   * Non-null from construction, so getContact returns null only after setContact(null).
   */
  private ContactInfo contact_ = new ContactInfo();

  public ContactInfo getContact()
  {
    return this.contact_;
  }

  public void setContact(ContactInfo contact)
  {
    this.contact_ = contact;
  }

  public byte getType()
  {
    return this.type_;
  }

  public void setType(byte type)
  {
    this.type_ = type;
  }

  public String getMessage()
  {
    return this.message_;
  }

  public void setMessage(String message)
  {
    this.message_ = message;
  }

  public int getSupportFlag()
  {
    return this.supportFlag_;
  }

  public void setSupportFlag(int supportFlag)
  {
    this.supportFlag_ = supportFlag;
  }

  public int unpackData(byte[] data)
  {
    return 0;
  }

  public native byte[] packData();
}
