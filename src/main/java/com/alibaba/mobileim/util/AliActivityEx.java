/*
 * Adds WindowManager registration to AliActivity, pushing before super.onCreate and removing
 * before super.onDestroy.
 */
package com.alibaba.mobileim.util;

import android.os.Bundle;

public class AliActivityEx extends AliActivity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    WindowManager.push(this);
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onDestroy() {
    WindowManager.remove(this);
    super.onDestroy();
  }
}
