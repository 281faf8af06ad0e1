/*
 * Has no fields. The native unpackData reports only through its int result, and packData returns
 * null.
 */
package com.alibaba.mobileim.itfpack.MimscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

public class ImRspSendimmessage
  implements Packer
{
  public static final int CMD_ID = 16842785;

  public native int unpackData(byte[] data);

  public byte[] packData()
  {
    return null;
  }
}
