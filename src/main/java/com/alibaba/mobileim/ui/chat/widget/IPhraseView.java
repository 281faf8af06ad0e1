/*
 * Contract for a phrase bar that is shown on request and refreshed when the user role changes.
 */
package com.alibaba.mobileim.ui.chat.widget;

/**
 * 话术栏操作接口
 *
 */
public interface IPhraseView {

    void showPhraseView(int i, int phraseType, final int privateStoreEditVisible);
    /** 用户身份变换时，刷新话术栏*/
    void setUserIdentity(int currentRole);
}
