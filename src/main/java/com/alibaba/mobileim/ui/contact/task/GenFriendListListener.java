/*
 * Receives a built friend list: contacts as a list of lists, the tribe groups, and whether the
 * tribe unread count changed.
 */
package com.alibaba.mobileim.ui.contact.task;

import com.alibaba.mobileim.gingko.presenter.contact.IGroup;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;

import java.util.List;

public interface GenFriendListListener {
    public void onGenFriendListResult(List<List<IWxContact>> mWangxinFriends, List<IGroup> mTribeFriends,boolean tribeRedUnreadNumChange);
}
