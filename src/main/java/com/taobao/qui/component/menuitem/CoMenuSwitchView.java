package com.taobao.qui.component.menuitem;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Switch;

import com.taobao.qui.R;

/**
 * A menu row with a switch; a click on the row turns the switch before the click listener runs,
 * unless the row is laid out with turnsOnClick false: then the listener turns it.
 */
public class CoMenuSwitchView extends CoMenuBaseView {

    protected Switch mSwitch;
    private boolean mTurnsOnClick = true;

    public CoMenuSwitchView(Context context) {
        this(context, null);
    }

    public CoMenuSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CoMenuSwitchView);
            mTurnsOnClick = a.getBoolean(R.styleable.CoMenuSwitchView_turnsOnClick, true);
            a.recycle();
        }
    }

    @Override
    protected void addToRow(Context context, View texts) {
        super.addToRow(context, texts);
        mSwitch = new Switch(context);
        mSwitch.setClickable(false);
        mSwitch.setFocusable(false);
        mRow.addView(mSwitch);
    }

    @Override
    public boolean performClick() {
        if (isEnabled() && mTurnsOnClick) {
            mSwitch.toggle();
        }
        return super.performClick();
    }

    public void setChecked(boolean checked) {
        mSwitch.setChecked(checked);
    }

    public boolean isChecked() {
        return mSwitch.isChecked();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mSwitch.setEnabled(enabled);
    }
}
