package com.alibaba.mobileim.fundamental.widget;

/**
 * A page of a CycViewScroller that may keep horizontal moves for itself.
 */
public interface OnLockListener {

    /**
     * @return true while the page handles horizontal moves itself
     */
    boolean isLock();
}
