package com.alibaba.mobileim.aop.pointcuts.contacts;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.contact.IYWContact;

/**
 * 联系人列表项的点击
 */
public interface CustomListItemAdvice extends Advice {

    /**
     * @return true表示已处理，不再执行默认操作
     */
    boolean onListItemClick(Fragment fragment, IYWContact contact);

    /**
     * @return true表示已处理，不再执行默认操作
     */
    boolean onListItemLongClick(Fragment fragment, IYWContact contact);
}
