package com.alibaba.mobileim.gingko.model.corner;

/**
 * The avatar that a commenter shows under: its name, its icon and its id.
 */
public class DsAvatar implements IDsAvatar {
    private String name;
    private String icon;
    private long avatarId;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getIcon() {
        return icon;
    }

    @Override
    public long getAvatarId() {
        return avatarId;
    }
}
