/*
 * Shows the user's friends as groups in a pull-to-refresh expandable list, and in pick mode lets
 * the user tick friends to start a chat, invite them, share an item URL or send a greeting card.
 * onCreate calls init, which first lets initShowMode choose the pick mode from the intent action,
 * then wires the list and starts WwUserLoadTask through initWwUser. The task reports back through
 * onGenFriendListResult, which fills list and filterUserLists for the adapter. Ticked friends are
 * kept in chosedUser, and a matching avatar row of the same order is kept in gallery. The start
 * button then sends everything on according to the action. The activity registers with EventCenter
 * in onCreate and unregisters in onDestroy.
 */
package com.alibaba.mobileim;

import com.alibaba.mobileim.ui.tab.MainTabActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.model.BaseUser;
import com.alibaba.mobileim.model.GreetingCardMsg;
import com.alibaba.mobileim.model.MySelf;
import com.alibaba.mobileim.model.Userinfo;
import com.alibaba.mobileim.view.CircleImageView;
import com.alibaba.mobileim.view.PullToRefreshExpandableListView;
import com.alibaba.mobileim.view.WXExpandableListView;
import com.alibaba.mobileim.view.WxEditText;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import unnamed.AccountFormatter;
import unnamed.AccountManager;
import unnamed.AppConfig;
import unnamed.BitmapCache;
import unnamed.BitmapUtils;
import unnamed.CardUtils;
import unnamed.ChattingMessage;
import unnamed.ContactList2;
import unnamed.Conversation;
import unnamed.ConversationStore;
import unnamed.FriendGroup;
import unnamed.GalleryAnimation;
import unnamed.GreetingCardSendTask;
import unnamed.ImageLoadTask;
import unnamed.Invalidatable;
import unnamed.FriendDataListener;
import unnamed.MessageFactory;
import unnamed.MessengerAppHelper;
import unnamed.MultiSendConfig;
import unnamed.OnlineStatusTask;
import unnamed.PullRefreshMode;
import unnamed.ReconnectScheduler;
import unnamed.RequestListener;
import unnamed.SessionManager;
import unnamed.SettingPrefs;
import unnamed.ChatLauncher;
import unnamed.EventCenter;
import unnamed.TitleHelper;
import unnamed.WwUserLoadTask;
import unnamed.FriendListAdapter;
import unnamed.FriendRefreshListener;
import unnamed.FriendRequestListener;
import unnamed.ContactHintKeyListener;
import unnamed.ContactHintCancelListener;
import unnamed.ContactHintAllowListener;
import unnamed.ResumeRunnable;
import unnamed.RemoveGalleryItemRunnable;
import unnamed.RefreshAdapterRunnable;
import unnamed.DeleteFriendListener;
import unnamed.GalleryItemClickListener;
import unnamed.ScrollToEndRunnable;
import unnamed.DialogConfirmListener;
import unnamed.GreetingSendCallback;
import unnamed.SearchTextWatcher;

/**
 * 好友列表显示、发送时人员选择
 * @see MainTabActivity
 */
