/*
 * Outgoing token request holding a client data string and a byte type, under a public CMD_ID. Only
 * packData is native. unpackData ignores input and returns 0.
 */
package com.alibaba.mobileim.itfpack.MimscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

public class ImReqGetToken
  implements Packer
{
  public static final int CMD_ID = 16777222;
  private String clientusedata_;
  private byte type_;

  public byte getType()
  {
    return this.type_;
  }

  public void setType(byte type)
  {
    this.type_ = type;
  }

  public String getClientusedata()
  {
    return this.clientusedata_;
  }

  public void setClientusedata(String clientusedata)
  {
    this.clientusedata_ = clientusedata;
  }

  public int unpackData(byte[] data)
  {
    return 0;
  }

  public native byte[] packData();
}
