/*
 * Holds an operation tip: sender id, int send time, byte message type and raw message bytes, under
 * a public CMD_ID. unpackData is native, and packData returns null. The message array is stored
 * and returned by reference, not copied.
 */
package com.alibaba.mobileim.itfpack.MimscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

public class ImNtfOperationtip
  implements Packer
{
  public static final int CMD_ID = 16908331;
  private String sendId_;
  private int sendTime_;
  private byte msgType_;
  private byte[] message_;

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

  public byte[] getMessage()
  {
    return this.message_;
  }

  public void setMessage(byte[] message)
  {
    this.message_ = message;
  }

  public byte[] packData()
  {
    return null;
  }

  public native int unpackData(byte[] data);
}
