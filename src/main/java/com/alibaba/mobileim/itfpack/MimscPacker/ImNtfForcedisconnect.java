/*
 * Holds a byte type plus remark, ip and uuid strings, keyed by a public CMD_ID constant.
 * unpackData is native, and packData always returns null.
 */
package com.alibaba.mobileim.itfpack.MimscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

public class ImNtfForcedisconnect
  implements Packer
{
  public static final int CMD_ID = 16908293;
  /**
   * A signed byte, so it holds values from -128 to 127.
   */
  private byte type_;
  private String remark_;
  private String ip_;
  private String uuid_;

  public byte getType()
  {
    return this.type_;
  }

  public void setType(byte type)
  {
    this.type_ = type;
  }

  public String getRemark()
  {
    return this.remark_;
  }

  public void setRemark(String remark)
  {
    this.remark_ = remark;
  }

  public String getIp()
  {
    return this.ip_;
  }

  public void setIp(String ip)
  {
    this.ip_ = ip;
  }

  public String getUuid()
  {
    return this.uuid_;
  }

  public void setUuid(String uuid)
  {
    this.uuid_ = uuid;
  }

  public byte[] packData()
  {
    return null;
  }

  public native int unpackData(byte[] data);
}
