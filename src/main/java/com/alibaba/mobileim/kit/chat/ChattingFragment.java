/*
 * Hosts one chat screen. It builds a vertical layout in code with these rows: an optional title, a
 * top slot, the pull-to-refresh message list, a slot above the input, the reply bar and a slot
 * below the input. Message loading, sending and clicks go to the presenter, and the reply bar
 * handles input. The three advice objects made in onCreate are handed to the presenter, and
 * pointcut-manager hooks run at each lifecycle step so integrators can customise the screen. The
 * reply bar, adapter and listeners are built only when the presenter's initView succeeds, which
 * sets mInitialized; the later callbacks check that flag before touching them. Keeping the scroll
 * position after loading older messages depends on onloadMoreMsg being called before
 * setListToPosition.
 */
package com.alibaba.mobileim.kit.chat;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.AspectChattingFragment;
import com.alibaba.mobileim.callback.GoodsCardSUICallback;
import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.AdviceObjectInitUtil;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.extra.action.Menu;
import com.alibaba.mobileim.gingko.plugin.action.ActionRuleManager;
import com.alibaba.mobileim.gingko.presenter.selfhelpmenu.ISelfHelpMenuManager;
import com.alibaba.mobileim.kit.chat.presenter.NormalChattingDetailPresenter;
import com.alibaba.mobileim.kit.chat.view.IChattingDetailView;
import com.alibaba.mobileim.kit.chat.view.IListView;
import com.alibaba.mobileim.kit.chat.widget.ChattingReplayBar;
import com.alibaba.mobileim.kit.selfhelpmenu.SelfHelpMenuUtil;
import com.alibaba.mobileim.lib.model.selfhelpmenu.GoodsItemBean;
import com.alibaba.mobileim.lib.model.selfhelpmenu.MenuItemNew;
import com.alibaba.mobileim.lib.model.selfhelpmenu.SelfHelpMenu;
import com.alibaba.mobileim.ui.CheckCodeActivity;
import com.alibaba.mobileim.ui.chat.widget.IChattingReply;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.contact.SelectFriendsActivity;
import com.alibaba.mobileim.ui.selfhelpmenu.SelfHelpMenuBar;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.util.RequestPermissionUtil;

import java.util.List;

/**
 * 聊天界面：消息列表（下拉加载更早的消息）和输入栏。消息的加载、发送和点击交给
 * NormalChattingDetailPresenter，开发者的定制经由AspectChattingFragment的切点
 */
