/*
 * Lets an integrator customize the screen for choosing tribe members to @. A CustomTitleBarAdvice2
 * supplies a custom title, and a CustomTribeAtSelectMemberAdvice supplies a search view and an
 * OK-button color. Each getter reads the advice again and falls back to null or 0.
 */
package com.alibaba.mobileimexternal.ui.aop.internal;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.aop.internal.PointcutManager;
import com.alibaba.mobileimexternal.ui.aop.pointcuts.tribeat.CustomTitleBarAdvice2;
import com.alibaba.mobileimexternal.ui.aop.pointcuts.tribeat.CustomTribeAtSelectMemberAdvice;

public class SelectTribeAtMemberPointcutManager extends PointcutManager<Activity>{
    
    public SelectTribeAtMemberPointcutManager(Activity t) {
        super(t);
    }

    public View getCustomTitleView() {
        Advice advice = getAdvices();
        View customTitle = null;
        if (advice instanceof CustomTitleBarAdvice2) {
            CustomTitleBarAdvice2 titleBar = (CustomTitleBarAdvice2) advice;
            // The title is inflated with the host Activity's own LayoutInflater, and the Activity
            // is passed as both the pointcut and the context.
            LayoutInflater inflater = (LayoutInflater) pointcut
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            customTitle =  titleBar.getCustomTitle(pointcut, pointcut, inflater);
        }
        return customTitle;
    }

    public View getCustomSearchView(Context context){
        Advice advice = getAdvices();
        if (advice instanceof CustomTribeAtSelectMemberAdvice) {
            return ((CustomTribeAtSelectMemberAdvice) advice).getCustomSearchView(context);
        }
        return  null;
    }
    
    /**
     * 0 is the fallback when no CustomTribeAtSelectMemberAdvice is registered.
     */
    public int getCustomAtOkButtonColor(Context context){
        Advice advice = getAdvices();
        if (advice instanceof CustomTribeAtSelectMemberAdvice) {
            return ((CustomTribeAtSelectMemberAdvice) advice).getCustomAtOkButtonColor(context);
        }
        return  0;
    }
}
