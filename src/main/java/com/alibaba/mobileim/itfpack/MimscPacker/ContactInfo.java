/*
 * Plain contact record (id, nickname, phone hash string, importance and long group id) with no
 * serialization of its own, since it does not implement Packer. ImReqAddcontactNew keeps one of
 * these as its contact. All strings start null and the group id starts 0, and the setters accept
 * any value.
 */
package com.alibaba.mobileim.itfpack.MimscPacker;

public class ContactInfo
{
  private String contactId_;
  private String nickName_;
  private String md5Phone_;
  private String importance_;
  private long groupId_;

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

  public String getMd5Phone()
  {
    return this.md5Phone_;
  }

  public void setMd5Phone(String md5Phone)
  {
    this.md5Phone_ = md5Phone;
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
}
