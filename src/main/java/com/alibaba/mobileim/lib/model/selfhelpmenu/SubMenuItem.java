package com.alibaba.mobileim.lib.model.selfhelpmenu;

/**
 * Second-level entry of a self-help menu, shown in the pop-up of its {@link MenuItem}.
 */
public class SubMenuItem extends BaseMenuItem {

    public SubMenuItem() {
    }

    public SubMenuItem(String title, String action) {
        setTitle(title);
        setAction(action);
    }
}
