/*
 * Callbacks tied to the chat Fragment's lifecycle, plus back press, activity results and the start
 * and end of init with an IMChattingBizService. Most take the Fragment and conversation; onStart
 * gets the Intent and a ChattingDetailPresenter instead.
 */
package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.aop.custom.IMChattingBizService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.kit.chat.presenter.ChattingDetailPresenter;

public interface CustomFragmentLifeCycleAdvice extends Advice {

    void init(Fragment fragment, YWConversation conversation);

    void onStart(Fragment fragment, Intent intent, ChattingDetailPresenter presenter);

    void onActivityCreated(Bundle bundle, Fragment fragment, YWConversation conversation);

    void onResume(Fragment fragment, YWConversation conversation);

    void onStop(Fragment fragment, YWConversation conversation);

    void onDestroy(Fragment fragment, YWConversation conversation);

    /**
     * onDestory takes no arguments and is a separate method from onDestroy(Fragment,
     * YWConversation); an implementation must provide both.
     */
    void onDestory();

    boolean onBackPressed(Fragment fragment);

    void onActivityResult(Fragment fragment, YWConversation conversation, int requestCode, int resultCode, Intent intent);

    void onInitStarted(IMChattingBizService service);

    void onInitFinished(IMChattingBizService service);
}
