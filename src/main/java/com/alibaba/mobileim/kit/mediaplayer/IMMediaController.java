/*
 * Extends the platform MediaController so that registered listeners learn when the control bar
 * actually changes visibility. onShow fires only on a hidden-to-shown change, and onHide fires
 * only when the bar was showing before hide. The last anchor is remembered, so setParent anchors
 * only when no anchor was set.
 */
package com.alibaba.mobileim.kit.mediaplayer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频播放控制条：系统MediaController，显示和隐藏时通知监听者
 */
public class IMMediaController extends MediaController {

    public interface ControllBarListener {
        void onShow();

        void onHide();
    }

    private final List<ControllBarListener> mListeners = new ArrayList<ControllBarListener>();
    private View mAnchor;

    public IMMediaController(Context context) {
        super(context);
    }

    @Override
    public void setAnchorView(View view) {
        mAnchor = view;
        super.setAnchorView(view);
    }

    /**
     * 未设锚点时控制条对齐这个父视图
     */
    public void setParent(ViewGroup parent) {
        if (mAnchor == null) {
            setAnchorView(parent);
        }
    }

    public void addControllBarListener(ControllBarListener listener) {
        // Null and duplicate listeners are ignored.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    @Override
    public void show(int timeout) {
        boolean wasShowing = isShowing();
        super.show(timeout);
        // Repeated show calls while the bar is already visible only extend the timeout and do not
        // notify again.
        if (!wasShowing && isShowing()) {
            for (ControllBarListener listener : mListeners) {
                listener.onShow();
            }
        }
    }

    @Override
    public void hide() {
        boolean wasShowing = isShowing();
        super.hide();
        if (wasShowing) {
            for (ControllBarListener listener : mListeners) {
                listener.onHide();
            }
        }
    }
}
