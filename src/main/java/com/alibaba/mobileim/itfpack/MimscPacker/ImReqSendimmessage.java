/*
 * Outgoing single-target message request: target id, byte send type, byte message type, long
 * message id, nickname and raw message bytes, plus an app id. Only packData is native, and
 * unpackData returns 0 without reading. The message array is kept by reference, so edits the
 * caller makes after setMessage are what gets packed.
 */
package com.alibaba.mobileim.itfpack.MimscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

public class ImReqSendimmessage
  implements Packer
{
  public static final int CMD_ID = 16777249;
  private String targetId_;
  private byte type_;
  private byte msgType_;
  private long msgId_;
  private String nickName_;
  private byte[] message_;

  public String getTargetId()
  {
    return this.targetId_;
  }

  public void setTargetId(String targetId)
  {
    this.targetId_ = targetId;
  }

  public byte getType()
  {
    return this.type_;
  }

  public void setType(byte type)
  {
    this.type_ = type;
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

  public String getNickName()
  {
    return this.nickName_;
  }

  public void setNickName(String nickName)
  {
    this.nickName_ = nickName;
  }

  public byte[] getMessage()
  {
    return this.message_;
  }

  public void setMessage(byte[] message)
  {
    this.message_ = message;
  }

  public int unpackData(byte[] data)
  {
    return 0;
  }

  public native byte[] packData();

  /**
   * Has no setter and is assigned only by the int constructor, so it stays fixed after
   * construction.
   */
  private int appId_;

  /**
   * Leaves the app id at 0.
   */
  public ImReqSendimmessage()
  {
  }

  public ImReqSendimmessage(int appId)
  {
    this.appId_ = appId;
  }

  public int getAppId()
  {
    return this.appId_;
  }
}
