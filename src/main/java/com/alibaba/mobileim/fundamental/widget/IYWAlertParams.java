package com.alibaba.mobileim.fundamental.widget;

/**
 * What the app hands to a custom alert dialog of the kit's customer, who knows its kind from the
 * dialog id.
 */
public interface IYWAlertParams {
}
