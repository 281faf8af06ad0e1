/*
 * Shows another user's profile and the actions available on it: starting a chat, adding or
 * deleting a friend, blacklisting, editing the remark name, sending a profile card, calling a shop
 * and viewing the enlarged avatar. onCreate validates the launch. init then resolves the contact
 * from the contact manager or a Parcelable extra, starts an asynchronous contact refresh and an
 * online-status sync, and calls setContactProfileView. That method renders either the shop layout,
 * loaded asynchronously into a ShopProfileFragment, or the personal rows and the bottom bar.
 * Network callbacks post their view changes through mHandler, and several of them rerun
 * setBottomView, so mUserInfo and mShopInfo are the shared state every render reads. Outcomes go
 * back to the caller through one reused result Intent, mReturnIntent.
 */
package com.alibaba.mobileim.ui.contact;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.contact.IContactExt;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.conversation.ConversationType;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.MessageFactory;
import com.alibaba.mobileim.gingko.model.order.ColShop;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversationManager;
import com.alibaba.mobileim.gingko.utility.imageload.ImageLoader;
import com.alibaba.mobileim.gingko.utility.imageload.ImageLoaderOption;
import com.alibaba.mobileim.lib.model.contact.Clerk;
import com.alibaba.mobileim.ui.chat.ChattingUtil;
import com.alibaba.mobileim.ui.chat.SlideMenuFragment;
import com.alibaba.mobileim.ui.common.BaseFragment;
import com.alibaba.mobileim.ui.common.BaseFragmentActivity;
import com.alibaba.mobileim.ui.common.imagehandler.AvatarImageHandler;
import com.alibaba.mobileim.ui.common.imagehandler.AvatarOnlineHandler;
import com.alibaba.mobileim.ui.contact.AddFriendHelper.DialogEventNotify;
import com.alibaba.mobileim.ui.setting.SettingNameActivity;
import com.alibaba.mobileim.ui.setting.SettingProfileActivity;
import com.alibaba.mobileim.ui.setting.avatar.AsyncLoadBigHeadTask;
import com.alibaba.mobileim.ui.thirdapp.UITransGate;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.ImageUtils;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.wxlib.util.ut.UTWrapper;
import com.taobao.qui.component.CoAlertDialog;
import com.taobao.qui.component.titlebar.CoTitleBar;
import com.taobao.qui.component.titlebar.TextAction;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.LinkedList;
import java.util.List;

/**
 * 加好友和查看好友界面
 */
public class FriendProfileActivity extends BaseFragmentActivity implements OnClickListener, DialogEventNotify {

    /**
     * Result-extra key. It is set true in mReturnIntent when the user is blocked at exit, after a
     * block succeeds, or after an unblock fails, and set false after add-friend or unblock
     * succeeds.
     */
    public static final String isInBlacklist = "isInBlacklist";
    /**
     * USERID is required on launch, since onCreate finishes without it, and is echoed back in
     * results. USERNAME and ICONPATH are written into the default result by setContactProfileView.
     */
    public static final String USERID = "userId";
    public static final String USERNAME = "name";
    public static final String ICONPATH = "iconpath";
    public static final String USERISFRIEND = "isFriend";
    public static final String USERSELFDESC = "selfdesc";
    public static final String USERGENDER = "gender";
    public static final String INBLACKLIST = "inblacklist";
    /**
     * CONTACTNAME overrides the contact's local name in the contact-name row. CONTACT carries a
     * Parcelable IWxContact that is used only when the contact manager has no entry for the user
     * ID.
     */
    public static final String CONTACTNAME = "contact_name";
    public static final String CONTACT = "contact";
    /**
     * When true, tapping send-message finishes this screen right after the conversation is
     * requested, with RESULT_OK and the current mReturnIntent.
     */
    public static final String NEED_FINISH_ACTIVITY = "need_finish_activity";
    /**
     * An int FROM extra equal to FROM_THIRD makes the title-bar back button, the title_back view
     * and the back key call launchFirstActivity before finishing. A missing extra reads as 0.
     */
    public static final String FROM = "from";
    public static final int FROM_THIRD = 1;
    /**
     * 该字段用来标识，当前Activity从UT中获取的TBSInfo内容
     */
    public static final String TBSINFO = "tbsinfo";
    /**
     * Only onBackPressed puts this as true into the result, so a caller can tell the back key
     * apart from the title-bar back button, which never sets it.
     */
    public static final String BACK_KEY_ACTION = "back_key_action";
    /**
     * Action value, read through getMyAction, that marks a launch from search. Such launches skip
     * the getCasContact refresh in init.
     */
    public static final String ACTION_USER_FROM_SEARCH = "action_search";

    private static final String TAG = "FriendProfileActivity";

    private ImageView mHeadView;
    private TextView mNameView;
    private TextView mSendMessageBtn, mAcceptAddFriendBtn, mIgnoreAddFriendBtn;
    private TextView mCallBtn;
    private TextView mSelfDescview;
    private TextView mBottomButton;
    private View mCoverView;

    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper. The network callbacks in this class post their view updates through it.
     */
    private Handler mHandler = new Handler();
    private IContactManager mContactManager;
    private IConversationManager mConversationManager;
    /**
     * Profile being shown. It starts as the cached or Intent-provided contact and is replaced when
     * the getCasContact refresh in init succeeds. Click and back handlers read it without a null
     * check, which is why init finishes the activity when no contact can be resolved.
     */
    private IWxContact mUserInfo;
    private Activity mActivity;
    private LinearLayout mFriendInfoExtRoot;
    /**
     * Result Intent built up over the session. Each path that calls setResult reuses this same
     * instance, so extras put earlier (user ID, name, blacklist flag) carry into later results.
     */
    private Intent mReturnIntent = new Intent();
    private ImageView mBigHeadImageView;
    /**
     * Built lazily in showBigHeadWindow and kept for reuse. onBackPressed checks it so the first
     * back press closes the enlarged avatar before the screen is left.
     */
    private PopupWindow mImagePopupWindow;

    private View mDividerLine, mCallDividerLine;
    private LinearLayout mBottomLayout;
    /**
     * Title-bar "more" action. Its listener is installed in init and installed again in
     * setAddOkResutl; both listeners open showMoreFuncDlg.
     */
    private TextAction textAction;
    private CoTitleBar coTitleBar;
    private TextView mEmployeeTag;
    /**
     * Fragment shown in shop_container. Within this class it is assigned only in
     * createShopFragment, as a ShopProfileFragment, and it stays null for non-seller profiles.
     * isShopProfile, the blacklist callbacks, back handling and result handling all test its type.
     */
    BaseFragment mCurrentFrontFragment;

    /**
     * Bound to the account's context in init. It loads the avatar, the buyer-rank image and the
     * image-type extension rows.
     */
    private ImageLoader mImageLoader;
    private BitmapCache mBitmapCache;

