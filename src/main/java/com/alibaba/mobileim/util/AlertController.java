/*
 * Builds and fills the body of a custom alert dialog window. Title, message, icon, custom view and
 * button list are stored first; then installContent inflates the ali_alert_dialog layout and
 * setupContentPanel shows or hides each part. Buttons go into up to three rows, and each button's
 * click handler looks up the caller's listener by its index in buttonListeners and then dismisses
 * the dialog. Setters called after installContent also update the live views, and AlertParams
 * gathers the same values for a builder and pushes them in through apply.
 */
package com.alibaba.mobileim.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.mobileim.R;

import java.util.ArrayList;

public class AlertController
{
  private final Context context;
  private final DialogInterface dialogInterface;
  private final Window window;
  /**
   * buttonTexts and buttonListeners are parallel lists: the listener at index i belongs to the
   * text at index i.
   */
  public ArrayList buttonTexts = new ArrayList();
  public ArrayList buttonListeners = new ArrayList();
  private CharSequence title;
  private CharSequence message;
  private View customView;
  private TextView titleView;
  private TextView messageView;
  private ImageView iconView;
  private Drawable icon;
  private ScrollView scrollView;
  /**
   * When set, it is dismissed after any button click.
   */
  Dialog dialog;
  private Handler handler;

  public AlertController(Context context, DialogInterface di, Window window)
  {
    this.context = context;
    this.dialogInterface = di;
    this.window = window;
  }

  /**
   * Fills one row from buttonTexts starting at startButtonIndex, reading buttonCount as 1, 2 or 3.
   */
  private void setupButtons(LinearLayout linearLayout, int buttonCount, int startButtonIndex)
  {
    Button button01 = (Button)linearLayout.findViewById(R.id.button01);
    Button button02 = (Button)linearLayout.findViewById(R.id.button02);
    Button button03 = (Button)linearLayout.findViewById(R.id.button03);
    LinearLayout leftSpacer = (LinearLayout)linearLayout.findViewById(R.id.leftSpacer0);
    LinearLayout rightSpacer = (LinearLayout)linearLayout.findViewById(R.id.rightSpacer0);
    // A lone button keeps both spacers visible around it, while two or three buttons hide the
    // spacers and share the row.
    if (buttonCount == 1) {
      button01.setVisibility(View.VISIBLE);
      button02.setVisibility(View.GONE);
      button03.setVisibility(View.GONE);
      leftSpacer.setVisibility(View.VISIBLE);
      rightSpacer.setVisibility(View.VISIBLE);

      button01.setText((CharSequence)this.buttonTexts.get(startButtonIndex));
      // Each handler keeps the row's start index and adds its own offset; for example, in a row
      // starting at 3, the second button calls listener 4.
      button01.setOnClickListener(new SingleButtonClickListener(this, startButtonIndex));
    }
    else {
      button01.setVisibility(View.VISIBLE);
      button02.setVisibility(View.VISIBLE);
      leftSpacer.setVisibility(View.GONE);
      rightSpacer.setVisibility(View.GONE);

      button01.setText((CharSequence)this.buttonTexts.get(startButtonIndex));
      button01.setOnClickListener(new FirstButtonClickListener(this, startButtonIndex));
      button02.setText((CharSequence)this.buttonTexts.get(startButtonIndex + 1));
      button02.setOnClickListener(new SecondButtonClickListener(this, startButtonIndex));
      if (buttonCount == 3) {
        button03.setVisibility(View.VISIBLE);
        button03.setText((CharSequence)this.buttonTexts.get(startButtonIndex + 2));
        button03.setOnClickListener(new ThirdButtonClickListener(this, startButtonIndex));
      }
      else
        button03.setVisibility(View.GONE);
    }
  }

