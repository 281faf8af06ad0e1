package com.alibaba.mobileim.lib.presenter.contact;

import android.content.Context;

import com.alibaba.mobileim.gingko.presenter.contact.WxContactManager;
import com.alibaba.mobileim.lib.presenter.account.Account;

/**
 * The contacts of an SDK account: the contact manager of the app over the account's own
 * contact cache and database.
 */
public class ContactManager extends WxContactManager {

    private final Account mAccount;

    public ContactManager(Account account, Context context) {
        super(account.getWXContext(), context);
        mAccount = account;
    }

    public Account getAccount() {
        return mAccount;
    }
}
