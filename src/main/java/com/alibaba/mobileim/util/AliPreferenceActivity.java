/*
 * Preference screen that does the same bookkeeping as the app's activities: it is registered with
 * WindowManager for its lifetime and keeps NotifyManager.context pointing to itself while started.
 * onCreate hides the platform title and styles the list. initTitleBar fills the custom title bar
 * with the settings caption and hides the bar's side buttons.
 */
package com.alibaba.mobileim.util;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.R;

public class AliPreferenceActivity extends PreferenceActivity
{
  public TextView titleText;
  public Button leftButton;
  public Button rightButton;
  public ImageView titleImage;

  /**
   * Must be called after the content holds the title bar views; unlike AliActivity.initTitleBar,
   * it does not catch missing views.
   */
  public void initTitleBar()
  {
    this.leftButton = ((Button)findViewById(R.id.list_title_left_button));
    this.rightButton = ((Button)findViewById(R.id.list_title_right_button));
    this.titleImage = ((ImageView)findViewById(R.id.list_title_image));
    this.titleText = ((TextView)findViewById(R.id.list_title_text));
    this.titleText.setText(R.string.FSetting);
    this.leftButton.setVisibility(View.GONE);
    this.rightButton.setVisibility(View.GONE);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    WindowManager.push(this);
    NotifyManager.context = this;
    // Requested before super.onCreate, because window features cannot be requested once content is
    // set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);

    getListView().setBackgroundResource(R.drawable.mainbg_vs);
    // A zero cache colour hint lets the list background show through while scrolling.
    getListView().setCacheColorHint(0);
    getListView().setDivider(getResources().getDrawable(R.drawable.singleline));
    getListView().setSelector(R.drawable.list_selector_background);
  }

  @Override
  protected void onDestroy() {
    WindowManager.remove(this);
    super.onDestroy();
    // Cleared only when no other screen has taken over since.
    if (NotifyManager.context == this)
      NotifyManager.context = null;
  }

  @Override
  protected void onStart()
  {
    super.onStart();
    NotifyManager.context = this;
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (NotifyManager.context == this)
      NotifyManager.context = null;
  }
}
