/*
 * Defines one public string constant whose value is share_uid.
 */
package com.alibaba.mobileim.ui.thirdapp;

public class ShareParamConstant {
    public static final String UID = "share_uid";
}
