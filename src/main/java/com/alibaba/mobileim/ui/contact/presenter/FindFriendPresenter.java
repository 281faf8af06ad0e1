/*
 * Opens the contacts list or the friend-add screen from the activity it was built with, using
 * plain intents. The contact manager is looked up once from the current account at construction
 * and stays null when there is no account.
 */
package com.alibaba.mobileim.ui.contact.presenter;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.ui.contact.ContactsActivity;
import com.alibaba.mobileim.ui.contact.FriendAddActivity;

public class FindFriendPresenter {

    private Activity context;

    private IContactManager mContactManager;
    /**
     * The activity must stay usable for as long as the presenter is, since both start methods
     * launch their intents from it.
     */
    public FindFriendPresenter(Activity context) {
        this.context = context;
        IWangXinAccount account = WangXinApi.getInstance().getAccount();
        if (account != null) {
            mContactManager = account.getContactManager();
        }
    }

    public void loadInfo() {

    }

    public void onActivityResult(String key, int resultCode) {

    }

    public void startContactsActivity() {
        Intent intent = new Intent(context, ContactsActivity.class);
        context.startActivity(intent);
    }

    public void startSearchActivity() {
        Intent intent = new Intent(context, FriendAddActivity.class);
        context.startActivity(intent);
    }
}
