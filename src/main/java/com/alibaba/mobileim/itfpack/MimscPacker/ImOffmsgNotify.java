/*
 * Holds two ints, a count and a size. Unlike most packers here, it has no CMD_ID constant.
 * Unpacking is native, and packData returns null.
 */
package com.alibaba.mobileim.itfpack.MimscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

public class ImOffmsgNotify
  implements Packer
{
  private int count_;
  private int size_;

  public int getCount()
  {
    return this.count_;
  }

  public void setCount(int count)
  {
    this.count_ = count;
  }

  public int getSize()
  {
    return this.size_;
  }

  public void setSize(int size)
  {
    this.size_ = size;
  }

  public byte[] packData()
  {
    return null;
  }

  public native int unpackData(byte[] data);
}
