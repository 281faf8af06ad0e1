package com.alibaba.mobileim.util;

import android.view.View;

/**
 * Handles the first button of a two- or three-button row. Runs its listener, if any, and then
 * dismisses the dialog.
 */
class AlertController$2
  implements View.OnClickListener
{
  final AlertController controller;
  final int startButtonIndex;

  AlertController$2(AlertController controller, int startButtonIndex)
  {
    this.controller = controller;
    this.startButtonIndex = startButtonIndex;
  }

  @Override
  public void onClick(View v) {
    // The index is the row's start, matching the first button's text.
    View.OnClickListener listener = (View.OnClickListener)this.controller.buttonListeners.get(this.startButtonIndex);
    if (listener != null) {
      listener.onClick(v);
    }
    if (this.controller.dialog != null)
      this.controller.dialog.dismiss();
  }
}
