/*
 * Dialog subclass whose layout and buttons come from an AlertController built on the dialog's own
 * window. onCreate has the controller install its content, key events go to the controller's
 * scroll view before the default handling, and title and icon changes are passed on to it. The
 * nested Builder fills an AlertParams, and create turns it into a dialog with the AliDialog style.
 */
package com.alibaba.mobileim.util;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.mobileim.R;

public class AlertDialog extends AliDialog
  implements DialogInterface
{
  /**
   * Set in every constructor; onCreate and the key handlers rely on it.
   */
  AlertController controller;

  protected AlertDialog(Context context)
  {
    this(context, R.style.AliDialog);
  }

  protected AlertDialog(Context context, int theme) {
    super(context, theme);

    // The window exists once the superclass constructor has run, so the controller can keep it for
    // later view lookups.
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
    // Called after super.onCreate, so the controller builds its views from the values the builder
    // applied before showing.
    this.controller.installContent();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Keys that the scroll view consumes never reach the dialog's default key handling.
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
    // Updates both the platform window title and the controller's title view.
    super.setTitle(title);
    this.controller.setTitle(title);
  }

  public void setIcon(Drawable icon) {
    this.controller.setIcon(icon);
  }

  /**
   * Each setter returns the same builder so that calls can be chained; nothing is built until
   * create.
   */
  public static class Builder
  {
    private final AlertController.AlertParams params;
    private final Context context;

    public Builder(Context context)
    {
      this.context = context;
      this.params = new AlertController.AlertParams(context);
    }

    public Builder setTitle(int titleId) {
      this.params.title = this.params.context.getText(titleId);
      return this;
    }

    public Builder setMessage(int messageId) {
      this.params.message = this.params.context.getText(messageId);
      return this;
    }
    public Builder setMessage(String message) {
      this.params.message = message;
      return this;
    }
    public Builder setIcon(Drawable icon) {
      this.params.icon = icon;
      return this;
    }
    public Builder setIcon(int iconId) {
      this.params.icon = this.context.getResources().getDrawable(iconId);
      return this;
    }
    public Builder setView(View view) {
      this.params.customView = view;
      return this;
    }

    public Builder setTitle(CharSequence title) {
      this.params.title = title;
      return this;
    }

    public Builder setCancelable(boolean cancelable) {
      this.params.cancelable = cancelable;
      return this;
    }

    public Builder setButton(int textId, View.OnClickListener listener) {
      // Resolves the resource text, then adds it like plain text.
      setButton(this.context.getText(textId), listener);
      return this;
    }
    public Builder setButton(CharSequence text, View.OnClickListener listener) {
      this.params.addButton(text, listener);
      return this;
    }

    public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener)
    {
      this.params.onCancelListener = onCancelListener;
      return this;
    }

    public Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
      this.params.onKeyListener = onKeyListener;
      return this;
    }

    /**
     * Content is applied before cancel behaviour is set. The cancel listener is set even when
     * null, while a null key listener leaves the dialog's default in place.
     */
    public AlertDialog create() {
      AlertDialog dialog = new AlertDialog(this.params.context);
      this.params.apply(dialog.controller, dialog);
      dialog.setCancelable(this.params.cancelable);
      dialog.setOnCancelListener(this.params.onCancelListener);
      if (this.params.onKeyListener != null) {
        dialog.setOnKeyListener(this.params.onKeyListener);
      }
      return dialog;
    }

    /**
     * Showing goes through AliDialog.show, which registers the dialog with DialogManager.
     */
    public AlertDialog show() {
      AlertDialog dlg = create();
      dlg.show();
      return dlg;
    }
  }
}
