package com.taobao.qui.component.menuitem;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A menu row that leads nowhere: a navigation row without the arrow; its right text and image
 * show a value.
 */
public class CoMenuNormalView extends CoMenuNavView {

    public CoMenuNormalView(Context context) {
        this(context, null);
    }

    public CoMenuNormalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNeedNav(false);
    }
}
