/*
 * Builds the JSON arguments for an upload request from the sending account, the target id and a
 * message. On a JSONException it logs and still returns whatever keys were already set.
 */
package com.alibaba.mobileim.channel.upload.args;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.util.Base64Util;

import org.json.JSONException;
import org.json.JSONObject;

class DefaultArgCreator
  implements ArgCreator
{
  /**
   * Every call writes into and returns this one instance, so a second call overwrites the same
   * keys.
   */
  protected JSONObject json = new JSONObject();

  public JSONObject createArgs(EgoAccount account, String toId, IMsg msg, boolean isGroup)
  {
    try {
      this.json.put("from_id", Base64Util.fetchEcodeLongUserId(account.getEgoId()));
      this.json.put("to_id", toId);
      if (msg.getSubType() == 4)
        this.json.put("type", 1);
      else {
        this.json.put("type", msg.getSubType());
      }

      this.json.put("msg_type", isGroup ? 1 : 0);
      this.json.put("msg_id", msg.getMsgId());
    } catch (JSONException e) {
      WxLog.e(DefaultArgCreator.class.getSimpleName(), e.toString());
    }
    return this.json;
  }
}
