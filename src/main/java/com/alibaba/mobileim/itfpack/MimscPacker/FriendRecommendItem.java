/*
 * Plain record for one recommended friend: contact id, nickname, phone hash, int relation type,
 * reason, recommendation index and avatar. It does not implement Packer, so it has no byte form of
 * its own. Every field starts at its default (null or 0) and the setters store values unchecked.
 */
package com.alibaba.mobileim.itfpack.MimscPacker;

public class FriendRecommendItem
{
  private String contactId_;
  private String nickName_;
  private String phoneMd5_;
  private int relationType_;
  private String reason_;
  /**
   * Held as text and never parsed here, so comparing two indexes with String.compareTo is
   * lexicographic: "10" sorts before "9".
   */
  private String recommendIndex_;
  private String avatar_;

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

  public String getPhoneMd5()
  {
    return this.phoneMd5_;
  }

  public void setPhoneMd5(String phoneMd5)
  {
    this.phoneMd5_ = phoneMd5;
  }

  public int getRelationType()
  {
    return this.relationType_;
  }

  public void setRelationType(int relationType)
  {
    this.relationType_ = relationType;
  }

  public String getReason()
  {
    return this.reason_;
  }

  public void setReason(String reason)
  {
    this.reason_ = reason;
  }

  public String getRecommendIndex()
  {
    return this.recommendIndex_;
  }

  public void setRecommendIndex(String recommendIndex)
  {
    this.recommendIndex_ = recommendIndex;
  }

  public String getAvatar()
  {
    return this.avatar_;
  }

  public void setAvatar(String avatar)
  {
    this.avatar_ = avatar;
  }
}
