package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.conversation.YWConversation;

public interface CustomAdvancedChattingTitleAdvice extends Advice {

    View getCustomTitleView(Fragment fragment, Context context, LayoutInflater inflater, YWConversation conversation, Intent usePragmentIntentfromconfig);
}
