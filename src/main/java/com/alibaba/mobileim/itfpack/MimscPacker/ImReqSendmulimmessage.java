/*
 * Outgoing request sending one message to many targets: byte send type, byte message type, long
 * message id, nickname, raw message bytes and a raw ArrayList of target ids. Only packData is
 * native, and unpackData ignores its input and returns 0. The list and the byte array are stored
 * by reference, so the caller must not change them before packing if the packed bytes should match
 * what was set.
 */
package com.alibaba.mobileim.itfpack.MimscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

import java.util.ArrayList;

public class ImReqSendmulimmessage
  implements Packer
{
  public static final int CMD_ID = 16777344;
  private byte type_;
  private byte msgType_;
  private long msgId_;
  private String nickName_;
  private byte[] message_;
  private ArrayList targetidList_;

  public ArrayList getTargetidList()
  {
    return this.targetidList_;
  }

  public void setTargetidList(ArrayList targetidList)
  {
    this.targetidList_ = targetidList;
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
}
