package com.alibaba.mobileim.ui.contact.view;

import android.view.View;

/**
 * Methods exposed by the host view.
 */
public interface EmptyViewMethodAccessor {

    public void setEmptyView(View emptyView);
    
    /**
     * Both setters take an empty view; implementations define how they differ.
     */
    public void setEmptyViewInternal(View emptyView);

}
