/*
 * Carries, through its public field, the name of the tab to switch to.
 */
package com.alibaba.mobileim.gingko.model.tab;

/**
 * EventBus事件：切换到名为tabName的tab（如"hot"、"help"）
 */
public class LocateTab {

    public String tabName;

    public LocateTab(String tabName) {
        this.tabName = tabName;
    }
}
