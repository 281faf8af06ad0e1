/*
 * Outgoing request carrying a single int timestamp under a public CMD_ID. Only packData is native,
 * and unpackData returns 0.
 */
package com.alibaba.mobileim.itfpack.MimscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

public class ImReqGetWwGroup
  implements Packer
{
  public static final int CMD_ID = 33554438;
  private int timestamp_;

  public int getTimestamp()
  {
    return this.timestamp_;
  }

  public void setTimestamp(int timestamp)
  {
    this.timestamp_ = timestamp;
  }

  public int unpackData(byte[] data)
  {
    return 0;
  }

  public native byte[] packData();
}
