/*
 * Outgoing request carrying a byte opcode, contact id, long group id, nickname and message, under
 * a public CMD_ID. Only packData is native. unpackData ignores its input and returns 0, so the
 * fields are filled only through the setters before packing.
 */
package com.alibaba.mobileim.itfpack.MimscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

public class ImReqAddcntackNew
  implements Packer
{
  public static final int CMD_ID = 33554437;
  private byte opcode_;
  private String contactId_;
  private long groupId_;
  private String nickName_;
  private String message_;

  public byte getOpcode()
  {
    return this.opcode_;
  }

  public void setOpcode(byte opcode)
  {
    this.opcode_ = opcode;
  }

  public String getContactId()
  {
    return this.contactId_;
  }

  public void setContactId(String contactId)
  {
    this.contactId_ = contactId;
  }

  public long getGroupId()
  {
    return this.groupId_;
  }

  public void setGroupId(long groupId)
  {
    this.groupId_ = groupId;
  }

  public String getNickName()
  {
    return this.nickName_;
  }

  public void setNickName(String nickName)
  {
    this.nickName_ = nickName;
  }

  public String getMessage()
  {
    return this.message_;
  }

  public void setMessage(String message)
  {
    this.message_ = message;
  }

  /**
   * The argument is not read, even when it is null, and no field changes.
   */
  public int unpackData(byte[] data)
  {
    return 0;
  }

  public native byte[] packData();
}
