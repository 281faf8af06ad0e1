package com.alibaba.mobileim.lib.model.selfhelpmenu;

public class MenuItem implements BaseMenuItem {

    private String title;
    private String action;
    private String owner;

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    @Override
    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }
}
