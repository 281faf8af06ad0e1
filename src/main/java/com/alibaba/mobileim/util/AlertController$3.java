package com.alibaba.mobileim.util;

import android.view.View;

/**
 * Handles the second button of a row. Runs its listener, if any, and then dismisses the dialog.
 */
class AlertController$3
  implements View.OnClickListener
{
  final AlertController controller;
  final int startButtonIndex;

  AlertController$3(AlertController controller, int startButtonIndex)
  {
    this.controller = controller;
    this.startButtonIndex = startButtonIndex;
  }

  @Override
  public void onClick(View v) {
    // Offset 1 matches the text placed on the second button.
    View.OnClickListener listener = (View.OnClickListener)this.controller.buttonListeners.get(this.startButtonIndex + 1);
    if (listener != null) {
      listener.onClick(v);
    }
    if (this.controller.dialog != null)
      this.controller.dialog.dismiss();
  }
}
