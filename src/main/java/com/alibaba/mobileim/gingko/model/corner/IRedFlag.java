/*
 * Exposes a single int red-flag value, kept from ProGuard.
 */
package com.alibaba.mobileim.gingko.model.corner;

import com.alibaba.mobileim.gingko.model.base.IKeepClassForProguard;

public interface IRedFlag extends IKeepClassForProguard {
    public int getRedflag();
}
