/*
 * Contract for creating and binding one chat row view.
 */
package com.alibaba.mobileim.ui.chat.viewmanager;

import android.view.View;

public interface ViewManager {
    View createConvertView();
    boolean handleConvertView(View convertView, int position);
}
