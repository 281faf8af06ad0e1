/*
 * Holds a raw ArrayList of user statuses under a public CMD_ID. Unpacking is native, and packData
 * always returns null.
 */
package com.alibaba.mobileim.itfpack.MimscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

import java.util.ArrayList;

public class ImNtfStatus
  implements Packer
{
  public static final int CMD_ID = 16908303;
  private ArrayList userStatusList_;

  public ArrayList getUserStatusList()
  {
    return this.userStatusList_;
  }

  public void setUserStatusList(ArrayList userStatusList)
  {
    this.userStatusList_ = userStatusList;
  }

  public byte[] packData()
  {
    return null;
  }

  public native int unpackData(byte[] data);
}
