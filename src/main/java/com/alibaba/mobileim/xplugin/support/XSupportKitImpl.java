/*
 * Answers IXSupportKit: conversation getters hand out a new fragment or its class, the two intent
 * getters build explicit intents from the caller's context, and each search adapter request gets a
 * new ContactsSearchAdapter.
 */
package com.alibaba.mobileim.xplugin.support;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.kit.OpenConversationFragment;
import com.alibaba.mobileim.kit.TBConversationFragment;
import com.alibaba.mobileim.kit.contact.IYWContactsFragmentMgr;
import com.alibaba.mobileim.ui.WxConversationActivity;
import com.alibaba.mobileim.ui.selectfriend.SelectFriendsActivity;
import com.alibaba.mobileim.ui.selectfriend.adapter.ContactsSearchAdapter;
import com.alibaba.mobileim.xplugin.support.interfacex.IXSupportContactsSearchAdapter;
import com.alibaba.mobileim.xplugin.support.interfacex.IXSupportFeedbackAPI;
import com.alibaba.mobileim.xplugin.support.interfacex.IXSupportKit;

/**
 * The support plugin's screens. This build holds no contacts fragment for open or Taobao accounts
 * and no feedback part: the contacts methods throw, and createFeedbackAPI returns null, which
 * FeedbackAPI reports as the plugin's absence.
 */
public class XSupportKitImpl implements IXSupportKit {

    /**
     * All four contacts methods share this message; IllegalStateException is unchecked, so callers
     * must avoid these methods rather than catch a declared error.
     */
    private static final String NO_CONTACTS = "The support plugin's contacts screen is not in this build.";

    @Override
    public IYWContactsFragmentMgr getOpenContactsFragment() {
        throw new IllegalStateException(NO_CONTACTS);
    }

    @Override
    public IYWContactsFragmentMgr getTBContactsFragment() {
        throw new IllegalStateException(NO_CONTACTS);
    }

    @Override
    public Class<? extends Fragment> getOpenContactsFragmentClass() {
        throw new IllegalStateException(NO_CONTACTS);
    }

    @Override
    public Class<? extends Fragment> getTBContactsFragmentClass() {
        throw new IllegalStateException(NO_CONTACTS);
    }

    @Override
    public Fragment getOpenConversationFragment() {
        // Each call returns a separate fragment, so a caller adding it twice gets two instances.
        return new OpenConversationFragment();
    }

    @Override
    public Fragment getTBConversationFragment() {
        return new TBConversationFragment();
    }

    @Override
    public Class<? extends Fragment> getOpenConversationFragmentClass() {
        // The class getters let a caller create the fragment itself, for instance for a fragment
        // manager that restores fragments by class.
        return OpenConversationFragment.class;
    }

    @Override
    public Class<? extends Fragment> getTBConversationFragmentClass() {
        return TBConversationFragment.class;
    }

    @Override
    public Intent getConversationActivityIntent(Context context) {
        // This is an explicit intent only; the caller still starts it and adds any extras or
        // flags.
        return new Intent(context, WxConversationActivity.class);
    }

    @Override
    public Intent getSelectFriendsActivityIntent(Context context) {
        return new Intent(context, SelectFriendsActivity.class);
    }

    @Override
    public IXSupportContactsSearchAdapter createContactsSearchAdapter() {
        // The adapter is uninitialised; init must receive the activity, contact list and kit
        // before it is notified.
        return new ContactsSearchAdapter();
    }

    @Override
    public IXSupportFeedbackAPI createFeedbackAPI() {
        // Any caller of this must check for null before calling methods on the result.
        return null;
    }
}
