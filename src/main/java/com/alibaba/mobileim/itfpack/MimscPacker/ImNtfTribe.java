/*
 * Holds two strings, an operation and its data, keyed by a public CMD_ID. Unpacking is native, and
 * packData always returns null, so this type is only ever read from bytes.
 */
package com.alibaba.mobileim.itfpack.MimscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

public class ImNtfTribe
  implements Packer
{
  public static final int CMD_ID = 16908545;
  private String operation_;
  private String data_;

  public String getOperation()
  {
    return this.operation_;
  }

  public void setOperation(String operation)
  {
    this.operation_ = operation;
  }

  public String getData()
  {
    return this.data_;
  }

  public void setData(String data)
  {
    this.data_ = data;
  }

  public byte[] packData()
  {
    return null;
  }

  public native int unpackData(byte[] data);
}
