/*
 * Shows the account's contacts as an alphabetically sorted pull-to-refresh list, with a header
 * view, an empty hint and a letter sidebar for jumping to a section. onCreate needs an account and
 * then runs init and initView in that order. init registers this activity as the contact listener
 * and builds FriendsAdapter over the shared mContactList. initAlphaContacts reloads that list off
 * the UI thread, then refills it in place on the UI thread. Contact-change callbacks and a
 * successful pull-down sync both run the same reload. A row tap opens a chat through
 * conversation-manager callbacks, and a long press offers deletion. Scrolling and letter touches
 * drive the adapter's avatar loading.
 */
package com.alibaba.mobileim.ui.contact;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.fundamental.widget.DummyHeadListView;
import com.alibaba.mobileim.fundamental.widget.LetterListView;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshBase;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshDummyHeadListView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.gingko.model.contact.PubContact;
import com.alibaba.mobileim.gingko.model.conversation.ConversationType;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IContactListListener;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversationManager;
import com.alibaba.mobileim.ui.chat.ChattingUtil;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.contact.adapter.FriendsAdapter;
import com.alibaba.mobileim.ui.search.WxFTSSearchActivity;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.QuickSort;
import com.alibaba.mobileim.utility.UserContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Desc 好友页面
 */
public class FriendsContactActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, IContactListListener {

    /**
     * Built once in init over mContactList; every reload refills that same list object rather than
     * assigning a new one.
     */
    private FriendsAdapter mFriendsAdapter;
    private IWangXinAccount mAccount;
    private IContactManager mContactManager;
    private DummyHeadListView mListView;
    private View mEmptyImage;
    private TextView mEmptyText;

    private TextView mOverlay;

    private View mHeadView;
    /**
     * Largest visibleItemCount reported by onScroll so far; it only grows and is passed to the
     * adapter.
     */
    private int mMaxVisibleCount;

    private TextView titleButton;
    private TextView titleBack;
    private TextView titleText;

    private PullToRefreshDummyHeadListView mPullToRefreshListView;

    private UserContext userContext;

    /**
     * Contacts in display order; row index i maps to list position i plus the header count. Only
     * onPostExecute of initAlphaContacts changes its contents.
     */
    private List mContactList = new ArrayList();

    private LetterListView mLetterView;

    private Handler mHandler = new Handler();
    /**
     * Hides the letter overlay; the letter listener re-posts it on each touch so the overlay stays
     * up until 1500 ms after the last one.
     */
    private Runnable mOverlayGone = new Runnable() {
        @Override
        public void run() {
            mOverlay.setVisibility(View.GONE);
        }
    };

    /**
     * Avatar loading posted with a 200 ms delay and cancelled on each new letter touch, so a fast
     * drag along the sidebar triggers one load after it stops.
     */
    private Runnable mLoadAvatar = new Runnable() {

        @Override
        public void run() {
            mFriendsAdapter.loadAsyncTask();
        }

    };

    private IConversationManager mConversationManager;
    /**
     * Result of createP2PConversation; result[0] is read as the conversation id and opened with a
     * P2P chat intent. Errors and progress are ignored, so a failed create just opens nothing.
     */
    private IWxCallback mCreateConversionResult = new IWxCallback() {

        @Override
        public void onSuccess(Object... result) {
            String lid = (String) result[0];
            Intent intent = ChattingUtil.getP2PIntent(FriendsContactActivity.this, lid);
            startActivity(intent);
        }

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onError(int code, String info) {
        }

    };

    /**
     * Result of createPubConversation; the returned id goes to startConversion together with the
     * Public conversation type value.
     */
    private IWxCallback mCreatePubConversionResult = new IWxCallback() {

        @Override
        public void onSuccess(Object... result) {
            String lid = (String) result[0];
            startConversion(lid, ConversationType.WxConversationType.Public.getValue());
        }

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onError(int code, String info) {
        }

    };

