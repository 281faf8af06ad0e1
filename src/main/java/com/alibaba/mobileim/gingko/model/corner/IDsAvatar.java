/*
 * Read-only avatar with a name, an icon and an id, kept from ProGuard shrinking.
 */
package com.alibaba.mobileim.gingko.model.corner;

import com.alibaba.mobileim.gingko.model.base.IKeepClassForProguard;

public interface IDsAvatar extends IKeepClassForProguard {
    public String getName();

    public String getIcon();

    public long getAvatarId();
}
