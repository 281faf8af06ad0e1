/*
 * Read-only feel with an icon, a name and an id, kept from ProGuard.
 */
package com.alibaba.mobileim.gingko.model.corner;

import com.alibaba.mobileim.gingko.model.base.IKeepClassForProguard;

public interface IDsFeel extends IKeepClassForProguard {
    public String getIcon();

    public String getName();

    public long getFeelId();
}