    /**
     * Top offset in pixels for setSelectionFromTop, from 45 dp times screen density; at density
     * 2.0 it is (int)(2.0 * 45.0) = 90.
     */
    private int tabBarHeight;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mAccount = WangXinApi.getInstance().getAccount();
        // Without an account the method returns before setContentView, init and initView, so no
        // listener is registered and onDestroy's null check skips unregistering.
        if (mAccount == null) {
            return;
        }
        userContext = (UserContext) getIntent().getParcelableExtra("user_context");
        setContentView(R.layout.activity_friends_contact);
        init();
        initView();
    }

    private void init() {
        mContactManager = mAccount.getContactManager();
        if (mContactManager != null) {
            // Must be matched by unRegisterContactsListener in onDestroy; from here on
            // onNewContact, onDeleteContact and onChange may trigger reloads.
            mContactManager.registerContactsListener(this);
        }
        mConversationManager = mAccount.getConversationManager();
        mFriendsAdapter = new FriendsAdapter(this, mContactList);

        final float scale = getResources().getDisplayMetrics().density;
        tabBarHeight = (int) (scale * 45.0F);

    }

    /**
     * Order matters: views are looked up first, and the header is added before showFriendsTab sets
     * the adapter. The initial contact load is started last, once the adapter and empty views
     * exist.
     */
    private void initView() {
        allFindViewById();

        initTitle();

        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        mPullToRefreshListView.setShowIndicator(false);
        mPullToRefreshListView.setDisableScrollingWhileRefreshing(false);
        mPullToRefreshListView.setPullLabel(getResources().getString(R.string.pull_to_refresh_wxcontacts_pull_label));
        mPullToRefreshListView.setRefreshingLabel(getResources().getString(
                R.string.pull_to_refresh_wxcontacts_refreshing_label));
        mPullToRefreshListView.setReleaseLabel(getResources().getString(R.string.pull_to_refresh_wxcontacts_release_label));
        mPullToRefreshListView.resetHeadLayout();
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setDivider(null);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        if (Build.VERSION.SDK_INT >= 9) {
            mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        // The header is inflated without a parent in allFindViewById and only becomes part of the
        // list here. Its own click listener routes header taps to onClick instead of onItemClick.
        mHeadView.findViewById(R.id.last_line).setVisibility(View.VISIBLE);
        mHeadView.setOnClickListener(this);
        mListView.addHeaderView(mHeadView);
        mListView.setOnScrollListener(this);

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            // With no network, the refresh ends at once and a toast is shown. Otherwise
            // forceRefreshFriends ends the refresh indicator, through onRefreshComplete.
            @Override
            public void onPullDownToRefresh() {
                if (WangXinApi.getInstance().getNetWorkState().isNetWorkNull()) {
                    mPullToRefreshListView.onRefreshComplete(false, false);
                    NotificationUtils.showToast(R.string.net_null, FriendsContactActivity.this);
                } else {
                    forceRefreshFriends();
                }
            }

            @Override
            public void onPullUpToRefresh() {
                if (WangXinApi.getInstance().getNetWorkState().isNetWorkNull()) {
                    mPullToRefreshListView.onRefreshComplete(false, false);
                    NotificationUtils.showToast(R.string.net_null, FriendsContactActivity.this);
                } else {
                    mPullToRefreshListView.onRefreshComplete(false, true);
                }
            }

        });

        // Sets the adapter and shows the empty hint first. mContactList is still empty at this
        // point, so the hint stays until initAlphaContacts fills the list.
        showFriendsTab();

        mLetterView.setOnTouchingLetterChangedListener(new LetterListViewListener());

        initAlphaContacts();
    }

    private void initTitle() {
        titleButton.setVisibility(View.VISIBLE);
        titleButton.setBackgroundDrawable(null);
        titleButton.setText("添加");
        titleButton.setTextColor(ContextCompat.getColor(this, R.color.ex_3089dc));
        titleButton.setOnClickListener(this);

        titleText.setText("我的好友");

        titleBack.setOnClickListener(this);

    }

    /**
     * @category 各种控件绑定
     */
    private void allFindViewById() {

        mPullToRefreshListView = (PullToRefreshDummyHeadListView) findViewById(R.id.listview);
        mHeadView = getLayoutInflater().inflate(R.layout.friends_contact_header_layout, null);

        titleBack = (TextView) findViewById(R.id.title_back);
        titleButton = (TextView) findViewById(R.id.title_button);
        titleText = (TextView) findViewById(R.id.title_text);

        mOverlay = (TextView) findViewById(R.id.friends_overlay);
        mLetterView = (LetterListView) findViewById(R.id.friends_letter);

        mEmptyImage = findViewById(R.id.empty_image);
        mEmptyText = (TextView) findViewById(R.id.empty_text);

    }

    /**
     * Installs the adapter, updates the empty state and asks the adapter to load. runOnUiThread
     * runs the Runnable at once when the caller is already on the UI thread, as onCreate is.
     */
    private void showFriendsTab() {
        mListView.setAdapter(mFriendsAdapter);
        checkFriendEmpty();
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mFriendsAdapter != null) {
                    mFriendsAdapter.loadAsyncTask();
                }
            }

        });
    }

    /**
     * Asks the contact manager to sync contacts of kind 4096, the same value the reload reads. On
     * success with a non-null result it reloads the list. Each callback ends the pull-down
     * indicator, with a different second flag for success and error.
     */
    private void forceRefreshFriends() {
        mContactManager.syncContacts(4096, new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                if (result != null) {
                    initAlphaContacts();
                    mFriendsAdapter.notifyDataSetChangedWithAsyncLoad();
                }
                mPullToRefreshListView.onRefreshComplete(false, true);


            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onError(int code, String info) {
                mPullToRefreshListView.onRefreshComplete(false, false);
            }
        });

    }


    /**
     * Starts a new AsyncTask on each call. The background step copies the manager's 4096 contacts,
     * drops the fixed-id contact and sorts. The UI-thread step swaps the result into mContactList
     * and refreshes the index and views. Overlapping calls each overwrite the list when they
     * finish, so the last one to finish wins.
     */
    private void initAlphaContacts() {
        new AsyncTask<Void, Void, Void>() {

            private List<AbstractContact> contactList;

            @Override
            protected Void doInBackground(Void... params) {
                if (mContactManager == null && !IMChannel.DEBUG) {
                    contactList = new ArrayList<AbstractContact>();
                } else {
                    // Copied into a new ArrayList so the removal below works on a private,
                    // resizable list.
                    contactList = new ArrayList<AbstractContact>(mContactManager.getContacts(4096));
                }
                // Has to run before the sort: Arrays.asList below returns a fixed-size list that
                // cannot shrink.
                removeChatRobotContact();
                if (contactList != null && contactList.size() > 0) {
                    AbstractContact[] wxContact = contactList.toArray(new AbstractContact[contactList.size()]);
                    QuickSort.quicksort(wxContact);
                    // Wraps the sorted array, so contactList now follows QuickSort's order.
                    contactList = Arrays.asList(wxContact);
                }
                return null;
            }

            // Removes only the first contact whose lid equals the fixed id. The loop stops at the
            // match, and the removal happens after iterating, not through the iterator.
            private void removeChatRobotContact() {
                AbstractContact contact = null;
                Iterator<AbstractContact> iterator = contactList.iterator();
                while (iterator.hasNext()) {
                    AbstractContact item = iterator.next();
                    if (TextUtils.equals(item.getLid(), "cnbotbot小旺机器人")) {
                        contact = item;
                        break;
                    }
                }
                if (contact != null) {
                    contactList.remove(contact);
                }
            }

            @Override
            protected void onPostExecute(Void result) {
                // Cleared and refilled in place, so the list object given to FriendsAdapter in
                // init stays the one being shown.
                if (contactList != null) {
                    mContactList.clear();
                    mContactList.addAll(contactList);
                }
                checkFriendEmpty();

                if (mFriendsAdapter != null) {
                    // The section index must be rebuilt from the new contents before the redraw,
                    // or letter jumps would use the old positions.
                    mFriendsAdapter.updateIndexer();
                    mFriendsAdapter.notifyDataSetChangedWithAsyncLoad();
                }
                super.onPostExecute(result);
            }

        }.execute();
    }


    @Override
    public void onClick(View v) {
        // Dispatches on view id: back finishes, the search_layout id opens full-text search with
        // the user context, and the title button opens FindFriendActivity.
        int vId = v.getId();
        if (vId == R.id.title_back) {
            finish();
        } else if (vId == R.id.search_layout) {
            handleSearchLayoutClick();
        } else if (vId == R.id.title_button) {
            handleAddBtnClick();
        }
    }

    private void handleAddBtnClick() {
        Intent intent = new Intent(this, FindFriendActivity.class);
        startActivity(intent);
    }

    private void handleSearchLayoutClick() {
        Intent intent = new Intent(this, WxFTSSearchActivity.class);
        intent.putExtra("user_context", userContext);
        intent.putExtra("from", "Page_WangXin_FTS_Search_From_Contact");
        intent.putExtra("taskIdTag", 1);
        startActivity(intent);
    }

    /**
     * Reloads only when a non-empty array arrives; a null or empty array is ignored.
     */
    @Override
    public void onNewContact(IWxContact[] contact) {
        if (contact != null && contact.length > 0) {
            initAlphaContacts();
        }
    }

    @Override
    public void onDeleteContact(String[] id) {
        if (id != null && id.length > 0) {
            initAlphaContacts();
        }
    }

    /**
     * Type 65536 is ignored. Type 0 only re-indexes and redraws the current list, and only while
     * the list view is visible. Any other type runs a full reload through initAlphaContacts.
     */
    @Override
    public void onChange(int type) {
        if (type == 65536) {
            return;
        }

        if (type == 0) {
            if (mPullToRefreshListView != null && mPullToRefreshListView.getVisibility() == View.VISIBLE) {
                if (mFriendsAdapter != null) {
                    mFriendsAdapter.updateIndexer();
                    mFriendsAdapter.notifyDataSetChangedWithAsyncLoad();
                }
            }
            return;
        }

        initAlphaContacts();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        if (mContactManager != null) {
            mContactManager.unRegisterContactsListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == mListView) {
            // Converts the adapter position to a mContactList index. With one header, position 1
            // gives index 0, and a header tap gives -1, which the next check rejects.
            int index = position - mListView.getHeaderViewsCount();
            if (index < 0 || index >= mContactList.size()) {
                return;
            }
            if (index >= 0) {
                AbstractContact contact = (AbstractContact) mContactList.get(index);
                // Public contacts get a public conversation, and all others get a P2P one. The
                // created conversation is opened by the matching callback field, not here.
                if (contact != null && contact instanceof PubContact) {
                    PubContact pubContact = (PubContact) contact;
                    mConversationManager.createPubConversation(pubContact.getLid(), mCreatePubConversionResult);
                } else {
                    String lid = contact == null ? "" : contact.getLid();
                    mConversationManager.createP2PConversation(lid, mCreateConversionResult);
                }
            }
        }
    }

    /**
     * Builds a generic chat intent and passes the conversation type and id as extras.
     */
    private void startConversion(String lid, int type) {
        Intent intent = ChattingUtil.getIntent(FriendsContactActivity.this);
        intent.putExtra("conversationType", type);
        intent.putExtra("conversationId", lid);
        startActivity(intent);

    }

    /**
     * Drives the empty image and text only from mContactList's size, so it must be called after
     * every change to that list.
     */
    private void checkFriendEmpty() {
        if (mContactList.size() == 0) {
            mEmptyText.setText(getResources().getString(R.string.friend_empty_hint));
            mEmptyImage.setVisibility(View.VISIBLE);
            mEmptyText.setVisibility(View.VISIBLE);
        } else {
            mEmptyImage.setVisibility(View.GONE);
            mEmptyText.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == mListView) {
            // Same position-to-index mapping as onItemClick. Returning false for out-of-range or
            // excluded rows leaves the long press unconsumed.
            int index = position - mListView.getHeaderViewsCount();
            if (index < 0) {
                return false;
            }
            if (index >= 0 && index < mContactList.size()) {
                final AbstractContact contact = (AbstractContact) mContactList.get(index);

                // The contact with this fixed lid gets no delete dialog.
                if ("cnpublic旺信团队".equals(contact.getLid())) {
                    return false;
                }
                String[] items = new String[]{getResources().getString(R.string.delete_friend)};
                // A one-item dialog titled with the contact's name. Picking the item deletes, and
                // the negative button only cancels.
                new WxAlertDialog.Builder(this)
                        .setTitle(contact.getShowName())
                        .setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                delFriend(contact);
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        })
                        .create()
                        .show();
                return true;
            }
        }
        return false;
    }

    /**
     * With no network it only shows a toast. Otherwise it asks the manager to delete by lid,
     * passing no callback, so nothing here changes the list afterwards.
     */
    private void delFriend(AbstractContact item) {
        if (WangXinApi.getInstance().getNetWorkState().isNetWorkNull()) {
            NotificationUtils.showToast(R.string.net_null, this);
        } else {
            mContactManager.delContact(item.getLid(), null);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Avatars load only once scrolling stops.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (mFriendsAdapter != null) {
                mFriendsAdapter.loadAsyncTask();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Skipped while a refresh runs, so counts reported during a pull-down do not raise
        // mMaxVisibleCount.
        if (!mPullToRefreshListView.isRefreshing()) {
            mMaxVisibleCount = (visibleItemCount <= mMaxVisibleCount) ? mMaxVisibleCount : visibleItemCount;
            if (mFriendsAdapter != null) {
                mFriendsAdapter.setMaxVisibleCount(mMaxVisibleCount);
            } else if (IMChannel.DEBUG) {
                // Only debug builds throw on a missing adapter; release builds ignore it.
                throw new RuntimeException("mFriendsAdapter is null!");
            }
        }
    }

    /**
     * Handles sidebar touches. An empty letter scrolls to the top, and otherwise the letter is
     * mapped to a section and then to a list position. Each touch also restarts the avatar and
     * overlay timers.
     */
    private class LetterListViewListener implements LetterListView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(final String s) {

            if (mFriendsAdapter != null) {
                if (TextUtils.isEmpty(s)) {
                    // Position 0 is the header, so an empty selection scrolls to the very top,
                    // offset by tabBarHeight.
                    mListView.setSelectionFromTop(0, tabBarHeight);
                } else {
                    int section = mFriendsAdapter.getSectionForAlpha(s);
                    if (section >= 0) {
                        int position = mFriendsAdapter.getPositionForSection(section);
                        if (position >= 0) {
                            // getPositionForSection counts only contact rows, so the header count
                            // is added to get the list position. With one header, section start 5
                            // becomes position 6.
                            mListView.setSelectionFromTop(position + mListView.getHeaderViewsCount(), tabBarHeight);
                        }
                    }
                }

                mHandler.removeCallbacks(mLoadAvatar);
                mHandler.postDelayed(mLoadAvatar, 200);

                if (TextUtils.isEmpty(s)) {
                    // An empty letter shows the search string in the overlay instead of a letter.
                    mOverlay.setText(R.string.friend_search);
                } else {
                    mOverlay.setText(s);
                }

				mOverlay.setVisibility(View.VISIBLE);
				mHandler.removeCallbacks(mOverlayGone);
				mHandler.postDelayed(mOverlayGone, 1500);
			}
        }
    }
}
