/*
 * Shows a contacts directory screen with a title bar "add" button, fixed entries for friends,
 * shops, tribes, search, trade and logistics, and a dynamic list of subscribed robots. onCreate
 * reads the current account and, if there is one, takes the user context from the arguments and
 * registers a local receiver for "modify_robot_status". onCreateView inflates the layout, binds
 * the views, wires the click listener and asks ChatRobotManager for the robot subscription
 * relations, passing this fragment as both callbacks. Cached and network results arrive through
 * onCacheUpdateUI and onUpdateUI, which rebuild robotLayout; each broadcast repeats the request.
 * Taps on the fixed entries route through onClick to activity launches, while robot rows open a
 * one-to-one chat.
 */
package com.alibaba.mobileim.ui.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.fundamental.widget.RoundCornersNetworkImageView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.robot.subscribe.BotsSubscribeResult;
import com.alibaba.mobileim.gingko.model.robot.subscribe.Result;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncCacheUICallback;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.alibaba.mobileim.gingko.presenter.robot.ChatRobotManager;
import com.alibaba.mobileim.kit.common.IMBaseFragment;
import com.alibaba.mobileim.ui.chat.ChattingUtil;
import com.alibaba.mobileim.ui.contact.tribe.WxTribeActivity;
import com.alibaba.mobileim.PluginSecondPageActivity;
import com.alibaba.mobileim.ui.plugin.logistics_cainiao.LogisticsListActivity;
import com.alibaba.mobileim.ui.robot.RobotMarketActivity;
import com.alibaba.mobileim.ui.search.WxFTSSearchActivity;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.wxlib.exception.WXRuntimeException;

/**
 * Acts as its own click listener and as both the cache and the network callback for
 * BotsSubscribeResult, so one request updates robotLayout up to twice.
 */
