package com.alibaba.mobileim.util;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;

import com.alibaba.mobileim.R;

/**
 * Dialog whose layout is built by an AlertController. The default theme is R.style.AliDialog.
 */
public class AlertDialog extends AliDialog
  implements DialogInterface
{
  AlertController controller;

  protected AlertDialog(Context context)
  {
    this(context, R.style.AliDialog);
  }

  protected AlertDialog(Context context, int theme) {
    super(context, theme);

    // The controller is made in the constructor so the builder can fill it before onCreate lays
    // out the content.
    this.controller = new AlertController(context, this, getWindow());
  }

  protected AlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener listener) {
    super(context, R.style.AliDialog);
    super.setCancelable(cancelable);
    super.setOnCancelListener(listener);
    this.controller = new AlertController(context, this, getWindow());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The layout is built from whatever values the controller holds at this point.
    this.controller.installContent();
  }

  /**
   * The controller's scroll view sees the key first. Only an unhandled key reaches the base
   * dialog.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    if (this.controller.handleKeyDown(keyCode, event)) {
      return true;
    }

    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    if (this.controller.handleKeyUp(keyCode, event)) {
      return true;
    }

    return super.onKeyUp(keyCode, event);
  }

  @Override
  public void setTitle(CharSequence title)
  {
    // Updates both the window title and the controller's title view.
    super.setTitle(title);
    this.controller.setTitle(title);
  }

  public void setIcon(Drawable icon) {
    this.controller.setIcon(icon);
  }
}
