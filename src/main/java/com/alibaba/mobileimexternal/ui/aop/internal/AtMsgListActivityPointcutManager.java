/*
 * Lets an integrator customize the tribe @-message list screen. Each method fetches the registered
 * Advice through getAdvices and checks whether it implements that feature's advice interface. If
 * it does, the method delegates to it; otherwise it returns a neutral default of null, 0 or false.
 * Only one Advice object is checked, so customizing several features at once requires that object
 * to implement several of these interfaces. Each call reads the advice again, and nothing is
 * cached here.
 */
package com.alibaba.mobileimexternal.ui.aop.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.aop.internal.PointcutManager;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileimexternal.ui.aop.pointcuts.tribeat.CustomEmptyViewInTribeAtMsgListUIAdvice;
import com.alibaba.mobileimexternal.ui.aop.pointcuts.tribeat.CustomTitleBarAdvice2;
import com.alibaba.mobileimexternal.ui.aop.pointcuts.tribeat.CustomTribeAtOperAdvice;
import com.alibaba.mobileimexternal.ui.aop.pointcuts.tribeat.CustomTribeAtTabAdvice;

public class AtMsgListActivityPointcutManager extends PointcutManager<Activity>{

    public AtMsgListActivityPointcutManager(Activity t) {
        super(t);
    }

    public View getCustomTitle() {
        Advice advice = getAdvices();
        View title = null;
        if (advice instanceof CustomTitleBarAdvice2) {
            CustomTitleBarAdvice2 titleBar = (CustomTitleBarAdvice2) advice;
            // The inflater comes from the host Activity, which is also passed as both the pointcut
            // and the context, so the custom title is inflated against that Activity. Null is
            // returned when the advice is not a CustomTitleBarAdvice2.
            LayoutInflater inflater = (LayoutInflater) pointcut
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            title = titleBar.getCustomTitle(pointcut, pointcut, inflater);
        }
        return title;
    }
    
    /**
     * 0 is not a valid Android resource id, so returning it when no CustomTribeAtTabAdvice is
     * present marks the value as not customized. The three getters below follow the same rule.
     */
    public int getCustomAtMsgTabIndicatorColorId() {
        Advice advice = getAdvices();
        if (advice instanceof CustomTribeAtTabAdvice) {
           return  ((CustomTribeAtTabAdvice)advice).getCustomAtMsgTabIndicatorColorId();
        }
        return 0;
    }
    
    public int getCustomAtMsgTabTextColorId() {
        Advice advice = getAdvices();
        if (advice instanceof CustomTribeAtTabAdvice) {
           return  ((CustomTribeAtTabAdvice)advice).getCustomAtMsgTabTextColorId();
        }
        return 0;
    }
    
    public int getCustomRecAtMsgTabIndicatorImageSrcId() {
        Advice advice = getAdvices();
        if (advice instanceof CustomTribeAtTabAdvice) {
           return  ((CustomTribeAtTabAdvice)advice).getCustomRecAtMsgTabIndicatorImageSrcId();
        }
        return 0;
    }
    
    public int getCustomSendAtMsgTabIndicatorImageSrcId() {
        Advice advice = getAdvices();
        if (advice instanceof CustomTribeAtTabAdvice) {
           return  ((CustomTribeAtTabAdvice)advice).getCustomSendAtMsgTabIndicatorImageSrcId();
        }
        return 0;
    }
    
    /**
     * Without a CustomTribeAtTabAdvice, the indicator line is reported as not needed.
     */
    public boolean isNeedDrawIndicatorLine() {
        Advice advice = getAdvices();
        if (advice instanceof CustomTribeAtTabAdvice) {
           return ((CustomTribeAtTabAdvice)advice).isNeedDrawIndicatorLine();
        }
        return false;
    }
    
    /**
     * 自定义@消息点击处理的Activity，比如自定义ConversationActivity
     */
    public Class getChattingActivityClass(){
        // Shares the CustomTribeAtOperAdvice check with getStartChatActivityIntent below, so one
        // advice object supplies both. Returns null when that advice is absent.
        Advice advice = getAdvices();
        if (advice instanceof CustomTribeAtOperAdvice) {
            return ((CustomTribeAtOperAdvice) advice).getChattingActivityClass();
        }
        return null;
    }
    
    /**
     * 自定义@消息列表为空时显示的View
     */
    public View getCustomEmptyView(Context cxt){
        // Uses the Context the caller passes, not the pointcut Activity.
        Advice advice = getAdvices();
        if (advice instanceof CustomEmptyViewInTribeAtMsgListUIAdvice) {
            return ((CustomEmptyViewInTribeAtMsgListUIAdvice) advice).getCustomEmptyViewInTribeAtMsgList(cxt);
        }
        return null;
    }
    
    /**
     * 为@消息自定义聊天界面
     * @param cxt
     * @param account
     * @param appKey
     * @param message
     * @return
     */
    public Intent getStartChatActivityIntent(Context cxt, String account, String appKey,YWMessage message) {
        Advice advice = getAdvices();
        if (advice instanceof CustomTribeAtOperAdvice) {
            Intent intent= ((CustomTribeAtOperAdvice) advice).getStartChatActivityIntent(cxt, account, appKey,message);
            return intent;
        }
        return null;
    }
}
