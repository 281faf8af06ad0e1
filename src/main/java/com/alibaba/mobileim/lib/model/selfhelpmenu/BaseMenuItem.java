package com.alibaba.mobileim.lib.model.selfhelpmenu;

/**
 * A self-help menu entry: its title, the action run when it is tapped, and the shop that owns it.
 */
public interface BaseMenuItem {
    String getTitle();

    String getAction();

    String getOwner();
}
