package com.alibaba.mobileim.lib.presenter.contact;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.WxContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.cache.ContactsCache;
import com.alibaba.mobileim.lib.presenter.account.Account;

import java.util.List;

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

    /**
     * The contact list that the SDK account loads after its sign-in: when the app signed in with
     * the same account, its contact manager, which keeps the app's account, syncs the friends into
     * the signed-in account's cache, the one that the app account binds after its sign-in.
     */
    @Override
    public void syncContacts(int versionID, IWxCallback iWxCallback) {
        String id = mAccount.getWXContext().getID();
        IContactManager app = appContactManager();
        if (app != null) {
            app.getContactsCache().setYwContactsCache(ContactsCache.getInstance(id));
            getContactsCache().setYwContactsCache(ContactsCache.getInstance(id));
            app.syncContacts(IContactManager.TYPE_FRIEND, iWxCallback);
        } else {
            super.syncContacts(versionID, iWxCallback);
        }
    }

    /** the friends that the app's contact manager keeps when the app signed in with this account */
    @Override
    public List<AbstractContact> getContacts(int filterTag) {
        IContactManager app = appContactManager();
        return app != null ? app.getContacts(filterTag) : super.getContacts(filterTag);
    }

    private IContactManager appContactManager() {
        IWangXinAccount app = WangXinApi.getInstance().getAccount();
        if (app != null && app.getContactManager() != null && TextUtils.equals(app.getLid(), mAccount.getWXContext().getID())
                && app.getContactManager() != this) {
            return app.getContactManager();
        }
        return null;
    }
}