public class WxContactsDirectoryFragment extends IMBaseFragment implements View.OnClickListener,
        OnAsyncCacheUICallback<BotsSubscribeResult>, OnAsyncMtopUICallback<BotsSubscribeResult> {
    public static boolean SHOULD_REFRESH_SHOP_LIST = false;
    public static final String SHOW_TAB = "showTab";
    public static final String UPDATE_SHOP_LIST = "update_shop_list";
    private static final String TAG = "WxContactsDirectoryFragment";
    private View contentView;
    private RelativeLayout firendDirLayout;
    private RelativeLayout shopDirLayout;
    private RelativeLayout tribeDirLayout;
    private RelativeLayout tradeDirLayout;
    private UserContext userContext;
    private LinearLayout robotLayout;
    private TextView titleBack;
    private TextView titleButton;
    private TextView titleText;
    private FrameLayout title;
    private LinearLayout searchContentLayout;
    private RelativeLayout logisticsDirLayout;
    private RoundCornersNetworkImageView tradeIcon;
    private RoundCornersNetworkImageView logisticsIcon;
    private View helperMore;
    private IWangXinAccount mAccount;
    /**
     * Bound to the main looper so the Runnable posted from onCacheUpdateUI touches views on the UI
     * thread, whatever thread delivers the cached result.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a null account the fragment keeps a null userContext and registers no receiver, but
        // onCreateView still runs and the entries still launch activities.
        mAccount = WangXinApi.getInstance().getAccount();
        if (mAccount != null) {
            // The "user_context" argument is required whenever an account exists; getArguments()
            // must be non-null, and a missing parcel ends creation with WXRuntimeException.
            userContext = getArguments().getParcelable("user_context");
            if (userContext == null) {
                throw new WXRuntimeException("userContext is null");
            }
            WxLog.i(TAG, "onCreate");
            IntentFilter filter = new IntentFilter("modify_robot_status");
            // Registration is tied to the activity's LocalBroadcastManager, matching the
            // unregister call in onDestroy.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.wx_contacts_directory_layout, container, false);
        // Views must be bound before initTitle and the listener setup below, because both
        // dereference the fields that allFindViewById fills.
        allFindViewById();
        initTitle();
        firendDirLayout.setOnClickListener(this);
        shopDirLayout.setOnClickListener(this);
        tribeDirLayout.setOnClickListener(this);
        searchContentLayout.setOnClickListener(this);
        logisticsDirLayout.setOnClickListener(this);
        tradeDirLayout.setOnClickListener(this);
        tradeIcon.setIMImageUrl("https://img.alicdn.com/tps/TB1bKJdMXXXXXauXVXXXXXXXXXX-144-144.png");
        logisticsIcon.setLocalImageResource(R.drawable.aliwx_logistic_icon);
        // The trade entry is hidden when the account reports isAliEmployee or isSeller; with a
        // null account it stays visible.
        if (mAccount != null && (mAccount.isAliEmployee() || mAccount.isSeller())) {
            tradeDirLayout.setVisibility(View.GONE);
        } else {
            tradeDirLayout.setVisibility(View.VISIBLE);
        }
        // A null account also triggers the request; only accounts with isAliEmployee skip it, so
        // their robot list stays empty.
        if (mAccount == null || !mAccount.isAliEmployee()) {
            WxLog.d(TAG, "onResume: requestSubscribeBotsRelation");
            // Any exception from the request is logged and swallowed so the view is still returned
            // and the rest of the screen works.
            try {
                ChatRobotManager.getInstance().requestSubscribeBotsRelation(this, this);
            } catch (Exception e) {
                WxLog.d(TAG, "onResume: " + e);
            }
        }
        return contentView;
    }

    /**
     * Plain findViewById lookups; the casts assume the layout's view types, and a mismatch fails
     * here with ClassCastException.
     */
    private void allFindViewById() {
        robotLayout = (LinearLayout) contentView.findViewById(R.id.robot_layout);
        firendDirLayout = (RelativeLayout) contentView.findViewById(R.id.firend_dir_layout);
        shopDirLayout = (RelativeLayout) contentView.findViewById(R.id.shop_dir_layout);
        tribeDirLayout = (RelativeLayout) contentView.findViewById(R.id.tribe_dir_layout);
        titleBack = (TextView) contentView.findViewById(R.id.title_back);
        titleButton = (TextView) contentView.findViewById(R.id.title_button);
        titleText = (TextView) contentView.findViewById(R.id.title_text);
        title = (FrameLayout) contentView.findViewById(R.id.title);
        searchContentLayout = (LinearLayout) contentView.findViewById(R.id.search_contacts_layout);
        logisticsDirLayout = (RelativeLayout) contentView.findViewById(R.id.logistics_dir_layout);
        tradeDirLayout = (RelativeLayout) contentView.findViewById(R.id.trade_dir_layout);
        tradeIcon = (RoundCornersNetworkImageView) contentView.findViewById(R.id.trade_icon);
        logisticsIcon = (RoundCornersNetworkImageView) contentView.findViewById(R.id.logistics_icon);
        helperMore = contentView.findViewById(R.id.helper_more);
        helperMore.setOnClickListener(this);
        // Hides the robot market entry under the same isAliEmployee condition that skips the robot
        // request in onCreateView.
        if (WangXinApi.getInstance().getAccount() != null && WangXinApi.getInstance().getAccount().isAliEmployee()) {
            helperMore.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化title部分
     */
    private void initTitle() {
        title.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.ex_1a92ed));
        titleButton.setVisibility(View.VISIBLE);
        titleButton.setBackgroundDrawable(null);
        titleButton.setText("添加");
        titleButton.setTextColor(Color.WHITE);
        titleButton.setOnClickListener(this);
        titleBack.setVisibility(View.GONE);
        titleText.setText("联系人");
        titleText.setTextColor(Color.WHITE);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; the friend, shop, tribe and search entries all pass the stored
        // userContext and the same "from" tag to their activities.
        int id = v.getId();
        if (id == R.id.firend_dir_layout) {
            Intent intent = new Intent(getActivity(), FriendsContactActivity.class);
            intent.putExtra("user_context", userContext);
            intent.putExtra("from", "Page_WangXin_FTS_Search_From_Contact");
            startActivity(intent);
        } else if (id == R.id.shop_dir_layout) {
            Intent shopIntent = new Intent(getActivity(), ShopsContactActivity.class);
            shopIntent.putExtra("user_context", userContext);
            shopIntent.putExtra("from", "Page_WangXin_FTS_Search_From_Contact");
            startActivity(shopIntent);
        } else if (id == R.id.tribe_dir_layout) {
            Intent trebeIntent = new Intent(getActivity(), WxTribeActivity.class);
            trebeIntent.putExtra("user_context", userContext);
            trebeIntent.putExtra("from", "Page_WangXin_FTS_Search_From_Contact");
            startActivity(trebeIntent);
        } else if (id == R.id.title_button) {
            handleAddBtnClick();
        } else if (id == R.id.search_contacts_layout) {
            handleSearchLayoutClick();
        } else if (id == R.id.trade_dir_layout) {
            handleTradeDirClick();
        } else if (id == R.id.logistics_dir_layout) {
            handleLogisticsDirClick();
        } else if (id == R.id.helper_more) {
            Intent robotIntent = new Intent(getActivity(), RobotMarketActivity.class);
            // Passes the IM kit's user context instead of the userContext field read from the
            // arguments.
            robotIntent.putExtra("user_context", WangXinApi.getInstance().getIMKit().getUserContext());
            startActivity(robotIntent);
        }
    }

    private void handleTradeDirClick() {
        Intent intent = new Intent(getActivity(), PluginSecondPageActivity.class);
        // Opens the plugin page for a fixed plugin id given as a long extra.
        intent.putExtra("KEY_PLUGIN_ID", 4194322L);
        startActivity(intent);
    }

    private void handleRobotDirClick(final String robotNick) {
        // 在更新UI的时候，用户账号为空，需要判空
        mAccount = WangXinApi.getInstance().getAccount();
        if (mAccount != null) {
            // The callback may run after the fragment has left its activity, hence the
            // getActivity() check before starting the chat.
            mAccount.getConversationManager().createP2PConversation(robotNick, new IWxCallback() {
                @Override
                public void onSuccess(Object... result) {
                    if (result != null && result.length >= 1 && getActivity() != null) {
                        // 跳转到单聊
                        Intent intent = ChattingUtil.getP2PIntent(getActivity(), (String) result[0]);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.aliwx_slide_right_in, R.anim.aliwx_slide_left_out);
                    }
                }

                @Override
                public void onError(int errCode, String description) {
                }

                @Override
                public void onProgress(int progress) {

                }
            });
        }
    }

    private void handleLogisticsDirClick() {
        Intent intent = new Intent(getActivity(), LogisticsListActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.aliwx_slide_right_in, R.anim.aliwx_slide_left_out);
    }

    /**
     * 处理搜索栏点击事件
     */
    private void handleSearchLayoutClick() {
        Intent intent = new Intent(getActivity(), WxFTSSearchActivity.class);
        intent.putExtra("user_context", userContext);
        intent.putExtra("from", "Page_WangXin_FTS_Search_From_Contact");
        startActivity(intent);
    }

    /**
     * 处理添加按钮点击事件
     */
    private void handleAddBtnClick() {
        Intent intent = new Intent(getActivity(), FindFriendActivity.class);
        startActivity(intent);
    }

    @Override
    public void onUpdateUI(final BotsSubscribeResult botsSubscribeResult) {
        // A null result, a null list, or a missing or finishing activity leaves the current robot
        // rows untouched.
        if (botsSubscribeResult != null
                && botsSubscribeResult.getResult() != null
                && getActivity() != null && !getActivity().isFinishing()) {
            // Clearing first keeps rows from doubling when the cache callback, this callback and
            // later broadcasts each rebuild the list.
            robotLayout.removeAllViews();
            for (final Result result : botsSubscribeResult.getResult()) {
                // Boolean.parseBoolean is true only for "true" in any letter case; for example
                // "TRUE" shows a row, while "1", "yes" or null fall to the delete branch.
                if (Boolean.parseBoolean(result.getStatus())) {
                    RelativeLayout child = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.wx_contacts_directory_robot, robotLayout, false);
                    TextView robot_name = (TextView) child.findViewById(R.id.robot_name);
                    RoundCornersNetworkImageView robot_icon = (RoundCornersNetworkImageView) child.findViewById(R.id.robot_icon);
                    // The avatar is set only when the bot is a known contact of the current
                    // account; otherwise the icon keeps its layout default.
                    if (WangXinApi.getInstance().getAccount() != null && WangXinApi.getInstance().getAccount().getContactManager().getContact(result.getBotNick()) != null) {
                        robot_icon.setIMImageUrl(WangXinApi.getInstance().
                                getAccount().
                                getContactManager().
                                getContact(result.getBotNick()).
                                getAvatarPath());
                    }
                    // The row label is the short form of the bot nick from AccountUtils, not a
                    // contact display name.
                    robot_name.setText(AccountUtils.getShortUserID(result.getBotNick()));
                    child.setOnClickListener(new View.OnClickListener() {
                        @Override

                        public void onClick(View v) {
                            // Each row captures its own final result, so a tap opens the chat with
                            // that row's bot.
                            handleRobotDirClick(result.getBotNick());
                        }
                    });
                    robotLayout.addView(child);
                } else {
                    try {
                        // For a bot whose status is not true, the conversation whose id equals the
                        // bot nick is looked up and deleted so stale bot chats disappear.
                        final YWConversation conversationByConversationId = ((YWIMKit) mUserContext.getIMKit()).getIMCore().getConversationService().getConversationByConversationId(result.getBotNick());
                        if (conversationByConversationId != null) {
                            ((YWIMKit) mUserContext.getIMKit()).getIMCore().getConversationService().deleteConversation(conversationByConversationId);
                        }
                    } catch (Exception e) {
                        // Failures are logged per entry, so one bad conversation does not stop the
                        // loop over the remaining results.
                        WxLog.d(TAG, "onUpdateUI: delete Conversation error " + result + "  " + e);
                    }
                }
            }
        }
    }

    @Override
    public void onCacheUpdateUI(final BotsSubscribeResult botsSubscribeResult) {
        // The null checks run on the calling thread, while the activity check is repeated inside
        // the Runnable because it runs later, when the activity may have finished.
        if (botsSubscribeResult != null
                && botsSubscribeResult.getResult() != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        robotLayout.removeAllViews();
                        for (final Result result : botsSubscribeResult.getResult()) {
                            // Builds rows like onUpdateUI, but entries whose status is not true
                            // are only skipped here; their conversations are not deleted from
                            // cached data.
                            if (Boolean.parseBoolean(result.getStatus())) {
                                RelativeLayout child = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.wx_contacts_directory_robot, robotLayout, false);
                                TextView robot_name = (TextView) child.findViewById(R.id.robot_name);
                                RoundCornersNetworkImageView robot_icon = (RoundCornersNetworkImageView) child.findViewById(R.id.robot_icon);
                                if (WangXinApi.getInstance().getAccount() != null && WangXinApi.getInstance().getAccount().getContactManager().getContact(result.getBotNick()) != null) {
                                    robot_icon.setIMImageUrl(WangXinApi.getInstance().
                                            getAccount().
                                            getContactManager().
                                            getContact(result.getBotNick()).
                                            getAvatarPath());
                                }
                                robot_name.setText(AccountUtils.getShortUserID(result.getBotNick()));
                                child.setOnClickListener(new View.OnClickListener() {
                                    @Override

                                    public void onClick(View v) {
                                        handleRobotDirClick(result.getBotNick());
                                    }
                                });
                                robotLayout.addView(child);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Reacts only to the "modify_robot_status" action registered in onCreate, repeating the
     * subscription request so the callbacks rebuild the robot list.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals("modify_robot_status", intent.getAction())) {
                // Skipped when the fragment is no longer attached, so no request is sent on behalf
                // of a detached fragment.
                if (getActivity() != null) {
                    intent.getStringExtra("robotId");
                    intent.getBooleanExtra("robotStatus", false);
                    // Uses the same isAliEmployee condition as onCreateView, so accounts that skip
                    // the initial request also ignore status changes.
                    if (mAccount == null || !mAccount.isAliEmployee()) {
                        WxLog.d(TAG, "onResume: requestSubscribeBotsRelation");
                        try {
                            ChatRobotManager.getInstance().requestSubscribeBotsRelation(WxContactsDirectoryFragment.this, WxContactsDirectoryFragment.this);
                        } catch (Exception e) {
                            WxLog.d(TAG, "onResume: " + e);
                        }
                    }
                }
            }
        }
    };

}
