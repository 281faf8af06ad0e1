/*
 * Outgoing request with two ints, a last time and a count, under a public CMD_ID. Only packData is
 * native. unpackData returns 0 and ignores its bytes.
 */
package com.alibaba.mobileim.itfpack.MimscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

public class ImReqDelofflinemsg
  implements Packer
{
  public static final int CMD_ID = 16777247;
  private int lastTime_;
  private int count_;

  public int getLastTime()
  {
    return this.lastTime_;
  }

  public void setLastTime(int lastTime)
  {
    this.lastTime_ = lastTime;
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
