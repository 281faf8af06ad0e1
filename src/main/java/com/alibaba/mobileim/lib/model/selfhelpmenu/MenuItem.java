package com.alibaba.mobileim.lib.model.selfhelpmenu;

import java.util.ArrayList;

/**
 * First-level entry of a self-help menu. It either runs its own action or, when it has
 * sub entries, opens them in a pop-up.
 */
public class MenuItem extends BaseMenuItem {

    private ArrayList<SubMenuItem> subMenuItems = new ArrayList<SubMenuItem>();

    /** Never null; empty when the entry has no sub entries. */
    public ArrayList<SubMenuItem> getSubMenuItems() {
        return subMenuItems;
    }

    public void setSubMenuItems(ArrayList<SubMenuItem> subMenuItems) {
        this.subMenuItems = subMenuItems == null ? new ArrayList<SubMenuItem>() : subMenuItems;
    }

    public void addSubMenuItem(SubMenuItem item) {
        if (item != null) {
            subMenuItems.add(item);
        }
    }
}
