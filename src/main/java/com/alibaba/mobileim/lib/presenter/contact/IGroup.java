package com.alibaba.mobileim.lib.presenter.contact;

import java.util.List;

/**
 * 联系人分组类
 */
public interface IGroup {
    /**
     * 分组的名字
     */
    String getName();

    /**
     * 当前分组中的联系人
     */
    List<IIMContact> getContacts();

    /**
     * 当前分组的id
     */
    long getId();

    /**
     * 当前分组的父分组的id
     */
    long getParentId();
}
