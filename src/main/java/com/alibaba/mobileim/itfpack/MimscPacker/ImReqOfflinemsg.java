/*
 * Outgoing request with an operation string and request data string, under a public CMD_ID. Only
 * packData is native. unpackData returns 0 and leaves both fields untouched.
 */
package com.alibaba.mobileim.itfpack.MimscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

public class ImReqOfflinemsg
implements Packer
{
  public static final int CMD_ID = 16777245;
  private String operation_;
  private String reqData_;

  public String getOperation()
  {
    return this.operation_;
  }

  public void setOperation(String operation)
  {
    this.operation_ = operation;
  }

  public String getReqData()
  {
    return this.reqData_;
  }

  public void setReqData(String reqData)
  {
    this.reqData_ = reqData;
  }

  public int unpackData(byte[] data)
  {
    return 0;
  }

  public native byte[] packData();
}
