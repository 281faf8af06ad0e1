package com.alibaba.mobileim.util;

import android.content.DialogInterface;

/**
 * Clicked from the low-memory alert: clears the shown flag and ends the process.
 */
class AliActivity$1
  implements DialogInterface.OnClickListener
{
  final AliActivity activity;

  AliActivity$1(AliActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    activity.memoryAlertShown = false;
    System.exit(0);
  }
}
