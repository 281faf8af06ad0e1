package com.taobao.qui.component.menuitem;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A menu row with a text only.
 */
public class CoMenuNormalView extends CoMenuBaseView {

    public CoMenuNormalView(Context context) {
        this(context, null);
    }

    public CoMenuNormalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
