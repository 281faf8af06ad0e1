/*
 * Stands in for the Weex engine's rendered component (weex): a node of a page and its view.
 */
package com.taobao.weex.ui.component;

import android.view.View;

public abstract class WXComponent {

    public abstract View getHostView();
}
