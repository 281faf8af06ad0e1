package com.alibaba.mobileim.lib.custom;

/**
 * Looks of the red packet screens that an app may register with HongbaoCustomManager: drawable
 * ids (0 keeps the default) and head corner radii (0 keeps the default).
 */
public interface HongbaoCustomUI {
    int getRedPocketBg();

    int getRedPocketTopBg();

    int getRedPocketSendBtnBg();

    float getHeadViewCornerRadius();

    float getSmallHeadViewCornerRadius();
}
