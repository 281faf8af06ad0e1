/*
 * Dialog that registers itself with DialogManager just before showing and unregisters just before
 * dismissing, keeping its creating context in a public field.
 */
package com.alibaba.mobileim.util;

import android.app.Dialog;
import android.content.Context;

public class AliDialog extends Dialog
{
  public Context context = null;

  public AliDialog(Context context) {
    super(context);
    this.context = context;
  }

  public AliDialog(Context context, int theme) {
    super(context, theme);
    this.context = context;
  }

  @Override
  public void dismiss()
  {
    DialogManager.unregister(this);
    super.dismiss();
  }

  @Override
  public void show()
  {
    DialogManager.register(this);
    super.show();
  }
}
