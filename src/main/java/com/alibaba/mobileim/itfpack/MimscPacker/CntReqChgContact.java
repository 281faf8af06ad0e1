/*
 * Wraps a single raw ArrayList of contacts behind a public CMD_ID constant, with both pack and
 * unpack declared native. The setter keeps the caller's list reference, so the caller's later
 * edits to it are what gets packed.
 */
package com.alibaba.mobileim.itfpack.MimscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

import java.util.ArrayList;

public class CntReqChgContact
  implements Packer
{
  public static final int CMD_ID = 33554435;
  private ArrayList contactList_;

  public ArrayList getContactList()
  {
    return this.contactList_;
  }

  public void setContactList(ArrayList contactList)
  {
    this.contactList_ = contactList;
  }

  public native byte[] packData();

  public native int unpackData(byte[] data);
}
