/*
 * Lets an integrator customize the contacts Fragment through the registered Advice. It follows the
 * same pattern as the other pointcut managers: fetch the advice, check it with instanceof,
 * delegate, and fall back to a default when the advice lacks that interface. Unlike the
 * Activity-based managers, it gets its context from pointcut.getActivity(), so calls that use it
 * must happen while the Fragment is attached to an Activity.
 */
package com.alibaba.mobileimexternal.ui.aop.internal;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.aop.internal.PointcutManager;
import com.alibaba.mobileimexternal.ui.aop.pointcuts.friends.CustomTitleBarAdvice;
import com.alibaba.mobileim.aop.pointcuts.contacts.CustomContactsConfigAdvice;
import com.alibaba.mobileim.aop.pointcuts.contacts.CustomListItemAdvice;
import com.alibaba.mobileim.contact.IYWContact;

public class ContactsFragmentPointcutManager extends PointcutManager<Fragment> {
    
    public ContactsFragmentPointcutManager(Fragment t) {
        super(t);
    }
    
    public View getCustomContactsFragmentTitle() {
        Advice advice = getAdvices();
        View title = null;
        if (advice instanceof CustomTitleBarAdvice) {
            CustomTitleBarAdvice titleBar = ((CustomTitleBarAdvice) advice);
            LayoutInflater inflater = (LayoutInflater) pointcut.getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            title = titleBar.getCustomTitle(pointcut, pointcut.getActivity(), inflater);
        }
        return title;
    }
    
    /**
     * 可以控制联系人Fragment是否同步在线状态
     * @return
     */
    public boolean enableSyncContactOnlineStatus() {
        Advice advice = getAdvices();
        if (advice instanceof CustomContactsConfigAdvice) {
            return ((CustomContactsConfigAdvice) advice).enableSyncContactOnlineStatus(pointcut,pointcut.getActivity());
        }
        // Online-status sync is on by default, and only a CustomContactsConfigAdvice can turn it
        // off.
        return true;
    }


    /**
     * Both click hooks return false when no CustomListItemAdvice is registered. Otherwise the
     * advice's own boolean is passed through unchanged.
     */
    public boolean onListItemClick(IYWContact contact) {
        Advice advice = getAdvices();
        if (advice instanceof CustomListItemAdvice) {
            return ((CustomListItemAdvice) advice).onListItemClick(pointcut,contact);
        }
        return false;
    }



    public boolean onListItemLongClick(IYWContact contact)
    {
        Advice advice = getAdvices();
        if (advice instanceof CustomListItemAdvice) {
            return ((CustomListItemAdvice) advice).onListItemLongClick(pointcut,contact);
        }
        return false;
    }

}
