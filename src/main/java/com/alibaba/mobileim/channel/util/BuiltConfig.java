/*
 * Returns the non-empty string saved under the preference config_wx_ttid, or else the string
 * resource given by id when that preference is empty or unset.
 */
package com.alibaba.mobileim.channel.util;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.mobileim.utility.IMPrefsTools;

public class BuiltConfig
{
  private BuiltConfig()
  {
  }

  public static String getString(Context context, int id)
  {
    String ttid = IMPrefsTools.getStringPrefs(context, "config_wx_ttid", "");
    if (TextUtils.isEmpty(ttid)) {
      return context.getString(id);
    }
    return ttid;
  }
}
