package com.alibaba.mobileim.gingko.model.corner;

/**
 * One feel that a post can be answered with: its icon, its name and its id.
 */
public class DsFeel implements IDsFeel {
    private String icon;
    private String name;
    private long feelId;

    @Override
    public String getIcon() {
        return icon;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public long getFeelId() {
        return feelId;
    }
}
