/*
 * Shows the contacts returned by getContacts(16) through RecommederColumnAdapter, shows an empty
 * view when none exist, and opens a contact's info page on tap. The contact listener is registered
 * in onResume and unregistered in onPause, so onChange updates the list only while the activity is
 * in the foreground. onChange for type 16 refills the same list in place. A returned result with
 * isFriend equal to 1 removes that contact from the list.
 */
package com.alibaba.mobileim.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IContactListListener;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.contact.adapter.NormalContactsAdapter;
import com.alibaba.mobileim.ui.contact.adapter.RecommederColumnAdapter;
import com.alibaba.mobileim.ui.contact.presenter.PresenterUtil;

import java.util.List;

/**
 * @category 推荐好友列表对应的Activity
 */
public class FriendsRecommendActivity extends BaseActivity implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, IContactListListener {

    private NormalContactsAdapter mAdapter;

    private ListView mListview;

    private IContactManager mContactManager;

    /**
     * The list from getContacts(16), which the adapter is built on. It is only ever modified in
     * place, by onChange and onActivityResult.
     */
    private List<AbstractContact> mContactList;

    /**
     * Largest visibleItemCount seen in onScroll; it only grows and is passed to the adapter.
     */
    private int max_visible_item_count = 0;

    private View mListEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Page tracking is set up only in non-debug builds.
        if (!IMChannel.DEBUG) {
            setNeedTBS(true);
            createPage("WangXin_Stranger");
        }
        setContentView(R.layout.base_listview);
        init();
    }

    private void init() {
        setBackListener();
        setTitle(R.string.recommend_friend);
        IWangXinAccount account = WangXinApi.getInstance().getAccount();
        if (account == null) {
            // finish() does not return, so nothing below runs and mContactList, mAdapter and
            // mListview stay null.
            finish();
        } else {
            mContactManager = account.getContactManager();
            mContactList = mContactManager.getContacts(16);
            mListEmptyView = findViewById(R.id.list_empty_view);
            TextView empty_text = (TextView) findViewById(R.id.empty_text);
            empty_text.setText(getResources().getString(R.string.recommand_list_empty));
            mListview = (ListView) findViewById(R.id.listview);
            mListview.setOnItemClickListener(this);
            mListview.setOnScrollListener(this);
            mListview.setFooterDividersEnabled(false);// Hide footer dividers
            mAdapter = new RecommederColumnAdapter(this, mContactList);
            mListview.setAdapter(mAdapter);
            setBackToListTop(mListview, R.id.title);

            // The empty view is only shown here, never hidden; onChange later decides it both
            // ways.
            if (mContactList.size() == 0) {
                mListEmptyView.setVisibility(View.VISIBLE);
            }

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Redraws with async loading on every return to the foreground, but only when the list has
        // rows.
        if (mContactList.size() > 0 && mAdapter != null) {
            mAdapter.notifyDataSetChangedWithAsyncLoad();
        }
        if (mContactManager != null) {
            mContactManager.registerContactsListener(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mContactManager != null) {
            mContactManager.unRegisterContactsListener(this);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        max_visible_item_count = (visibleItemCount <= max_visible_item_count) ? max_visible_item_count : visibleItemCount;
        if (mAdapter != null) {
            mAdapter.setMaxVisibleItem(max_visible_item_count);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Reloads through the adapter when scrolling stops, at the same moment the max visible
        // count has settled.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mAdapter != null) {
            mAdapter.notifyDataSetChangedWithAsyncLoad();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // No header or footer views are added, so the position is used directly as the list index.
        if (mContactList != null && position >= 0 && position < mContactList.size()) {
            PresenterUtil.startFriendInfo(this, mContactList.get(position));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    @Override
    public void onNewContact(IWxContact[] contact) {

    }

    @Override
    public void onDeleteContact(String[] contact) {

    }

    @Override
    public void onChange(int type) {
        // Ignores updates that arrive while the activity is finishing.
        if (isFinishing()) {
            return;
        }
        if (type == 16) {//陌生人更新,刷新列表
            List<AbstractContact> strangers = mContactManager.getContacts(16);
            if (mContactList != null) {
                mContactList.clear();
                mContactList.addAll(strangers);
            }
            if (mContactList == null || mContactList.isEmpty()) {
                mListEmptyView.setVisibility(View.VISIBLE);
            } else {
                mListEmptyView.setVisibility(View.GONE);
            }
            // The empty view is updated before the redraw, so both reflect the refilled list.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on RESULT_OK, and then removes the contact only when the result carries
        // isFriend equal to 1 and a matching userId.
        if (resultCode == RESULT_OK) {
            String userId = data.getStringExtra("userId");
            int isFriend = data.getIntExtra("isFriend", 0);
            if (isFriend == 1) {
                for (IWxContact item : mContactList) {
                    if (userId.equals(item.getLid())) {
                        // The break right after the removal matters: continuing the for-each loop
                        // over a list that was just changed would throw
                        // ConcurrentModificationException.
                        mContactList.remove(item);
                        mAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