public class WxFriendsActivity extends BaseActivity implements View.OnClickListener,
        AbsListView.OnScrollListener,
        AdapterView.OnItemLongClickListener,
        ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupCollapseListener,
        ExpandableListView.OnGroupExpandListener, Invalidatable, FriendDataListener {
    /**
     * Intent actions that put the screen into pick mode in initShowMode. Any other action, or no
     * action, only shows friends.
     */
    public static final String ACTION_FROM_MSG = "FROMMSG";
    public static final String ACTION_FROM_FRIEND = "FROMFRIEND";
    public static final String ACTION_SHARE_TAOBAOITEM_CHAT = "SHARETAOBAOITEM_chat";
    public static final String ACTION_SHARE_TAOBAOITEM_ORDER = "SHARETAOBAOITEM_order";
    public static final String ACTION_SEND_GREETINGCARD = "SENDGREETINGCARD";
    // 群聊
    public static final String EXTRA_USERIDS = "userIds";;
    public static final String ACTION_INVITE_CONTACT = "com.tb.messenger.friend.invite";

    /**
     * Wraps listview. It handles the pull gesture and the refresh header, while listview holds the
     * groups and rows.
     */
    public PullToRefreshExpandableListView mPullRefreshListView;
    public WXExpandableListView listview;

    public Activity context;

    public MySelf self;

    /**
     * mode is set to MODE_GROUPVIEW_GONE when a load result has no groups. The expand and collapse
     * handlers track open groups only in MODE_DEFAULT.
     */
    private static final int MODE_DEFAULT = 0;
    private static final int MODE_GROUPVIEW_GONE = 1;
    public int mode;

    private String action;

    /**
     * groups holds FriendGroup entries that are cast when read. list and filterUserLists hold one
     * user list per group, indexed by group position, and the click handlers read Userinfo entries
     * from filterUserLists.
     */
    public List groups;
    public List list;
    public List filterUserLists;
    private TitleHelper titleHelper;

    public FriendListAdapter adapter;
    public BitmapCache bitmapCache;
    public Bitmap defaultBitmapHead;
    public EditText searchKey;

    /**
     * The largest visibleItemCount seen in onScroll. It only grows.
     */
    public int max_visible_item_count = 0;
    public LinearLayout gallery;
    /**
     * Ids taken from EXTRA_USERIDS. They are passed to WwUserLoadTask, added to the count in
     * getChosedUserCount, and left out of the room extra in startConversation.
     */
    public ArrayList userIds;
    // 已选择好成员
    public ArrayList chosedUser;
    public HorizontalScrollView scrollView;

    private View switchLayout;
    private Button start;

    public LayoutInflater inflater;

    private static final int MODE_SHOW_FRIEND = 0;
    private static final int MODE_PICK_FRIEND = 1;
    /**
     * MODE_PICK_FRIEND when the intent action is one of the pick actions, otherwise
     * MODE_SHOW_FRIEND.
     */
    public int pickMode;

    // 展开分组
    public LinkedList groupExpand;
    private TextView selectFriendInfo;
    public Handler handler = new Handler();
    private AlertDialog alertDialog;
    private AlertDialog multiSendProgressDlg;
    private ChattingMessage shareTaobaoItemMsg;
    public ChattingMessage cardMessage;

    private View searchText;

    /**
     * Listener handed to sendShareMessage when an item URL is shared.
     */
    public RequestListener notify = new FriendRequestListener(this);

    /**
     * Set by forceRefreshFriends. The next onRefreshComplete call passes it on and clears it, so
     * only a forced refresh reports its toast.
     */
    private boolean mShowRefreshToast;

    /**
     * Maps "group_" plus a group name to the Long time of the last online-status request for that
     * group.
     */
    private Map wwFriendOnlineCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AppConfig.tbsDisabled) {
            setNeedTBS(true);
            createPage("旺旺分组");
        }

        setContentView(R.layout.wx_friend);

        context = this;
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        init();

        EventCenter.getInstance().register(this);
    }

    private void init() {
        // Runs first because pickMode decides below whether the title button is shown, and it also
        // creates chosedUser and userIds.
        initShowMode();
        if (pickMode != MODE_PICK_FRIEND) {
            ImageButton btn = (ImageButton) findViewById(R.id.title_button);
            btn.setImageResource(R.drawable.tribe_enter);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(this);
        }

        filterUserLists = new ArrayList();

        groupExpand = new LinkedList();

        // 准备默认头像Bitmap
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.head_default);
        // Rounds the default head with a radius of half its width, then recycles the source
        // bitmap, which is no longer needed once the round copy exists.
        defaultBitmapHead = BitmapUtils.toRoundBitmap(bitmap, bitmap.getWidth() / 2);
        bitmap.recycle();

        bitmapCache = BitmapCache.create(4);
        list = new ArrayList();
        groups = new ArrayList();
        mPullRefreshListView = (PullToRefreshExpandableListView)findViewById(R.id.listview);
        mPullRefreshListView.setPullLabel(getResources().getString(R.string.pull_to_refresh_friend_pull_label));
        mPullRefreshListView.resetHeadLayout();
        mPullRefreshListView.setShowIndicator(false);
        mPullRefreshListView.setMode(PullRefreshMode.PULL_DOWN_TO_REFRESH);
        // 设置在刷新时下拉列表是否可以滚动
        mPullRefreshListView.setDisableScrollingWhileRefreshing(false);
        listview = (WXExpandableListView)mPullRefreshListView.getRefreshableView();
        listview.setOnItemLongClickListener(this);
        listview.setOnChildClickListener(this);
        listview.setOnScrollListener(this);
        listview.setOnGroupCollapseListener(this);
        listview.setOnGroupExpandListener(this);

        // The search box is added as a list header, which shifts flat item positions. For this
        // reason onItemLongClick reads indexes from view tags instead of itemPosition.
        searchText = inflater.inflate(R.layout.search_text, null);
        searchKey = (WxEditText) searchText.findViewById(R.id.search_key);
        searchKey.addTextChangedListener(new SearchTextWatcher(
                WxFriendsActivity.this, null));
        searchText.clearFocus();
        listview.addHeaderView(searchText);
        mPullRefreshListView.setOnRefreshListener(new FriendRefreshListener(
                WxFriendsActivity.this));

        // 分组条目
        View dumyGroupView = findViewById(R.id.dumy_group_item);
        ImageView indicator = (ImageView) findViewById(R.id.indicator);
        if (indicator != null) {
            indicator.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                    R.drawable.friend_group_indicator_pressed));
        }

        listview.setDumyGroupView(dumyGroupView);

        adapter = new FriendListAdapter(this);
        listview.setAdapter(adapter);

        // 初始化好友列表
        self = SessionManager.getInstance().getSelf();
        //初始化旺旺在线缓存
        wwFriendOnlineCache = SessionManager.getInstance().getWwFriendOnlineCache();
        // 初始好友列表
        List tempGroups = SessionManager.getInstance().getFriendGroups();
        // groups was just created here, so only tempGroups can be null. Copying the cached groups
        // now lets the open-group range check below work before the async load returns.
        if (groups != null && tempGroups != null){
            groups.addAll(tempGroups);
        }

        // Asynchronous. The full data arrives later in onGenFriendListResult.
        initWwUser();

        // Reopens the group saved in onGroupExpand or onGroupCollapse, but only if its index is
        // still in range. For a saved index of 3, group 3 is expanded and group 2 is selected so
        // the list scrolls to the group above it; index 0 is only expanded.
        if (self != null) {
            int currentOpenGroup = self.getCurrentWWOpenGroup();
            if (currentOpenGroup >= 0 && groups != null && currentOpenGroup < groups.size()) {
                listview.expandGroup(currentOpenGroup);
                if (currentOpenGroup > 0) {
                    listview.setSelectedGroup(currentOpenGroup - 1);
                }
            }
        }
        showContactUploadHintDialog();
    }

    // 过滤联系人
    public final void searchFriends() {
        if (searchKey != null) {
            String keyword = searchKey.getText().toString();
            if (adapter != null) {
                adapter.getFilter().filter(keyword);
            }
        }
    }

    private void initShowMode() {
        // Both lists are created here on every call, so they exist in show mode as well.
        chosedUser = new ArrayList();
        userIds = new ArrayList();
        action = getIntent().getAction();
        setBackListener();
        setTitle(R.string.aliww_friends);
        // action is checked for null before any equals call. Later handlers call action.equals
        // directly because they are only wired in pick mode.
        if (action != null && (action.equals(ACTION_FROM_MSG)
                || action.equals(ACTION_INVITE_CONTACT) // 群聊
                || action.equals(ACTION_FROM_FRIEND)//新建多人聊天
                || action.equals(ACTION_SHARE_TAOBAOITEM_ORDER)
                || action.equals(ACTION_SHARE_TAOBAOITEM_CHAT) || action.equals(ACTION_SEND_GREETINGCARD))) {
            pickMode = MODE_PICK_FRIEND;

            ArrayList<String> linkedUserIds = getIntent().getStringArrayListExtra(EXTRA_USERIDS);
            if (linkedUserIds != null) {
                for (String userid : linkedUserIds) {
                    if (userid != null) {
                        userIds.add(userid);
                    }
                }
            }

            // The views are looked up once and kept in fields, so a repeat call reuses them.
            if (switchLayout == null) {
                switchLayout = findViewById(R.id.switcherLayout);
            }

            if (selectFriendInfo == null) {
                selectFriendInfo = (TextView) findViewById(R.id.select_friend_info);
            }

            if (action.equals(ACTION_SEND_GREETINGCARD)) {
                selectFriendInfo.setText(getString(R.string.select_friend_info_for_greetingcard));
            }

            // Both share actions leave the hint hidden, and all other pick actions show it.
            if (!action.equals(ACTION_SHARE_TAOBAOITEM_ORDER) && !action.equals(ACTION_SHARE_TAOBAOITEM_CHAT)) {
                selectFriendInfo.setVisibility(View.VISIBLE);
            }

            switchLayout.setVisibility(View.VISIBLE);
            // Drawable alpha runs from 0 to 255, so the bottom bar is drawn partly transparent.
            switchLayout.getBackground().setAlpha(230);

            if (start == null) {
                start = (Button) findViewById(R.id.start);
                start.setOnClickListener(this);
            }

            if (gallery == null) {
                gallery = (LinearLayout) findViewById(R.id.gallery);
            }
            if (scrollView == null) {
                scrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
                scrollView.setSmoothScrollingEnabled(true);
            }

            // Depends on start and switchLayout, which are only found in pick mode. Every caller
            // runs in that mode.
            setGallerySelection();
        } else {
            pickMode = MODE_SHOW_FRIEND;
        }
    }

    public final void setGallerySelection() {
        // With two friends ticked, the button text is formatted with "(2)". With none, the click
        // listener is removed, so the start button does nothing until someone is chosen.
        int count = chosedUser.size();
        if (count != 0) {
            start.setOnClickListener(this);
            start.setText(String.format(getResources().getString(R.string.start),
                    "(" + count + ")"));
            switchLayout.setVisibility(View.VISIBLE);
        } else {
            start.setOnClickListener(null);
            start.setText(String.format(getResources().getString(R.string.start), ""));
            switchLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 与服务端同步旺旺联系人
     */
    private void requestWwFriend() {
        // Does nothing while no one is logged in.
        if (self != null) {
            self.getMyFriend(context);
        }
    }

    /**
     * 构造好友列表界面数据
     */
    public void initWwUser() {
        // Returns without loading if the session has no groups or no contact list yet. Otherwise
        // the task gets the groups, all contacts, userIds, and this activity as its
        // FriendDataListener.
        WwUserLoadTask task = new WwUserLoadTask();
        List popGroups = SessionManager.getInstance().getFriendGroups();
        ContactList2 popContactinfos = SessionManager.getInstance().getContactList();
        if (popGroups == null || popContactinfos == null) {
            return;
        }
        task.execute(popGroups, popContactinfos.getAll(), userIds, this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Keeps the running maximum of visible rows.
        max_visible_item_count = visibleItemCount > max_visible_item_count ?
                visibleItemCount : max_visible_item_count;
        // Reached when the last row is on screen. For example, first 10 plus 8 visible against a
        // total of 18 asks the adapter to start its pending loads.
        if (firstVisibleItem + visibleItemCount >= totalItemCount && adapter != null) {
            adapter.loadAsyncTask();
        }

        // This activity replaced the list's own scroll listener, so the event is forwarded for the
        // list to run its own scroll handling.
        if (view instanceof WXExpandableListView) {
            listview.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Starts the adapter's pending loads once the list stops moving.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && adapter != null) {
            adapter.loadAsyncTask();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the adapter and dismisses the shared dialog so neither outlives the activity.
        // The unregister call pairs with the register call in onCreate.
        if (adapter != null) {
            adapter.release();
        }

        if (alertDialog != null) {
            alertDialog.dismiss();
        }

        //退出页面，取消注册
        EventCenter.getInstance().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (titleHelper != null) {
            titleHelper.onResume();
        }

        // Posting defers ResumeRunnable until the list has been laid out. It runs only while no
        // empty view is set.
        if (listview.getEmptyView() == null) {
            listview.post(new ResumeRunnable(this));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        // The bounds check uses filterUserLists, the same per-group lists the adapter shows, so a
        // click that arrives while the data is being swapped does nothing.
        hideKeyBoard();
        if (filterUserLists != null && groupPosition >= 0 && groupPosition < filterUserLists.size()) {
            List grouplist = (List) filterUserLists.get(groupPosition);
            // In show mode a tap opens the chat and consumes the click.
            if (pickMode == MODE_SHOW_FRIEND) {
                if (grouplist != null && childPosition < grouplist.size()) {
                    Userinfo ui = (Userinfo) grouplist.get(childPosition);
                    if (ui != null) {
                        ChatLauncher.openChat(context, ui);

                        return true;
                    }
                }
            } else if (pickMode == MODE_PICK_FRIEND) {
                if (grouplist != null && childPosition < grouplist.size()) {
                    Userinfo ui = (Userinfo) grouplist.get(childPosition);
                    if (ui != null) {
                        // 根据点击的视图找到对应的CheckBox，更新视图
                        CheckBox checkbox = (CheckBox) v.findViewById(R.id.checkbox);

                        boolean isChecked = checkbox.isChecked();
                        // The limit applies only when unchecked becomes checked. Shares use the
                        // share limit, greeting cards use the greeting limit, and other pick
                        // actions have none. With a limit of 5 and 5 already chosen, the sixth tap
                        // shows a toast and changes nothing.
                        if (!isChecked) {
                            if (action.equals(ACTION_SHARE_TAOBAOITEM_ORDER) || action.equals(ACTION_SHARE_TAOBAOITEM_CHAT) ) {
                                //分享
                                int count = chosedUser.size();
                                if (count == MultiSendConfig.getInstance().getShareLimit()) {
                                    Toast.makeText(this, getString(R.string.multisend_limit), Toast.LENGTH_SHORT).show();
                                    return true;
                                }
                            } else {
                                if (action.equals(ACTION_SEND_GREETINGCARD)) {
                                    int count = chosedUser.size();
                                    if (count == MultiSendConfig.getInstance().getGreetingLimit()) {
                                        Toast.makeText(this, getString(R.string.multisend_limit), Toast.LENGTH_SHORT).show();
                                        return true;
                                    }
                                }

                            }
                        }

                        // Toggles the view, then copies the state into the Userinfo so recycled
                        // rows redraw the same state.
                        checkbox.toggle();
                        ui.setChecked(checkbox.isChecked());
                        if (checkbox.isChecked()) {
                            // Appends to chosedUser and to the gallery in the same step, keeping
                            // their indexes aligned.
                            chosedUser.add(((ArrayList) filterUserLists.get(groupPosition))
                                    .get(childPosition));
                            addViewToGallery((BaseUser) ((ArrayList) filterUserLists.get(groupPosition)).get(childPosition));
                        } else {
                            //当前被移除元素的位置
                            int index = removeChosedUser((BaseUser) ((ArrayList) filterUserLists.get(groupPosition)).get(childPosition));
                            if (gallery != null && index >= 0) {
                                // When the removed avatar is the last one, it is hidden and the
                                // row scrolls back by its width. With a gallery of 800, a scroll
                                // view of 480, a child of 60 and a margin of 8, the scroll goes to
                                // 252.
                                if (gallery.getChildCount() == (index + 1)) {
                                    //如果移除的是最后一个元素
                                    gallery.getChildAt(index).setVisibility(View.INVISIBLE);
                                    if (scrollView != null) {
                                        int marginPx = getResources().getDimensionPixelSize(R.dimen.common_half_safe_margin);
                                        int len = gallery.getWidth() - scrollView.getWidth() - (gallery.getChildAt(index).getWidth()) - marginPx;
                                        scrollView.smoothScrollTo(len, 0);
                                    }
                                }
                                // Removal is delayed by 150 ms so the scroll can play before the
                                // child view leaves.
                                scrollView.postDelayed(new RemoveGalleryItemRunnable(this, index), 150);
                            }
                        }
                    }

                    // Updates the start button count after every tick or untick.
                    setGallerySelection();
                }
            }
        }
        // Pick mode and out-of-range clicks return false, so the list still does its default
        // handling.
        return false;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        // Expansion is tracked only while groups are shown.
        if (mode == MODE_DEFAULT) {
            hideKeyBoard();
            // The Integer cast makes this LinkedList.remove(Object), which removes the value.
            // Without it the int would be taken as an index.
            groupExpand.remove((Integer) groupPosition);
            // The most recently expanded group that is still open becomes current, or -1 when none
            // remain.
            if (self != null &&groupExpand.size() > 0) {
                self.setCurrentWWOpenGroup((Integer) groupExpand.getLast());
            } else if (self != null) {
                self.setCurrentWWOpenGroup(-1);
            }
        }

        TBS.Page.ctrlClicked("旺旺好友列表", CT.Button, "关闭分组");
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        if (mode == MODE_DEFAULT) {
            hideKeyBoard();
            // Moves the position to the end so getLast is always the latest expanded group, with
            // no duplicates.
            if (groupExpand.contains(groupPosition)) {
                groupExpand.remove((Integer) groupPosition);
            }
            groupExpand.add(groupPosition);
            if (groupExpand.size() > 0 && self != null) {
                self.setCurrentWWOpenGroup((Integer) groupExpand.getLast());
            }
        }
        TBS.Page.ctrlClicked("旺旺好友列表", CT.Button, "打开分组");

        //设置分组在线状态
        if (groups != null && groupPosition < groups.size()
                && groupPosition >= 0 && groups.get(groupPosition) != null) {
            String groupName = ((FriendGroup)groups.get(groupPosition)).getName();

            //缓存策略，如果上次请求在有效时间外，则重新请求，否则刷新列表
            Long lastReqTime = (Long)wwFriendOnlineCache.get("group_" + groupName);
            // A group with no entry counts as requested at time 0, so its first expansion always
            // fetches status.
            if (lastReqTime == null){
                lastReqTime = 0L;
            }
            // A new request is sent only after the refresh interval has passed since the last one
            // for this group, and only if filterUserLists has a list at that position.
            if (System.currentTimeMillis() - lastReqTime > MessengerAppHelper.getRefreshInterval()
                    && groupPosition >=0 && groupPosition < filterUserLists.size()) {
                List groupUserInfos =(List) filterUserLists.get(groupPosition);
                if (groupUserInfos != null) {
                    // If the executor rejects the task, this refresh is skipped and the list shows
                    // the statuses it already has.
                    try{
                        //批量获取在线状态
                        new OnlineStatusTask(adapter, this.getApplication(), groupUserInfos).execute(groupName);
                    } catch (RejectedExecutionException e){
                        //如果本地的线程池已经满了，则放弃本次重新联网请求
                    }
                }
            }
        }

        // Posted so the adapter refresh runs after the expand handling has finished.
        handler.post(new RefreshAdapterRunnable(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the account on every pause, which keeps the open group just set on self.
        if (context != null && self != null) {
            AccountManager.saveAccount(context, self);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_button:
                TBS.Page.ctrlClicked("旺旺分组", CT.Button, "群图标点击");
                // The tribes screen opens only outside pick mode, where the title button is made
                // visible.
                if (pickMode != MODE_PICK_FRIEND)
                    startActivity(new Intent(this, TribesActivity.class));
                break;
            case R.id.search_btn:
                startActivity(new Intent(this, FindFriendActivity.class));
                break;
            case R.id.start:
                //邀请开始会话
                if (action.equals(ACTION_INVITE_CONTACT)) {
                    TBS.Page.ctrlClicked("群聊选人", CT.Button, "右上群聊_点开始2");
                } else if (action.equals(ACTION_FROM_MSG)) {
                    TBS.Page.ctrlClicked("消息tab", CT.Button, "成功发起多人聊天");
                } else if (action.equals(ACTION_FROM_FRIEND)) {
                    TBS.Page.ctrlClicked("群聊选人", CT.Button, "右上群聊_点开始3");
                }

                if (action.equals(ACTION_SHARE_TAOBAOITEM_ORDER) || action.equals(ACTION_SHARE_TAOBAOITEM_CHAT) ) {
                    shareTaobaoItem();
                } else if (action.equals(ACTION_SEND_GREETINGCARD)) {
                    sendGreetingCard();
                } else {
                    if (chosedUser == null) {
                        break;
                    }
                    int size = chosedUser.size();
                    // With nothing chosen but groups loaded, a dialog asks the user to pick. If no
                    // groups loaded, the flow goes on to startConversation, which with nothing
                    // chosen only finishes.
                    if (0 == size && list != null && list.size() > 0) {
                        showMyDialog(R.string.member_null);
                        break;
                    } else {
                        // 上传数据
                        int chosedUserCount = getChosedUserCount();
                        // The committed count includes existing members and the user, as worked
                        // out in getChosedUserCount.
                        TBS.Ext.commitEvent(24203, 0, Integer.valueOf(chosedUserCount));
                    }
                    if (self != null && self.isLoginSuccess()) {
                        // startConversation finishes the activity, and the selection is cleared
                        // afterwards.
                        startConversation();
                        chosedUser.clear();
                    } else {
                        showMyDialog(R.string.not_login);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int itemPosition, long id) {
        // The indexes come from the R.id.group_name and R.id.name tags and are cast to Integer as
        // group and child positions. Views without both tags, such as group rows, fall through to
        // false.
        Object position = view.getTag(R.id.group_name);
        Object index = view.getTag(R.id.name);
        if (position != null && index != null) {
            int groupIndex = (Integer) position;
            int viewIndex = (Integer) index;
            if (filterUserLists == null || groupIndex >= filterUserLists.size()) {
                return false;
            }
            List grouplist = (List) filterUserLists.get(groupIndex);
            if (viewIndex >=0 && viewIndex < grouplist.size()) {
                final Userinfo userinfo = (Userinfo) grouplist.get(viewIndex);
                // Users whose getWwUser value is 3 get no menu, but the long click is still
                // consumed.
                if (userinfo.getWwUser() == (byte) 3) {
                    return true;
                }
                String[] menu = {getResources().getString(R.string.delete_friend)};
                // This is a local dialog, not the field, so showMyDialog and onDestroy never touch
                // it.
                AlertDialog alertDialog = new AlertDialog.Builder(context)
                        .setTitle(userinfo.getUserName())
                        .setItems(menu,
                                new DeleteFriendListener(this, userinfo, grouplist))
                        .create();
                alertDialog.show();
                return true;
            }
        }
        return false;
    }

    private void addViewToGallery(BaseUser ui) {
        // Each avatar is a square of normal_head_size with half the safe margin on its left and
        // right.
        int margin1 = getResources().getDimensionPixelSize(R.dimen.normal_head_size);
        int margin2 = getResources().getDimensionPixelSize(R.dimen.common_half_safe_margin);
        if (gallery != null && ui != null) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(margin1, margin1);
            lp.setMargins(margin2, 0, margin2, 0);

            Bitmap cachedBmp;
            CircleImageView iv = (CircleImageView) inflater.inflate(R.layout.imageview, null);
            gallery.addView(iv, lp);

            // Uses the cached bitmap if present. Otherwise the default head is shown while
            // ImageLoadTask fetches the icon into the same cache.
            cachedBmp = bitmapCache.get(ui.getIconUrl());

            if (cachedBmp != null) {
                iv.setImageBitmap(cachedBmp);
            } else {
                iv.setImageBitmap(defaultBitmapHead);
                new ImageLoadTask(bitmapCache, iv, self, ui.getOnline() == 0, 2).execute(ui.getIconUrl());
            }

            GalleryAnimation galleryAnimation = new GalleryAnimation();
            galleryAnimation.setDuration(1000);
            iv.startAnimation(galleryAnimation);

            // The tag lets GalleryItemClickListener know which user the tapped avatar stands for.
            iv.setTag(ui);
            iv.setOnClickListener(new GalleryItemClickListener(this));

            if (scrollView != null) {
                // Posted so the scroll to the end runs after the new child has been measured.
                scrollView.post(new ScrollToEndRunnable(this));
            }
        }
    }

    private int removeChosedUser(BaseUser user) {
        // Removes the first entry equal to the user and returns its index, or -1 when the user is
        // null, the list is null or no entry matches.
        if (user != null && chosedUser != null) {
            int length = chosedUser.size();
            for (int i = 0; i < length; i++) {
                if (user.equals((BaseUser) chosedUser.get(i))) {
                    chosedUser.remove(i);
                    return i;
                }
            }
        }

        return -1;
    }

    private int getChosedUserCount() {
        // Counts chosen users plus existing members plus the user when not already among them. For
        // 2 chosen and userIds [a, b] without the user's id, the count is 2 + 2 + 1 = 5. If
        // userIds or self is null, the count is chosen + 1.
        int size = chosedUser.size();
        if (userIds != null && self != null) {
            size += userIds.size();
            if (!userIds.contains(self.getUserId())) {
                size++;
            }
        } else {
            size++;
        }
        return size;
    }

    private void showMyDialog(int id) {
        String res = getResources().getString(id);
        // Shows nothing when the string resource is empty.
        if (!TextUtils.isEmpty(res)) {
            showMyDialog(res);
        }
    }

    private void showMyDialog(String content) {
        // A single dialog is built once and then reused. Its message is reset on each call, and it
        // is dismissed first if already showing, so only one is ever on screen.
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(context)
                    .setMessage(content)
                    .setPositiveButton(R.string.confirm, new DialogConfirmListener(this))
                    .create();
        }

        alertDialog.setMessage(content);
        if(alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        alertDialog.show();
    }

    private void sendGreetingCard() {
        // Only runs when the intent carries a "GreetingCards_msg" parcelable. cardMessage is kept
        // for multiSendSuccess.
        GreetingCardMsg msg = getIntent().getParcelableExtra("GreetingCards_msg");
        if (msg != null) {
            cardMessage = MessageFactory.fromGreetingCard(msg);
            ArrayList<String> userList = new ArrayList<>();
            StringBuilder userIds = new StringBuilder();
            for (BaseUser user : (ArrayList<BaseUser>) chosedUser) {
                String formatId = AccountFormatter.formatAccount(user.getUserId());
                userList.add(formatId);
                // Every id gets a trailing comma. For users a and b the builder holds "a,b," and
                // the last comma is removed below.
                userIds.append(formatId).append(',');
            }

            userIds.deleteCharAt(userIds.length() - 1);
            // The progress dialog is shown before the task starts. GreetingSendCallback receives
            // the formatted id list.
            showMultiSendProgressDlg();
            new GreetingCardSendTask(this, self, userIds.toString(), cardMessage, new GreetingSendCallback(this, userList)).execute();
        }
    }

    private void shareTaobaoItem() {
        // Returns when no one is chosen. It also does nothing when the intent has no
        // "share_itemurl".
        if (chosedUser == null || chosedUser.size() == 0) {
            return;
        }
        String url = getIntent().getStringExtra("share_itemurl");
        if (!TextUtils.isEmpty(url)) {
            shareTaobaoItemMsg = MessageFactory.fromShareUrl(url);
            ArrayList<String> userList = new ArrayList<>();
            for (BaseUser user : (ArrayList<BaseUser>) chosedUser) {
                String formatId = AccountFormatter.formatAccount(user.getUserId());
                userList.add(formatId);
            }
            // Unlike the greeting path, no progress dialog is shown before sending.
            ReconnectScheduler.getInstance().sendShareMessage(notify, shareTaobaoItemMsg, userList);
        }
    }

    private AlertDialog getMultiSendProgressDlg() {
        // Builds a new dialog each time. Back can cancel it, but a touch outside cannot.
        ProgressDialog multiSendProgressDlg = new ProgressDialog(this);
        multiSendProgressDlg.setMessage(getResources().getString(R.string.multisending));
        multiSendProgressDlg.setCancelable(true);
        multiSendProgressDlg.setCanceledOnTouchOutside(false);
        return multiSendProgressDlg;
    }

    public final void showMultiSendProgressDlg() {
        // Replaces the field each time, so hideMultiSendProgressDlg only dismisses the most recent
        // dialog.
        multiSendProgressDlg = getMultiSendProgressDlg();
        multiSendProgressDlg.show();
    }

    public final void hideMultiSendProgressDlg() {
        if (multiSendProgressDlg != null && multiSendProgressDlg.isShowing()) {
            multiSendProgressDlg.dismiss();
        }
    }

    /**
     * Called after a share or card send succeeds. With one recipient it opens that chat carrying
     * the item or card. With more, it saves a copy of the message into each recipient's
     * conversation and returns to the main tab.
     */
    public final void multiSendSuccess() {
        if (action.equals(ACTION_SHARE_TAOBAOITEM_ORDER)) {
            TBS.Page.ctrlClicked("选择好友", CT.Button, "成功转发订单宝贝");
        } else if (action.equals(ACTION_SHARE_TAOBAOITEM_CHAT)) {
            TBS.Page.ctrlClicked("选择好友", CT.Button, "成功转发宝贝url");
        } else if (action.equals(ACTION_SEND_GREETINGCARD)) {
            TBS.Page.ctrlClicked("选择好友", CT.Button, "成功发送贺卡");
        }

        // 如果选择的好友只有一个，需要跳转到聊天界面
        if (chosedUser.size() == 1) {
            // The shared item takes priority when both a shared message and a card are set.
            if (shareTaobaoItemMsg != null) {
                Intent intent = new Intent(this, ChattingDetailActivity.class);
                intent.putExtra("share_itemurl", shareTaobaoItemMsg.getMessageUrl());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startConversation(intent);
                finish();
            } else {
                if (cardMessage != null) {
                    Intent intent = new Intent(this, ChattingDetailActivity.class);
                    intent.putExtra("send_card", new GreetingCardMsg(CardUtils.toCardString(cardMessage)));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startConversation(intent);
                    finish();
                }
            }
        } else {
            List<Conversation> conversationList = SessionManager.getInstance().getConversationList();

            for (BaseUser user : (ArrayList<BaseUser>) chosedUser) {
                ChattingMessage message;
                if (shareTaobaoItemMsg != null) {
                    // A fresh copy per recipient keeps each stored message separate. Card copies
                    // also go through CardUtils.applyCard.
                    message = MessageFactory.copyMessage(shareTaobaoItemMsg);
                } else {
                    message = MessageFactory.copyMessage(cardMessage);
                    CardUtils.applyCard(message);
                }
                message.setMessageType(2);
                message.setPeerId(user.getUserId());
                message.setSenderId(self.getId());
                message.setReceiverId(user.getUserId());
                ConversationStore.saveMessage(message);

                Conversation conversation = AccountManager.findConversation(user.getUserId(),
                        conversationList);

                // An existing conversation gets the new id and key. Otherwise a new one is put at
                // the head of the session list and saved.
                if (conversation != null) {
                    conversation.setConversationId(AccountManager.buildConversationId(message, this));
                    conversation.setKey(message.getKey());
                    ConversationStore.updateConversation(conversation);
                } else {
                    Conversation con = MessageFactory.newConversation(user.getUserId());
                    con.setConversationId(AccountManager.buildConversationId(message, this));
                    con.setKey(message.getKey());
                    conversationList.add(0, con);
                    AccountManager.save();
                    ConversationStore.saveConversation(con);
                }
            }

            // FLAG_ACTIVITY_CLEAR_TOP goes back to the main tab, and the action asks it to show
            // the message tab.
            Intent intent = new Intent(this, MainTabActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction("selectmessageTab");
            startActivity(intent);
        }

    }

    /**
     * 已选择好人员单聊/群聊
     */
    private void startConversation() {
        // Default target is the chat screen. multiSendSuccess passes its own intent with extras
        // instead.
        startConversation(new Intent(this, ChattingDetailActivity.class));
    }

    private void startConversation(Intent intent) {
        // With one friend chosen, an existing conversation id is reused. Otherwise the extra stays
        // null.
        if (chosedUser != null && chosedUser.size() > 0) {
            String conversationId = null;
            if (chosedUser.size() == 1) {
                Conversation con = AccountManager.findConversation(
                        ((BaseUser) chosedUser.get(0)).getUserId(),
                        SessionManager.getInstance().getConversationList());
                if (con != null) {
                    conversationId = con.getConversationId();
                }
            }
            ArrayList<String> extraGroupUsers = new ArrayList();
            //单聊将列表中去掉已经在聊天列表中的用户，单独添加到群中
            if (userIds != null) {
                for (BaseUser user : (ArrayList<BaseUser>) chosedUser) {
                    if (!userIds.contains(user.getUserId())) {
                        extraGroupUsers.add(user.getUserId());
                    }
                }
            }

            intent.putExtra("conversationId", conversationId);
            intent.putStringArrayListExtra("roomUserIds", extraGroupUsers);
            // Reads the action from the intent again, shadowing the field.
            String action = getIntent().getAction();
            // An invite returns the intent as the result to the caller instead of opening the
            // chat.
            if (action != null && action.equals(ACTION_INVITE_CONTACT)) {
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                context.startActivity(intent);
                if (action != null && action.equals(Intent.ACTION_PICK)) {
                    finish();
                }
            }
        }
        // Runs on every path, so the activity always closes, even when nothing was chosen.
        finish();
    }

    private void showContactUploadHintDialog() {
        // Shown only when the stored upload state is 0 and either there is no user, the profile is
        // not synced, or the user has a phone number.
        if (SettingPrefs.getContactUploadState(this) == 0 &&
                (self == null || self.isProfileSynced() == false || !TextUtils.isEmpty(self.getPhone()))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.contact_upload_hint))
                    .setPositiveButton(R.string.allow, new ContactHintAllowListener(this))
                    .setNegativeButton(R.string.cancel, new ContactHintCancelListener(this))
                    .setOnKeyListener(new ContactHintKeyListener(this));

            AlertDialog dlg = builder.create();
            dlg.show();
        }
    }

    public void refreshAdapter() {
        if (adapter != null) {
            // Also schedules the adapter's async loads, not just a redraw.
            adapter.notifyDataSetChangedWithAsyncLoad();
        }
    }

    /**
     * Does the same stale check as onGroupExpand, but for every group and using list rather than
     * filterUserLists. Each group entry must be a FriendGroup, including the ones copied from
     * groupNames.
     */
    private void getGroupOnlineStatus(){
        if (groups != null){
            for (int position = 0; position < groups.size(); position++) {
                String groupName = ((FriendGroup)groups.get(position)).getName();
                Long lastReqTime = (Long)wwFriendOnlineCache.get("group_" + groupName);
                if (lastReqTime == null){
                    lastReqTime = 0L;
                }
                if (System.currentTimeMillis() - lastReqTime > MessengerAppHelper.getRefreshInterval()
                        &&position >=0 && position < list.size()) {
                    List groupUserInfos =(List) list.get(position);
                    if (groupUserInfos != null) {
                        try{
                            //获取分组在线状态
                            new OnlineStatusTask(adapter, this.getApplication(), groupUserInfos).execute(groupName);
                        } catch (RejectedExecutionException e){
                            //如果本地的线程池已经满了，则放弃本次重新联网请求
                        }
                    }
                }
            }
        }
    }

    public void onRequestAdapterRefresh(boolean succ) {
        // Ignores callbacks that arrive while the activity is closing.
        if (isFinishing())
            return;

        if (mPullRefreshListView != null){
            // Passes and then clears the toast flag, so only a forced refresh reports its result.
            mPullRefreshListView.onRefreshComplete(mShowRefreshToast, succ);
            mShowRefreshToast = false;
        }

        if (adapter != null){
            adapter.notifyDataSetChangedWithAsyncLoad();
        }
    }

    public void onRequestInitWWUser(){
        if (isFinishing())
            return;

        // Reloads the friend data only while the activity is still open.
        initWwUser();
    }

    @Override
    public void onGenFriendListResult(List orgLists, List groupNames, boolean isLastGroup) {
        if (isFinishing()){
            return;
        }

        // Only the final callback replaces the data. An earlier one just ends the refresh as
        // failed. Both paths redraw the adapter at the end.
        if (isLastGroup) {
            // 好友全部读取完毕

            //页面的分组布局显示处理
            groups.clear();
            // groupNames replaces the groups, and its entries are later cast to FriendGroup.
            groups.addAll(groupNames);//此处更新分组名称
            // No groups switches to MODE_GROUPVIEW_GONE, which also stops expansion tracking.
            if (groups.size() <= 0) {
                mode = MODE_GROUPVIEW_GONE;
            } else {
                mode = MODE_DEFAULT;
            }

            //页面的联系人列表显示处理
            if (list != null){
                list.clear();
                list.addAll(orgLists);
            }
            filterUserLists.clear();
            // filterUserLists starts as a copy of the full lists. The adapter's filter narrows it
            // later.
            filterUserLists.addAll(orgLists);

            if (groups.size() <= 0) {//没有分组时清空显示的列表
                filterUserLists.clear();
            }
            // A single group is expanded by default.
            if (list != null && list.size() == 1) {//只有一个分组的时候默认展开
                listview.expandGroup(0);
            }

            // Runs after list is filled, because the stale check indexes list.
            getGroupOnlineStatus();

            if (mPullRefreshListView != null){
                mPullRefreshListView.onRefreshComplete(mShowRefreshToast, true);
                mShowRefreshToast = false;
            }
        } else {
            if (mPullRefreshListView != null){
                mPullRefreshListView.onRefreshComplete(mShowRefreshToast, false);
                mShowRefreshToast = false;
            }
        }
        adapter.notifyDataSetChangedWithAsyncLoad();
    }

    @Override
    public void onBackPressed() {
        // Leaves title editing first. In show mode inside a parent activity, the parent handles
        // back.
        if (titleHelper != null && titleHelper.isEditing()) {
            titleHelper.exitEditing();
        } else if (pickMode == MODE_SHOW_FRIEND && getParent() != null) {
            getParent().onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void invalidate(Object... args) {
        refreshAdapter();
    }

    /**
     * 强制刷新好友
     */
    public final void forceRefreshFriends() {
        // The flag is set after the request, so the next refresh completion shows its toast.
        AccountManager.refreshAccounts();
        requestWwFriend();
        mShowRefreshToast = true;
    }
}
