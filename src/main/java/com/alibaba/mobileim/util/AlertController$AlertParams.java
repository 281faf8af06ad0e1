package com.alibaba.mobileim.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;

/**
 * Collects the builder's settings until create() copies them into a dialog's controller.
 * Cancelable defaults to true.
 */
public class AlertController$AlertParams
{
  public final Context context;
  public CharSequence title;
  public CharSequence message;
  public DialogInterface.OnCancelListener onCancelListener;
  public DialogInterface.OnKeyListener onKeyListener;
  public View customView;
  public boolean cancelable;
  public final LayoutInflater inflater;
  public Drawable icon;
  public ArrayList buttonTexts = new ArrayList();
  public ArrayList buttonListeners = new ArrayList();

  public AlertController$AlertParams(Context context) {
    this.context = context;
    this.cancelable = true;
    this.inflater = ((LayoutInflater)context
      .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
  }

  public void prepare()
  {
  }

  /**
   * Only non-null title, message, icon and view are passed on, so unset fields keep the
   * controller's defaults. The button lists are always handed over.
   */
  public void apply(AlertController controller, Dialog dlg) {
    if (this.title != null) {
      controller.setTitle(this.title);
    }
    if (this.message != null) {
      controller.setMessage(this.message);
    }
    if (this.icon != null) {
      controller.setIcon(this.icon);
    }
    if (this.customView != null) {
      controller.setCustomView(this.customView);
    }
    controller.setButtonData(this.buttonTexts, this.buttonListeners, dlg);
  }
  /**
   * A null text drops its listener too, which keeps the two lists the same length. A null listener
   * is allowed, and that button then only dismisses.
   */
  public void addButton(CharSequence buttonText, View.OnClickListener listener) {
    if (buttonText != null) {
      this.buttonTexts.add(buttonText);
      this.buttonListeners.add(listener);
    }
  }
}
