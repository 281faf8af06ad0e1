/*
 * Contract of the support kit that SupportPluginKitFactoryMgr's factory creates; XSupportKitImpl
 * is the implementation shown.
 */
package com.alibaba.mobileim.xplugin.support.interfacex;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.kit.contact.IYWContactsFragmentMgr;

/**
 * The support plugin's screens: conversation and contact lists for open and Taobao accounts,
 * friend selection, contact search and feedback.
 */
public interface IXSupportKit {
    /**
     * In XSupportKitImpl, all four contacts getters throw IllegalStateException rather than
     * return.
     */
    IYWContactsFragmentMgr getOpenContactsFragment();

    IYWContactsFragmentMgr getTBContactsFragment();

    Class<? extends Fragment> getOpenContactsFragmentClass();

    Class<? extends Fragment> getTBContactsFragmentClass();

    /**
     * Both fragment and Class getters exist, so a caller can either add an instance or instantiate
     * by class.
     */
    Fragment getOpenConversationFragment();

    Fragment getTBConversationFragment();

    Class<? extends Fragment> getOpenConversationFragmentClass();

    Class<? extends Fragment> getTBConversationFragmentClass();

    Intent getConversationActivityIntent(Context context);

    Intent getSelectFriendsActivityIntent(Context context);

    IXSupportContactsSearchAdapter createContactsSearchAdapter();

    /**
     * This may be null, as XSupportKitImpl shows, meaning feedback is unavailable.
     */
    IXSupportFeedbackAPI createFeedbackAPI();
}
