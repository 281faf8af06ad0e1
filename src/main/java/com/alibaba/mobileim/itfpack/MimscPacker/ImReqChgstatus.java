/*
 * Outgoing status-change request with two byte fields, a basic status and a predefined status.
 * Only packData is native. unpackData returns 0 and touches nothing.
 */
package com.alibaba.mobileim.itfpack.MimscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

public class ImReqChgstatus
  implements Packer
{
  public static final int CMD_ID = 16777244;
  private byte basicStatus_;
  private byte predefStatus_;

  public byte getBasicStatus()
  {
    return this.basicStatus_;
  }

  public void setBasicStatus(byte basicStatus)
  {
    this.basicStatus_ = basicStatus;
  }

  public byte getPredefStatus()
  {
    return this.predefStatus_;
  }

  public void setPredefStatus(byte predefStatus)
  {
    this.predefStatus_ = predefStatus;
  }

  public int unpackData(byte[] data)
  {
    return 0;
  }

  public native byte[] packData();
}
