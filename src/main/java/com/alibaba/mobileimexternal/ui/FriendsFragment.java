/*
 * Shows the logged-in user's friends as an expandable list grouped by contact group, with a
 * "recent contacts" group on top, a search box as the list header, and pull-down to sync contacts.
 * onCreateView checks login and runs init at once or from the login listener's success callback.
 * init registers the fragment as a contact listener and builds groups through initGroup and
 * initAllGroup into mAllGroupList, then copies them into mGroupList, which the adapter displays.
 * Search text replaces mGroupList with the single result group mGroup, and clearing the search
 * restores it. Expanded positions are tracked in groupExpand, and the latest one is saved per user
 * in onDestroy and restored in init.
 */
package com.alibaba.mobileimexternal.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.Filter.FilterListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.YWAccountType;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.AdviceObjectInitUtil;
import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversationManager;
import com.alibaba.mobileim.view.WxEditText;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshBase.Mode;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshBase.OnRefreshListener;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshExpandableListView;
import com.alibaba.mobileim.fundamental.widget.refreshlist.WXExpandableListView;
import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.gingko.presenter.contact.IGroup;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.model.contact.ContactGroup;
import com.alibaba.mobileim.gingko.presenter.contact.IContactListListener;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.comparator.ComparatorUtils;
import com.alibaba.mobileim.utility.ConfigUtil;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.mobileim.utility.ResourceLoader;
import com.alibaba.mobileimexternal.ui.adapter.GroupFilter;
import com.alibaba.mobileimexternal.ui.adapter.WxFriendAdapter;
import com.alibaba.mobileimexternal.ui.aop.aspectfragment.AspectFriendsFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FriendsFragment extends AspectFriendsFragment implements
        OnTouchListener, OnScrollListener, OnChildClickListener,
        OnGroupCollapseListener, OnGroupExpandListener, IContactListListener {
    private static final String TAG = FriendsFragment.class.getSimpleName();

    /**
     * Hosting activity, set in onCreateView; used for resource lookups and to finish the screen.
     */
    private Activity context;
    /**
     * Created in the constructor and passed to GroupFilter; while a search word is present it is
     * the only entry in mGroupList.
     */
    private IGroup mGroup;
    /**
     * Full group list rebuilt by initAllGroup: sorted by name, merged by name, empty groups
     * dropped, optionally led by the recent-contacts group.
     */
    private List<IGroup> mAllGroupList;

    /**
     * The same list instance is handed to WxFriendAdapter, so it is always changed in place with
     * clear/addAll and never reassigned.
     */
    private List<IGroup> mGroupList = new ArrayList<IGroup>();
    /**
     * Every type-1 contact placed into a group by initAllGroup; the list GroupFilter is built
     * from. It is cleared and refilled in place.
     */
    private List<IWxContact> mContactList = new ArrayList<IWxContact>();
    private WxFriendAdapter mContactAdapter;
    private PullToRefreshExpandableListView mPullRefreshListView;

    private WXExpandableListView mContactListView;

    private EditText searchKey;

    /**
     * Largest visibleItemCount seen in onScroll; it only grows and is passed to the adapter as its
     * max count.
     */
    private int max_visible_item_count = 0;
    private View searchText;
    /**
     * True while the search word is non-empty; expand/collapse bookkeeping is skipped then, so
     * search expansions don't overwrite the saved state.
     */
    private boolean mIsSearch;

    private YWConversationManager mConversationManager;
    private IContactManager mContactManager;

    private LayoutInflater inflater;

    private GroupFilter mFilter;

    private String mUserId;
    /**
     * Position of the most recently expanded group, or -1 for none; saved under
     * "current_open_group" plus the user id.
     */
    private int mCurrentGroup = -1;

    /**
     * Positions of expanded groups in expansion order, most recent last; used to re-expand groups
     * when a search is cleared.
     */
    private LinkedList<Integer> groupExpand;
    /**
     * Formats the last-sync label, e.g. 14:07 on 5 March becomes "03/05 14:07".
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat("MM/dd HH:mm", Locale.getDefault());

    /**
     * Field initializer, so it runs before the constructor body.
     */
    private BaseAdvice baseAdvice = AdviceObjectInitUtil.initAdvice(PointCutEnum.FRIENDS_POINTCUT, FriendsFragment.this);

    /**
     * Number of recent conversations requested for the recent-contacts group.
     */
    private static final int MAX_RECENT_CONTACTS = 20;
    /**
     * Id of the synthetic recent-contacts group; online sync and sorting both skip groups with
     * this id.
     */
    public static final long RECENT_GROUP_ID = -999;

    public FriendsFragment() {
        super();
        // Created up front so mGroup is non-null when searchFriends first builds the filter.
        mGroup = new ContactGroup();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        this.inflater = inflater;
        // Inflated without a parent; the fragment's container attaches the returned view.
        final View view = inflater.inflate(ResourceLoader.getIdByName(context, "layout",
                "aliwx_friend"), null);

        if (!IMChannel.DEBUG) {
            createPage("旺旺好友与群");
        }

        mUserId = WXAPI.getInstance().getLoginUserId();
        // No login user: init must wait, because initAllGroup and the restore of the open group
        // need the managers and the user id.
        if (TextUtils.isEmpty(mUserId)) {
            WxLog.i(TAG, "user not login");

            // 未登录时交由登录状态监听处理，登录成功后再初始化
            if (WXAPI.getInstance().getLoginStateListener() != null) {
                // Init is deferred to onSuccess; on error the activity closes without a transition
                // animation.
                WXAPI.getInstance().getLoginStateListener().checkLoginState(context,
                        new com.alibaba.mobileim.channel.event.IWxCallback() {

                            @Override
                            public void onSuccess(Object... arg0) {
                                // 初始化fragment
                                init(view);
                            }

                            @Override
                            public void onProgress(int arg0) {
                            }

                            @Override
                            public void onError(int arg0, String arg1) {
                                context.finish();
                                context.overridePendingTransition(0, 0);
                            }
                        }
                );
            } else {
                // Without a login listener there is no way to log in here, so the screen closes.
                context.finish();
                context.overridePendingTransition(0, 0);
            }
        } else {
            // 初始化fragment
            init(view);
        }

        // Returned even while init is still pending, so the list is not wired up until login
        // succeeds.
        return view;
    }

    /**
     * Uses getCustomTitle when it returns a view and the title bar exists; otherwise it shows the
     * default title and a back button that finishes the activity.
     */
    private void initTitle(View view) {
        RelativeLayout title_layout = (RelativeLayout) view.findViewById(ResourceLoader.getIdByName(context, "id", "title_bar"));

        View customTitleView = getCustomTitle();
        if (customTitleView != null && title_layout != null) {
            title_layout.setVisibility(View.VISIBLE);
            // Existing children are removed so the custom view replaces the default title rather
            // than stacking on it.
            title_layout.removeAllViews();

            // The dimension is truncated to whole pixels by the cast.
            int title_height = (int) context.getResources().getDimension(ResourceLoader.getIdByName(context, "dimen", "aliwx_title_bar_height"));

            LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, title_height);
            title_layout.addView(customTitleView, lp);
        } else {
            // 顶部标题和返回按钮
            TextView title = (TextView) view.findViewById(ResourceLoader.getIdByName(context, "id", "title_self_title"));
            TextView left_button = (TextView) view.findViewById(ResourceLoader.getIdByName(context, "id", "left_button"));

            title.setText("好友");
            title_layout.setVisibility(View.VISIBLE);

            left_button.setVisibility(View.VISIBLE);
            left_button.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    context.finish();
                }
            });
        }
    }

    /**
     * Order matters: both managers must be fetched before initGroup, which uses them. initGroup
     * also runs before mContactAdapter exists, so its first pass always copies all groups into
     * mGroupList.
     */
    private void init(View view) {
        mConversationManager = WXAPI.getInstance().getConversationManager();
        mContactManager = WXAPI.getInstance().getContactManager();

        // From here on, onChange, onNewContact and onDeleteContact rebuild the groups; onDestroy
        // unregisters.
        mContactManager.registerContactsListener(this);

        initTitle(view);

        //参数的初始化
        initGroup();

        mContactAdapter = new WxFriendAdapter(context, mGroupList);

        // The search box lives in a list header view, so it scrolls with the list.
        searchText = inflater.inflate(ResourceLoader.getIdByName(context, "layout", "aliwx_search_text"), null);
        searchKey = (WxEditText) searchText.findViewById(ResourceLoader.getIdByName(context, "id", "aliwx_search_key"));
        // Every text change reruns searchFriends with the full current text.
        searchKey.addTextChangedListener(new SearchTextWatcher());

        searchText.clearFocus();
        // Created here, so the expand and collapse callbacks rely on init having run.
        groupExpand = new LinkedList<Integer>();

        mPullRefreshListView = (PullToRefreshExpandableListView) view
                .findViewById(ResourceLoader.getIdByName(context, "id", "aliwx_listview"));
        // 下拉刷新
        mPullRefreshListView.setPullLabel(getResources().getString(ResourceLoader.getIdByName(context,
                "string", "aliwx_pull_to_refresh_friend_pull_label")));
        // Labels read "syncing contacts" and "release to sync contacts".
        mPullRefreshListView.setRefreshingLabel("同步联系人");
        mPullRefreshListView.setReleaseLabel("松开同步联系人");
        mPullRefreshListView.setShowIndicator(false);
        mPullRefreshListView.resetHeadLayout();
        mPullRefreshListView.setMode(Mode.PULL_DOWN_TO_REFRESH);
        mPullRefreshListView.setDisableScrollingWhileRefreshing(false);

        mContactListView = mPullRefreshListView.getRefreshableView();
        mContactListView.setOnChildClickListener(this);
        mContactListView.setOnScrollListener(this);

        mContactListView.setOnGroupCollapseListener(this);
        mContactListView.setOnGroupExpandListener(this);
        // The header is added before setAdapter below, which older ListView versions require.
        mContactListView.addHeaderView(searchText);

        // 下拉刷新的监听，搜索时不同步联系人
        mPullRefreshListView
                .setOnRefreshListener(new OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        // A refresh during a search is ended at once instead of syncing, so the
                        // search results stay in place.
                        if (!TextUtils.isEmpty((searchKey.getText().toString()))) {
                            mPullRefreshListView.onRefreshComplete(false, false);
                        } else {
                            forceRefreshFriends();
                        }
                    }

                });

        // The label starts out showing the time the screen was initialized.
        updateContactTime();

        //设置dumy group的箭头图标
        View dumyGroupView = view.findViewById(ResourceLoader.getIdByName(context, "id",
                "aliwx_dumy_group_item"));
        ImageView iv = (ImageView) view.findViewById(ResourceLoader.getIdByName(context,
                "id", "aliwx_indicator"));

        // The floating group header shows the pressed-state indicator image.
        if (iv != null) {
            Bitmap b = BitmapFactory.decodeResource(getResources(), ResourceLoader.getIdByName(
                    context, "drawable", "aliwx_friend_group_indicator_pressed"));
            iv.setImageBitmap(b);
        }

        //设置悬浮的分组项
        mContactListView.setDumyGroupView(dumyGroupView);

        // 设置好友列表的adapter
        mContactListView.setAdapter(mContactAdapter);

        // 展开上次阅读的好友分组
        if (!TextUtils.isEmpty(mUserId)) {
            // Restores the last expanded group saved for this user; -1 if none.
            mCurrentGroup = PrefsTools.getIntPrefs(context, "current_open_group" + mUserId, -1);
        }
        // Skipped when the saved index is out of range, e.g. groups were removed since. Saved 3
        // with 5 groups expands group 3 and selects group 2, so the expanded group appears just
        // below the top.
        if (mCurrentGroup >= 0) {
            if (mGroupList != null && mCurrentGroup < mGroupList.size()) {
                mContactListView.expandGroup(mCurrentGroup);
                if (mCurrentGroup > 0) {
                    mContactListView.setSelectedGroup(mCurrentGroup - 1);
                }

            }
        }
        // Tapping the title bar scrolls the list back to its first row.
        this.setBackToListTop(mContactListView, ResourceLoader.getIdByName(context, "id",
                "title_bar"), view);
    }

    /**
     * 添加一个点击事件，实现回到列表顶端的效果
     *
     * @param listView    需要滚动的listview
     * @param resId       被点击的id
     * @param parentView  被点击的父view
     */
    public void setBackToListTop(final AbsListView listView, int resId,
                                 final View parentView) {
        // Does nothing when the clicked view isn't found in parentView.
        View viewToClick = parentView.findViewById(resId);

        if (viewToClick != null) {
            viewToClick.setOnClickListener(new OnClickListener() {

                @Override
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                public void onClick(View v) {
                    // setSelection is skipped until an adapter is set.
                    if (listView != null && listView.getAdapter() != null) {
                        listView.setSelection(0);
                    }
                }
            });
        }
    }

    /**
     * Label is the localized prefix, a space, then the current time in mFormat.
     */
    private void updateContactTime() {
        mPullRefreshListView.setLastUpdatedLabel(getResources().getString(ResourceLoader.getIdByName(context,
                "string", "aliwx_last_update_time"))
                + " " + mFormat.format(new Date(System.currentTimeMillis())));
    }

    /**
     * Requests online status for each group except the recent group, whose contacts also appear in
     * their own groups.
     */
    private void getGroupOnlineStatus() {
        if (mGroupList != null) {
            int size = mGroupList.size();
            for (int i = 0; i < size; i++) {
                IGroup group = mGroupList.get(i);
                if (group.getId() != RECENT_GROUP_ID) {
                    sysGroupOnline(group);
                }
            }
        }
    }

    /**
     * Throttled per group name: the sync runs only when more than ConfigUtil.getWWOnlineInterval()
     * ms have passed since the last success. A missing entry counts as time 0, so the first
     * expansion always syncs. With a 60000 ms interval and a success at 10:00:00, an expand at
     * 10:00:30 does nothing.
     */
    private void sysGroupOnline(IGroup group) {
        if (group != null) {
            final Map<String, Long> cache = mContactManager.getOnlineCache();
            Long lastSysTime = cache.get("group_" + group.getName());
            if (lastSysTime == null) {
                lastSysTime = Long.valueOf(0);
            }
            if (System.currentTimeMillis() - lastSysTime > ConfigUtil.getWWOnlineInterval()) {
                final List<IWxContact> list = group.getContacts();
                if (list != null) {
                    List<String> uids = new ArrayList<String>();
                    for (IWxContact c : list) {
                        // Status is requested by each contact's lid.
                        uids.add(c.getLid());
                    }
                    final IGroup tempGroup = group;
                    // The timestamp is written only in onSuccess, so a failed sync is retried at
                    // the next expansion or rebuild.
                    mContactManager.syncContactsOnlineStatus(uids, new IWxCallback() {

                        @Override
                        public void onSuccess(Object... arg0) {
                            if (cache != null) {
                                cache.put("group_" + tempGroup.getName(), System.currentTimeMillis());
                            }
                            // Re-sorts the group once the sync succeeds, then redraws the list.
                            sortGroup(tempGroup);
                            mContactAdapter.notifyDataSetChangedWithAsyncLoad();
                        }

                        @Override
                        public void onProgress(int arg0) {
                        }

                        @Override
                        public void onError(int arg0, String arg1) {
                        }

                    });
                }

            }
        }
    }

    /**
     * Rebuilds all groups. When no search is active, the list shows them directly; during a search
     * the filter reruns, so results reflect the new contacts.
     */
    private void initGroup() {
        //初始化全部分组，并把联系人放到相应的分组中
        initAllGroup();

        // mContactAdapter is still null on the first call from init, so that call always copies
        // the groups.
        if (mContactAdapter == null || !mContactAdapter.isFilter()) {
            mGroupList.clear();
            mGroupList.addAll(mAllGroupList);
        }

        getGroupOnlineStatus();

        if (mContactAdapter != null && mContactAdapter.isFilter()) {
            searchFriends();
        }

    }

    /**
     * Does nothing unless the manager returns at least one group; in that case mContactList is
     * also left as it was.
     */
    private void initAllGroup() {
        mAllGroupList = mContactManager.getGroupContacts();
        List<AbstractContact> listContacts = mContactManager.getContacts(4096);
        if (mAllGroupList != null && mAllGroupList.size() > 0) {
            Collections.sort(mAllGroupList, ComparatorUtils.wwGroupNameComp);
            for (IGroup group : mAllGroupList) {
                // Contacts are cleared because they are re-added below; if the manager returns the
                // same group objects, a rebuild would otherwise duplicate them.
                group.getContacts().clear();
            }

            // Groups are merged by name. Each new name gets the next index, and later groups with
            // that name map their id to the same index and are removed. For sorted [A(1), B(2),
            // B(3), C(4)], ids 1→0, 2→1, 3→1 and 4→2, and removing B(3) leaves [A, B, C], so
            // indexes match list positions.
            Map<Long, Integer> groupIdToIndex = new HashMap<Long, Integer>();
            Map<String, Integer> groupNameToIndex = new HashMap<String, Integer>();
            List<IGroup> sameGroupNameList = new ArrayList<IGroup>();

            for (IGroup group : mAllGroupList) {
                if (groupNameToIndex.get(group.getName()) == null) {
                    int index = groupNameToIndex.size();
                    groupIdToIndex.put(group.getId(), index);
                    groupNameToIndex.put(group.getName(), index);
                } else {
                    int index = groupNameToIndex.get(group.getName());
                    groupIdToIndex.put(group.getId(), index);
                    sameGroupNameList.add(group);
                }
            }
            for (IGroup sameGroup : sameGroupNameList) {
                mAllGroupList.remove(sameGroup);
            }

            // 遍历联系人，将不同分组的联系人，加入不同分组的联系人列表中
            mContactList.clear();
            // Only contacts of type 1 are grouped. A contact whose group id is unknown throws in
            // debug builds and is only logged otherwise.
            for (IWxContact contact : listContacts) {
                if (contact != null) {
                    int groupType = contact.getType();
                    if (1 == groupType) {
                        Integer groupIndex = groupIdToIndex.get(Long.valueOf(contact.getGroupId()));
                        if (groupIndex != null) {
                            mAllGroupList.get(groupIndex).getContacts().add(contact);
                            mContactList.add(contact);
                        } else {
                            if (IMChannel.DEBUG) {
                                throw new IllegalArgumentException("contact with no group id:" + contact.getLid());
                            } else {
                                WxLog.w(TAG, "contact with no group id:" + contact.getLid());
                            }
                        }
                    }
                }
            }

            //最近联系人
            final List<String> qns = new ArrayList<String>();
            mConversationManager.getRecentConversations(MAX_RECENT_CONTACTS, true, false, new IWxCallback() {
                @Override
                public void onSuccess(Object... objects) {
                    if (objects != null) {
                        // The first callback argument is treated as the list of recent
                        // conversation ids.
                        List<String> uids = (List<String>) objects[0];
                        qns.addAll(uids);
                    }
                }

                @Override
                public void onError(int i, String s) {

                }

                @Override
                public void onProgress(int i) {

                }
            });
            if (qns.size() > 0) {
                // The recent group is inserted at index 0 after the id-to-index map was used, so
                // it doesn't shift the group lookups above.
                List<IWxContact> recentContact = mContactManager.getContacts(qns.toArray(new String[0]));
                if (recentContact != null && recentContact.size() > 0) {
                    ContactGroup contactGroup = new ContactGroup();
                    contactGroup.setName("最近联系人");
                    contactGroup.setId(RECENT_GROUP_ID);
                    contactGroup.setParentId(-1);
                    contactGroup.setContacts(recentContact);
                    mAllGroupList.add(0, contactGroup);
                }
            }

            // 将空的分组从好友列表中删除, 并对同一分组的进行排序
            for (int i = 0; i < mAllGroupList.size(); i++) {
                IGroup group = mAllGroupList.get(i);
                if (group.getContacts().size() == 0) {
                    mAllGroupList.remove(i);
                    i--;
                } else {
                    sortGroup(group);
                }
            }
        }

    }

    /**
     * The recent group is left unsorted so it keeps the order returned for recent contacts. Any
     * exception from sorting is swallowed and the previous order stays.
     */
    private void sortGroup(IGroup group) {
        if (group.getId() != RECENT_GROUP_ID) {
            List<IWxContact> allContacts = group.getContacts();
            if (allContacts != null) {
                try {
                    if (allContacts.size() > 0) {
                        Collections.sort(allContacts,
                                ComparatorUtils.wwDisplayComparator);
                    }
                } catch (Exception e) {
                    // 排序异常时保持原顺序

                }
            }
        }
    }

    /**
     * The filter is built once, from mContactList and mGroup; later calls reuse it. Its completion
     * callback rebuilds mGroupList for either a search or a full view.
     */
    private void searchFriends() {
        if (searchKey != null) {
            // 获取当前输入框的字符串
            final String searchWord = searchKey.getText().toString();

            if (mFilter == null) {
                mFilter = new GroupFilter(mContactList, mGroup);
            }
            mFilter.filter(searchWord, new FilterListener() {
                @Override
                public void onFilterComplete(int arg0) {
                    // 清空好友列表
                    mGroupList.clear();

                    // A non-empty word shows only the result group and expands it. Because
                    // mIsSearch is set first, that expansion is not recorded in groupExpand.
                    if (!TextUtils.isEmpty(searchWord)) {
                        // 把搜索结果分组放到列表中
                        mContactAdapter.setFilter(true);
                        mIsSearch = true;

                        mGroupList.add(mGroup);
                        // 展开应该显示出来的listview
                        mContactListView.expandGroup(0);

                        // The floating group header is hidden while results are shown.
                        mContactListView.setForceHideDumyGroupItem(true);
                    } else {
                        mContactAdapter.setFilter(false);
                        mIsSearch = false;

                        // 搜索词为空时显示全部分组
                        mGroupList.addAll(mAllGroupList);
                        if (mGroupList.size() > 0) {
                            mContactListView.setForceHideDumyGroupItem(false);
                        }

                        if (mGroupList.size() == 1) {
                            // 展开应该显示出来的listview
                            mContactListView.expandGroup(0);
                        } else {
                            // Iterates a copy: each expandGroup calls onGroupExpand, which removes
                            // and re-adds entries in groupExpand, and changing the list being
                            // iterated would throw.
                            LinkedList<Integer> temp = new LinkedList<Integer>(
                                    groupExpand);
                            for (Integer groupID : temp) {
                                mContactListView.expandGroup(groupID);
                            }
                            // Group 0 was expanded for search results, so it is collapsed unless
                            // the user had expanded it.
                            if (!groupExpand.contains(0)) {
                                mContactListView.collapseGroup(0);
                            }
                        }
                    }

                    // 刷新列表
                    mContactAdapter.notifyDataSetChangedWithAsyncLoad();

                }
            });
        }
    }

    /**
     * Only afterTextChanged acts, so the search runs once per edit with the final text.
     */
    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            searchFriends();
        }
    }

    /**
     * Ignored while the list is hidden. Otherwise it records the visible count and forwards the
     * scroll so the list can update its floating group header.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (mPullRefreshListView.getVisibility() == View.VISIBLE) {
            max_visible_item_count = visibleItemCount > max_visible_item_count ? visibleItemCount
                    : max_visible_item_count;
            mContactAdapter.setMaxCount(max_visible_item_count);

            if (view instanceof WXExpandableListView) {
                mContactListView.onScroll(view, firstVisibleItem,
                        visibleItemCount, totalItemCount);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int scrollState) {
        // The adapter's async loading runs only when scrolling stops.
        if (mPullRefreshListView.getVisibility() == View.VISIBLE) {
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
                    && mContactAdapter != null) {
                mContactAdapter.loadAsyncTask();
            }
        }
    }
    /**
     * Saves the last expanded group for the next visit, then unregisters so contact changes no
     * longer reach this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (!TextUtils.isEmpty(mUserId)) {
            PrefsTools.setIntPrefs(context,
                    "current_open_group" + mUserId, mCurrentGroup);
        }

        if (mContactManager != null) {
            mContactManager.unRegisterContactsListener(this);
        }
    }

    /**
     * Adds the empty-state view once; the getEmptyView check stops a second one from being added
     * on later resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mContactListView != null && mContactListView.getEmptyView() == null) {
            // Posted so it runs once the list is laid out and attached to its parent.
            mContactListView.post(new Runnable() {
                @Override
                public void run() {
                    View empty = View.inflate(context, ResourceLoader.getIdByName(
                            context, "layout",
                            "aliwx_list_emtpy_view"), null);
                    empty.setVisibility(View.GONE);
                    TextView emptyText = (TextView) empty
                            .findViewById(ResourceLoader.getIdByName(context, "id",
                                    "aliwx_empty_text"));

                    // The int overload of setText loads the string resource with this id.
                    emptyText.setText(ResourceLoader.getIdByName(context,
                            "string", "aliwx_no_ww_friend"));
                    LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT);
                    // Placed below the status view so the title stays visible when there are no
                    // friends.
                    layoutParams.addRule(
                            RelativeLayout.BELOW,
                            ResourceLoader.getIdByName(context,
                                    "id", "title_self_state"));
                    ((ViewGroup) mContactListView
                            .getParent()).addView(empty,
                            layoutParams);

                    // The list shows this view itself when the adapter is empty.
                    mContactListView.setEmptyView(empty);
                }
            });
        }
    }

    /**
     * Opens a chat with the clicked contact. Out-of-range positions leave contact null and return
     * false, so the list handles the click itself.
     */
    @Override
    public boolean onChildClick(ExpandableListView l, View v, int groupPosition,
                                int childPosition, long id) {
        hideKeyBoard();
        IWxContact contact = null;
        if (mGroupList != null && groupPosition >= 0
                && groupPosition < mGroupList.size()) {
            List<IWxContact> list = mGroupList.get(groupPosition).getContacts();
            if (list != null && childPosition < list.size()) {
                contact = list.get(childPosition);
            }
        }
        if (contact != null) {
            Intent intent = WXAPI.getInstance().getCurrentIMKit()
                    .getChattingActivityIntent(contact.getUserId());
            startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Ignored during a search. mCurrentGroup falls back to the most recent remaining expansion, or
     * -1 when none remain, and is only updated when logged in. Expanding 2 then 5 and collapsing 5
     * leaves [2] and mCurrentGroup 2.
     */
    @Override
    public void onGroupCollapse(int groupPosition) {
        if (!mIsSearch) {
            hideKeyBoard();
            // The boxed value removes by element; remove(int) would remove by index instead.
            groupExpand.remove(Integer.valueOf(groupPosition));
            if (!TextUtils.isEmpty(mUserId) && groupExpand.size() > 0) {
                mCurrentGroup = groupExpand.getLast().intValue();
            } else if (!TextUtils.isEmpty(mUserId)) {
                mCurrentGroup = -1;
            }
        }
    }

    /**
     * Moves the position to the end of groupExpand, so the last entry is always the latest
     * expansion.
     */
    @Override
    public void onGroupExpand(int groupPosition) {
        if (!mIsSearch) {
            hideKeyBoard();
            if (groupExpand.contains(groupPosition)) {
                groupExpand.remove(Integer.valueOf(groupPosition));
            }
            groupExpand.add(Integer.valueOf(groupPosition));

            if (groupExpand.size() > 0 && !TextUtils.isEmpty(mUserId)) {
                mCurrentGroup = groupExpand.getLast();
            }
        }
        // Online sync and async loading run even during a search, for whichever group is expanded.
        if (mGroupList != null && groupPosition < mGroupList.size()
                && groupPosition >= 0) {
            sysGroupOnline(mGroupList.get(groupPosition));
        }
        mContactAdapter.loadAsyncTask();
    }

    /**
     * When hosted inside a parent activity, back is passed to it and true is returned; otherwise
     * false leaves back handling to the caller.
     */
    @Override
    public boolean onBackPressed() {
        boolean isOnBackPressedBySearch = false;
        if (context.getParent() != null) {
            context.getParent().onBackPressed();
            isOnBackPressedBySearch = true;
        }
        return isOnBackPressedBySearch;
    }

    @Override
    public void onShow() {

    }

    private void forceRefreshFriends() {
        // The list is not rebuilt here; the sync's success or failure only sets the time label and
        // ends the pull-to-refresh state.
        mContactManager.syncContacts(0, new IWxCallback() {
            @Override
            public void onSuccess(Object... arg0) {
                updateContactTime();

                mPullRefreshListView.onRefreshComplete(false, true);
            }

            @Override
            public void onError(int arg0, String arg1) {
                mPullRefreshListView.onRefreshComplete(true, false);
            }

            @Override
            public void onProgress(int arg0) {
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Hides the soft keyboard for whichever view has focus; returning false lets the touch
        // continue to the view.
        View parent = context.getCurrentFocus();
        if (parent != null) {
            InputMethodManager imm = ((InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE));
            imm.hideSoftInputFromWindow(parent.getWindowToken(), 0);
        }
        return false;
    }

    @Override
    public void onChange(int eventType) {
        // Event type 0 only redraws; any other type rebuilds the groups first.
        if (eventType != 0) {
            initGroup();
        }
        if (mContactAdapter != null) {
            mContactAdapter.notifyDataSetChangedWithAsyncLoad();
        }
    }


    @Override
    public void onNewContact(IWxContact[] contacts) {
        // Treated as a non-zero change event, so the groups are rebuilt.
        onChange(1);
    }

    @Override
    public void onDeleteContact(String[] userids) {
        //1 初始化分组
        initGroup();

        //2 将结果重新调整
        if (mContactAdapter != null) {
            mContactAdapter.notifyDataSetChangedWithAsyncLoad();
        }
    }

}
