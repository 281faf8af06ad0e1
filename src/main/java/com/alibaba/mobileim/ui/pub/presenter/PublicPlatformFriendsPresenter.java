package com.alibaba.mobileim.ui.pub.presenter;

import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.contact.PubContact;

import java.util.List;

/**
 * The public accounts that the user follows, as the account's public account manager keeps them.
 */
public class PublicPlatformFriendsPresenter {

    public List<PubContact> getFriendList() {
        return WangXinApi.getInstance().getAccount().getPubAccountManager().getLocalPubContacts();
    }
}
