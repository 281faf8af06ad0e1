/*
 * An Advice with one hook that returns the Intent to open, given the chosen members, the recent
 * conversation id and account, and the message send time.
 */
package com.alibaba.mobileimexternal.ui.aop.pointcuts.tribeat;

import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;

import java.util.ArrayList;

/**
 * 定制再次@未读成员的跳转
 */
public interface CustomTribeAtAgainAdvice extends Advice {

    Intent getAtAgainIntent(Context context, ArrayList<YWTribeMember> selectTribeMember, String recentConversationId,
                            String recentChattingAccount, long msgSendTime);
}
