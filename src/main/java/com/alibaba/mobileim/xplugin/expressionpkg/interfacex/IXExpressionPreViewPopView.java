/*
 * Shows, hides and reports the state of an expression preview popup tied to an anchor view.
 */
package com.alibaba.mobileim.xplugin.expressionpkg.interfacex;

import android.view.View;

public interface IXExpressionPreViewPopView {
    void show(String url, String path, View anchor);

    void dismiss();

    boolean isShowing();
}
