/*
 * Abstract fragment that serves as a pointcut. It hands each registered advice to its own
 * PointcutManager, built with this fragment, and asks that manager for a custom title view.
 */
package com.alibaba.mobileimexternal.ui.aop.aspectfragment;

import android.view.View;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.kit.common.IMBaseFragment;
import com.alibaba.mobileimexternal.ui.aop.pointcut.PointcutManager;

public abstract class AspectFriendsFragment extends IMBaseFragment implements Pointcut {
    private final PointcutManager pointcutManager = new PointcutManager(this );

    @Override
    public void registerAdvice(Advice advice){
        pointcutManager.registerAdvice(advice);
    }
    public View getCustomTitle(){
        return  pointcutManager.getCustomTitle();
    }
  
}
