/*
 * Lets a view report its new and old width and height to one registered listener.
 */
package com.alibaba.mobileim.kit.video.view;

import android.view.View;

/**
 * 尺寸变化后通知监听者的View
 */
public interface SizeChangedNotifier {

    interface Listener {
        void onSizeChanged(View view, int w, int h, int oldW, int oldH);
    }

    void setOnSizeChangedListener(Listener listener);
}