    /**
     * Shared callback for createP2PConversation from the send-message button. result[0] is cast to
     * the conversation ID String and the chat screen is opened on the main thread. Errors are
     * ignored, so a failed creation leaves the user on this screen with no message.
     */
    private IWxCallback mCreateConversionResult = new IWxCallback() {

        @Override
        public void onSuccess(Object... result) {

            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    String conversationId = (String) result[0];
                    startConversion(conversationId);
                }
            });

        }

        @Override
        public void onError(int errCode, String description) {
        }

        @Override
        public void onProgress(int progress) {

        }

    };
    private IWangXinAccount mAccount;
    /**
     * Shop summary from queryShopBrief. It is null until that query succeeds; until then
     * setBottomView shows no call button and showBigHeadWindow uses the plain avatar path.
     */
    private ColShop mShopInfo;

    /**
     * Validates the launch before inflating anything. It finishes when there is no account or the
     * USERID extra is empty, and redirects to the own-profile settings screen when USERID equals
     * the logged-in lid. Only after these checks are the layout set and init run, so init can
     * assume both the account and the extra exist. Page statistics start only in non-debug builds.
     * Hardware acceleration is requested for SDK versions above 11, that is 12 and later.
     */
    @TargetApi(11)
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // 统计
        if (!IMChannel.DEBUG) {
            this.setNeedTBS(true);
            createPage("WangXin_OtherCard");
        }
        mAccount = WangXinApi.getInstance().getAccount();
        if (mAccount == null) {
            finish();
            return;
        }

        String userId = getIntent().getStringExtra(FriendProfileActivity.USERID);
        if (TextUtils.isEmpty(userId)) {
            finish();
            return;
        }

        if (mAccount.getLid().equals(userId)) {
            startSelfInfoActivity();
            finish();
            return;
        }

        if (Build.VERSION.SDK_INT > 11) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        setContentView(R.layout.friend_profile);

        WxLog.d(TAG, "onCreate FriendProfileActivity");

        init();
    }

    /**
     * Forwards the incoming USERID and USERNAME extras unchanged to SettingProfileActivity.
     * onCreate finishes this activity right after the call, so the user ends up on their own
     * profile screen instead.
     */
    private void startSelfInfoActivity() {
        String userid = getIntent().getStringExtra(FriendProfileActivity.USERID);
        String userName = getIntent().getStringExtra(FriendProfileActivity.USERNAME);
        Intent intent = new Intent(this, SettingProfileActivity.class);
        intent.putExtra(FriendProfileActivity.USERNAME, userName);
        intent.putExtra(FriendProfileActivity.USERID, userid);
        startActivity(intent);
    }

    /**
     * Binds views and listeners, rejects unsupported user IDs, resolves the contact, starts two
     * asynchronous refreshes and configures the title bar, then renders with
     * setContactProfileView. The first render uses whatever contact is available locally; the
     * refresh callbacks redraw later on the main thread. Every early return calls finish and
     * leaves the remaining views unbound.
     */
    private void init() {
        mActivity = this;

        // 初始化缓存
        mBitmapCache = BitmapCache.getInstance(2);
        mImageLoader = new ImageLoader(mAccount.getWXContext());

        mConversationManager = mAccount.getConversationManager();

        mNameView = (TextView) findViewById(R.id.people_name);
        mHeadView = (ImageView) findViewById(R.id.people_head);
        mHeadView.setOnClickListener(this);
        mSelfDescview = (TextView) findViewById(R.id.people_desc);
        mBottomButton = (TextView) findViewById(R.id.bottom_btn);
        mBottomButton.setOnClickListener(this);

        mDividerLine = findViewById(R.id.divider_line);
        mSendMessageBtn = (TextView) findViewById(R.id.btn_send_message);
        mSendMessageBtn.setOnClickListener(this);
        mAcceptAddFriendBtn = (TextView) findViewById(R.id.btn_accept);
        mAcceptAddFriendBtn.setOnClickListener(this);
        mIgnoreAddFriendBtn = (TextView) findViewById(R.id.btn_ignore);
        mIgnoreAddFriendBtn.setOnClickListener(this);

        mCallDividerLine = findViewById(R.id.call_divider_line);
        mCallBtn = (TextView) findViewById(R.id.btn_call);
        mCallBtn.setOnClickListener(this);

        mBottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        mFriendInfoExtRoot = (LinearLayout) findViewById(R.id.friend_profile_ext_container);

        mEmployeeTag = (TextView) findViewById(R.id.employee_tag);
        mCoverView = findViewById(R.id.cover_view);
        String userid = getIntent().getStringExtra(USERID);
        final String myAction = getMyAction();
        String userName = getIntent().getStringExtra(USERNAME);

        // Profiles are supported only for the four ID families these AccountUtils checks accept.
        // Any other ID shows a toast and closes the screen.
        if (!AccountUtils.isCnAliChnUserId(userid) && !AccountUtils.isCnhHupanUserId(userid) && !AccountUtils.isCnTaobaoUserId(userid)
                && !AccountUtils.isCnPublicUserId(userid)) {
            NotificationUtils.showToast(R.string.unsupport_profile, getApplicationContext());
            finish();
            return;
        }

        mContactManager = mAccount.getContactManager();
        if (mContactManager == null) {
            finish();
            return;
        }

        // The contact manager's entry wins. The Parcelable CONTACT extra is only a fallback for
        // users the manager does not know, and with neither source there is nothing to show.
        mUserInfo = mContactManager.getContact(userid);
        if (mUserInfo == null) {
            mUserInfo = (IWxContact) getIntent().getParcelableExtra(CONTACT);
            if (mUserInfo == null) {
                finish();
                return;
            }
        }
        // getExtras() cannot be null here, because onCreate already read a non-empty USERID extra.
        // An absent conversationType key reads as 0.
        int type = getIntent().getExtras().getInt("conversationType");
        boolean isShop = type == ConversationType.WxConversationType.SHOP.getValue() ? true : false;
        // Non-shop profiles that were not opened from search fetch a fresher contact. On success
        // mUserInfo is swapped on the main thread and the whole view is rebuilt, so everything
        // setContactProfileView does must tolerate running twice.
        if (!isShop && (myAction == null || !myAction.equals(ACTION_USER_FROM_SEARCH))) {
            mContactManager.getCasContact(mUserInfo.getLid(), new IWxCallback() {
                @Override
                public void onSuccess(Object... result) {
                    // result[0] is read only after the null check. A result that is not an
                    // IWxContact is ignored and the cached contact stays in place.
                    if (result != null && result[0] instanceof IWxContact) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mUserInfo = (IWxContact) result[0];
                                setContactProfileView();
                            }
                        });
                    }
                }

                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onError(int code, String info) {
                    WxLog.d(TAG, "onError: code : " + code + " info: " + info);
                }

            });
        }
        // 实时获取最新的在线状态
        mContactManager.syncContactOnlineStatus(userid, new IWxCallback() {

            @Override
            public void onSuccess(Object... result) {
                // A non-null result is enough; its contents are not read. The sync runs for the
                // Intent's user ID whatever the conversation type.
                if (result != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Records the current time in the manager's online cache under the
                            // user ID, then redraws the status suffix and the avatar from
                            // mUserInfo.
                            mContactManager.getOnlineCache().put(userid, System.currentTimeMillis());
                            setOnlineStatus(mUserInfo);
                            setAvatar();
                        }
                    });
                }
            }

            @Override
            public void onProgress(int progress) {
                // do nothing
            }

            @Override
            public void onError(int code, String info) {
                WxLog.d(TAG, "onError: code : " + code + " info: " + info);
            }

        });
        coTitleBar = (CoTitleBar) findViewById(R.id.cotitle);
        coTitleBar.setTitle(getString(R.string.setting_profile));
        // Title-bar back. The result carries isInBlacklist=true only when the user is blocked at
        // that moment, and FROM_THIRD launches reopen the first activity before finishing. Unlike
        // onBackPressed, this path does not set BACK_KEY_ACTION.
        coTitleBar.setBackActionListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUserInfo.isBlocked()) {
                    mReturnIntent.putExtra(FriendProfileActivity.isInBlacklist, true);
                }
                setResult(RESULT_OK, mReturnIntent);
                if (getIntent().getIntExtra(FROM, 0) == FROM_THIRD) {
                    launchFirstActivity(FriendProfileActivity.this);
                }
                finish();
            }
        });

        if (textAction == null) {
            textAction = new TextAction(R.string.more);
        }
        // Logs the menu tap, adds a shop-page click event when the shop fragment is showing, then
        // opens the more-functions dialog.
        textAction.setActionListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                TBS.Adv.ctrlClicked("WangXin_OtherCard", CT.Button, "Menu");
                if (isShopProfile()) {
                    UTWrapper.controlClick("Page_WangXin_Profile_ShopProfile", "Page_WangXin_Profile_ShopProfile_Button_More");
                }
                showMoreFuncDlg();
            }
        });
        coTitleBar.addRightAction(textAction);
        // The "more" action is hidden when the contact shown is the logged-in account itself.
        if (!mUserInfo.getLid().equals(mAccount.getLid())) {
            coTitleBar.showAction(textAction);
        } else {
            coTitleBar.hideAction(textAction);
        }
        setContactProfileView();
    }

    /**
     * Fills the account row with the short form of the lid and retitles it for the two ID families
     * checked. It then appends the online state in parentheses and colors the appended part with
     * an opaque-black span.
     */
    private void setOnlineStatus(IWxContact userInfo) {
        TextView textView = (TextView) findViewById(R.id.taobaoid_text);
        textView.setText(AccountUtils.getShortUserID(userInfo.getLid()));
        // 根据不同平台来显示不同帐号类型
        TextView taobaoidTitle = (TextView) findViewById(R.id.taobaoid_title);
        if (AccountUtils.isCnAliChnUserId(userInfo.getLid())) {
            textView.setText(AccountUtils.getShortUserID(userInfo.getLid()));
            taobaoidTitle.setText(R.string.cnalichn_account);
        } else if (AccountUtils.isEnAliIntUserId(userInfo.getLid())) {
            textView.setText(AccountUtils.getShortUserID(userInfo.getLid()));
            taobaoidTitle.setText(R.string.cnalichn_account);
        }

        // Status 0 selects the online label and any other value the offline label. For the text
        // "abc" and the suffix "  (x)" the string is 8 characters long and the span covers indexes
        // 4 to 8: the second space and " (x)". The first space after the ID stays uncolored.
        if (!TextUtils.isEmpty(textView.getText())) {
            String origenText = textView.getText().toString();
            String onlineStatusStr = userInfo.getOnlineStatus() == 0 ? "  (" + getString(R.string.setting_status_online) + ")" : "  ("
                    + getString(R.string.setting_status_not_online) + ")";
            SpannableString spanText = new SpannableString(origenText + onlineStatusStr);
            spanText.setSpan(new ForegroundColorSpan(0xff000000), origenText.length() + 1, (origenText + onlineStatusStr).length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            textView.setText(spanText);
        }
    }

    /**
     * Marks the result as a new friendship: USERID, USERISFRIEND=1, isInBlacklist=false, then
     * RESULT_OK. It also shows the "more" action again and reinstalls the same listener init set,
     * so showMoreFuncDlg can now build the friend-only items.
     */
    private void setAddOkResutl() {

        if (mUserInfo != null) {
            mReturnIntent.putExtra(FriendProfileActivity.USERID, mUserInfo.getLid());
            mReturnIntent.putExtra(FriendProfileActivity.USERISFRIEND, 1);
            mReturnIntent.putExtra(FriendProfileActivity.isInBlacklist, false);
            setResult(Activity.RESULT_OK, mReturnIntent);
        }

        if (textAction != null) {
            coTitleBar.showAction(textAction);
            textAction.setActionListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    TBS.Adv.ctrlClicked("WangXin_OtherCard", CT.Button, "Menu");
                    if (isShopProfile()) {
                        UTWrapper.controlClick("Page_WangXin_Profile_ShopProfile", "Page_WangXin_Profile_ShopProfile_Button_More");
                    }
                    showMoreFuncDlg();
                }
            });
        }

    }

    /**
     * Builds the P2P chat Intent for the conversation ID through ChattingUtil and starts it from
     * mActivity. This activity stays open unless the send-message branch already finished it.
     */
    private void startConversion(String conversationId) {
        Intent intent = ChattingUtil.getP2PIntent(this, conversationId);
        if (getIntent().hasExtra("fromLightServiceChattingGroup") && getIntent().getBooleanExtra("fromLightServiceChattingGroup", false)) {
            mActivity.startActivity(intent);
        } else {
            mActivity.startActivity(intent);
        }
    }

    /**
     * One dispatcher for every view registered with this listener, matched by view ID.
     * big_head_view belongs to the popup layout inflated in showBigHeadWindow, not to the activity
     * layout. Each shop-page analytics event fires only while isShopProfile is true.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.title_button) {
            TBS.Adv.ctrlClicked("WangXin_OtherCard", CT.Button, "Menu");
            if (isShopProfile()) {
                UTWrapper.controlClick("Page_WangXin_Profile_ShopProfile", "Page_WangXin_Profile_ShopProfile_Button_More");
            }
            showMoreFuncDlg();
        } else if (id == R.id.bottom_btn) {
            if (isShopProfile()) {
                UTWrapper.controlClick("Page_WangXin_Profile_ShopProfile", "Page_WangXin_Profile_ShopProfile_Button_AddFriend");
            }
            addNewFriend();
        } else if (id == R.id.btn_accept) {
            acceptAddFriendReq(true);
        } else if (id == R.id.btn_ignore) {
            acceptAddFriendReq(false);
        } else if (id == R.id.people_head) {
            TBS.Adv.ctrlClicked("WangXin_OtherCard", CT.Button, "Avator");
            showBigHeadWindow();
        } else if (id == R.id.big_head_view) {
            hideBigHeadWindow();
        } else if (id == R.id.title_back) {
            if (mUserInfo.isBlocked()) {
                mReturnIntent.putExtra(FriendProfileActivity.isInBlacklist, true);
            }
            setResult(RESULT_OK, mReturnIntent);
            if (getIntent().getIntExtra(FROM, 0) == FROM_THIRD) {
                launchFirstActivity(this);
            }
            finish();
        } else if (id == R.id.btn_send_message) {
            // The statistics argument is "Card=1" when the lid contains a colon and "Card=0"
            // otherwise. The conversation is created asynchronously, so with NEED_FINISH_ACTIVITY
            // this activity finishes right away, before mCreateConversionResult runs.
            TBS.Adv.ctrlClicked("WangXin_OtherCard", CT.Button, "Message", !mUserInfo.getLid().contains(":") ? "Card=0" : "Card=1");
            if (isShopProfile()) {
                UTWrapper.controlClick("Page_WangXin_Profile_ShopProfile", "Page_WangXin_Profile_ShopProfile_Button_StartChat");
            }
            mConversationManager.createP2PConversation(mUserInfo.getLid(), mCreateConversionResult);

            if (getIntent().getBooleanExtra(NEED_FINISH_ACTIVITY, false)) {
                setResult(Activity.RESULT_OK, mReturnIntent);
                finish();
            }

        } else if (id == R.id.btn_call) {
            if(isShopProfile()){
                UTWrapper.controlClick("Page_WangXin_Profile_ShopProfile", "Page_WangXin_Profile_ShopProfile_Button_Phone");
            }
            // setBottomView shows this button only when mShopInfo is non-null and enables it only
            // for a non-empty phone. With no dialer installed, ActivityNotFoundException is logged
            // and explained in a non-cancelable dialog, which is shown only while this activity is
            // not finishing.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mShopInfo.getPhone()));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                WxLog.w(TAG, e);
                WxAlertDialog.Builder builder;
                builder = new WxAlertDialog.Builder(this);

                builder.setTitle(R.string.setting_hint)
                        .setMessage(R.string.call_fail)
                        .setCancelable(false)
                        .setPositiveButton(R.string.know, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }

                        });
                CoAlertDialog confirmDlg = builder.create();
                if( !FriendProfileActivity.this.isFinishing() && !confirmDlg.isShowing()) {
                    confirmDlg.show();
                }
            }
        }
    }

    /**
     * True only after createShopFragment has installed a ShopProfileFragment. Before
     * queryShopBrief returns, a seller's profile still reports false.
     */
    private boolean isShopProfile() {
        return mCurrentFrontFragment != null && (mCurrentFrontFragment instanceof ShopProfileFragment);
    }

    /**
     * Does its refresh before super.onResume. On every resume it re-reads getUserName() and, when
     * that is non-empty, writes it into the remark row. It also forwards onResume directly to the
     * front fragment.
     */
    @Override
    protected void onResume() {

        if (mUserInfo != null) {/* 显示最新的备注名 */
            if (!TextUtils.isEmpty(mUserInfo.getUserName())) {
                setRemarkNameView(mUserInfo.getUserName(), mUserInfo.getUserIdentity());
            }
            if (mCurrentFrontFragment != null) {
                mCurrentFrontFragment.onResume();
            }

        }

        super.onResume();
    }

    /**
     * Chooses the default head from the online status: getDefaultHead(true) when the status is 0,
     * getDefaultHead(false) otherwise. With no avatar URL that default is shown directly.
     * Otherwise the URL is loaded through AvatarOnlineHandler with the same flag and the default
     * as placeholder.
     */
    private void setAvatar() {
        String iconUrl_s = mUserInfo.getAvatarPath();
        BitmapCache mAvatarCache = BitmapCache.getInstance(1);
        final boolean isGray = mUserInfo.getOnlineStatus() == 0;
        Bitmap defaultIcon = BitmapCache.getDefaultHead(true);
        if (mUserInfo.getOnlineStatus() != 0) {
            defaultIcon = BitmapCache.getDefaultHead(false);
        }
        if (TextUtils.isEmpty(iconUrl_s)) {
            mHeadView.setImageBitmap(defaultIcon);
        } else {
            ImageLoaderOption option = new ImageLoaderOption.Builder().setImageHandler(new AvatarOnlineHandler(mAvatarCache, 1, 0, isGray))
                    .setDefaultBitmap(defaultIcon).build();
            mImageLoader.bind(mHeadView, iconUrl_s, option);
        }
    }

    /**
     * Central render step, run from init and again after the getCasContact refresh. Sellers get
     * the shop layout through showShopProfile and skip everything else here, including the default
     * result extras. Others get the name, avatar, signature, employee or standard rows, extension
     * rows and the bottom bar. A null mUserInfo only hides the bottom bar.
     */
    private void setContactProfileView() {
        if (mUserInfo != null) {
            // 如果是店铺
            if (mUserInfo.isSeller()) {// 店铺页面的UI 以及兼容店铺主客户端部分功能
                showShopProfile();
            } else {// 非店铺页面走这里
                mNameView.setText(mUserInfo.getShowName());
                setAvatarAndBgView(mUserInfo);
                // An empty signature is replaced by a default text before the entity decoding, and
                // at most two lines are shown.
                String selfdesc = mUserInfo.getSignatures();
                if (TextUtils.isEmpty(selfdesc)) {
                    selfdesc = getResources().getString(R.string.default_people_desc);
                }
                if (selfdesc.contains("&")) {
                    // &amp; is decoded last so that an escaped entity such as "&amp;lt;" becomes
                    // the literal text "&lt;" rather than being decoded twice into "<".
                    selfdesc = selfdesc.replace("&#039;", "'").replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
                }
                mSelfDescview.setText(selfdesc);
                mSelfDescview.setMaxLines(2);

                // Only the value "1", compared ignoring case, shows the employee tag. null or any
                // other value hides it.
                String isEmployee = mUserInfo.getIsAliEmployee();
                if (isEmployee != null && isEmployee.equalsIgnoreCase("1")) {
                    mEmployeeTag.setVisibility(View.VISIBLE);
                } else {
                    mEmployeeTag.setVisibility(View.GONE);
                }

                Clerk clerk = mUserInfo.getClerk();

                // The detailed employee card replaces the standard rows only when the viewer's own
                // account and the shown user are both employees and a Clerk record exists.
                // Otherwise the identity switch below picks the rows.
                if (mAccount != null && mAccount.isAliEmployee() && isEmployee != null && isEmployee.equalsIgnoreCase("1") && clerk != null) {
                    findViewById(R.id.taobao_layout).setVisibility(View.GONE);

                    setEmployeeView(mUserInfo);
                    final View employeeLayout = findViewById(R.id.employee_layout);
                    employeeLayout.setVisibility(View.VISIBLE);
                    // The watermark uses the measured size when there is one. If width is 0 it
                    // falls back to the screen width; if height is 0 it falls back to 315 dp, for
                    // example 630 pixels at density 2.0.
                    int width = employeeLayout.getWidth();
                    int height = employeeLayout.getHeight();
                    // Drawable排版太早的话为0
                    if (width == 0) {
                        width = getResources().getDisplayMetrics().widthPixels;
                    }
                    if (height == 0) {
                        height = (int) (315 * getResources().getDisplayMetrics().density);
                    }
                    // The watermark text is a fixed prefix plus the viewer's own clerk last name
                    // and employee ID, cached in preferences under the viewer's lid plus
                    // "_clerkInfo". When that cache is empty, the viewer's own contact is fetched.
                    // A complete Clerk is cached and drawn, with the background change posted to
                    // the main thread; an incomplete one or an error leaves the layout without a
                    // watermark.
                    if (width > 0 && height > 0) {
                        String clerkNameAndId = PrefsTools.getStringPrefs(IMChannel.getApplication(), mAccount.getLid() + "_clerkInfo");
                        if (!TextUtils.isEmpty(clerkNameAndId)) {
                            final Bitmap bitmap = ImageUtils.genWaterMark(width, height, "旺信       " + clerkNameAndId, this);
                            employeeLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
                        } else {
                            // Copied into finals because the anonymous callback can capture only
                            // final locals.
                            final int widthLocal = width;
                            final int heightLocal = height;
                            mContactManager.getCasContact(mAccount.getLid(), new IWxCallback() {
                                @Override
                                public void onSuccess(Object... result) {
                                    if (result != null && result[0] instanceof IWxContact) {
                                        Clerk clerk = ((IWxContact) result[0]).getClerk();
                                        if (clerk != null && !TextUtils.isEmpty(clerk.lastName) && !TextUtils.isEmpty(clerk.empId)) {
                                            PrefsTools.setStringPrefs(IMChannel.getApplication(), mAccount.getLid() + "_clerkInfo",
                                                    clerk.lastName + clerk.empId);
                                            final Bitmap bitmap = ImageUtils.genWaterMark(widthLocal, heightLocal,
                                                    "旺信       " + clerk.lastName + clerk.empId, FriendProfileActivity.this);
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    employeeLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
                                                }
                                            });

                                        }

                                    }

                                }

                                @Override
                                public void onError(int code, String info) {
                                    WxLog.i("test", "employee_layout getCasContact fail");
                                }

                                @Override
                                public void onProgress(int progress) {

                                }
                            });

                        }
                    }

                } else {
                    // Identity 1 and 23 show the standard row block and fill it. 2 and 21 show it
                    // without filling, 22 hides it, and any other value shows and fills it.
                    switch (mUserInfo.getUserIdentity()) {
                        case 1:
                            findViewById(R.id.taobao_layout).setVisibility(View.VISIBLE);
                            setWxCustomerContact(mUserInfo);
                            break;
                        case 2:
                        case 21:
                            findViewById(R.id.taobao_layout).setVisibility(View.VISIBLE);
                            break;
                        case 22:
                            findViewById(R.id.taobao_layout).setVisibility(View.GONE);
                            break;
                        case 23:
                            findViewById(R.id.taobao_layout).setVisibility(View.VISIBLE);
                            setWxCustomerContact(mUserInfo);
                            break;
                        default:
                            if (mUserInfo.getLid() == null || !mUserInfo.getLid().equals("cnpublic旺信团队")) {
                                findViewById(R.id.taobao_layout).setVisibility(View.VISIBLE);
                                setWxCustomerContact(mUserInfo);
                            } else {
                                findViewById(R.id.taobao_layout).setVisibility(View.VISIBLE);
                                setWxCustomerContact(mUserInfo);
                            }
                            break;
                    }
                }

                // Extension rows and the bottom bar are rebuilt on every render. The default
                // result extras below are overwritten by later actions that put the same keys.
                setExtsProfileView(mUserInfo);
                setBottomView();

                // 默认intent结果，没有操作返回时取这里的值
                mReturnIntent.putExtra(FriendProfileActivity.USERID, mUserInfo.getLid());
                mReturnIntent.putExtra(FriendProfileActivity.USERNAME, mUserInfo.getUserName());
                mReturnIntent.putExtra(FriendProfileActivity.ICONPATH, mUserInfo.getAvatarPath());
            }
        } else {
            mBottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Recomputes the bottom bar from mUserInfo and mShopInfo, and runs again after add-friend,
     * blacklist changes and the shop query. Because && binds tighter than ||, the bar is hidden
     * for the logged-in user's own lid, or for an ID accepted by isCnAliChnUserId that is either
     * blocked or not type 1.
     */
    private void setBottomView() {

        if (mUserInfo.getLid().equals(mAccount.getLid()) || (AccountUtils.isCnAliChnUserId(mUserInfo.getLid()) || AccountUtils.isCnAliChnUserId(mUserInfo.getLid())) && (mUserInfo.isBlocked() || mUserInfo.getType() != 1)) {
            mBottomLayout.setVisibility(View.GONE); // 自己或云旺用户，不显示下面的按钮
        } else {
            // Unblocked user: the add listener is reattached. Type 1 shows only send-message. Type
            // 0 adds the divider and send-message next to the add button. Other types leave these
            // views as they were.
            if (!mUserInfo.isBlocked()) {
                mBottomLayout.setVisibility(View.VISIBLE);
                mBottomButton.setOnClickListener(this);
                final int type = mUserInfo.getType();
                if (type == 1) {// 好友类型
                    mBottomButton.setVisibility(View.GONE);
                    mSendMessageBtn.setVisibility(View.VISIBLE);
                    mDividerLine.setVisibility(View.GONE);
                } else if (type == 0) {// 非好友类型
                    LinearLayout.LayoutParams addBtnParams = (android.widget.LinearLayout.LayoutParams) mBottomButton.getLayoutParams();
                    mDividerLine.setVisibility(View.VISIBLE);
                    mSendMessageBtn.setVisibility(View.VISIBLE);
                }

                // The call button appears only for sellers whose shop summary has loaded. An empty
                // phone shows it greyed out and disabled.
                if (mUserInfo.isSeller() && mShopInfo != null) {
                    mCallBtn.setVisibility(View.VISIBLE);
                    mCallDividerLine.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(mShopInfo.getPhone())) {
                        mCallBtn.setTextColor(getResources().getColor(R.color.grey_btn_default));
                        mCallBtn.setEnabled(false);
                    } else {
                        mCallBtn.setTextColor(getResources().getColor(R.color.dark_blue));
                        mCallBtn.setEnabled(true);
                    }

                } else {
                    mCallBtn.setVisibility(View.GONE);
                    mCallDividerLine.setVisibility(View.GONE);
                }

            } else {
                // Blocked user: send-message is hidden, and only IDs accepted by isCnhHupanUserId
                // get the bar with the add button.
                if (AccountUtils.isCnhHupanUserId(mUserInfo.getLid())) {
                    mBottomLayout.setVisibility(View.VISIBLE);
                    mBottomButton.setOnClickListener(this);
                    mBottomButton.setVisibility(View.VISIBLE);
                }
                mSendMessageBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the shared account rows: online status, remark, contact name, gender and region. The
     * remark text comes from the USERNAME extra or, if that is empty, from the short lid, and the
     * row is visible only when canChangeRemarkName allows editing. Rows with no data are hidden
     * rather than left blank.
     */
    private void setWxContactBaseInfo(IWxContact userInfo) {
        setOnlineStatus(userInfo);
        // 帐号
        String taoBaoName = getIntent().getStringExtra(FriendProfileActivity.USERNAME);
        if (TextUtils.isEmpty(taoBaoName)) {
            taoBaoName = AccountUtils.getShortUserID(userInfo.getLid());

        }
        RelativeLayout remarkNameLayout = (RelativeLayout) findViewById(R.id.remark_name_layout);

        if (!canChangeRemarkName()) {
            remarkNameLayout.setVisibility(View.GONE);
        } else {
            remarkNameLayout.setVisibility(View.VISIBLE);

            ((TextView) findViewById(R.id.remark_name_text)).setText(taoBaoName);
        }

        // 联系人昵称
        String contactName = getIntent().getStringExtra(CONTACTNAME);
        // The CONTACTNAME extra takes precedence over the contact's local name. With both empty
        // the row is hidden.
        if (TextUtils.isEmpty(contactName)) {
            contactName = mUserInfo.getLocalName();
        }
        if (TextUtils.isEmpty(contactName)) {// 联系人没有名字，将联系人姓名条目隐藏
            findViewById(R.id.contact_name_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.contact_name_layout).setVisibility(View.VISIBLE);

            ((TextView) findViewById(R.id.contact_name_text)).setText(contactName);
        }

        // 性别
        RelativeLayout genderLayout = (RelativeLayout) findViewById(R.id.gender_layout);
        // Gender 1 shows the male label and 0 the female label. Any other value hides the row.
        if (userInfo.getGender() == 1) {
            genderLayout.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.gender_text)).setText("男");
        } else if (mUserInfo.getGender() == 0) {
            genderLayout.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.gender_text)).setText("女");
        } else {
            genderLayout.setVisibility(View.GONE);
        }

        // 地区
        TextView addrText = (TextView) findViewById(R.id.address_text);
        String addr = userInfo.getRegion();
        if (TextUtils.isEmpty(addr)) {
            findViewById(R.id.address_layout).setVisibility(View.GONE);
        } else {
            addrText.setText(addr);
            findViewById(R.id.address_layout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds customer rows on top of the base info. A negative VIP level hides the VIP row. Levels
     * 0, 10 and 20 pick the tb_vip_level_normal, gold and apass drawables, and any other
     * non-negative level falls back to normal, so 5 shows the normal badge.
     */
    private void setWxCustomerContact(IWxContact contactInfo) {
        setWxContactBaseInfo(contactInfo);

        RelativeLayout vipLayout = (RelativeLayout) findViewById(R.id.vip_level_layout);
        if (contactInfo.getTbVipLevel() < 0) {
            vipLayout.setVisibility(View.GONE);
        } else {
            vipLayout.setVisibility(View.VISIBLE);
            ImageView vipImage = (ImageView) findViewById(R.id.vip_level_image);
            switch (contactInfo.getTbVipLevel()) {
                case 0:
                    vipImage.setImageResource(R.drawable.tb_vip_level_normal);
                    break;
                case 10:
                    vipImage.setImageResource(R.drawable.tb_vip_level_gold);
                    break;
                case 20:
                    vipImage.setImageResource(R.drawable.tb_vip_level_apass);
                    break;
                default:
                    vipImage.setImageResource(R.drawable.tb_vip_level_normal);
            }
        }
        // 淘宝信用星星
        RelativeLayout buyerRankLayout = (RelativeLayout) findViewById(R.id.buyer_rank_layout);
        // The buyer-rank row appears only when an image URL is present, and the image is loaded
        // with no loader options.
        final String buyerRankImageUrl = contactInfo.getBuyerImg();
        if (TextUtils.isEmpty(buyerRankImageUrl)) {
            buyerRankLayout.setVisibility(View.GONE);
        } else {
            buyerRankLayout.setVisibility(View.VISIBLE);
            ImageView buyerRankImage = (ImageView) findViewById(R.id.buyer_rank_image);
            mImageLoader.bind(buyerRankImage, buyerRankImageUrl, null);
        }

    }

    /**
     * Copies the Clerk fields into the employee card; with a null Clerk the views keep their
     * layout text. The cellphone is shown masked, but the click handler passes the full number to
     * showPhoneDlalog.
     */
    private void setEmployeeView(IWxContact userInfo) {
        if (userInfo != null) {
            TextView employeeName = (TextView) findViewById(R.id.employee_name_tv);
            TextView employeeNum = (TextView) findViewById(R.id.employee_num_tv);
            TextView employeeJobDesc = (TextView) findViewById(R.id.employee_jobDesc_tv);
            TextView employeeDep = (TextView) findViewById(R.id.employee_dep_tv);
            TextView employeeLocation = (TextView) findViewById(R.id.employee_location_tv);
            TextView employeeEmail = (TextView) findViewById(R.id.employee_email_tv);
            TextView employeeCellphone = (TextView) findViewById(R.id.employee_cellphone_tv);
            TextView employeeExtensionphone = (TextView) findViewById(R.id.employee_extensionphone_tv);
            TextView employeeSupervisorName = (TextView) findViewById(R.id.employee_supervisor_name_tv);

            final Clerk clerk = userInfo.getClerk();
            if (clerk != null) {
                employeeName.setText(clerk.lastName);
                employeeNum.setText(clerk.empId);
                employeeJobDesc.setText(clerk.jobDesc);
                employeeDep.setText(clerk.depDesc);
                employeeLocation.setText(clerk.location);
                employeeEmail.setText(clerk.email);

                String cellphone = clerk.cellphone;

                // Masking needs more than 7 characters. 12345678901 becomes 123****8901 and
                // 12345678 becomes 123****8. Shorter or empty numbers leave the field's text
                // untouched.
                if (!TextUtils.isEmpty(cellphone) && cellphone.length() > 7) {
                    employeeCellphone.setText(cellphone.substring(0, 3) + "****" + cellphone.substring(7));
                }
                employeeCellphone.setOnClickListener(new OnClickListener() { // 弹出复制/拨号的选项

                    @Override
                    public void onClick(View v) {
                        showPhoneDlalog(clerk.cellphone);
                    }
                });
                employeeExtensionphone.setText(clerk.extensionPhone);
                employeeSupervisorName.setText(clerk.supervisorName);
            }
        }

    }

    /**
     * Called from onResume with the current remark name. An empty name hides the whole remark row.
     * A non-empty name sets the text and makes the text view visible, but leaves the row's own
     * visibility alone, so a row hidden by setWxContactBaseInfo stays hidden.
     */
    private void setRemarkNameView(String remarkName, int userIdentity) {
        switch (userIdentity) {

            case 1:
            case 21:
            case 23:
                if (TextUtils.isEmpty(remarkName)) {
                    findViewById(R.id.remark_name_layout).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.remark_name_text).setVisibility(View.VISIBLE);
                    // 帐号
                    ((TextView) findViewById(R.id.remark_name_text)).setText(remarkName);
                }
                break;

            default:
                if (TextUtils.isEmpty(remarkName)) {
                    findViewById(R.id.remark_name_layout).setVisibility(View.GONE);

                } else {
                    findViewById(R.id.remark_name_text).setVisibility(View.VISIBLE);
                    // 帐号
                    ((TextView) findViewById(R.id.remark_name_text)).setText(remarkName);
                }
                break;
        }

    }

    /**
     * Rebuilds the extension container from getContactExt on each render, inflating one row per
     * entry. Type 0 is treated as type 1; types 1 to 3 are rendered and others skipped. A row is
     * added only when its content is non-empty, so a list whose contents are all empty still shows
     * the container with no rows. A null or empty list clears and hides the container.
     */
    private void setExtsProfileView(IWxContact userInfo) {
        List<IContactExt> extInfos = userInfo.getContactExt();
        if (extInfos != null && extInfos.size() > 0) {
            mFriendInfoExtRoot.removeAllViews();
            View item;
            TextView title;
            ImageView image;
            TextView content;
            for (final IContactExt ext : extInfos) {
                item = View.inflate(mActivity, R.layout.friend_profile_item, null);
                title = (TextView) item.findViewById(R.id.friend_profile_item_name);
                image = (ImageView) item.findViewById(R.id.friend_profile_item_img);
                content = (TextView) item.findViewById(R.id.friend_profile_item_content);
                int type = ext.getType();
                if (type == 0) {
                    type = 1;
                }
                switch (type) {
                    case 1:// 纯文本
                        title.setVisibility(View.VISIBLE);
                        title.setText(ext.getDisplayName());
                        image.setVisibility(View.GONE);
                        content.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(ext.getDisplayContent())) {
                            content.setText(ext.getDisplayContent());
                            mFriendInfoExtRoot.addView(item);
                        }
                        break;
                    case 2:// 图片+文本
                        title.setVisibility(View.VISIBLE);
                        title.setText(ext.getDisplayName());
                        image.setVisibility(View.VISIBLE);
                        String url = ext.getDisplayContent();
                        int width = 0;
                        // For type 2 the content is an image URL. It is loaded into the row's
                        // image and the text view is hidden.
                        if (!TextUtils.isEmpty(url)) {
                            final ImageLoaderOption option = new ImageLoaderOption.Builder().setImageHandler(new AvatarImageHandler(mBitmapCache, 1, width))
                                    .build();
                            mImageLoader.bind(image, url, option);

                            content.setVisibility(View.GONE);
                            mFriendInfoExtRoot.addView(item);
                        }
                        break;
                    case 3:// 跳转action
                        title.setVisibility(View.VISIBLE);
                        title.setText(ext.getDisplayName());
                        image.setVisibility(View.GONE);
                        content.setVisibility(View.VISIBLE);
                        content.setText(ext.getDisplayContent());
                        // Type 3 rows open their action URI on tap. On a seller or identity-0
                        // profile, a row whose display name equals a fixed string first tries
                        // UITransGate.ToShop and stops there on success; on failure it falls
                        // through to the generic ACTION_VIEW. A missing handler is only logged.
                        item.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if ((mUserInfo.isSeller() || mUserInfo.getUserIdentity() == 0) && TextUtils.equals(ext.getDisplayName(), "店铺名称")) {
                                    TBS.Adv.ctrlClicked("WangXin_OtherCard", CT.Button, "EnterShop", "goto=H5/TaobaoApp");
                                    boolean result = UITransGate.ToShop(FriendProfileActivity.this, null, mUserInfo.getLid());
                                    if (result) {
                                        TBS.Adv.ctrlClicked("跳转淘宝主客户端", CT.Button, "打开淘宝成功");
                                        TBS.Adv.ctrlClicked("名片", CT.Button, "点店铺跳转淘宝");
                                        return;
                                    } else {
                                        TBS.Adv.ctrlClicked("跳转淘宝主客户端", CT.Button, "打开淘宝失败");
                                    }
                                }
                                try {
                                    Uri uri = Uri.parse(ext.getAction());
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    mActivity.startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    WxLog.w(TAG, e);
                                }
                            }
                        });
                        if (!TextUtils.isEmpty(ext.getDisplayContent())) {
                            content.setText(ext.getDisplayContent());
                            mFriendInfoExtRoot.addView(item);
                        }
                        break;
                    default:
                        break;
                }
            }
            mFriendInfoExtRoot.setVisibility(View.VISIBLE);
        } else {
            mFriendInfoExtRoot.removeAllViews();
            mFriendInfoExtRoot.setVisibility(View.GONE);
        }

    }

    /**
     * Same default-head choice as setAvatar but with a different BitmapCache instance. One fixed
     * avatar URL is swapped for another fixed URL before loading; any other URL is loaded as
     * given.
     */
    private void setAvatarAndBgView(IWxContact userInfo) {
        String iconUrl = userInfo.getAvatarPath();
        BitmapCache mAvatarCache = BitmapCache.getInstance(4);
        final boolean isGray = userInfo.getOnlineStatus() == 0;
        Bitmap defaultBitmap = BitmapCache.getDefaultHead(true);
        if (userInfo.getOnlineStatus() != 0) {
            defaultBitmap = BitmapCache.getDefaultHead(false);
        }
        if (TextUtils.isEmpty(iconUrl)) {
            mHeadView.setImageBitmap(defaultBitmap);
        } else {
            if (TextUtils.equals(iconUrl, "http://img.cdn.example/avatar/default_head.jpg_120x120.jpg")) {
                iconUrl = "http://img.cdn.example/avatar/default_head_big.png";
            }
            ImageLoaderOption option = new ImageLoaderOption.Builder().setImageHandler(new AvatarOnlineHandler(mAvatarCache, 1, 0, isGray))
                    .setDefaultBitmap(defaultBitmap).build();
            mImageLoader.bind(mHeadView, iconUrl, option);

        }

    }

    /**
     * Managed-dialog factory keyed by string resource IDs and triggered by showDialog from the
     * more-functions menu. Activity caches each managed dialog after it is first created, so the
     * remove-from-blacklist message keeps the show name read at that first call. Other IDs go to
     * the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case R.string.add_blacklist:
                WxAlertDialog.Builder builder;
                builder = new WxAlertDialog.Builder(this);

                builder.setMessage(getResources().getString(R.string.add_to_blacklist_text))
                        .setCancelable(true)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                TBS.Adv.ctrlClicked("WangXin_OtherCard", CT.Button, "AddBlacklist");
                                addToBlacklist();
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                return builder.create();
            case R.string.remove_blacklist:
                WxAlertDialog.Builder builderRemove;
                builderRemove = new WxAlertDialog.Builder(this);

                builderRemove.setMessage("将\"" + mUserInfo.getShowName() + getResources().getString(R.string.remove_blacklist_text))
                        .setCancelable(true)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                TBS.Adv.ctrlClicked("WangXin_OtherCard", CT.Button, "RemoveBlacklist");
                                removeFromBlackList();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                return builderRemove.create();
        }

        return super.onCreateDialog(id);

    }

    /**
     * Builds a profile-card message from the contact's lid, avatar, signature and show name, and
     * passes it as the "message" extra to SelectFriendsActivity with action send_profile_card. A
     * null message opens nothing.
     */
    private void sendProfileCard() {
        Intent intent = new Intent(FriendProfileActivity.this, SelectFriendsActivity.class);
        FriendProfileActivity.setMyAction(intent, "send_profile_card");
        IMessage message = MessageFactory.createProfileCardMessage(mUserInfo.getLid(), mUserInfo.getAvatarPath(), mUserInfo.getSignatures(),
                mUserInfo.getShowName());
        if (message != null) {
            intent.putExtra("message", message);
            startActivity(intent);
        }
    }

    /**
     * Builds the menu from the current state, so its length varies, and dispatches clicks by
     * comparing the tapped label with the resource strings rather than by index. An unblocked
     * type-1 friend that is neither the logged-in account nor the fixed public ID, and whose ID
     * isCnhHupanUserId rejects, gets: remark, add to blacklist, delete friend. A blocked user gets
     * remark if allowed, send-card for hupan IDs, and remove from blacklist.
     */
    private void showMoreFuncDlg() {
        List<String> itemList = new LinkedList<String>();
        if (canChangeRemarkName()) {
            if (TextUtils.isEmpty(mUserInfo.getUserName())) {
                itemList.add(getString(R.string.setting_add_remark_name));
            } else {
                itemList.add(getString(R.string.setting_change_remark_name));
            }
        }

        if (AccountUtils.isCnhHupanUserId(mUserInfo.getLid())) {
            itemList.add(getString(R.string.send_profile_card));
        }

        if (mUserInfo.isBlocked()) {
            itemList.add(getString(R.string.remove_blacklist));

        } else {
            if (mUserInfo.getType() == 1 && !mUserInfo.getLid().equals("cnpublic旺信团队")) {
                if (!mUserInfo.getLid().equals(mAccount.getLid())) {
                    itemList.add(getString(R.string.add_blacklist));
                }
                itemList.add(getString(R.string.delete_friend));
            } else if (mUserInfo.getType() == 0) {
                itemList.add(getString(R.string.add_blacklist));
            }
        }

        final String[] strs = new String[itemList.size()];
        itemList.toArray(strs);

        WxAlertDialog.Builder builder;
        builder = new WxAlertDialog.Builder(this);

        builder.setTitle(getString(R.string.more_func)).setItems(strs, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String itemName = strs[which];
                if (getString(R.string.setting_change_remark_name).equals(itemName) || getString(R.string.setting_add_remark_name).equals(itemName)) {
                    TBS.Adv.ctrlClicked("WangXin_OtherCard", CT.Button, "RemarkModify");
                    Intent intent = new Intent(mActivity, SettingNameActivity.class);
                    BaseFragmentActivity.setMyAction(intent, "action_setting_remark_name");
                    intent.putExtra("extra_userid", mUserInfo.getLid());
                    mActivity.startActivity(intent);

                } else if (getString(R.string.send_profile_card).equals(itemName)) {
                    TBS.Adv.ctrlClicked("WangXin_OtherCard", CT.Button, "SendCard");
                    sendProfileCard();
                } else if (getString(R.string.delete_friend).equals(itemName)) {
                    TBS.Adv.ctrlClicked("WangXin_OtherCard", CT.Button, "DeleteFriend");
                    new WxAlertDialog.Builder(mActivity)
                            .setMessage(
                                    String.format(getResources().getString(R.string.delete_friend_confirm),
                                            AccountUtils.getShortUserID(mUserInfo.getLid())))
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Delete is refused with a toast when there is no network. Otherwise
                            // delContact runs; success closes this screen with whatever result was
                            // last set, and failure shows a server-error toast.
                            if (WangXinApi.getInstance().getNetWorkState().isNetWorkNull()) {
                                Toast.makeText(mActivity, R.string.net_null, Toast.LENGTH_SHORT).show();
                            } else {
                                IWxCallback result = new IWxCallback() {

                                    @Override
                                    public void onError(int errCode, String description) {
                                        NotificationUtils.showToast(mActivity.getResources().getString(R.string.server_error), mActivity);
                                    }

                                    @Override
                                    public void onProgress(int progress) {

                                    }

                                    @Override
                                    public void onSuccess(Object... result) {
                                        finish();

                                    }

                                };
                                mContactManager.delContact(mUserInfo.getLid(), result);
                            }
                        }
                    }).create().show();
                } else if (getString(R.string.add_blacklist).equals(itemName)) { // 添加到黑名单
                    showDialog(R.string.add_blacklist);

                } else if (getString(R.string.remove_blacklist).equals(itemName)) {
                    showDialog(R.string.remove_blacklist);

                }
                dialog.dismiss();
            }
        }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        CoAlertDialog confirmDlg = builder.create();
        if (!confirmDlg.isShowing())
            confirmDlg.show();
    }

    /**
     * Reports the accept or ignore choice to the caller rather than acting on it here. The result
     * holds USERID from the launch Intent and USERISFRIEND as the boolean choice, or is a bare
     * RESULT_OK when there is no ID extra; then the activity finishes.
     */
    private void acceptAddFriendReq(boolean isAccept) {
        String userId = null;
        if (getIntent() != null) {
            userId = getIntent().getStringExtra(FriendProfileActivity.USERID);
        }

        if (userId != null) {
            mReturnIntent.putExtra(FriendProfileActivity.USERID, userId);
            mReturnIntent.putExtra(FriendProfileActivity.USERISFRIEND, isAccept);
            setResult(RESULT_OK, mReturnIntent);
        } else {
            setResult(RESULT_OK);
        }

        finish();
    }

    /**
     * 添加新好友
     */
    private void addNewFriend() {
        // The add button is dimmed to alpha 119, about 47% of 255, and its listener removed, so
        // repeated taps cannot start a second request. It returns to 255 with its listener on
        // success, on error, and on dialog cancel through onDialogClickCancel; this activity
        // implements DialogEventNotify and is passed to AddFriendHelper. The TBSINFO extra is
        // logged only when present.
        mBottomButton.getBackground().setAlpha(119);
        mBottomButton.setOnClickListener(null);
        String tbsinfo = getIntent().getStringExtra(TBSINFO);
        if (!TextUtils.isEmpty(tbsinfo)) {
            TBS.Adv.ctrlClicked("WangXin_OtherCard", CT.Button, "AddContact", tbsinfo);
        }
        new AddFriendHelper(this, mContactManager).addContact(mUserInfo, new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                // Both runnables go to the same main-thread Handler and run in posting order, so
                // the bottom bar is redrawn before the button is re-enabled. Friend state is
                // applied only if mUserInfo now reports type 1; otherwise only the button is
                // restored.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mUserInfo.getType() == 1) {
                            setBottomView();
                            setAddOkResutl();
                            if (mCurrentFrontFragment instanceof ShopProfileFragment) {
                                ((ShopProfileFragment) mCurrentFrontFragment).updateRemarkInfo(mUserInfo);
                            }
                        }
                    }
                });

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mBottomButton.setOnClickListener(FriendProfileActivity.this);
                        mBottomButton.getBackground().setAlpha(255);
                    }
                });
            }

            @Override
            public void onError(int errCode, String description) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mBottomButton.setOnClickListener(FriendProfileActivity.this);
                        mBottomButton.getBackground().setAlpha(255);
                    }
                });
            }

            @Override
            public void onProgress(int progress) {

            }

        }, this);

    }

    /**
     * Blocks the lid through the contact manager. A failure toasts directly, without posting to
     * mHandler: a no-network message or a generic failure message. Success posts a bottom-bar
     * redraw, sets isInBlacklist=true in the result, and refreshes the shop fragment's remark info
     * when that fragment is showing.
     */
    private void addToBlacklist() {
        IWxCallback addResult = new IWxCallback() {

            @Override
            public void onError(int errCode, String description) {

                if (WangXinApi.getInstance().getNetWorkState().isNetWorkNull()) {
                    NotificationUtils.showToast(mActivity.getResources().getString(R.string.net_null), mActivity);
                } else {
                    NotificationUtils.showToast(mActivity.getResources().getString(R.string.add_blacklist_failed_toast), mActivity);
                }
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(Object... result) {
                if (mHandler != null) {
                    Runnable blackListSuccess = new Runnable() {

                        @Override
                        public void run() {
                            setBottomView();
                            mReturnIntent.putExtra(FriendProfileActivity.isInBlacklist, true);
                            setResult(RESULT_OK, mReturnIntent);
                            if (mCurrentFrontFragment instanceof ShopProfileFragment) {
                                ((ShopProfileFragment) mCurrentFrontFragment).updateRemarkInfo(mUserInfo);
                            }
                        }
                    };
                    mHandler.post(blackListSuccess);
                }

            }
        };

        mContactManager.blockContact(mUserInfo.getLid(), addResult);
    }

    /**
     * Unblocks by passing the whole contact object. Success redraws and reports
     * isInBlacklist=false. Failure keeps reporting true and toasts only when there is no network,
     * so other errors show nothing.
     */
    private void removeFromBlackList() {

        IWxCallback callback = new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                if (mHandler != null) {
                    Runnable unblickList = new Runnable() {
                        @Override
                        public void run() {
                            setBottomView();
                            mReturnIntent.putExtra(FriendProfileActivity.isInBlacklist, false);
                            setResult(RESULT_OK, mReturnIntent);
                            if (mCurrentFrontFragment instanceof ShopProfileFragment) {
                                ((ShopProfileFragment) mCurrentFrontFragment).updateRemarkInfo(mUserInfo);
                            }
                        }
                    };
                    mHandler.post(unblickList);
                }
            }

            @Override
            public void onError(int errCode, String description) {
                if (mHandler != null) {
                    Runnable unblickList = new Runnable() {

                        @Override
                        public void run() {
                            if (WangXinApi.getInstance().getNetWorkState().isNetWorkNull()) {
                                NotificationUtils.showToast(mActivity.getResources().getString(R.string.net_null), mActivity);
                            }
                            mReturnIntent.putExtra(FriendProfileActivity.isInBlacklist, true);
                            setResult(RESULT_OK, mReturnIntent);
                        }
                    };
                    mHandler.post(unblickList);

                }
            }

            @Override
            public void onProgress(int progress) {

            }

        };
        mContactManager.unBlockContact(mUserInfo, callback);
    }

    /**
     * A back press while the enlarged avatar is open only closes it. Otherwise it builds the same
     * result as the title-bar back, plus BACK_KEY_ACTION=true, lets a SlideMenuFragment handle its
     * own back, and finishes without calling super.
     */
    @Override
    public void onBackPressed() {
        if (mImagePopupWindow != null && mImagePopupWindow.isShowing()) {
            hideBigHeadWindow();
        } else {

            if (mUserInfo.isBlocked()) {
                mReturnIntent.putExtra(FriendProfileActivity.isInBlacklist, true);
            }
            mReturnIntent.putExtra(FriendProfileActivity.BACK_KEY_ACTION, true);
            setResult(RESULT_OK, mReturnIntent);
            if (getIntent().getIntExtra(FROM, 0) == FROM_THIRD) {
                launchFirstActivity(this);
            }
            if (mCurrentFrontFragment instanceof SlideMenuFragment) {
                mCurrentFrontFragment.onBackPressed();
            }
            finish();
        }
    }

    /**
     * Shows a full-screen popup with the largest avatar available. The popup and its image view
     * are created once and reused; a click on the image goes back to onClick to close it, and the
     * dismiss listener hides the cover view. With no contact or avatar path it returns before
     * showing anything, even if the popup was just created.
     */
    public void showBigHeadWindow() {

        if (mImagePopupWindow == null || mBigHeadImageView == null) {
            View bigHeadLayout = View.inflate(this, R.layout.aliwx_imageview_popup, null);
            mBigHeadImageView = (ImageView) bigHeadLayout.findViewById(R.id.big_head_view);
            mBigHeadImageView.setOnClickListener(this);

            mImagePopupWindow = new PopupWindow(bigHeadLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mImagePopupWindow.setAnimationStyle(R.style.image_show_style);
            mImagePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mCoverView.setVisibility(View.GONE);
                }

            });
        }

        if (mUserInfo == null || mUserInfo.getAvatarPath() == null) {
            return;
        }

        // Sellers with a loaded shop image use that image; everyone else uses the avatar path.
        String avatarUrl = "";
        // 如果是店铺类型且获取到了店铺信息中的图标，用头像原始图片的URL去加载
        if (mUserInfo.isSeller() && mShopInfo != null && mShopInfo.getImg() != null) {
            avatarUrl = mShopInfo.getImg();
        } else {
            avatarUrl = mUserInfo.getAvatarPath();
        }

        if (TextUtils.equals(avatarUrl, "http://img.cdn.example/avatar/default_head.jpg_120x120.jpg")) {
            avatarUrl = "http://img.cdn.example/avatar/default_head_big.png";
        } else {
            // For other URLs the part from the last underscore on is cut, but only when that
            // underscore comes after the last slash. ".../pic.jpg_120x120.jpg" becomes
            // ".../pic.jpg", while ".../a_b/pic.jpg" stays unchanged.
            int index = avatarUrl.lastIndexOf("_");
            int index2 = avatarUrl.lastIndexOf("/");
            if (index > 0 && index > index2) {
                avatarUrl = avatarUrl.substring(0, index);
            }
        }
        // A local copy of the trimmed URL is used when present. Otherwise the local copy of the
        // untrimmed avatar, or failing that the default drawable, is shown at once while
        // AsyncLoadBigHeadTask fetches the trimmed URL; its image replaces the current one only
        // when the bitmap is non-null.
        Bitmap bitmap = ImageUtils.getImageFromSD(avatarUrl);
        if (bitmap != null) {
            mBigHeadImageView.setImageBitmap(bitmap);
        } else {
            Bitmap defaultBitmap = ImageUtils.getImageFromSD(mUserInfo.getAvatarPath());
            if (defaultBitmap != null) {
                mBigHeadImageView.setImageBitmap(defaultBitmap);
            } else {
                mBigHeadImageView.setImageResource(R.drawable.head_default);
            }

            new AsyncLoadBigHeadTask(new AsyncLoadBigHeadTask.OnBigHeadLoadFinishedListener() {
                @Override
                public void onLoadFinished(Bitmap big) {
                    if (big != null) {
                        mBigHeadImageView.setImageBitmap(big);
                    }
                }
            }).execute(avatarUrl);
        }
        mImagePopupWindow.showAtLocation(mHeadView, Gravity.CENTER, 0, 0);
        mCoverView.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the image background and dismisses the popup. The cover view is hidden by the popup's
     * dismiss listener, not here.
     */
    private void hideBigHeadWindow() {
        if (mImagePopupWindow != null) {
            mBigHeadImageView.setBackgroundResource(R.color.transparent_color);
            mImagePopupWindow.dismiss();
        }
    }

    /**
     * Request code 291 with RESULT_OK applies the friend state on the main thread, and 292 with
     * RESULT_OK retries addNewFriend. A SlideMenuFragment receives every result code whatever the
     * request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 291) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    setBottomView();
                    setAddOkResutl();
                }
            });

        }

        if (resultCode == Activity.RESULT_OK && requestCode == 292) {
            addNewFriend();
        }
        if(mCurrentFrontFragment instanceof SlideMenuFragment){
            ((SlideMenuFragment) mCurrentFrontFragment).updateMsgReceiveType(resultCode);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * No contact gives false. A contact object that is also an IWangXinAccount gives true.
     * Otherwise the fixed public ID or any type other than 1 gives false, and everything else
     * gives true.
     */
    private boolean canChangeRemarkName() {
        boolean result = false;
        if (mUserInfo == null) {
            result = false;
        } else {
            if (mUserInfo instanceof IWangXinAccount) {
                result = true;
            } else {
                if (mUserInfo.getLid().equals("cnpublic旺信团队") || mUserInfo.getType() != 1) {
                    result = false;
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * 取消添加好友的dialog时，更新UI
     */
    @Override
    public void onDialogClickCancel() {
        // Posted so the restore runs on the main thread. It is skipped when the activity is
        // finishing or the button was never bound.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (!isFinishing() && mBottomButton != null) {
                    mBottomButton.setOnClickListener(FriendProfileActivity.this);
                    mBottomButton.getBackground().setAlpha(255);
                }

            }
        });
    }

    /**
     * Replaces the personal rows with the shop layout and queries the shop summary by user ID,
     * passing -1L as the first two arguments. Success stores the ColShop from result[0] before
     * posting, then builds or updates the fragment and redraws the bottom bar. Errors are ignored,
     * which leaves the shop container empty.
     */
    private void showShopProfile() {
        // 将头像下面的列表的UI去掉
        findViewById(R.id.contact_profile_layout).setVisibility(View.GONE);
        // 将店铺页面的固定Fragment显示出来
        setTitle(getResources().getString(R.string.shop_info));
        mContactManager.queryShopBrief(-1L, -1L, mUserInfo.getUserId(), new IWxCallback() {

            @Override
            public void onSuccess(Object... result) {
                mShopInfo = (ColShop) result[0];
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        createShopFragment();
                        setBottomView();
                    }
                });
            }

            @Override
            public void onError(int errCode, String description) {
            }

            @Override
            public void onProgress(int progress) {
            }
        });
    }

    /**
     * Does nothing once the activity is finishing. The first call creates a ShopProfileFragment
     * whose arguments are getOwnerId under extra_shop_id, the owner nick and the ColShop, and
     * commits it with commitAllowingStateLoss, which lets the commit go through even after state
     * was saved. Later calls, such as the rerender after getCasContact, pass the new ColShop to
     * the existing fragment.
     */
    private void createShopFragment() {
        if (!this.isFinishing()) {
            if (mCurrentFrontFragment == null) {
                    mCurrentFrontFragment = new ShopProfileFragment();
                    Bundle bundle = new Bundle();
                    bundle.putLong("extra_shop_id", mShopInfo.getOwnerId());
                    bundle.putString("extra_owner_name", mShopInfo.getOwnernick());
                    bundle.putSerializable("extra_shop_info", mShopInfo);
                    mCurrentFrontFragment.setArguments(bundle);
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.shop_container, mCurrentFrontFragment);
                    ft.commitAllowingStateLoss();
            }

            else {// 再次进入更新 店铺信息
                if (mCurrentFrontFragment instanceof ShopProfileFragment) {
                    ((ShopProfileFragment) mCurrentFrontFragment).updateShopInfo(mShopInfo);
                }
            }
        }
    }

    /**
     * An empty number offers only copy; otherwise both copy and dial are offered. Item 0 writes
     * the number to the clipboard. Item 1 opens the dialer with a tel: URI built from the raw
     * number, and any failure to start it is logged.
     */
    private void showPhoneDlalog(final String phone) {
        String[] items;
        if (TextUtils.isEmpty(phone)) {
            items = new String[] { "复制" };
        } else {
            items = new String[] { "复制", "自带拨号拨打+86-" + phone };
        }
        WxAlertDialog.Builder builder;
        builder = new WxAlertDialog.Builder(this);

        builder.setTitle(getString(R.string.setting_hint)).setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clip.setText(phone);
                } else if (which == 1) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + phone));
                        startActivity(intent);

                    } catch (Exception e) {
                        WxLog.e(TAG, e.getMessage(), e);
                    }
                }

            }
        }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        CoAlertDialog confirmDlg = builder.create();
        if (!confirmDlg.isShowing()) {
            confirmDlg.show();
        }
    }
}
