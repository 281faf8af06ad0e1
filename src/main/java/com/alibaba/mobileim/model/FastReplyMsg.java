/*
 * Serializable quick-reply text with a usage count that starts at zero.
 */
package com.alibaba.mobileim.model;

import java.io.Serializable;

public class FastReplyMsg
  implements Serializable
{
  private static final long serialVersionUID = -1135648363066912956L;
  private String msg;
  /**
   * Changes only through setFrequency.
   */
  private int frequency;

  public FastReplyMsg(String msg)
  {
    this.msg = msg;
    this.frequency = 0;
  }

  public String getMsg() {
    return this.msg;
  }

  public void setMsg(String msg) {
    this.msg = msg;
  }

  public int getFrequency() {
    return this.frequency;
  }

  public void setFrequency(int frequency) {
    this.frequency = frequency;
  }
}