  /**
   * Depth-first check that returns true if v or any view below it reports itself as a text editor.
   */
  static boolean containsTextEditor(View v)
  {
    if (v.onCheckIsTextEditor()) {
      return true;
    }

    if ((v instanceof ViewGroup)) {
      ViewGroup vg = (ViewGroup)v;
      int i = vg.getChildCount();
      // Walks the children from last to first and stops at the first child whose subtree has an
      // editor; an empty group yields false.
      do { if (i <= 0) return false;
        i--; } while (!containsTextEditor(vg
          .getChildAt(i)));
      return true;
    }

    return false;
  }

  private boolean setupTitle(LinearLayout topPanel) {
    boolean isTitleSetup = false;
    // TextUtils.isEmpty treats null and zero-length text alike, so an empty title hides the title
    // view.
    boolean hasTitle = !TextUtils.isEmpty(this.title);

    this.iconView = ((ImageView)this.window.findViewById(R.id.icon));

    this.titleView = ((TextView)this.window.findViewById(R.id.alertTitle));
    if (hasTitle) {
      this.titleView.setVisibility(View.VISIBLE);
      this.titleView.setText(this.title);
      isTitleSetup = true;
    } else {
      this.titleView.setVisibility(View.GONE);
    }
    if (this.icon != null) {
      this.iconView.setVisibility(View.VISIBLE);
      this.iconView.setImageDrawable(this.icon);
      isTitleSetup = true;
    }
    return isTitleSetup;
  }

  private void setupContentPanel()
  {
    LinearLayout contentPanel = (LinearLayout)this.window.findViewById(R.id.contentPanel);

    // Buttons are laid out before the title and message; hasButtons is false for an empty list,
    // which also hides the button panel below.
    boolean hasButtons = setupButtonsPanel();
    LinearLayout topPanel = (LinearLayout)this.window.findViewById(R.id.topPanel);
    setupTitle(topPanel);

    this.messageView = ((TextView)this.window.findViewById(R.id.alertMsg));
    boolean hasMessage = !TextUtils.isEmpty(this.message);
    if (hasMessage) {
      this.messageView.setVisibility(View.VISIBLE);
      this.messageView.setText(this.message);
    } else {
      this.messageView.setVisibility(View.GONE);
    }
    View buttonPanel = this.window.findViewById(R.id.buttonsPanel);

    this.scrollView = ((ScrollView)this.window.findViewById(R.id.scrollView));
    // Keeps the scroll view from taking key focus; key events still reach it through handleKeyDown
    // and handleKeyUp.
    this.scrollView.setFocusable(false);

    if (!hasButtons) {
      buttonPanel.setVisibility(View.GONE);
    }

    // A custom view replaces whatever the scroll view held; without one, the content panel is
    // hidden.
    if (this.customView != null) {
      this.scrollView.removeAllViews();
      this.scrollView.addView(this.customView);
    } else {
      contentPanel.setVisibility(View.GONE);
    }
  }

