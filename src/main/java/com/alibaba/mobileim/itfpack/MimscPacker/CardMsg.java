/*
 * Holds the fields of a card message (an id, text, head, audio and image URLs, and an int audio
 * time) as plain mutable state. Both byte directions are native methods, so their bodies come from
 * a loaded native library rather than Java. Setters store values as given, with no null or range
 * checks.
 */
package com.alibaba.mobileim.itfpack.MimscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

public class CardMsg
implements Packer
{
  private String cardId_;
  private String message_;
  private String headUrl_;
  private String audioUrl_;
  private int audioTime_;
  private String imageUrl_;

  public String getCardId()
  {
    return this.cardId_;
  }

  public void setCardId(String cardId)
  {
    this.cardId_ = cardId;
  }

  public String getMessage()
  {
    return this.message_;
  }

  public void setMessage(String message)
  {
    this.message_ = message;
  }

  public String getHeadUrl()
  {
    return this.headUrl_;
  }

  public void setHeadUrl(String headUrl)
  {
    this.headUrl_ = headUrl;
  }

  public String getAudioUrl()
  {
    return this.audioUrl_;
  }

  public void setAudioUrl(String audioUrl)
  {
    this.audioUrl_ = audioUrl;
  }

  public int getAudioTime()
  {
    return this.audioTime_;
  }

  public void setAudioTime(int audioTime)
  {
    this.audioTime_ = audioTime;
  }

  public String getImageUrl()
  {
    return this.imageUrl_;
  }

  public void setImageUrl(String imageUrl)
  {
    this.imageUrl_ = imageUrl;
  }

  /**
   * Native: calling it before the library that registers this method is loaded throws
   * UnsatisfiedLinkError, and the same holds for unpackData.
   */
  public native byte[] packData();

  public native int unpackData(byte[] data);
}
