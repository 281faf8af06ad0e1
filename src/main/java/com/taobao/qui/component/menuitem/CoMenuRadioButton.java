/*
 * A RadioButton for the rows of a CoMenuRadioGroup; both constructors only pass through, adding no
 * state or behaviour.
 */
package com.taobao.qui.component.menuitem;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * A row of a {@link CoMenuRadioGroup}.
 */
public class CoMenuRadioButton extends RadioButton {

    public CoMenuRadioButton(Context context) {
        super(context);
    }

    public CoMenuRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
