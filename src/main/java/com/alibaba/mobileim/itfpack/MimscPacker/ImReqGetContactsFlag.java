/*
 * Outgoing request holding a raw ArrayList of contacts and a type, under a public CMD_ID. Only
 * packData is native, and unpackData returns 0 unchanged.
 */
package com.alibaba.mobileim.itfpack.MimscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

import java.util.ArrayList;

public class ImReqGetContactsFlag
  implements Packer
{
  public static final int CMD_ID = 16777299;
  /**
   * An int here, whereas the other request types in this package keep their type in a byte.
   */
  private int type_;
  private ArrayList contactList_;

  public ArrayList getContactList()
  {
    return this.contactList_;
  }

  public void setContactList(ArrayList contactList)
  {
    this.contactList_ = contactList;
  }

  public int getType()
  {
    return this.type_;
  }

  public void setType(int type)
  {
    this.type_ = type;
  }

  public int unpackData(byte[] data)
  {
    return 0;
  }

  public native byte[] packData();
}
