/*
 * Process-wide single holder for one tribe member list. Get, set and clear synchronize on the
 * instance, so each caller sees the latest reference. The list is stored as given, not copied, and
 * after a clear getTribeMemberList returns null until the list is set again.
 */
package com.alibaba.mobileim.tribeinfo.ui.contact;

import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;

import java.util.List;

/**
 * 群资料页取到的成员列表，群成员页打开时直接使用，群资料页关闭时清空
 */
public class TribeMemberListCache {

    private static final TribeMemberListCache sInstance = new TribeMemberListCache();

    private List<IWxContact> mTribeMemberList;

    public static TribeMemberListCache getInstance() {
        return sInstance;
    }

    public synchronized List<IWxContact> getTribeMemberList() {
        return mTribeMemberList;
    }

    public synchronized void setTribeMemberList(List<IWxContact> tribeMemberList) {
        mTribeMemberList = tribeMemberList;
    }

    public synchronized void clearmTribeMemberList() {
        mTribeMemberList = null;
    }
}
