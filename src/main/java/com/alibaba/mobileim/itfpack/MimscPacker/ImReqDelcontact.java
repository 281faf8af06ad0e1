/*
 * Outgoing request holding a raw ArrayList of contacts under a public CMD_ID. Only packData is
 * native, and unpackData is a no-op that returns 0.
 */
package com.alibaba.mobileim.itfpack.MimscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

import java.util.ArrayList;

public class ImReqDelcontact
  implements Packer
{
  public static final int CMD_ID = 33554436;
  private ArrayList contactList_;

  public ArrayList getContactList()
  {
    return this.contactList_;
  }

  public void setContactList(ArrayList contactList)
  {
    this.contactList_ = contactList;
  }

  public int unpackData(byte[] data)
  {
    return 0;
  }

  public native byte[] packData();
}