  /**
   * Spreads the buttons over three rows and returns whether there is at least one. Four buttons
   * become 2+2 and seven become 3+2+2. Any other count fills rows of three in order: 5 gives row0
   * buttons 0–2 and row1 buttons 3–4, and 8 gives 3+3+2, with row2 starting at index 6.
   */
  private boolean setupButtonsPanel() {
    int buttonCount = this.buttonTexts.size();

    FrameLayout buttonPanel = (FrameLayout)this.window.findViewById(R.id.buttonsPanel);

    LinearLayout buttonLinearLayout0 = (LinearLayout)this.window.findViewById(R.id.button_linearLayout0);

    LinearLayout buttonLinearLayout1 = (LinearLayout)this.window.findViewById(R.id.button_linearLayout1);

    LinearLayout buttonLinearLayout2 = (LinearLayout)this.window.findViewById(R.id.button_linearLayout2);
    if (buttonCount == 0)
      buttonPanel.setVisibility(View.GONE);
    else {
      buttonPanel.setVisibility(View.VISIBLE);
    }
    if (buttonCount == 4) {
      buttonLinearLayout0.setVisibility(View.VISIBLE);
      setupButtons(buttonLinearLayout0, 2, 0);
      buttonLinearLayout1.setVisibility(View.VISIBLE);
      setupButtons(buttonLinearLayout1, 2, 2);
      buttonLinearLayout2.setVisibility(View.GONE);
    } else if (buttonCount == 7)
    {
      setupButtons(buttonLinearLayout0, 3, 0);
      buttonLinearLayout0.setVisibility(View.VISIBLE);

      setupButtons(buttonLinearLayout1, 2, 3);
      buttonLinearLayout1.setVisibility(View.VISIBLE);

      setupButtons(buttonLinearLayout2, 2, 5);
      buttonLinearLayout2.setVisibility(View.VISIBLE);
    } else {
      // Rows are handled from the bottom row up, but each row's start index is fixed: row1 starts
      // at 3 and row2 at 6.
      if (buttonCount <= 6) {
        buttonLinearLayout2.setVisibility(View.GONE);
      } else {
        buttonLinearLayout2.setVisibility(View.VISIBLE);
        setupButtons(buttonLinearLayout2, buttonCount - 6, 6);
      }

      if (buttonCount <= 3) {
        buttonLinearLayout1.setVisibility(View.GONE);
      } else {
        buttonLinearLayout1.setVisibility(View.VISIBLE);
        // Row1 holds three buttons when there are six or more, else whatever is left after the
        // first three; for example, 5 - 3 = 2.
        int count = buttonCount >= 6 ? 3 : buttonCount - 3;
        setupButtons(buttonLinearLayout1, count, 3);
      }
      if (buttonCount <= 0) {
        buttonLinearLayout0.setVisibility(View.GONE);
      } else {
        buttonLinearLayout0.setVisibility(View.VISIBLE);
        int count = buttonCount >= 3 ? 3 : buttonCount;
        setupButtons(buttonLinearLayout0, count, 0);
      }
    }

    return buttonCount > 0;
  }

