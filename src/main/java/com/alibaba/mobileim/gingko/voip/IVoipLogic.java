/*
 * Declares a single boolean check over an account, a peer id and a seconds count.
 */
package com.alibaba.mobileim.gingko.voip;

import com.alibaba.mobileim.channel.EgoAccount;

public abstract interface IVoipLogic
{
  public abstract boolean isChatRecent(EgoAccount account, String peerId, long seconds);
}
