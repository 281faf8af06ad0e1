/*
 * Base activity that sends the app back to its launcher when the shared app context is missing,
 * and otherwise applies a title-less theme. While started it records itself in
 * NotifyManager.context, and on destroy it dismisses the dialogs tied to it. Subclasses can claim
 * the back key through interceptBack. It also offers a one-time low-memory alert whose button
 * exits the process.
 */
package com.alibaba.mobileim.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.model.AppManager;

public class AliActivity extends Activity
{
  public TextView titleText;
  public Button leftButton;
  public Button rightButton;
  public ImageView titleImage;
  public RelativeLayout titleLayout;
  protected boolean restartPending = false;
  /**
   * Stops more than one memory alert from stacking up; cleared just before exit.
   */
  boolean memoryAlertShown = false;

  /**
   * If building or showing the alert fails, the error is logged and the flag stays set, so the
   * alert is not tried again.
   */
  private void showMemoryLowAlert() {
    if (this.memoryAlertShown)
      return;
    this.memoryAlertShown = true;
    try {
      com.alibaba.mobileim.widget.AlertDialog.Builder builder = new com.alibaba.mobileim.widget.AlertDialog.Builder(this);
      builder.setMessage(R.string.strMemoryLow)
        .setCancelable(false)
        .setButton(R.string.CYes, new MemoryAlertExitListener(this));
      builder.create().show();
    }
    catch (Exception e) {
      AliLog.log("MemAlertDialog", "DoExit " + e.toString());
    }
  }

  /**
   * Subclasses return true to consume the back key in onKeyDown.
   */
  public boolean interceptBack() {
    return false;
  }

  public void initTitleBar() {
    try {
      this.leftButton = ((Button)findViewById(R.id.list_title_left_button));
      this.rightButton = ((Button)findViewById(R.id.list_title_right_button));
      this.titleImage = ((ImageView)findViewById(R.id.list_title_image));
      this.titleText = ((TextView)findViewById(R.id.list_title_text));

      // Exceptions are swallowed, so a layout without these ids leaves some fields null;
      // titleLayout is set only when leftButton's parent is a RelativeLayout.
      this.titleLayout = ((RelativeLayout)this.leftButton.getParent());
    }
    catch (Exception e)
    {
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // A null appContext sets restartPending for subclasses to check and starts the launcher
    // instead of applying the theme.
    if (AppManager.appContext == null) {
      this.restartPending = true;
      UIHelper.startLauncher(this, true);
    } else {
      // Both calls come before any setContentView, which requestWindowFeature requires.
      setTheme(R.style.NoTitleWindow);
      requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Dismisses the dialogs registered for this activity's context once it is destroyed.
    DialogManager.dismissForContext(this);
    System.gc();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (interceptBack()))
      return true;
    else {
      return super.onKeyDown(keyCode, event);
    }
  }

  @Override
  public void onLowMemory()
  {
    super.onLowMemory();
  }

  @Override
  protected void onResume() {
    super.onResume();
    DoubleCheckDialog.onResume(this);
  }

  @Override
  protected void onStart() {
    // Set on each start, so the most recently started activity is the current one.
    NotifyManager.context = this;
    super.onStart();
  }

  @Override
  protected void onStop() {
    // Cleared only if no other activity has replaced it since; for example, when B starts before A
    // stops, B stays current.
    if (NotifyManager.context == this) {
      NotifyManager.context = null;
    }
    super.onStop();
  }

  private static class MemoryAlertExitListener
    implements DialogInterface.OnClickListener
  {
    final AliActivity activity;

    MemoryAlertExitListener(AliActivity activity)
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
}
