/*
 * Wraps the container view of the candidates area so callers can hide it.
 */
package com.alibaba.mobileim.kit.associatinginput;

import android.view.View;

/**
 * 输入栏上方的联想输入候选区
 */
public class AssociatingInputDisplayView {

    private final View mContainer;

    public AssociatingInputDisplayView(View container) {
        mContainer = container;
    }

    public void hideAssociatingInputContainer() {
        // A null container makes hiding do nothing, so there is no crash.
        if (mContainer != null) {
            mContainer.setVisibility(View.GONE);
        }
    }
}
