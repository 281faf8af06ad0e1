/*
 * One hook returning an Intent for a clicked conversation row, given the Fragment and
 * conversation.
 */
package com.alibaba.mobileim.aop.pointcuts.conversation;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.conversation.YWConversation;

public interface CustomConversationItemClickAdvice extends Advice {

    Intent getConversationItemClickIntent(Fragment fragment, YWConversation conversation);
}
