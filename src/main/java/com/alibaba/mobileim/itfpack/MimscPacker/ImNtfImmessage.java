/*
 * Holds one instant-message notification: sender id, int send time, byte message type, long
 * message id, raw message bytes and nickname, plus a target id and a string map. unpackData is
 * native, and packData always returns null. Getters hand back the stored references directly, so a
 * caller that edits the returned byte array or map changes this object's state.
 */
package com.alibaba.mobileim.itfpack.MimscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

import java.util.Map;

public class ImNtfImmessage
  implements Packer
{
  public static final int CMD_ID = 16908304;
  private String sendId_;
  private int sendTime_;
  private byte msgType_;
  private long msgId_;
  private byte[] message_;
  private String nickName_;

  public String getSendId()
  {
    return this.sendId_;
  }

  public void setSendId(String sendId)
  {
    this.sendId_ = sendId;
  }

  public int getSendTime()
  {
    return this.sendTime_;
  }

  public void setSendTime(int sendTime)
  {
    this.sendTime_ = sendTime;
  }

  public byte getMsgType()
  {
    return this.msgType_;
  }

  public void setMsgType(byte msgType)
  {
    this.msgType_ = msgType;
  }

  public long getMsgId()
  {
    return this.msgId_;
  }

  public void setMsgId(long msgId)
  {
    this.msgId_ = msgId;
  }

  public byte[] getMessage()
  {
    return this.message_;
  }

  public void setMessage(byte[] message)
  {
    this.message_ = message;
  }

  public String getNickName()
  {
    return this.nickName_;
  }

  public void setNickName(String nickName)
  {
    this.nickName_ = nickName;
  }

  public byte[] packData()
  {
    return null;
  }

  public native int unpackData(byte[] data);

  /**
   * There is no Java setter. The field starts null, and only code outside these Java members can
   * assign it.
   */
  private String msgToId_;
  /**
   * Like msgToId_, this map has only a getter and stays null until assigned from outside the Java
   * members. Callers must check for null before iterating it.
   */
  private Map<String, String> extInfo_;

  public String getMsgToId()
  {
    return this.msgToId_;
  }

  public Map<String, String> getExtInfo()
  {
    return this.extInfo_;
  }
}
