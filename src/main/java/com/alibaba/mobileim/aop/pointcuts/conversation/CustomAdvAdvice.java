/*
 * Hooks for an ad area in the conversation list: set up on an Activity and ListView, then play,
 * show, hide and tear down; only advInit gets the views.
 */
package com.alibaba.mobileim.aop.pointcuts.conversation;

import android.app.Activity;
import android.widget.ListView;

import com.alibaba.mobileim.aop.Advice;

public interface CustomAdvAdvice extends Advice {

    void advInit(Activity activity, ListView xListView);

    void advPlay();

    void showAdv();

    void hiddenAdv();

    void destoryAdv();
}
