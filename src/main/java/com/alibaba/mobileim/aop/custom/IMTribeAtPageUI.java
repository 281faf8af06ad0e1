/*
 * Supplies one advice object for the tribe @-message pages by implementing the title bar, empty
 * view, second title bar, at-again and tab interfaces together, all bound to the pointcut given to
 * the constructor. Every method returns a neutral value: null for views and intents, 0 for color
 * and image resource ids, and false for the indicator line.
 */
package com.alibaba.mobileim.aop.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileimexternal.ui.aop.pointcuts.friends.CustomTitleBarAdvice;
import com.alibaba.mobileimexternal.ui.aop.pointcuts.tribeat.CustomEmptyViewInTribeAtMsgListUIAdvice;
import com.alibaba.mobileimexternal.ui.aop.pointcuts.tribeat.CustomTitleBarAdvice2;
import com.alibaba.mobileimexternal.ui.aop.pointcuts.tribeat.CustomTribeAtAgainAdvice;
import com.alibaba.mobileimexternal.ui.aop.pointcuts.tribeat.CustomTribeAtTabAdvice;

import java.util.ArrayList;

public class IMTribeAtPageUI extends BaseAdvice implements CustomTitleBarAdvice,
    CustomEmptyViewInTribeAtMsgListUIAdvice, CustomTitleBarAdvice2, CustomTribeAtAgainAdvice, CustomTribeAtTabAdvice{

    /**
     * Hands the pointcut to BaseAdvice unchanged.
     */
    public IMTribeAtPageUI(Pointcut pointcut) {
        super(pointcut);
    }


    /**
     * There are two getCustomTitle overloads because the title bar interfaces ask for a view for
     * an Activity host and for a Fragment host. Both return null here.
     */
    @Override
    public View getCustomTitle(Activity activity, Context context,
        LayoutInflater inflater) {
        return null;
    }

    @Override
    public View getCustomTitle(Fragment fragment, Context context,
        LayoutInflater inflater) {
        return null;
    }

    @Override
    public View getCustomEmptyViewInTribeAtMsgList(Context context) {
        return null;
    }

    /**
     * All four id getters return 0, which is never a valid Android resource id, so no custom color
     * or image is supplied.
     */
    @Override
    public int getCustomAtMsgTabTextColorId() {
        return 0;
    }

    @Override
    public int getCustomAtMsgTabIndicatorColorId() {
        return 0;
    }

    @Override
    public int getCustomRecAtMsgTabIndicatorImageSrcId() {
        return 0;
    }

    @Override
    public int getCustomSendAtMsgTabIndicatorImageSrcId() {
        return 0;
    }

    @Override
    public Intent getAtAgainIntent(Context context, ArrayList<YWTribeMember> selectTribeMember,
        String recentConversationId, String recentChattingAccount, long msgSendTime) {
        return null;
    }

    /**
     * No indicator line is requested for the tabs.
     */
    @Override
    public boolean isNeedDrawIndicatorLine() {
        return false;
    }
}
