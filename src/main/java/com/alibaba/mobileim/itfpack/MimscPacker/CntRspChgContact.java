/*
 * Carries a response with an int return code, a raw ArrayList of contacts and an int timestamp,
 * tagged by a public CMD_ID constant. Both serialization directions are native. The list is held
 * by reference, and the int fields read 0 until something assigns them.
 */
package com.alibaba.mobileim.itfpack.MimscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

import java.util.ArrayList;

public class CntRspChgContact
  implements Packer
{
  public static final int CMD_ID = 33619971;
  private int retcode_;
  private ArrayList contactList_;
  private int timestamp_;

  public int getRetcode()
  {
    return this.retcode_;
  }

  public void setRetcode(int retcode)
  {
    this.retcode_ = retcode;
  }

  public ArrayList getContactList()
  {
    return this.contactList_;
  }

  public void setContactList(ArrayList contactList)
  {
    this.contactList_ = contactList;
  }

  public int getTimestamp()
  {
    return this.timestamp_;
  }

  public void setTimestamp(int timestamp)
  {
    this.timestamp_ = timestamp;
  }

  public native byte[] packData();

  public native int unpackData(byte[] data);
}
