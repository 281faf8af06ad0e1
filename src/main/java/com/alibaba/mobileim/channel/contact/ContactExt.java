/*
 * Plain mutable holder for one extra profile line; ProfileContact fills it with the setters from
 * one object of the "ext" array and returns it typed as IContactExt.
 */
package com.alibaba.mobileim.channel.contact;

public class ContactExt implements IContactExt {

    /**
     * Filled from optInt, so a missing type or index is 0.
     */
    private int type;
    private int index;
    /**
     * Filled from optString, which gives a non-null string even when the key is absent.
     */
    private String displayName;
    private String displayContent;
    private String action;

    @Override
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String getDisplayContent() {
        return displayContent;
    }

    public void setDisplayContent(String displayContent) {
        this.displayContent = displayContent;
    }

    @Override
    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
