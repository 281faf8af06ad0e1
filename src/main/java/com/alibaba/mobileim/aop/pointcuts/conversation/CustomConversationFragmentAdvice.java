/*
 * Hooks for search in the conversation list Fragment: enable it, prepare data, begin a search,
 * supply a search View wired to a given click listener, and an initial scroll distance.
 */
package com.alibaba.mobileim.aop.pointcuts.conversation;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;

import com.alibaba.mobileim.aop.Advice;

public interface CustomConversationFragmentAdvice extends Advice {

    boolean enableSearchConversations(Fragment fragment);

    boolean initSearchData(Fragment fragment);

    boolean onBeginSearch(Fragment fragment);

    View getCustomSearchView(Fragment fragment, OnClickListener clickListener);

    int getInitScrollDistance(Fragment fragment);
}