  /**
   * Must run after the content setters and before the window has content, because Android rejects
   * requestFeature once setContentView has run.
   */
  public void installContent() {
    this.window.requestFeature(Window.FEATURE_NO_TITLE);

    // FLAG_ALT_FOCUSABLE_IM is set unless the custom view holds a text editor, so only dialogs
    // with an editor keep the window's normal input-method behaviour.
    if ((this.customView == null) || (!containsTextEditor(this.customView))) {
      this.window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    this.window.setContentView(R.layout.ali_alert_dialog);
    setupContentPanel();
  }

  /**
   * Passes key events to the scroll view so that keys can scroll long content; before
   * installContent, scrollView is null and the event is left to the caller.
   */
  public boolean handleKeyDown(int keyCode, KeyEvent event) {
    return (this.scrollView != null) && (this.scrollView.executeKeyEvent(event));
  }

  public boolean handleKeyUp(int keyCode, KeyEvent event) {
    return (this.scrollView != null) && (this.scrollView.executeKeyEvent(event));
  }

  /**
   * Before installContent only the value is stored for setupContentPanel; afterwards the view is
   * updated and made visible, even for empty text.
   */
  public void setTitle(CharSequence title) {
    this.title = title;
    if (this.titleView != null) {
      this.titleView.setVisibility(View.VISIBLE);
      this.titleView.setText(title);
    }
  }

  public void setMessage(CharSequence message) {
    this.message = message;
    if (this.messageView != null) {
      this.messageView.setVisibility(View.VISIBLE);
      this.messageView.setText(message);
    }
  }

  /**
   * After installContent the new view replaces the scroll view's contents at once.
   */
  public void setCustomView(View view) {
    this.customView = view;
    if (this.scrollView != null) {
      this.scrollView.removeAllViews();
      this.scrollView.addView(this.customView);
    }
  }

  /**
   * A null icon is stored but leaves the current image in place.
   */
  public void setIcon(Drawable icon) {
    this.icon = icon;
    if ((this.iconView != null) && 
      (this.icon != null))
      this.iconView.setImageDrawable(icon);
  }

  /**
   * The lists are stored by reference, so later changes to the caller's lists change the buttons
   * that setupButtonsPanel sees.
   */
  public void setButtonData(ArrayList buttonTexts, ArrayList buttonListeners, Dialog dialog)
  {
    this.buttonTexts = buttonTexts;
    this.buttonListeners = buttonListeners;
    this.dialog = dialog;
  }

  private static class SingleButtonClickListener
    implements View.OnClickListener
  {
    final AlertController controller;
    final int startButtonIndex;

    SingleButtonClickListener(AlertController controller, int startButtonIndex)
    {
      this.controller = controller;
      this.startButtonIndex = startButtonIndex;
    }

    @Override
    public void onClick(View v) {
      // Runs the caller's listener for this button if there is one, then dismisses the dialog
      // either way.
      View.OnClickListener listener = (View.OnClickListener)this.controller.buttonListeners.get(this.startButtonIndex);
      if (listener != null) {
        listener.onClick(v);
      }
      if (this.controller.dialog != null)
        this.controller.dialog.dismiss();
    }
  }

  private static class FirstButtonClickListener
    implements View.OnClickListener
  {
    final AlertController controller;
    final int startButtonIndex;

    FirstButtonClickListener(AlertController controller, int startButtonIndex)
    {
      this.controller = controller;
      this.startButtonIndex = startButtonIndex;
    }

    @Override
    public void onClick(View v) {
      View.OnClickListener listener = (View.OnClickListener)this.controller.buttonListeners.get(this.startButtonIndex);
      if (listener != null) {
        listener.onClick(v);
      }
      if (this.controller.dialog != null)
        this.controller.dialog.dismiss();
    }
  }

  private static class SecondButtonClickListener
    implements View.OnClickListener
  {
    final AlertController controller;
    final int startButtonIndex;

    SecondButtonClickListener(AlertController controller, int startButtonIndex)
    {
      this.controller = controller;
      this.startButtonIndex = startButtonIndex;
    }

    @Override
    public void onClick(View v) {
      // The second button in a row uses the index after the row's start.
      View.OnClickListener listener = (View.OnClickListener)this.controller.buttonListeners.get(this.startButtonIndex + 1);
      if (listener != null) {
        listener.onClick(v);
      }
      if (this.controller.dialog != null)
        this.controller.dialog.dismiss();
    }
  }

  private static class ThirdButtonClickListener
    implements View.OnClickListener
  {
    final AlertController controller;
    final int startButtonIndex;

    ThirdButtonClickListener(AlertController controller, int startButtonIndex)
    {
      this.controller = controller;
      this.startButtonIndex = startButtonIndex;
    }

    @Override
    public void onClick(View v) {
      // The third button uses the row's start plus two.
      View.OnClickListener listener = (View.OnClickListener)this.controller.buttonListeners.get(this.startButtonIndex + 2);
      if (listener != null) {
        listener.onClick(v);
      }
      if (this.controller.dialog != null)
        this.controller.dialog.dismiss();
    }
  }

  /**
   * Mutable set of dialog settings that a builder collects before a dialog exists; apply copies
   * them into a controller.
   */
  public static class AlertParams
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

    public AlertParams(Context context) {
      this.context = context;
      // Dialogs are cancelable unless the caller turns this off.
      this.cancelable = true;
      this.inflater = ((LayoutInflater)context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }

    public void prepare()
    {
    }

    /**
     * Only a non-null title, message, icon and custom view are passed on, so unset values leave
     * the controller's defaults. The button lists and the dialog are always handed over.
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
    public void addButton(CharSequence buttonText, View.OnClickListener listener) {
      // A null text drops both the button and its listener, keeping the two lists the same length;
      // a null listener is kept, and that button then only dismisses.
      if (buttonText != null) {
        this.buttonTexts.add(buttonText);
        this.buttonListeners.add(listener);
      }
    }
  }
}
