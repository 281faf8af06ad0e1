/*
 * Outgoing request with an int timestamp and an int count, under a public CMD_ID. Only packData is
 * native, and unpackData returns 0 without reading anything.
 */
package com.alibaba.mobileim.itfpack.MimscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

public class ImReqGetUnionContact
implements Packer
{
  public static final int CMD_ID = 33554433;
  private int timestamp_;
  private int count_;

  public int getTimestamp()
  {
    return this.timestamp_;
  }

  public void setTimestamp(int timestamp)
  {
    this.timestamp_ = timestamp;
  }

  public int getCount()
  {
    return this.count_;
  }

  public void setCount(int count)
  {
    this.count_ = count;
  }

  public int unpackData(byte[] data)
  {
    return 0;
  }

  public native byte[] packData();
}
