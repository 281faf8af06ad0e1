package com.alibaba.mobileim.util;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Collects settings and builds an AlertDialog from them. Buttons appear in the order setButton is
 * called.
 */
public class AlertDialog$Builder
{
  private final AlertController.AlertParams params;
  private final Context context;

  public AlertDialog$Builder(Context context)
  {
    this.context = context;
    this.params = new AlertController.AlertParams(context);
  }

  public AlertDialog$Builder setTitle(int titleId) {
    // The last title setter called wins, whether it took a resource id or text.
    this.params.title = this.params.context.getText(titleId);
    return this;
  }

  public AlertDialog$Builder setMessage(int messageId) {
    this.params.message = this.params.context.getText(messageId);
    return this;
  }
  public AlertDialog$Builder setMessage(String message) {
    this.params.message = message;
    return this;
  }
  public AlertDialog$Builder setIcon(Drawable icon) {
    this.params.icon = icon;
    return this;
  }
  public AlertDialog$Builder setIcon(int iconId) {
    this.params.icon = this.context.getResources().getDrawable(iconId);
    return this;
  }
  public AlertDialog$Builder setView(View view) {
    this.params.customView = view;
    return this;
  }

  public AlertDialog$Builder setTitle(CharSequence title) {
    this.params.title = title;
    return this;
  }

  public AlertDialog$Builder setCancelable(boolean cancelable) {
    this.params.cancelable = cancelable;
    return this;
  }

  public AlertDialog$Builder setButton(int textId, View.OnClickListener listener) {
    setButton(this.context.getText(textId), listener);
    return this;
  }
  /**
   * A null text adds no button.
   */
  public AlertDialog$Builder setButton(CharSequence text, View.OnClickListener listener) {
    this.params.addButton(text, listener);
    return this;
  }

  public AlertDialog$Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener)
  {
    this.params.onCancelListener = onCancelListener;
    return this;
  }

  public AlertDialog$Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
    this.params.onKeyListener = onKeyListener;
    return this;
  }

  /**
   * Builds the dialog without showing it. Button rows are laid out later, when the dialog is first
   * created for display.
   */
  public AlertDialog create() {
    AlertDialog dialog = new AlertDialog(this.params.context);
    this.params.apply(dialog.controller, dialog);
    dialog.setCancelable(this.params.cancelable);
    // Always set, so a null listener here clears any cancel listener on the dialog.
    dialog.setOnCancelListener(this.params.onCancelListener);
    // The key listener is only replaced when one was given.
    if (this.params.onKeyListener != null) {
      dialog.setOnKeyListener(this.params.onKeyListener);
    }
    return dialog;
  }

  public AlertDialog show() {
    AlertDialog dlg = create();
    dlg.show();
    return dlg;
  }
}