public class ChattingFragment extends AspectChattingFragment implements IChattingDetailView, IListView,
        IChattingReply, GoodsCardSUICallback {

    /**
     * Request code for the check-code screen started by onNeedAuthCheck; onActivityResult handles
     * it itself and does not pass it on to the pointcut manager or the reply bar.
     */
    private static final int AUTH_CHECK_CODE = 6;
    /**
     * Request code for the member picker started by onSelectPeople; its result reaches the reply
     * bar through the general path at the end of onActivityResult.
     */
    private static final int SELECT_AT_MEMBER = 99;

    /**
     * 统计用的页面名，打开聊天时由参数"extraUtPageName"给出
     */
    public static String extraUtPageName = "Chat";

    /**
     * 快速选图的结果以此action本地广播给输入栏
     */
    public final String QuickPickAction = "com.alibaba.mobileim.quickpick." + System.identityHashCode(this);

    private NormalChattingDetailPresenter mPresenter;
    private ChattingDetailAdapter mAdapter;
    private ChattingReplayBar mReplyBar;
    private SwipeRefreshLayout mRefreshLayout;
    private ListView mListView;
    private View mSelfHelpMenuBarContainer;
    private SelfHelpMenuBar mSelfHelpMenuBar;
    private SelfHelpMenuUtil mSelfHelpMenuUtil;
    private RelativeLayout mChatTopView;
    private RelativeLayout mUponInputView;
    private RelativeLayout mUnderInputView;
    private BaseAdvice mBaseAdvice;
    private BaseAdvice mBaseAdviceUI;
    private BaseAdvice mBaseAdviceOperation;
    /**
     * True between onResume and onPause, whether or not initialization succeeded.
     */
    private boolean mRunning;
    /**
     * Set only after the presenter's initView succeeds in onCreateView. Until then mReplyBar and
     * mAdapter are null, so every lifecycle and result method checks this flag first.
     */
    private boolean mInitialized;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Falls back to "Chat" when the argument is missing. Because the field is static and
        // shared by every instance, it would otherwise keep the value from a previously opened
        // chat.
        if (args != null && !TextUtils.isEmpty(args.getString("extraUtPageName"))) {
            extraUtPageName = args.getString("extraUtPageName");
        } else {
            extraUtPageName = "Chat";
        }
        // Each advice object is looked up for its pointcut with this fragment as the target. They
        // are created here, before onCreateView, because the presenter constructor takes all
        // three.
        mBaseAdvice = AdviceObjectInitUtil.initAdvice(PointCutEnum.CHATTING_FRAGMENT_POINTCUT, this);
        mBaseAdviceUI = AdviceObjectInitUtil.initAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT, this);
        mBaseAdviceOperation = AdviceObjectInitUtil.initAdvice(PointCutEnum.CHATTING_FRAGMENT_OPERATION_POINTCUT, this);
        // 服务号下发的菜单（wangx://Menu/...）显示在本聊天的输入栏上下、顶部或弹窗中
        ActionRuleManager.getInstance().bindActionParser("Menu", new Menu(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        mRefreshLayout = new SwipeRefreshLayout(getActivity());
        mListView = new ListView(getActivity());
        mListView.setDivider(null);
        // A zero cache colour hint stops the list from painting a solid colour behind rows while
        // scrolling, so a custom chat background stays visible.
        mListView.setCacheColorHint(0);
        mRefreshLayout.addView(mListView);
        mChatTopView = new RelativeLayout(getActivity());
        mUponInputView = new RelativeLayout(getActivity());
        mUnderInputView = new RelativeLayout(getActivity());
        // Children are appended top to bottom, so the order of these addView calls is the
        // on-screen order.
        root.addView(mChatTopView);
        // Height 0 with weight 1 lets the message list take all the height the other rows leave.
        root.addView(mRefreshLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(mUponInputView);
        root.addView(inflater.inflate(R.layout.aliwx_chatting_reply_bar, root, false));
        root.addView(mUnderInputView);
        // Looked up inside the just-inflated reply bar layout, the only child added so far that
        // has content of its own. showSelfHelpMenu later fills it or hides it.
        mSelfHelpMenuBarContainer = root.findViewById(R.id.service_window_menu_container);
        // A resource id of 0 or less means no custom background is set.
        if (getPointcutManager().getChattingBackgroundResId() > 0) {
            root.setBackgroundResource(getPointcutManager().getChattingBackgroundResId());
        }

        // Uses an empty bundle when there are no arguments, so the presenter never receives null.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        mPresenter = new NormalChattingDetailPresenter(getActivity(), this, args, root, this, mBaseAdvice, mBaseAdviceUI,
                mBaseAdviceOperation, mUserContext.getLongUserId(), extraUtPageName);
        // On failure the bare layout is returned with mInitialized still false: no title, reply
        // bar, adapter or listeners are created, and the lifecycle methods skip their work.
        if (!mPresenter.initView()) {
            return root;
        }
        mInitialized = true;
        YWConversation conversation = mPresenter.getConversation();
        String conversationId = conversation.getConversationId();
        // A title built from the hosting activity's intent takes precedence over the plain custom
        // title; when both are null, no title row is added.
        if (!getPointcutManager().needHideTitleView(this, conversation)) {
            View title = getPointcutManager().getCustomAdvancedTitleView(conversation, getActivity().getIntent());
            if (title == null) {
                title = getPointcutManager().getCustomTitleView(conversation);
            }
            if (title != null) {
                // Index 0 places the title above the top slot.
                root.addView(title, 0);
            }
        }
        mReplyBar = new ChattingReplayBar(mUserContext, getActivity(), this, root, this, conversationId, mPresenter,
                extraUtPageName, QuickPickAction, conversationId);
        // The radius is configured in dp and converted to pixels; for example, 4 dp at density 2.0
        // gives 8 px, and the int cast truncates any fraction.
        mReplyBar.initReplyBar(getPointcutManager().needRoundChattingImage(),
                (int) (getPointcutManager().getRoundRadiusDps() * getResources().getDisplayMetrics().density));
        mReplyBar.initSmileyView();
        // Only the visibility changes; the reply bar object is still built and used by the other
        // methods.
        if (getPointcutManager().needHideChattingReplyBar(conversation)) {
            mReplyBar.getReplyBarLayout().setVisibility(View.GONE);
        }
        YWConversationType type = conversation.getConversationType();
        // The self-help menu applies only to P2P and SHOP conversations, and the conversation id
        // is passed in as the shop id.
        if ((type == YWConversationType.P2P || type == YWConversationType.SHOP)
                && !getPointcutManager().needHideSelfHelpMenu(this, conversation)) {
            initSelfHelpMenu(conversationId);
        }

        // loadInfo supplies the initial messages. The same adapter is then given to the presenter
        // so that later loads update the list the user sees.
        List<YWMessage> list = mPresenter.loadInfo(this);
        mAdapter = new ChattingDetailAdapter(getActivity(), this, mPresenter, conversation, list,
                mUserContext.getLongUserId());
        mListView.setAdapter(mAdapter);
        mPresenter.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In select mode a tap toggles the row's selection. Otherwise rows with subtype 2
                // play audio directly through the adapter, and every other row goes to the
                // presenter.
                if (getSelectMode()) {
                    mAdapter.toggleSelected(position);
                } else if (mAdapter.getItem(position).getSubType() == 2) {
                    mAdapter.playAudio(position);
                } else {
                    mPresenter.onItemClick(position, view);
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false in select mode leaves the long press unconsumed and skips the
                // presenter's long-press handling.
                if (getSelectMode()) {
                    return false;
                }
                mPresenter.onItemLongClick(position, view);
                return true;
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When a drag starts, the keyboard and any open reply bar panel are hidden. Once
                // scrolling stops, the adapter's deferred async loading runs, so that work is not
                // done mid-scroll.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    mReplyBar.hideKeyBoard();
                    mReplyBar.hideReplyBar();
                } else if (scrollState == SCROLL_STATE_IDLE) {
                    mAdapter.loadAsyncTask();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Tells the presenter whether the last row is on screen; for example, first 40
                // with 10 visible of 50 gives 50 >= 50, so true.
                mPresenter.setLastVisible(firstVisibleItem + visibleItemCount >= totalItemCount);
            }
        });
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no older messages the spinner stops at once. Otherwise loadMoreMsg runs and
                // the spinner keeps turning until finishLoadMsg or hideCloudView turns it off.
                if (mPresenter.isNoMoreMessage()) {
                    mRefreshLayout.setRefreshing(false);
                } else {
                    mPresenter.loadMoreMsg();
                }
            }
        });
        // Runs last, so pointcut code sees a fully wired list, adapter and reply bar.
        getPointcutManager().onFragmentInit(this, conversation);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The pointcut onStart hook is fired here, once per activity creation, not from the
        // fragment's own onStart; both hooks need the conversation, which exists only after
        // initialization.
        if (mInitialized) {
            getPointcutManager().onActivityCreated(savedInstanceState, this, mPresenter.getConversation());
            getPointcutManager().onStart(this, getActivity().getIntent(), mPresenter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mRunning = true;
        if (mInitialized) {
            mPresenter.onResume();
            mReplyBar.onResume();
            getPointcutManager().onResume(this, mPresenter.getConversation());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mRunning = false;
        if (mInitialized) {
            mPresenter.onPause();
            mReplyBar.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mInitialized) {
            getPointcutManager().onStop(this, mPresenter.getConversation());
        }
    }

    @Override
    public void onDestroy() {
        // When not initialized, the reply bar and presenter cleanup is skipped because those parts
        // were never set up, but the fragment-destroy hook still runs.
        if (mInitialized) {
            getPointcutManager().onDestroy(this, mPresenter.getConversation());
            mReplyBar.unRegisterQuickPickBroadcastReceiver();
            mReplyBar.recycle();
            mPresenter.onDestroy();
            // The menu helper exists only for P2P or SHOP chats where the self-help menu was set
            // up.
            if (mSelfHelpMenuUtil != null) {
                mSelfHelpMenuUtil.destroy();
            }
        }
        getPointcutManager().onFragmentDestory();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!mInitialized) {
            return;
        }
        // Check-code results stop here: RESULT_OK calls resendCheckcodeMsgs, and any other result
        // code, including a cancel, calls resetCheckcodeFlag.
        if (requestCode == AUTH_CHECK_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                mPresenter.resendCheckcodeMsgs();
            } else {
                mPresenter.resetCheckcodeFlag();
            }
            return;
        }
        // Every other result goes to pointcut code first and then to the reply bar, including the
        // @-member picker result with request code 99.
        getPointcutManager().onActivityResult(this, mPresenter.getConversation(), requestCode, resultCode, data);
        mReplyBar.onActivityResult(requestCode, resultCode, data);
    }

    /** hands the user's answer to a permission that the reply bar asked for on to its callback */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The stored callback is taken and cleared before the request-code check, so a result with
        // a different code still drops it without calling it.
        IWxCallback callback = RequestPermissionUtil.getAndClearCallback();
        if (callback != null && requestCode == RequestPermissionUtil.REQUEST_PERMISSIONS) {
            // Only the first permission's result decides the outcome; an empty result array counts
            // as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callback.onSuccess();
            } else {
                callback.onError(0, "");
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // A back press first leaves select mode, then closes an open reply bar panel when
        // hideReplyBar reports true, and only then lets pointcut code decide; returning true
        // consumes the press.
        if (getSelectMode()) {
            setSelectMode(false);
            // Redraws so the rows reflect the mode change.
            notifyDataSetChanged();
            return true;
        }
        if (mInitialized && mReplyBar.hideReplyBar()) {
            return true;
        }
        return getPointcutManager().onBackPressed(this);
    }

    /**
     * 店铺、公众号的自助菜单：先显示存下的菜单，没有或过期时向服务器取，取到后显示在输入栏上方
     */
    private void initSelfHelpMenu(final String shopId) {
        // The menu bar is given the same height as the reply bar dimension resource.
        mSelfHelpMenuBar = new SelfHelpMenuBar(getActivity());
        ((ViewGroup) mSelfHelpMenuBarContainer).addView(mSelfHelpMenuBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_reply_bar_height)));
        mSelfHelpMenuUtil = new SelfHelpMenuUtil(mUserContext, this, shopId, 0, mSelfHelpMenuBar);
        ISelfHelpMenuManager manager = mUserContext.getIMCore().getSelfHelpMenuManager();
        SelfHelpMenu menu = manager.getMenuForShop(shopId);
        // The stored menu is shown first. A null or empty one hides the container until a server
        // reply arrives.
        showSelfHelpMenu(menu);
        // needRequest judges from the stored menu, possibly null, whether a server fetch is
        // needed.
        if (mSelfHelpMenuUtil.needRequest(menu)) {
            manager.getMenusFromServer(shopId, new IWxCallback() {
                @Override
                public void onSuccess(Object... result) {
                    // The reply can arrive after the screen has gone away, so it is shown only
                    // while the fragment is initialized and still attached. Errors and progress
                    // leave the current display as it is.
                    if (mInitialized && getActivity() != null) {
                        showSelfHelpMenu((SelfHelpMenu) result[0]);
                    }
                }

                @Override
                public void onError(int code, String info) {
                }

                @Override
                public void onProgress(int progress) {
                }
            });
        }
    }

    /**
     * A null menu, null items or an empty list hides the container; otherwise the items are handed
     * to the bar together with the helper, and the container is shown.
     */
    private void showSelfHelpMenu(SelfHelpMenu menu) {
        List<MenuItemNew> items = menu == null ? null : menu.getNewMenuItems();
        boolean show = items != null && !items.isEmpty();
        if (show) {
            mSelfHelpMenuBar.setMenuItems(items, mSelfHelpMenuUtil);
        }
        mSelfHelpMenuBarContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public NormalChattingDetailPresenter getPresenter() {
        return mPresenter;
    }

    public ChattingReplayBar getChattingReplyBar() {
        return mReplyBar;
    }

    public ListView getMessageListView() {
        return mListView;
    }

    public RelativeLayout getChatTopView() {
        return mChatTopView;
    }

    public RelativeLayout getUponInputView() {
        return mUponInputView;
    }

    public RelativeLayout getUnderInputView() {
        return mUnderInputView;
    }

    public View getSelfHelpMenuBarContainer() {
        return mSelfHelpMenuBarContainer;
    }

    public String getExtraUtPageName() {
        return extraUtPageName;
    }

    public boolean isRunning() {
        return mRunning;
    }

    public boolean isViewMergedForwardMsg() {
        // False until the presenter exists.
        return mPresenter != null && mPresenter.isViewMergedForwardMsg();
    }

    public boolean getSelectMode() {
        // False whenever the adapter is missing, that is before onCreateView or after a failed
        // initView.
        return mAdapter != null && mAdapter.getSelectMode();
    }

    public void setSelectMode(boolean selectMode) {
        if (mAdapter != null) {
            mAdapter.setSelectMode(selectMode);
        }
    }

    public List<YWMessage> getSelectedList() {
        return mAdapter.getSelectedList();
    }

    public void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 重新绑定消息，并加载图片等异步内容
     */
    public void refresh() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChangedWithAsyncLoad();
        }
    }

    public void saveCustomExpression(YWMessage message) {
        mPresenter.saveCustomExpression(message);
    }

    /**
     * 选好友或群后把消息转发过去
     */
    public void selectTargetAndForwardMsg(YWMessage message) {
        // Started without expecting a result. The friend picker receives the forward action, the
        // message and the user context, and does the forwarding there.
        Intent intent = new Intent(getActivity(), SelectFriendsActivity.class);
        BaseActivity.setMyAction(intent, SelectFriendsActivity.ACTION_FORWARD_MSG);
        intent.putExtra(SelectFriendsActivity.EXTRA_MSG, message);
        intent.putExtra("user_context", mUserContext);
        startActivity(intent);
    }

    public void hideReplyBarWindow() {
        if (mReplyBar != null) {
            mReplyBar.hideWindow();
        }
    }

    public void showInputAfterSelect() {
        if (mReplyBar != null) {
            mReplyBar.showInputAfterSelect();
        }
    }

    public void scrollToBottom(boolean smooth) {
        // Does nothing on an empty list. Both branches target the last row (a count of 12 gives
        // row 11); smooth animates there, the other jumps.
        if (mListView == null || mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        if (smooth) {
            mListView.smoothScrollToPosition(mAdapter.getCount() - 1);
        } else {
            mListView.setSelection(mAdapter.getCount() - 1);
        }
    }

    /**
     * This and the reply bar queries below all defer to the pointcut manager.
     */
    public boolean needAlignReplyBar() {
        return getPointcutManager().needAlignReplyBar();
    }

    public boolean showDefaultBarItems(YWConversation conversation) {
        return getPointcutManager().showDefaultBarItems(conversation);
    }

    public List<ReplyBarItem> getReplyBarItems(YWConversation conversation) {
        return getPointcutManager().getReplyBarItems(conversation);
    }

    public List<ReplyBarItem> getReplyBarItems(YWConversation conversation, List<ReplyBarItem> defaultItems) {
        return getPointcutManager().getCustomReplyBarItemList(conversation, defaultItems);
    }

    public void onReplyBarItemClick(ReplyBarItem item, YWConversation conversation) {
        getPointcutManager().onReplyBarItemClick(item, conversation);
    }

    public ReplyBarItem getCustomPhotoReplyBarItem() {
        return getPointcutManager().getCustomPhotoReplyBarItem();
    }

    public ReplyBarItem getCustomAlbumReplyBarItem() {
        return getPointcutManager().getCustomAlbumReplyBarItem();
    }

    @Override
    public void hidKeyBoard() {
        if (mReplyBar != null) {
            mReplyBar.hideKeyBoard();
        }
    }

    @Override
    public void onNeedAuthCheck(long msgId, String url, String ticket) {
        // Only the ticket is passed, as "sessionId"; msgId and url are not used. The outcome
        // returns through onActivityResult with AUTH_CHECK_CODE.
        Intent intent = new Intent(getActivity(), CheckCodeActivity.class);
        intent.putExtra("sessionId", ticket);
        startActivityForResult(intent, AUTH_CHECK_CODE);
    }

    @Override
    public void onLoadMsg() {
        // The load callbacks and the cloud callbacks all drive the same pull-to-refresh spinner.
        mRefreshLayout.setRefreshing(true);
    }

    @Override
    public void finishLoadMsg() {
        mRefreshLayout.setRefreshing(false);
    }

    /**
     * Row count saved when a load of older messages starts; 0 tells setListToPosition to jump to
     * the bottom instead.
     */
    private int mCountBeforeLoadMore;

    @Override
    public void onloadMoreMsg() {
        // Must run before setListToPosition so that a first load can be told apart from a page of
        // older messages.
        mCountBeforeLoadMore = mAdapter == null ? 0 : mAdapter.getCount();
    }

    @Override
    public void setListAutoScroll(boolean force) {
        // Always-scroll keeps the list pinned to the bottom as rows are added; disabled leaves the
        // position where it is.
        mListView.setTranscriptMode(force ? AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL : AbsListView.TRANSCRIPT_MODE_DISABLED);
    }

    @Override
    public void setListToPosition(int position) {
        // With no saved count the list jumps to the last row (20 rows selects 19); otherwise it
        // goes to the given position. Clearing the count makes the next call start from zero
        // again.
        mListView.setSelection(mCountBeforeLoadMore == 0 ? mAdapter.getCount() - 1 : position);
        mCountBeforeLoadMore = 0;
    }

    @Override
    public void scollListToPosition(int position) {
        mListView.setSelection(position);
    }

    @Override
    public void showCloudView() {
        mRefreshLayout.setRefreshing(true);
    }

    @Override
    public void hideCloudView() {
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onInvisibleItemComing() {
        // Turns off transcript scrolling so the list keeps its current position.
        mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
    }

    @Override
    public void sendMessage(YWMessage message) {
        // The presenter is told the last row is visible before the list jumps there, so its idea
        // of the position matches the forced scroll.
        mPresenter.sendMessage(message);
        mPresenter.setLastVisible(true);
        scrollToBottom(false);
    }

    @Override
    public void onReplyBarClick() {
        scrollToBottom(false);
    }

    @Override
    public void onPrepareMsg(int type) {
        mPresenter.onPrepareMsg(type);
    }

    @Override
    public void stopPrepareMsg(int type) {
        mPresenter.stopPrepareMsg(type);
    }

    /**
     * 群聊里输入"@"后选人，结果以请求码99交给输入栏
     */
    @Override
    public void onSelectPeople() {
        Intent intent = new Intent();
        // The picker is named by a class-name string, so it is resolved only when the intent is
        // started.
        intent.setClassName(getActivity(), "com.alibaba.mobileim.kit.chat.SelectTribeMemberActivity");
        // The group id comes from the fragment arguments under "extraTribeId".
        intent.putExtra("tribeId", getArguments().getLong("extraTribeId"));
        intent.putExtra("user_context", mUserContext);
        startActivityForResult(intent, SELECT_AT_MEMBER);
    }

    public YWIMKit getIMKit() {
        return mUserContext.getIMKit();
    }

    /**
     * Both goods card callbacks are accepted here but do nothing.
     */
    @Override
    public void onShowGoodsListDataRsp(String shopId, List<GoodsItemBean> goodsItemBeanList, boolean success, String title) {
    }

    @Override
    public void onFinishLoadItemDetail(int position, GoodsItemBean goodsItemBean, boolean success) {
    }
}
