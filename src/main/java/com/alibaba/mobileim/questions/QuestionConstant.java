/*
 * Static question settings: a mutable flag, starting false, for the mobile-data dialog, plus a
 * share-icon address.
 */
package com.alibaba.mobileim.questions;

public class QuestionConstant {
    //每次进入APP弹一次流量提示dialog
    public static boolean hasShownMobileDialog = false;
    public static final String QUESTION_SHARE_ICON = "https://img.alicdn.com/tps/" +
            "TB1HzUNKFXXXXaoXFXXXXXXXXXX-108-108.png";
}
