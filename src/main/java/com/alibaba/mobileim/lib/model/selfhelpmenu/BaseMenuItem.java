package com.alibaba.mobileim.lib.model.selfhelpmenu;

/**
 * Common part of the entries of a shop's self-help menu: the shown title, the action (a URL or
 * command run on click), the shop that owns the menu, how often the entry was clicked in this
 * session (added to the action of some entries) and whether it carries a "new" mark.
 */
public abstract class BaseMenuItem {

    private String title;
    private String action;
    private String owner;
    private int clickNum;
    private boolean shouldNotify;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public int getClickNum() {
        return clickNum;
    }

    public void setClickNum(int clickNum) {
        this.clickNum = clickNum;
    }

    /** True when the entry shows the "new" mark. */
    public boolean isShouldNotify() {
        return shouldNotify;
    }

    public void setShouldNotify(boolean shouldNotify) {
        this.shouldNotify = shouldNotify;
    }
}
