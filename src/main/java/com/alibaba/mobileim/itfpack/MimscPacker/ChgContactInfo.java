/*
 * Carries one contact change: a long mask, the contact id, a nickname, an importance string and a
 * long group id. Fields are set and read through accessors, and packing and unpacking are both
 * delegated to native code. Nothing in Java relates the mask to the other fields or validates any
 * of them, so unset strings stay null and unset numbers stay 0.
 */
package com.alibaba.mobileim.itfpack.MimscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

public class ChgContactInfo
implements Packer
{
  private long mask_;
  private String contactId_;
  private String nickName_;
  private String importance_;
  private long groupId_;

  public long getMask()
  {
    return this.mask_;
  }

  public void setMask(long mask)
  {
    this.mask_ = mask;
  }

  public String getContactId()
  {
    return this.contactId_;
  }

  public void setContactId(String contactId)
  {
    this.contactId_ = contactId;
  }

  public String getNickName()
  {
    return this.nickName_;
  }

  public void setNickName(String nickName)
  {
    this.nickName_ = nickName;
  }

  public String getImportance()
  {
    return this.importance_;
  }

  public void setImportance(String importance)
  {
    this.importance_ = importance;
  }

  public long getGroupId()
  {
    return this.groupId_;
  }

  public void setGroupId(long groupId)
  {
    this.groupId_ = groupId;
  }

  /**
   * Its body is native; the Java side only declares the signature required by Packer.
   */
  public native byte[] packData();

  public native int unpackData(byte[] data);
}
