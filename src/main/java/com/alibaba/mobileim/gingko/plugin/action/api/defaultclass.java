package com.alibaba.mobileim.gingko.plugin.action.api;

/**
 * Action parser bound under "defaultclass"; it offers no action yet.
 */
public class defaultclass {
}
