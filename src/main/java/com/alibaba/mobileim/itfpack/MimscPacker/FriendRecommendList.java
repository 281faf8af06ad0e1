/*
 * Holds a raw ArrayList of items. Only unpacking is native: packData returns null, so this type
 * produces no bytes.
 */
package com.alibaba.mobileim.itfpack.MimscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

import java.util.ArrayList;

public class FriendRecommendList
  implements Packer
{
  private ArrayList items_;

  public ArrayList getItems()
  {
    return this.items_;
  }

  public void setItems(ArrayList items)
  {
    this.items_ = items;
  }

  public byte[] packData()
  {
    return null;
  }

  public native int unpackData(byte[] data);
}
