package com.alibaba.mobileim.ui.pub.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.mobileim.gingko.model.contact.PubContact;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.ui.pub.PublicPlatformAccountInfoActivity;
import com.alibaba.mobileim.ui.pub.PublicPlatformListActivity;
import com.alibaba.mobileim.ui.pub.PublicPlatformUserAdapter;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the public account list: the accounts that the server recommends (its helper list), or
 * the account found by a search for its nick. The list is the screen's own, changed on the main
 * thread; the screen is told through its callback.
 */
public class PublicPlatformListPresenter {
    private final Activity mActivity;
    private final ListView mListView;
    private final List mUserList;
    private final PublicPlatformListCallback mCallback;
    private final PublicPlatformUserAdapter mAdapter;
    private final List<PubContact> mRecommends = new ArrayList<PubContact>();
    private boolean mSearching;

    public PublicPlatformListPresenter(Context context, ListView listView, List userList,
                                       PublicPlatformListCallback callback, PublicPlatformUserAdapter adapter) {
        mActivity = (Activity) context;
        mListView = listView;
        mUserList = userList;
        mCallback = callback;
        mAdapter = adapter;
    }

    /**
     * Loads the recommended accounts into the list.
     */
    public void loadRecommends() {
        WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
            @Override
            public void run() {
                final List<PubContact> helper = MtopServiceManager.getInstance().getHelper();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRecommends.clear();
                        if (helper != null) {
                            mRecommends.addAll(helper);
                        }
                        if (!mSearching) {
                            showRecommends();
                        }
                        mCallback.getRecommandsNotify(!mRecommends.isEmpty());
                    }
                });
            }
        });
    }

    /**
     * Forgets the recommended accounts loaded so far.
     */
    public void clear() {
        mRecommends.clear();
        mUserList.clear();
    }

    /**
     * Shows the recommended accounts again, after a search.
     */
    public void showRecommends() {
        mSearching = false;
        mUserList.clear();
        mUserList.addAll(mRecommends);
        mAdapter.notifyDataSetChangedWithAsyncLoad();
    }

    /**
     * Looks the account up by its nick and shows it alone.
     */
    public void search(final String nick, boolean more, boolean searchMode) {
        mSearching = true;
        WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
            @Override
            public void run() {
                final PubContact found = MtopServiceManager.getInstance().getPubAccountInfoByNick(nick, null);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mUserList.clear();
                        if (found != null) {
                            found.setSearchMode(true);
                            mUserList.add(found);
                        }
                        mAdapter.notifyDataSetChangedWithAsyncLoad();
                        mCallback.searchNotify(found != null);
                    }
                });
            }
        });
    }

    /**
     * Opens the tapped account's screen, which answers with the account as it leaves it.
     */
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        int index = position - mListView.getHeaderViewsCount();
        if (index < 0 || index >= mUserList.size()) {
            return;
        }
        Intent intent = new Intent(mActivity, PublicPlatformAccountInfoActivity.class);
        intent.putExtra(PublicPlatformAccountInfoActivity.PUBLIC_PLATFORM_USERINFO, (PubContact) mUserList.get(index));
        mActivity.startActivityForResult(intent, PublicPlatformListActivity.RequestCode);
    }
}
