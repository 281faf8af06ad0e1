/*
 * Declares hooks that let the host app put its own layout at the bottom of the chat Fragment and
 * set up the inflated View.
 */
package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.conversation.YWConversation;

public interface CustomChattingFragmentCommonAdvice extends Advice {

    /**
     * Returns an int layout id chosen from the Fragment, the conversation and the Intent.
     */
    int getCustomBottomLayoutId(Fragment fragment, YWConversation conversation, Intent intent);

    void onCustomBottomLayoutInflated(Fragment fragment, YWConversation ywConversation, View view);
}
