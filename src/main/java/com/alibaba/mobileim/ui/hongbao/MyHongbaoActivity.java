/*
 * Shows the signed-in user's red-packet records in two tabs, received and sent, beneath a header
 * with the avatar, display name, bound payment account and totals. onCreate builds the views, then
 * starts the first received-page query and the account-config query. Each query returns through an
 * IWxCallback that stores the response in a field and posts UI work through mHandler. mType picks
 * the active tab and decides which backing list, adapter, paging key and pull-up listener are in
 * use. Pull-up paging passes the last stored next key back to the presenter until the server
 * returns an empty key. A top-right menu and a header button start a bind or unbind flow that
 * chains several HongbaoManager calls.
 */
package com.alibaba.mobileim.ui.hongbao;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.contact.YWAppContactImpl;
import com.alibaba.mobileim.fundamental.widget.RoundedImageView;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshBase;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshBase.Mode;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshBase.OnRefreshListener2;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshListView;
import com.alibaba.mobileim.gingko.presenter.contact.IContactProfileUpdateListener;
import com.alibaba.mobileim.gingko.presenter.contact.YWContactManagerImpl;
import com.alibaba.mobileim.kit.common.IMBaseActivity;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;
import com.alibaba.mobileim.lib.custom.HongbaoCustomManager;
import com.alibaba.mobileim.lib.custom.HongbaoCustomUI;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.model.hongbao.AuthHongbaoResponse;
import com.alibaba.mobileim.lib.model.hongbao.BindAlipayResponse;
import com.alibaba.mobileim.lib.model.hongbao.GetBindSignResponse;
import com.alibaba.mobileim.lib.model.hongbao.QueryHongbaoConfigResponse;
import com.alibaba.mobileim.lib.model.hongbao.QueryReceivedHongbaosResponse;
import com.alibaba.mobileim.lib.model.hongbao.QuerySentHongbaosResponse;
import com.alibaba.mobileim.lib.model.hongbao.ReceivedHongbaosModel;
import com.alibaba.mobileim.lib.model.hongbao.SentHongbaosModel;
import com.alibaba.mobileim.lib.presenter.hongbao.HongbaoKitProcesser;
import com.alibaba.mobileim.lib.presenter.hongbao.HongbaoManager;
import com.alibaba.mobileim.utility.IMClickManager;
import com.alibaba.openim.hongbao.R;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.ut.UTWrapper;
import com.taobao.qui.component.CoAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * description:
 * 
 * 我的红包
 * 
 */
public class MyHongbaoActivity extends IMBaseActivity implements OnScrollListener, OnItemClickListener,
        OnItemLongClickListener, MyHongbaoContract.View
{
    /**
     * Log tag shared by the debug lines in the avatar callback and both response handlers.
     */
    private static final String TAG = "MyHongbao@HB";
    /**
     * Backing list handed to mMySentHongbaoAdapter in onCreate; onGetSentHongbaosResponseSuccess
     * clears it on a first page and appends on later pages, then notifies the adapter.
     */
    private List<SentHongbaosModel> mSentHongbaoList = new ArrayList<SentHongbaosModel>();
    /**
     * Backing list handed to mMyReceivedHongbaoAdapter; onItemClick indexes into it while mType is
     * 2, so its order must match what the adapter shows.
     */
    private List<ReceivedHongbaosModel> mReceivedHongbaoList = new ArrayList<ReceivedHongbaosModel>();
    /**
     * Set only as the last step of initView; every posted response and config runnable checks it
     * before touching views, so work that arrives before the views exist is dropped.
     */
    private boolean mViewInited = false;
    /**
     * Created with the activity, which Android builds on the main thread, so runnables posted here
     * update views on the main thread whatever thread a callback arrives on.
     */
    private Handler mHandler = new Handler();
    /**
     * Owns the progress indicator and the full-window cover; both the first-page loads and the
     * menu show and hide them through this object.
     */
    private MyHongbaoMediator mMyHongbaoMediator;
    private MyHongbaoMocker mMyHongbaoMocker;
    /**
     * Latest received-page response; each callback overwrites it and the success handler reads it
     * later inside a posted runnable rather than receiving it as an argument.
     */
    private QueryReceivedHongbaosResponse mQueryReceivedHongbaosResponse;
    private View mHeadView;
    private PullToRefreshListView mPullToRefreshListView;
    private View mHongbaoTabLayout;
    private View mReceivedHongbaoButtonLayout;
    private View mSentHongbaoButtonLayout;
    private View mReceivedHongbaoButtonLine;
    private View mSentHongbaoButtonLine;
    private View mHongbaoMenuLayout;
    private TextView mSentHongbaoButton;
    private TextView mReceivedHongbaoButton;
    /**
     * Guards initPullToRefreshView so the pull view, its mode and its default listener are set up
     * at most once.
     */
    private boolean mIsPullListviewInited;
    private MySentHongbaoAdapter mMySentHongbaoAdapter;
    private MyReceivedHongbaoAdapter mMyReceivedHongbaoAdapter;

    /**
     * Same object as this; used as the Context for toasts built inside the anonymous callbacks.
     */
    private MyHongbaoActivity mContext;
    private RoundedImageView m_aliwx_pic;
    private LinearLayout m_aliwx_my_hongbao_up_binded_layout;
    private LinearLayout m_aliwx_my_hongbao_up_not_bind_alipay_layout;
    private TextView m_aliwx_showname;
    private TextView m_aliwx_alipay_account;
    private TextView m_aliwx_alipay_account_post;
    private TextView m_aliwx_total_amount;
    private TextView m_aliwx_total_num;
    private TextView m_aliwx_total_num_pre;
    private TextView m_aliwx_total_num_2;
    private TextView m_aliwx_total_amount_2;
    private TextView m_aliwx_total_num_pre_2;
    private TextView m_aliwx_hongbao_bind_button;
    /**
     * The ListView inside mPullToRefreshListView; the header view, the adapters and the item and
     * scroll listeners all attach here, not to the pull view.
     */
    private ListView mMyHongbaoListView;
    // 2: received tab, 1: sent tab
    private int mType = 2;
    /**
     * Null or empty means no payment account is bound; this decides between the bind and unbind
     * chains, the menu label and whether the account suffix is shown.
     */
    private String mAlipayAccount;
    private View mAlipayWithdrawBtn;
    /**
     * Set to true once any received record with status 3 is seen, and nothing in this class resets
     * it; showMenu reads it to show the withdraw button.
     */
    private boolean mHasReceiveFailedHongbao = false;
    private View mAlipayWithdrawLine;
    /**
     * Starts true so the pull-up gesture is available before the first response; afterwards it is
     * true only while the last received page returned a non-empty next key.
     */
    private boolean mIsReceivedHongbaoHasMore = true;
    /**
     * Same rule as the received flag, recomputed from the sent next key after each sent page.
     */
    private boolean mIsSentHongbaoHasMore = true;
    /**
     * Paging cursor for received records; null on the first query, then replaced by each
     * response's next key.
     */
    private String mReceivedHongbaoMoreNextKey;
    /**
     * Paging cursor for sent records; null until the first sent page arrives, which makes that
     * first query start from the beginning.
     */
    private String mSentHongbaoMoreNextKey = null;
    /**
     * Stays null until the first sent page arrives; the sent-tab click uses this to choose between
     * loading the first page and just reattaching the adapter.
     */
    private QuerySentHongbaosResponse mQuerySentHongbaosResponse;
    /**
     * Format string from resources, filled with a double total for both header amount views.
     */
    private String m_aliwx_hongbao_total_amount_string;
    private TextView mUnbindAlipayBtn;
    /**
     * Created in onCreate before any query runs; setPresenter does not replace it.
     */
    private MyHongbaoContract.Presenter mPresenter;
    private YWIMKit mIMKit;
    private QueryHongbaoConfigResponse mQueryHongbaoConfigResponse;
    private EditText mAliwxPasswordView;
    /**
     * Password dialog, built on first use and reused; its text field is cleared before each show.
     */
    private CoAlertDialog mBindPasswordAlertDialog;
    private CoAlertDialog mShowPwdErrorAlertDialog;
    /**
     * Built once on first use and then only reshown.
     */
    private CoAlertDialog mBindAlertDialog;
    private YWContactHeadLoadHelper mHelper;
    private IYWContactService contactService;
    /**
     * Taken from the config response; when true, bind and unbind first go through password
     * verification instead of the alert dialog.
     */
    private boolean mAliEmployee;
    private IContactProfileUpdateListener mContactProfileUpdateListener;
    /**
     * Received total already divided by 100, kept so a tab switch can redraw the header without a
     * new query.
     */
    private double mReceivedTotalAmount;
    private int mReceivedTotalNum;
    /**
     * Sent total already divided by 100, kept for the same tab-switch redraw.
     */
    private double mSentTotalAmount;
    private int mSentTotalNum;

    /**
     * Page size sent with every received and sent query, both first pages and pull-up loads.
     */
    public static final int PAGE_NUM = 20;

    /**
     * Setup order matters here: the views must exist before the queries whose callbacks draw into
     * them, and mIMKit must be set before it supplies the account for those queries.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before setContentView, so this must
        // stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.aliwx_my_hongbao_layout);
        getIntent();
        // The kit is looked up by the short user id and app key of the current user context; its
        // account supplies the id for every query below.
        mIMKit = (YWIMKit) YWAPI.getIMKitInstance(mUserContext.getShortUserId(), mUserContext.getAppkey());
        // 顶部红包屏蔽层和Loading的一个封装类
        mMyHongbaoMediator = new MyHongbaoMediator();
        mMyHongbaoMocker = new MyHongbaoMocker(this);
        mContext = this;
        // Builds the pull list, header, tabs and menu and finally sets mViewInited, which the
        // posted callbacks check.
        initView();
        initContactProfileUpdateListener();
        // Loaded once here and reused by every header total update.
        m_aliwx_hongbao_total_amount_string = getResources().getString(R.string.aliwx_hongbao_total_amount);
        mMySentHongbaoAdapter = new MySentHongbaoAdapter(mSentHongbaoList, this, mUserContext);
        mMyReceivedHongbaoAdapter = new MyReceivedHongbaoAdapter(mReceivedHongbaoList, this, mUserContext);
        mPresenter = new MyHongbaoPresenter();
        /****************查询我的红包Begin******************/
        mMyHongbaoMediator.showRedPackageProgress();
        // The first received page uses a null next key; the progress shown just above stays
        // visible until the init callback either draws the page or reports the error.
        mPresenter.queryMyReceivedHongbao(mIMKit.getAccount().getWxAccount(), null, PAGE_NUM,
                mReceivedHongbaoInitCallback);

        /****************查询我的红包End******************/
        /****************查询用户配置Begin******************/
        HongbaoKitProcesser.queryHongbaoConfig(mIMKit.getAccount().getWxAccount(), mConfigCallback);
        /****************查询用户配置End******************/
        mHelper = new YWContactHeadLoadHelper(this, null, mUserContext);
        // A cached contact avatar path is used directly; if the contact or its path is missing,
        // handleAsyncSetheadView asks the contact service and sets the picture when it answers.
        IYWContact userInfo = null;
        if (mIMKit != null && mIMKit.getContactService() != null)
        {
            userInfo = mIMKit.getContactService().getWXIMContact(mUserContext.getShortUserId());
        }

        if (userInfo != null)
        {
            String path = userInfo.getAvatarPath();
            if (!TextUtils.isEmpty(path))
            {
                m_aliwx_pic.setIMImageUrl(path);
            }
            else
            {
                handleAsyncSetheadView();
            }
        }
        else
        {
            handleAsyncSetheadView();
        }

        // Must be assigned before addListeners and setShowName, since both do nothing or fall back
        // to the short user id while it is null.
        contactService = mIMKit.getContactService();
        addListeners();
        setShowName();
        // Records a click event for opening this screen; it does not affect the display.
        UTWrapper.controlClick("", "Hongbao_MyHongbaoRecord");
    }

    /**
     * 异步获取当前用户的头像并设置
     */
    private void handleAsyncSetheadView()
    {
        // Only a single Contact result is used; any other result shape and any error leave the
        // current avatar in place.
        IWxCallback detailInfoCallback = new IWxCallback()
        {
            @Override
            public void onSuccess(Object... result)
            {
                if (result != null && result.length == 1 && result[0] instanceof Contact)
                {
                    final Contact contact = (Contact) result[0];
                    if (contact != null)
                    {
                        WxLog.d(TAG, "getAvatarPath:" + contact.getAvatarPath());
                        // The avatar is set from a posted runnable so the image view is touched on
                        // the main thread.
                        mHandler.post(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                m_aliwx_pic.setIMImageUrl(contact.getAvatarPath());
                            }
                        });

                    }

                }
            }

            @Override
            public void onProgress(int progress)
            {
            }

            @Override
            public void onError(int code, String info)
            {
            }
        };

        // Builds an app contact from the current short user id and app key and requests its
        // details, which arrive in detailInfoCallback above.
        if (mIMKit != null && mIMKit.getContactService() != null)
            mIMKit.getContactService().getWXIMContact(new YWAppContactImpl(new YWAppContactImpl.YWAppContactImplBuilder(
                    mUserContext.getShortUserId(), mUserContext.getAppkey())), detailInfoCallback);
    }

    /**
     * The order is fixed: initPullToRefreshView sets mMyHongbaoListView, which initListView and
     * initTopLayout both need, and the mediator's window is set up before mViewInited opens the
     * posted callbacks.
     */
    private void initView()
    {
        initTitle();
        initTabLayout();
        initPullToRefreshView();
        initListView();
        initTopLayout();
        // The mediator attaches its progress and cover to the decor view so they can overlay the
        // whole window.
        mMyHongbaoMediator.initRedPackageProgressWindow(getWindow().getDecorView(), this, mUserContext);
        mViewInited = true;
    }

    /**
     * Wires the two tab buttons and the overflow menu entries; the tab TextViews and underline
     * views are looked up at the end, before any click can reach the handlers.
     */
    private void initTabLayout()
    {

        mHongbaoTabLayout = this.findViewById(R.id.hongbao_tab_layout);
        mReceivedHongbaoButtonLayout = this.findViewById(R.id.receive_hongbao_button_layout);
        mReceivedHongbaoButtonLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Ignores repeat taps on the same view within 700 ms, so a double tap cannot run
                // the switch twice.
                if (!IMClickManager.getInstance().isClickable700ms(R.id.receive_hongbao_button_layout))
                    return;
                // Switching runs only when the received tab is not already active; tapping the
                // current tab does nothing.
                if (mType != 2)
                {
                    UTWrapper.controlClick("MyHongbao", "Hongbao_MyhongbaoRecord_Received");
                    // Pull-up is re-enabled or disabled from the received has-more flag, because
                    // the sent tab may have left it in the other state.
                    if(mIsReceivedHongbaoHasMore)
                    {
                        mPullToRefreshListView.setPullToRefreshEnabled(true);
                    }else
                    {
                        mPullToRefreshListView.setPullToRefreshEnabled(false);
                    }
                    // The account suffix text is only shown on the received tab, and only when an
                    // account is bound.
                    if (!TextUtils.isEmpty(mAlipayAccount))
                        m_aliwx_alipay_account_post.setVisibility(View.VISIBLE);
                    mType = 2;
                    mReceivedHongbaoButton.setTextColor(getResources().getColor(R.color.aliwx_hongbao_title_bg_color));
                    mSentHongbaoButton.setTextColor(getResources().getColor(R.color.aliwx_third_text_color));
                    mReceivedHongbaoButtonLine.setVisibility(View.VISIBLE);
                    mSentHongbaoButtonLine.setVisibility(View.GONE);
                    // Replaces the pull-up listener so the next load continues the received list
                    // from mReceivedHongbaoMoreNextKey; if no more pages exist the refresh is
                    // closed right away.
                    mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener2()
                    {

                        @Override
                        public void onPullDownToRefresh()
                        {
                        }

                        @Override
                        public void onPullUpToRefresh()
                        {

                            if (!mIsReceivedHongbaoHasMore)
                            {
                                mPullToRefreshListView.onRefreshComplete(false, false);
                            }
                            else
                            {
                                mPresenter.queryMyReceivedHongbao(mIMKit.getAccount().getWxAccount(),
                                        mReceivedHongbaoMoreNextKey, PAGE_NUM, mReceivedHongbaoMoreCallback);
                            }

                        }
                    });
                    // The received list is loaded by onCreate, so switching back just reattaches
                    // its adapter without a query.
                    mMyHongbaoListView.setAdapter(mMyReceivedHongbaoAdapter);
                    // The header is redrawn from the cached totals, for example a cached 12.34
                    // with a count of 5, filled into both pairs of amount and count views.
                    m_aliwx_total_amount.setText(String.format(m_aliwx_hongbao_total_amount_string,
                            mReceivedTotalAmount));
                    m_aliwx_total_num.setText(String.valueOf(mReceivedTotalNum));
                    m_aliwx_total_num_pre.setText(R.string.aliwx_hongbao_totoal_receive);

                    m_aliwx_total_amount_2.setText(String.format(m_aliwx_hongbao_total_amount_string,
                            mReceivedTotalAmount));
                    m_aliwx_total_num_2.setText(String.valueOf(mReceivedTotalNum));
                    m_aliwx_total_num_pre_2.setText(R.string.aliwx_hongbao_totoal_receive);
                }
            }
        });

        // Mirror of the received handler, with the extra step of loading the first sent page the
        // first time this tab is opened.
        mSentHongbaoButtonLayout = this.findViewById(R.id.send_hongbao_button_layout);
        mSentHongbaoButtonLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!IMClickManager.getInstance().isClickable700ms(R.id.send_hongbao_button_layout))
                    return;
                if (mType != 1)
                {
                    UTWrapper.controlClick("MyHongbao", "Hongbao_MyhongbaoRecord_Sended");
                    if (mIsSentHongbaoHasMore)
                    {
                        mPullToRefreshListView.setPullToRefreshEnabled(true);
                    }
                    else
                    {
                        mPullToRefreshListView.setPullToRefreshEnabled(false);
                    }

                    // The account suffix is hidden on the sent tab even when an account is bound.
                    m_aliwx_alipay_account_post.setVisibility(View.GONE);
                    mType = 1;
                    mReceivedHongbaoButton.setTextColor(getResources().getColor(R.color.aliwx_third_text_color));
                    mSentHongbaoButton.setTextColor(getResources().getColor(R.color.aliwx_hongbao_title_bg_color));
                    mReceivedHongbaoButtonLine.setVisibility(View.GONE);
                    mSentHongbaoButtonLine.setVisibility(View.VISIBLE);
                    // Pull-up on the sent tab continues from mSentHongbaoMoreNextKey and closes
                    // the refresh at once when the sent list has no more pages.
                    mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener2()
                    {

                        @Override
                        public void onPullDownToRefresh()
                        {
                        }

                        @Override
                        public void onPullUpToRefresh()
                        {

                            if (!mIsSentHongbaoHasMore)
                            {
                                mPullToRefreshListView.onRefreshComplete(false, false);
                            }
                            else
                            {
                                mPresenter.queryMySentHongbao(mIMKit.getAccount().getWxAccount(),
                                        mSentHongbaoMoreNextKey, PAGE_NUM, mSentHongbaoMoreCallback);
                            }

                        }
                    });
                    // These draw the cached sent totals, which stay 0 until the first sent page
                    // has arrived.
                    m_aliwx_total_amount.setText(String.format(m_aliwx_hongbao_total_amount_string, mSentTotalAmount));
                    m_aliwx_total_num.setText(String.valueOf(mSentTotalNum));
                    m_aliwx_total_num_2.setText(String.valueOf(mSentTotalNum));
                    m_aliwx_total_amount_2.setText(String
                            .format(m_aliwx_hongbao_total_amount_string, mSentTotalAmount));
                    m_aliwx_total_num_pre.setText(R.string.aliwx_hongbao_totoal_send);
                    m_aliwx_total_num_pre_2.setText(R.string.aliwx_hongbao_totoal_send);
                    // No sent page has arrived yet, so the first page is fetched with a null key
                    // and progress shown; the init callback attaches the sent adapter when it
                    // draws the page.
                    if (mQuerySentHongbaosResponse == null)
                    {
                        mMyHongbaoMediator.showRedPackageProgress();
                        mPresenter.queryMySentHongbao(mIMKit.getAccount().getWxAccount(), null, PAGE_NUM,
                                mSentHongbaoInitCallback);
                    }
                    else
                    {
                        // The sent list is already loaded, so only the adapter is swapped in.
                        mMyHongbaoListView.setAdapter(mMySentHongbaoAdapter);
                    }

                }
            }
        });
        mReceivedHongbaoButton = (TextView) this.findViewById(R.id.receive_hongbao_button);
        mReceivedHongbaoButtonLine = this.findViewById(R.id.receive_hongbao_button_line);
        mSentHongbaoButton = (TextView) this.findViewById(R.id.send_hongbao_button);
        mSentHongbaoButtonLine = this.findViewById(R.id.send_hongbao_button_line);

        mHongbaoMenuLayout = findViewById(R.id.hongbao_menu_layout);
        // The withdraw entry is only made visible by showMenu when a received record had status 3.
        mAlipayWithdrawBtn = findViewById(R.id.alipay_withdraw_btn);
        mAlipayWithdrawLine = findViewById(R.id.alipay_withdraw_line);
        mAlipayWithdrawBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Triggers the transfer with no callback, so no result or error is shown here; the
                // menu closes right away.
                HongbaoManager.getInstance().triggerTrans(mIMKit.getAccount()
                        .getWxAccount(), null);
                hideMenu();
            }
        });
        mUnbindAlipayBtn = (TextView) findViewById(R.id.unbind_alipay_btn);
        // The label of this entry is set by showMenu from the binding state; the tap takes the
        // password route when mAliEmployee is true and the alert dialog otherwise.
        mUnbindAlipayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (IMClickManager.getInstance().isClickable700ms(R.id.unbind_alipay_btn)) {
                    if (mAliEmployee) {
                        showBindPasswordDialog();
                    } else {
                        showBindAlertDialog();
                    }
                    hideMenu();
                    UTWrapper.controlClick("MyHongbao", "Hongbao_UnbindPayNumber");
                }
            }
        });
        // Opens the help screen and closes the menu.
        View helpBtn = findViewById(R.id.hongbao_help_btn);
        helpBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (IMClickManager.getInstance().isClickable700ms(R.id.hongbao_help_btn)) {
                    HongbaoKitProcesser.startHongbaoHelpActivity(MyHongbaoActivity.this);
                    hideMenu();
                    UTWrapper.controlClick("", "Hongbao_Help");
                }

            }
        });
        // Only closes the menu and its cover.
        View cancelBtn = findViewById(R.id.hongbao_cancel_btn);
        cancelBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideMenu();
            }
        });
    }

    /**
     * Builds the kit's bind alert dialog once, passing whether an account is bound at that moment,
     * and shows it unless it is already on screen.
     */
    private void showBindAlertDialog()
    {
        if (mBindAlertDialog == null)
        {
            final boolean isBind = !TextUtils.isEmpty(mAlipayAccount);
            mBindAlertDialog = HongbaoKitProcesser.buildHongbaobindAlertDialog(this, mUserContext, isBind);
        }
        if (!mBindAlertDialog.isShowing())
        {
            mBindAlertDialog.show();
        }
    }

    /**
     * For the mAliEmployee case: asks for the login password, verifies it with authPassword, and
     * only on a successful check goes on to handleAlipayBindOrUnbind.
     */
    private void showBindPasswordDialog()
    {
        if (mBindPasswordAlertDialog == null)
        {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The password layout is inflated once, and mAliwxPasswordView keeps a reference to
            // its field for the button handler and for clearing.
            View passwordLayout = inflater.inflate(R.layout.aliwx_auth_password_layout, null);
            mAliwxPasswordView = (EditText) passwordLayout.findViewById(R.id.aliwx_password_view);
            WxAlertDialog.Builder alertBuilder = new WxAlertDialog.Builder(this);
            alertBuilder
                    .setTitle("验证登录密码")
                    .setCancelable(false)
                    .setPositiveButton("确定", new android.content.DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // The password is read when the confirm button is pressed, not when
                            // the dialog opens.
                            String password = mAliwxPasswordView.getText().toString();
                            IWxCallback callback = new IWxCallback()
                            {
                                @Override
                                public void onSuccess(Object ... result) {
                                    // Success needs exactly one AuthHongbaoResponse whose isSuc is
                                    // true; any other result is routed to onError with code -1 so
                                    // it gets the same handling as a failed call.
                                    if(result!=null&&result.length==1&&result[0] instanceof AuthHongbaoResponse
                                            &&((AuthHongbaoResponse)result[0]).isSuc()){
                                        handleAlipayBindOrUnbind();
                                    }else{
                                        onError(-1,"");
                                    }
                                }

                                @Override
                                public void onProgress(int progress) {

                                }

                                @Override
                                public void onError(int errCode, String description) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A network check picks the message: with no network a
                                            // toast says so; otherwise the failure is treated as a
                                            // wrong password and the error dialog is shown.
                                            if(!SysUtil.isNetworkAvailable()){
                                                Toast.makeText(MyHongbaoActivity.this,IMChannel.getApplication().getResources().getString(R.string.aliwx_hongbao_query_hongbao_net_null),Toast.LENGTH_SHORT).show();
                                            }else {
                                                showPwdErrorDialog();
                                            }
                                        }
                                    });

                                }
                            };
                            // The verification result arrives in the callback above; nothing else
                            // runs after the confirm button until then.
                            HongbaoManager.getInstance().authPassword(mIMKit.getAccount().getWxAccount(), password, callback);
                        }
                    }).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                }
            }).setView(passwordLayout);
            mBindPasswordAlertDialog = alertBuilder.create();
        }
        // Cleared on every show so a password typed earlier never reappears when the cached dialog
        // opens again.
        mAliwxPasswordView.setText("");
        mBindPasswordAlertDialog.show();
    }

    /**
     * Builds a one-button password error dialog once and shows it on each call.
     */
    private void showPwdErrorDialog()
    {

        if (mShowPwdErrorAlertDialog == null)
        {
            WxAlertDialog.Builder alertBuilder = new WxAlertDialog.Builder(this);
            alertBuilder
                    .setMessage("密码错误，请重新输入")
                    .setCancelable(false)
                    .setPositiveButton("确定", new android.content.DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    });
            mShowPwdErrorAlertDialog = alertBuilder.create();
        }
        mShowPwdErrorAlertDialog.show();
    }

    /**
     * Chooses the chain from the current binding state: a bound account is unbound after
     * getBindSign, while an unbound user goes through getBindSign, auth, then bindAlipay. Each
     * failure posts a toast that is either the no-network message or a generic failure, chosen by
     * SysUtil.isNetworkAvailable.
     */
    private void handleAlipayBindOrUnbind(){
        // An empty or null account counts as unbound, the same test showMenu and the config
        // callback use.
        boolean isBind = !TextUtils.isEmpty(mAlipayAccount);
        if(isBind){
            // 已经绑定，走解绑逻辑
            IWxCallback callback = new IWxCallback()
            {

                @Override
                public void onError(int errCode, String description)
                {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(!SysUtil.isNetworkAvailable()){
                                Toast.makeText(MyHongbaoActivity.this,IMChannel.getApplication().getResources().getString(R.string.aliwx_hongbao_query_hongbao_net_null),Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(MyHongbaoActivity.this, "解绑失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

                @Override
                public void onProgress(int progress)
                {
                }

                @Override
                public void onSuccess(Object... result)
                {
                    // The sign response must be the single result and a GetBindSignResponse; any
                    // other shape ends the chain with no message.
                    if (result != null && result.length==1 && result[0] instanceof GetBindSignResponse)
                    {
                        GetBindSignResponse getBindSignResponse = (GetBindSignResponse) result[0];
                        final String authInfo = getBindSignResponse.getAuthInfo();
                        // In the unbind chain the auth info only gates the unbind call and is not
                        // passed to it; an empty value silently stops the flow.
                        if(!TextUtils.isEmpty(authInfo)){
                            IWxCallback callback = new IWxCallback() {
                                @Override
                                public void onProgress(int progress) {
                                }

                                @Override
                                public void onSuccess(Object... result) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // After a successful unbind the stored account and its
                                            // text are cleared, so later menu labels and bind
                                            // choices treat the user as unbound.
                                            mAlipayAccount = null;
                                            m_aliwx_alipay_account.setText("");
                                            m_aliwx_alipay_account.setVisibility(View.GONE);
                                            // The suffix only needs hiding on the received tab;
                                            // the sent tab already keeps it hidden.
                                            if (mType == 2)
                                                m_aliwx_alipay_account_post.setVisibility(View.GONE);

                                            m_aliwx_my_hongbao_up_not_bind_alipay_layout.setVisibility(View.VISIBLE);
                                            m_aliwx_my_hongbao_up_binded_layout.setVisibility(View.GONE);
                                            WxAlertDialog.Builder alertBuilder = new WxAlertDialog.Builder(
                                                    MyHongbaoActivity.this);
                                            alertBuilder
                                                    .setMessage("已成功解绑支付宝账号，领到的钱将不会自动提现")
                                                    .setCancelable(false)
                                                    .setPositiveButton("确定", new DialogInterface.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which)
                                                        {
                                                        }
                                                    });
                                            alertBuilder.create().show();
                                        }
                                    });
                                }
                                @Override
                                public void onError(int code, String description) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(!SysUtil.isNetworkAvailable()){
                                                Toast.makeText(MyHongbaoActivity.this,IMChannel.getApplication().getResources().getString(R.string.aliwx_hongbao_query_hongbao_net_null),Toast.LENGTH_SHORT).show();
                                            }else {
                                                Toast.makeText(MyHongbaoActivity.this, "解绑失败", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                }
                            };
                            // Unbinds using the kit account's id; the result arrives in the
                            // callback defined just above.
                            HongbaoManager.getInstance().unbindAlipay(mIMKit.getAccount().getWxAccount(),callback);
                        }
                    }
                }
            };

            // Unbind starts by fetching a bind sign for the current account and short user id; the
            // result arrives in the callback above.
            HongbaoManager.getInstance().getBindSign(mIMKit.getIMCore().getWxAccount(), mUserContext.getShortUserId(), callback);
        }else{
            // 没有绑定，绑定支付宝
            IWxCallback callback = new IWxCallback() {
                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onSuccess(Object... result) {
                    // Same shape check as the unbind path: one GetBindSignResponse, otherwise the
                    // chain stops with no message.
                    if (result != null && result.length==1 && result[0] instanceof GetBindSignResponse)
                    {
                        GetBindSignResponse getBindSignResponse = (GetBindSignResponse) result[0];
                        final String authInfo = getBindSignResponse.getAuthInfo();
                        // A non-empty auth info is passed to auth below, which reports a login
                        // sign string through the next callback.
                        if(!TextUtils.isEmpty(authInfo)){
                            IWxCallback callback = new IWxCallback() {
                                @Override
                                public void onSuccess(Object... result) {
                                    // The auth step must deliver exactly one String; an empty sign
                                    // ends the chain with no message.
                                    if(result!=null&&result.length==1&&result[0] instanceof  String){
                                        final String loginSign = (String)result[0];
                                        if(!TextUtils.isEmpty(loginSign)){
                                            IWxCallback callback = new IWxCallback() {
                                                @Override
                                                public void onSuccess(Object... result) {
                                                    // The bind response's login id becomes the bound
                                                    // account; a result of another shape leaves the UI
                                                    // unchanged and shows nothing.
                                                    if(result!=null&&result.length==1&&result[0] instanceof BindAlipayResponse){
                                                        BindAlipayResponse bindAlipayResponse = (BindAlipayResponse)result[0];
                                                        String alipayAccount = bindAlipayResponse.getLoginId();
                                                        // Stored before the runnable is posted, and the
                                                        // runnable reads the field when it runs.
                                                        mAlipayAccount = alipayAccount;
                                                        mHandler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                m_aliwx_alipay_account.setText(mAlipayAccount);
                                                                m_aliwx_alipay_account.setVisibility(View.VISIBLE);
                                                                // The suffix is only shown on the received tab,
                                                                // matching the tab click handlers.
                                                                if (mType == 2)
                                                                    m_aliwx_alipay_account_post.setVisibility(View.VISIBLE);
                                                                m_aliwx_my_hongbao_up_not_bind_alipay_layout.setVisibility(View.GONE);
                                                                m_aliwx_my_hongbao_up_binded_layout.setVisibility(View.VISIBLE);
                                                                WxAlertDialog.Builder alertBuilder = new WxAlertDialog.Builder(
                                                                        MyHongbaoActivity.this);
                                                                alertBuilder
                                                                        .setMessage("已成功绑定支付宝，领到的钱自动提现到此支付宝账号")
                                                                        .setCancelable(false)
                                                                        .setPositiveButton("确定", new DialogInterface.OnClickListener()
                                                                        {
                                                                            @Override
                                                                            public void onClick(DialogInterface dialog, int which)
                                                                            {
                                                                            }
                                                                        });
                                                                alertBuilder.create().show();
                                                            }
                                                        });
                                                    }
                                                }

                                                @Override
                                                public void onProgress(int progress) {

                                                }

                                                @Override
                                                public void onError(int errCode, String description) {
                                                    mHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if(!SysUtil.isNetworkAvailable()){
                                                                Toast.makeText(MyHongbaoActivity.this,IMChannel.getApplication().getResources().getString(R.string.aliwx_hongbao_query_hongbao_net_null),Toast.LENGTH_SHORT).show();
                                                            }else {
                                                                Toast.makeText(MyHongbaoActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
                                                            }
                                                        }
                                                    });
                                                }
                                            };
                                            // Last step of the bind chain: the login sign from
                                            // auth is exchanged for the bound account.
                                            HongbaoManager.getInstance().bindAlipay(mIMKit.getIMCore().getWxAccount(), loginSign, callback);

                                        }
                                    }
                                }

                                @Override
                                public void onProgress(int progress) {

                                }

                                @Override
                                public void onError(int errCode, String description) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(!SysUtil.isNetworkAvailable()){
                                                Toast.makeText(MyHongbaoActivity.this,IMChannel.getApplication().getResources().getString(R.string.aliwx_hongbao_query_hongbao_net_null),Toast.LENGTH_SHORT).show();
                                            }else {
                                                Toast.makeText(MyHongbaoActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                }
                            };
                            // Passes this activity so auth can use it as a Context; the login sign
                            // comes back in the callback above.
                            HongbaoManager.getInstance().auth(MyHongbaoActivity.this, authInfo, callback);
                        }
                    }
                }

                // A failed bind-sign request in the bind path is reported the same way as in the
                // unbind path.
                @Override
                public void onError(int errCode, String description) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(!SysUtil.isNetworkAvailable()){
                                Toast.makeText(MyHongbaoActivity.this,IMChannel.getApplication().getResources().getString(R.string.aliwx_hongbao_query_hongbao_net_null),Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(MyHongbaoActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            };
            // Entry point of the bind chain; everything after it runs from the nested callbacks.
            HongbaoManager.getInstance().getBindSign(mIMKit.getAccount().getWxAccount(),mUserContext.getShortUserId(),callback);
        }
    }

    /**
     * The back button finishes the activity; the top-right button opens the menu, throttled to one
     * tap per 700 ms.
     */
    private void initTitle()
    {
        // 返回按钮
        View backButton = this.findViewById(R.id.title_back);
        backButton.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        // 右上角按钮
        final View menuButton = this.findViewById(R.id.title_button);
        menuButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (IMClickManager.getInstance().isClickable700ms(R.id.title_button))
                    showMenu();
            }
        });
    }

    /**
     * Shows the menu over the full-window cover, shows the withdraw entry only after a failed
     * received record was seen, makes a tap on the cover close the menu, and labels the bind entry
     * from the current binding state.
     */
    private void showMenu()
    {
        mHongbaoMenuLayout.setVisibility(View.VISIBLE);
        // The cover appears without the progress indicator, and hideMenu removes it again.
        mMyHongbaoMediator.showRedPackageWindowCoverDirectly();
        if (mHasReceiveFailedHongbao)
        {
            mAlipayWithdrawBtn.setVisibility(View.VISIBLE);
            mAlipayWithdrawLine.setVisibility(View.VISIBLE);
        }
        else
        {
            mAlipayWithdrawBtn.setVisibility(View.GONE);
            mAlipayWithdrawLine.setVisibility(View.GONE);
        }
        // A new click listener is set on the cover on each show, replacing the one from the
        // previous show.
        mMyHongbaoMediator.getRedPackageWindowWholeCover().setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideMenu();
            }
        });

        // Any non-empty account reads as bound, so the entry offers unbinding; otherwise it offers
        // binding.
        if(!TextUtils.isEmpty(mAlipayAccount)){
            mUnbindAlipayBtn.setText("解绑支付宝");
        }else{
            mUnbindAlipayBtn.setText("绑定支付宝");
        }
    }

    /**
     * The null check lets this run even if initTabLayout has not yet found the menu layout; the
     * mediator's cover and progress are hidden either way.
     */
    private void hideMenu()
    {
        if (mHongbaoMenuLayout != null)
            mHongbaoMenuLayout.setVisibility(View.GONE);
        mMyHongbaoMediator.hideRedPackageProgressAndCover();
    }

    /**
     * Inflates the header once and keeps its views in fields; mMyHongbaoListView must already be
     * set because the header is added to it.
     */
    private void initTopLayout()
    {

        if (mHeadView == null)
        {
            mHeadView = getLayoutInflater().inflate(R.layout.aliwx_my_hongbao_top_layout, null);
            m_aliwx_pic = (RoundedImageView) mHeadView.findViewById(R.id.aliwx_pic);
            m_aliwx_pic.setEnable(true);
            // A custom UI from HongbaoCustomManager may set the avatar corner radius; only values
            // above 0 are applied, so 0 or less keeps the default.
            HongbaoCustomUI hongbaoCustomUI = HongbaoCustomManager.getInstance().getHongbaoCustomUI();
            if (hongbaoCustomUI != null)
            {
                float headCornerRadius = hongbaoCustomUI.getHeadViewCornerRadius();
                if (headCornerRadius > 0)
                    m_aliwx_pic.setCornerRadius(headCornerRadius);
            }
            m_aliwx_my_hongbao_up_binded_layout = (LinearLayout) mHeadView
                    .findViewById(R.id.aliwx_my_hongbao_up_binded_layout);
            m_aliwx_my_hongbao_up_not_bind_alipay_layout = (LinearLayout) mHeadView
                    .findViewById(R.id.aliwx_my_hongbao_up_not_bind_alipay_layout);
            m_aliwx_showname = (TextView) mHeadView.findViewById(R.id.aliwx_showname);
            m_aliwx_alipay_account = (TextView) mHeadView.findViewById(R.id.aliwx_alipay_account);
            m_aliwx_alipay_account_post = (TextView) mHeadView.findViewById(R.id.aliwx_alipay_account_post);
            m_aliwx_total_amount = (TextView) mHeadView.findViewById(R.id.aliwx_total_amount);
            m_aliwx_total_num = (TextView) mHeadView.findViewById(R.id.aliwx_total_num);
            m_aliwx_total_num_pre = (TextView) mHeadView.findViewById(R.id.aliwx_total_num_pre);

            m_aliwx_total_num_2 = (TextView) mHeadView.findViewById(R.id.aliwx_total_num_2);
            m_aliwx_total_amount_2 = (TextView) mHeadView.findViewById(R.id.aliwx_total_amount_2);
            m_aliwx_total_num_pre_2 = (TextView) mHeadView.findViewById(R.id.aliwx_total_num_pre_2);

            m_aliwx_hongbao_bind_button = (TextView) mHeadView.findViewById(R.id.aliwx_hongbao_bind_button);
            // Added as the only header view and not selectable, so onItemClick must subtract the
            // header count from every position.
            mMyHongbaoListView.addHeaderView(mHeadView, null, false);
        }
    }

    /**
     * Sets up the pull list once: pull-up-only mode, no indicator, scrolling allowed during a
     * refresh, and a default pull-up listener for the received tab, which matches the starting
     * mType of 2.
     */
    private synchronized void initPullToRefreshView()
    {
        if (!mIsPullListviewInited)
        {
            mIsPullListviewInited = true;
            mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.my_hongbaolist);
            mPullToRefreshListView.setVisibility(View.VISIBLE);
            mMyHongbaoListView = mPullToRefreshListView.getRefreshableView();
            // 设置为上拉加载更多模式
            mPullToRefreshListView.setMode(Mode.PULL_UP_TO_REFRESH);
            // Enabled at first because the has-more flags start true; the response handlers switch
            // it off when a next key comes back empty.
            mPullToRefreshListView.setPullToRefreshEnabled(true);
            mPullToRefreshListView.setShowIndicator(false);
            mPullToRefreshListView.setDisableScrollingWhileRefreshing(false);
            // Same loading rule as the received tab click installs, so the received tab pages
            // correctly before any tab switch.
            mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener2()
            {

                @Override
                public void onPullDownToRefresh()
                {
                }

                @Override
                public void onPullUpToRefresh()
                {
                    if (!mIsReceivedHongbaoHasMore)
                    {
                        mPullToRefreshListView.onRefreshComplete(false, false);
                    }
                    else
                    {
                        mPresenter.queryMyReceivedHongbao(mIMKit.getAccount().getWxAccount(),
                                mReceivedHongbaoMoreNextKey, PAGE_NUM, mReceivedHongbaoMoreCallback);
                    }

                }
            });
        }
    }

    /**
     * Runs after initPullToRefreshView; if the inner list is still null, neither an adapter nor
     * any listener is attached.
     */
    private void initListView()
    {
        if (mMyHongbaoListView != null)
        {
            mMyHongbaoListView.setAdapter(mMyReceivedHongbaoAdapter);
            // This activity handles item clicks, long clicks and scroll events for whichever
            // adapter is attached later.
            mMyHongbaoListView.setOnItemClickListener(this);
            mMyHongbaoListView.setOnItemLongClickListener(this);
            mMyHongbaoListView.setOnScrollListener(this);
        }

    }

    /**
     * Handles the first received page from onCreate; a single QueryReceivedHongbaosResponse is
     * stored and drawn as a fresh list, while any other shape is ignored and leaves the progress
     * shown.
     */
    IWxCallback mReceivedHongbaoInitCallback = new IWxCallback()
    {

        @Override
        public void onSuccess(Object... result)
        {
            if (result != null && result.length > 0 && result[0] instanceof QueryReceivedHongbaosResponse)
            {

                final QueryReceivedHongbaosResponse response = (QueryReceivedHongbaosResponse) result[0];
                mQueryReceivedHongbaosResponse = response;
                onGetReceivedHongbaosResponseSuccess(false);
            }
        }

        @Override
        public void onProgress(int progress)
        {
        }

        @Override
        public void onError(final int code, final String info)
        {
            // The refresh view is closed and the progress from onCreate hidden; the server's info
            // text is shown if present, otherwise a default failure string.
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    mPullToRefreshListView.onRefreshComplete(false, true);
                    if (TextUtils.isEmpty(info))
                        Toast.makeText(mContext, mContext.getString(R.string.aliwx_hongbao_query_hongbao_my_received_fail), Toast.LENGTH_SHORT)
                                .show();
                    else
                        Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
                    mMyHongbaoMediator.hideRedPackageProgressAndCover();

                }
            });

        }

    };

    /**
     * Handles pull-up received pages; the response is appended rather than replacing the list.
     */
    IWxCallback mReceivedHongbaoMoreCallback = new IWxCallback()
    {

        @Override
        public void onSuccess(Object... result)
        {
            if (result != null && result.length > 0 && result[0] instanceof QueryReceivedHongbaosResponse)
            {

                final QueryReceivedHongbaosResponse response = (QueryReceivedHongbaosResponse) result[0];
                mQueryReceivedHongbaosResponse = response;
                onGetReceivedHongbaosResponseSuccess(true);
            }
        }

        @Override
        public void onProgress(int progress)
        {

        }

        @Override
        public void onError(final int code, final String info)
        {
            mHandler.post(new Runnable()
            {

                @Override
                public void run()
                {
                    // Only the refresh needs closing; a pull-up load never shows the mediator's
                    // progress.
                    mPullToRefreshListView.onRefreshComplete(false, true);
                    if (TextUtils.isEmpty(info))
                        Toast.makeText(mContext, mContext.getString(R.string.aliwx_hongbao_query_hongbao_my_received_more_fail),
                                Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
                }
            });

        }
    };

    /**
     * Draws the stored received response on the main thread. A first page (isLoadMore false)
     * reattaches the adapter, replaces the list, refreshes totals and hides progress. A later page
     * only appends. Both recompute has-more from the next key and set the pull labels to match.
     */
    public void onGetReceivedHongbaosResponseSuccess(final boolean isLoadMore)
    {
        // With no stored response nothing is posted, so the refresh view and progress stay as they
        // were.
        if (mQueryReceivedHongbaosResponse != null)
        {
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Skips all drawing if the views are not built yet; by then the stored
                    // response may already hold a later page.
                    if (mViewInited)
                    {
                        final String msg = mQueryReceivedHongbaosResponse.getMsg();
                        // The first page puts the received adapter back, in case the sent adapter
                        // was attached.
                        if (!isLoadMore)
                            mMyHongbaoListView.setAdapter(mMyReceivedHongbaoAdapter);
                        List<ReceivedHongbaosModel> receivedHongbaoList = mQueryReceivedHongbaosResponse
                                .getReceivedHongbaoList();
                        // A null or empty page leaves the list untouched, even on a first load,
                        // and the adapter is still notified below.
                        if (receivedHongbaoList != null && receivedHongbaoList.size() > 0)
                        {
                            // Stops at the first record with status 3; the flag is only ever set,
                            // so one failed record anywhere keeps the withdraw entry available.
                            for (ReceivedHongbaosModel model : receivedHongbaoList)
                            {
                                // 3: receiving failed
                                if (model.getStatus() == 3)
                                {
                                    mHasReceiveFailedHongbao = true;
                                    break;
                                }
                            }
                            // Only a first page clears the list; for example, a first page of 20
                            // and one more page of 20 give 40 rows.
                            if (!isLoadMore)
                                mReceivedHongbaoList.clear();
                            mReceivedHongbaoList.addAll(receivedHongbaoList);
                        }
                        else
                        {
                            WxLog.d(TAG, "receivedHongbaoList == null");

                        }
                        mMyReceivedHongbaoAdapter.notifyDataSetChangedWithAsyncLoad();
                        // An empty or null next key marks the end of the received list.
                        String next_key = mQueryReceivedHongbaosResponse.getNext_key();
                        mReceivedHongbaoMoreNextKey = next_key;

                        // Totals come only from the first page's response; later pages do not
                        // change them.
                        if (!isLoadMore)
                        {
                            // The raw total is divided by 100.0, so a reported 1234 shows as 12.34
                            // and is cached for tab switches.
                            mReceivedTotalAmount = mQueryReceivedHongbaosResponse.getTotal_amount() / 100.0;
                            mReceivedTotalNum =  mQueryReceivedHongbaosResponse.getTotal_num();
                            m_aliwx_total_amount.setText(String.format(m_aliwx_hongbao_total_amount_string,
                                    mReceivedTotalAmount));
                            m_aliwx_total_num.setText(String.valueOf(mReceivedTotalNum));
                            m_aliwx_total_num_pre.setText(R.string.aliwx_hongbao_totoal_receive);

                            m_aliwx_total_amount_2.setText(String.format(m_aliwx_hongbao_total_amount_string,
                                    mReceivedTotalAmount));
                            m_aliwx_total_num_2.setText(String.valueOf(mReceivedTotalNum));
                            m_aliwx_total_num_pre_2.setText(R.string.aliwx_hongbao_totoal_receive);
                        }
                        // Only the first page was shown with progress, so only it hides the
                        // progress and cover.
                        if (!isLoadMore)
                            mMyHongbaoMediator.hideRedPackageProgressAndCover();
                        // A non-empty next key means more pages exist; the tab switch handlers
                        // read this same flag.
                        mIsReceivedHongbaoHasMore = !TextUtils.isEmpty(mReceivedHongbaoMoreNextKey);
                        if (mIsReceivedHongbaoHasMore == false)
                        {

                            // At the end of the list all three pull-up labels show the same
                            // end-of-list text and pull-up is turned off.
                            mPullToRefreshListView.setPullLabel("没有更多了",
                                    PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);

                            mPullToRefreshListView.setReleaseLabel("没有更多了",
                                    PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);

                            mPullToRefreshListView.setRefreshingLabel("没有更多了",
                                    PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);

                            mPullToRefreshListView.setPullToRefreshEnabled(false);

                        }
                        else
                        {

                            // While more pages exist the normal pull, release and loading labels
                            // are restored.
                            mPullToRefreshListView.setPullLabel("向上滑动加载更多…",
                                    PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);

                            mPullToRefreshListView.setReleaseLabel("释放立即刷新…",
                                    PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);

                            mPullToRefreshListView.setRefreshingLabel("正在加载…",
                                    PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
                        }
                        // Called for every page so a pull-up refresh in progress always ends.
                        mPullToRefreshListView.onRefreshComplete(false, true);
                        WxLog.d(TAG, "mQueryReceivedHongbaosResponse.getMsg=" + msg);
                    }
                }
            });
        }

    }

    /**
     * Handles the first sent page, which is only requested from the sent tab click; the response
     * is stored and drawn as a fresh list.
     */
    IWxCallback mSentHongbaoInitCallback = new IWxCallback()
    {

        @Override
        public void onSuccess(Object... result)
        {

            if (result != null && result.length > 0 && result[0] instanceof QuerySentHongbaosResponse)
            {

                final QuerySentHongbaosResponse response = (QuerySentHongbaosResponse) result[0];
                mQuerySentHongbaosResponse = response;
                onGetSentHongbaosResponseSuccess(false);
            }

        }

        @Override
        public void onProgress(int progress)
        {
        }

        @Override
        public void onError(final int code, final String info)
        {

            // Closes the refresh, shows the server info or a default message, and hides the
            // progress shown by the sent tab click.
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    mPullToRefreshListView.onRefreshComplete(false, true);
                    if (TextUtils.isEmpty(info))
                        Toast.makeText(mContext, mContext.getString(R.string.aliwx_hongbao_query_hongbao_my_sent_fail), Toast.LENGTH_SHORT)
                                .show();
                    else
                        Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
                    mMyHongbaoMediator.hideRedPackageProgressAndCover();
                }
            });

        }

    };
    /**
     * Handles pull-up sent pages, which are appended to the list by the success handler.
     */
    IWxCallback mSentHongbaoMoreCallback = new IWxCallback()
    {

        @Override
        public void onSuccess(Object... result)
        {
            if (result != null && result.length > 0 && result[0] instanceof QuerySentHongbaosResponse)
            {

                final QuerySentHongbaosResponse response = (QuerySentHongbaosResponse) result[0];
                mQuerySentHongbaosResponse = response;
                onGetSentHongbaosResponseSuccess(true);
            }
        }

        @Override
        public void onProgress(int progress)
        {
        }

        @Override
        public void onError(final int code, final String info)
        {
            mHandler.post(new Runnable()
            {

                @Override
                public void run()
                {
                    // No progress to hide here, since a pull-up load never shows the mediator's
                    // progress.
                    mPullToRefreshListView.onRefreshComplete(false, true);
                    if (TextUtils.isEmpty(info))
                        Toast.makeText(mContext,mContext.getString(R.string.aliwx_hongbao_query_hongbao_my_sent_more_fail), Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    /**
     * Handles the account config: it stores the bound account and the mAliEmployee flag, wires the
     * header bind button and switches the header between its bound and unbound layouts.
     */
    IWxCallback mConfigCallback = new IWxCallback()
    {
        @Override
        public void onSuccess(Object... result)
        {
            if (result != null && result.length > 0 && result[0] instanceof QueryHongbaoConfigResponse)
            {
                // Kept in a field because the posted runnable reads it later.
                mQueryHongbaoConfigResponse = (QueryHongbaoConfigResponse) result[0];
                if (mQueryHongbaoConfigResponse != null)
                {
                    mHandler.post(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            // Like the response handlers, the config is ignored if it arrives
                            // before the views exist.
                            if (mViewInited)
                            {
                                mAlipayAccount = mQueryHongbaoConfigResponse.getAlipayAccount();
                                mAliEmployee = mQueryHongbaoConfigResponse.getAliEmployee();
                                // The header bind button gets its click handler only here, so
                                // before the config arrives a tap on it does nothing in this
                                // class.
                                m_aliwx_hongbao_bind_button.setOnClickListener(new OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        if (IMClickManager.getInstance().isClickable700ms(R.id.aliwx_hongbao_bind_button))
                                        {
                                            if(mAliEmployee){
                                                showBindPasswordDialog();
                                            }else{
                                                showBindAlertDialog();
                                            }
                                            UTWrapper.controlClick("MyHongbao", "BindAlipayAccount");
                                        }
                                    }

                                });
                                // An empty account shows the unbound layout; otherwise the bound
                                // layout with the account and its suffix, even if the sent tab is
                                // currently active.
                                if (TextUtils.isEmpty(mAlipayAccount))
                                {
                                    m_aliwx_my_hongbao_up_not_bind_alipay_layout.setVisibility(View.VISIBLE);
                                    m_aliwx_my_hongbao_up_binded_layout.setVisibility(View.GONE);
                                }
                                else
                                {
                                    m_aliwx_my_hongbao_up_not_bind_alipay_layout.setVisibility(View.GONE);
                                    m_aliwx_my_hongbao_up_binded_layout.setVisibility(View.VISIBLE);
                                    m_aliwx_alipay_account.setText(mAlipayAccount);
                                    m_aliwx_alipay_account.setVisibility(View.VISIBLE);
                                    m_aliwx_alipay_account_post.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });

                }

            }
        }

        @Override
        public void onProgress(int progress)
        {

        }

        @Override
        public void onError(final int code, final String info)
        {

            // A failed config query posts a runnable that does nothing, so the header stays as
            // initTopLayout built it and the bind button stays without a handler.
            mHandler.post(new Runnable()
            {

                @Override
                public void run()
                {
                }
            });
        }
    };

    /**
     * Sent-side counterpart of onGetReceivedHongbaosResponseSuccess with the same first-page and
     * load-more rules; it does not scan statuses or touch the withdraw flag.
     */
    public void onGetSentHongbaosResponseSuccess(final boolean isLoadMore)
    {
        // Returns without posting when no sent response is stored.
        if (mQuerySentHongbaosResponse != null)
        {
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mViewInited)
                    {
                        final String msg = mQuerySentHongbaosResponse.getMsg();
                        // The first sent page attaches the sent adapter, which the sent tab click
                        // deliberately left unattached while loading.
                        if (!isLoadMore)
                            mMyHongbaoListView.setAdapter(mMySentHongbaoAdapter);
                        List<SentHongbaosModel> sentHongbaoList = mQuerySentHongbaosResponse.getSentHongbaoList();
                        // An empty or null page keeps the existing rows, even on a first load.
                        if (sentHongbaoList != null && sentHongbaoList.size() > 0)
                        {
                            if (!isLoadMore)
                                mSentHongbaoList.clear();
                            mSentHongbaoList.addAll(sentHongbaoList);
                        }
                        else
                        {
                            WxLog.d(TAG, "mSentHongbaoList == null");
                        }
                        mMySentHongbaoAdapter.notifyDataSetChangedWithAsyncLoad();
                        String next_key = mQuerySentHongbaosResponse.getNext_key();
                        mSentHongbaoMoreNextKey = next_key;
                        if (!isLoadMore)
                        {
                            // Same scaling as the received total: the raw value divided by 100.0,
                            // cached for later tab switches.
                            mSentTotalAmount = mQuerySentHongbaosResponse.getTotal_amount()/100.0;
                            mSentTotalNum = mQuerySentHongbaosResponse.getTotal_num();
                            m_aliwx_total_amount
                                    .setText(String.format(m_aliwx_hongbao_total_amount_string, mSentTotalAmount));
                            m_aliwx_total_num.setText(String.valueOf(mSentTotalNum));

                            m_aliwx_total_num_2.setText(String.valueOf(mSentTotalNum));
                            m_aliwx_total_amount_2.setText(String.format(m_aliwx_hongbao_total_amount_string,
                                    mSentTotalAmount));

                            m_aliwx_total_num_pre.setText(R.string.aliwx_hongbao_totoal_send);
                            m_aliwx_total_num_pre_2.setText(R.string.aliwx_hongbao_totoal_send);
                        }

                        if (!isLoadMore)
                            mMyHongbaoMediator.hideRedPackageProgressAndCover();
                        // The sent list has more pages only while the next key is non-empty.
                        mIsSentHongbaoHasMore = !TextUtils.isEmpty(mSentHongbaoMoreNextKey);
                        if (mIsSentHongbaoHasMore == false)
                        {

                            mPullToRefreshListView.setPullLabel("没有更多了",
                                    PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);

                            mPullToRefreshListView.setReleaseLabel("没有更多了",
                                    PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);

                            mPullToRefreshListView.setRefreshingLabel("没有更多了",
                                    PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
                            // Disabling pull-up is what stops further sent queries, together with
                            // the has-more check in the sent pull-up listener.
                            mPullToRefreshListView.setPullToRefreshEnabled(false);

                        }
                        else
                        {

                            mPullToRefreshListView.setPullLabel("向上滑动加载更多…",
                                    PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);

                            mPullToRefreshListView.setReleaseLabel("释放立即刷新…",
                                    PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);

                            mPullToRefreshListView.setRefreshingLabel("正在加载…",
                                    PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
                        }
                        // Ends any running pull-up refresh after every sent page.
                        mPullToRefreshListView.onRefreshComplete(false, true);
                        WxLog.d(TAG, "mQuerySentHongbaosResponse.getMsg=" + msg);
                    }
                }
            });
        }

    }

    /**
     * The listener redraws the display name on any profile update, once the views exist; it is
     * registered in addListeners and removed in onDestroy.
     */
    private void initContactProfileUpdateListener()
    {
        mContactProfileUpdateListener = new IContactProfileUpdateListener()
        {
            @Override
            public void onProfileUpdate(String userId, String appKey)
            {
                // The userId and appKey arguments are not checked, so an update for any contact
                // redraws this user's name.
                if (mViewInited)
                    setShowName();

            }

        };

    }

    /**
     * Unregistering here matters because the listener is an anonymous inner class that holds this
     * activity, so the contact service would keep the finished activity reachable.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        removeListeners();
    }

    /**
     * Casts the contact service to YWContactManagerImpl, so it must be that type or the cast
     * throws; a null service skips registration.
     */
    public void addListeners()
    {
        if (contactService != null)
            ((YWContactManagerImpl) contactService).addProfileUpdateListener(mContactProfileUpdateListener);
    }

    /**
     * Undoes addListeners with the same listener instance; a null service skips the call.
     */
    public void removeListeners()
    {
        if (contactService != null)
            ((YWContactManagerImpl) contactService).removeProfileUpdateListener(mContactProfileUpdateListener);

    }

    /**
     * Uses the contact profile's show name when it exists and is non-empty; otherwise, including
     * when the kit or contact service is null, it falls back to the short user id.
     */
    private void setShowName()
    {
        IYWContact userProfileInfo = null;
        if (mIMKit != null && contactService != null)
        {
            userProfileInfo = contactService.getContactProfileInfo(mUserContext.getShortUserId(), mUserContext
                    .getAppkey());
            if (userProfileInfo != null && !TextUtils.isEmpty(userProfileInfo.getShowName()))
            {
                m_aliwx_showname.setText(userProfileInfo.getShowName());
                return;
            }
        }
        m_aliwx_showname.setText(mUserContext.getShortUserId());
    }

    /**
     * Left empty; the presenter is created directly in onCreate.
     */
    @Override
    public void setPresenter(MyHongbaoContract.Presenter presenter)
    {
    }

    /**
     * Opens the red-packet detail screen for the tapped row of the active tab.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Removes the header offset; with the single header from initTopLayout, list position 1
        // becomes index 0.
        position = position - mMyHongbaoListView.getHeaderViewsCount();
        // A received row passes its sender id and unique id, with its type and status, to the
        // detail screen.
        if (mType == 2)
        {
            ReceivedHongbaosModel receivedHongbaosModel = mReceivedHongbaoList.get(position);
            String sender_id = receivedHongbaosModel.getSender();
            String unique_id = receivedHongbaosModel.getUnique_id();
            int hongbaoType = receivedHongbaosModel.getType();
            int hongbaoStatus = receivedHongbaosModel.getStatus();
            HongbaoKitProcesser.startOpenHongbaoActivity(sender_id, unique_id, this, mUserContext, hongbaoType,
                    hongbaoStatus);
            return;
        }
        // A sent row passes the current user's own id, converted with AccountUtils.hupanIdToTbId,
        // as the sender.
        if (mType == 1)
        {

            // Indexes outside the sent list are ignored.
            if (position < 0 || position >= mSentHongbaoList.size())
                return;
            SentHongbaosModel sentHongbaosModel = mSentHongbaoList.get(position);
            String unique_id = sentHongbaosModel.getUnique_id();
            int hongbaoType = sentHongbaosModel.getType();
            int hongbaoStatus = sentHongbaosModel.getStatus();
            HongbaoKitProcesser.startOpenHongbaoActivity(AccountUtils.hupanIdToTbId(mUserContext.getLongUserId()), unique_id,
                    this, mUserContext, hongbaoType, hongbaoStatus);

            return;
        }
    }

    /**
     * Returns false so a long press is not consumed and no long-click action runs.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        return false;
    }

    /**
     * Scroll state changes are not used; the listener only satisfies the interface.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
    }

    /**
     * Scroll positions are not used; paging relies on the pull-up listener instead.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
    }

    /**
     * Only stores the response; nothing is drawn until onGetReceivedHongbaosResponseSuccess runs.
     */
    public void setQueryReceivedHongbaosResponse(
            QueryReceivedHongbaosResponse queryReceivedHongbaosResponse)
    {
        mQueryReceivedHongbaosResponse = queryReceivedHongbaosResponse;
    }

    /**
     * Only stores the response; it is drawn when onGetSentHongbaosResponseSuccess runs, and while
     * non-null the sent tab click skips its first-page query.
     */
    public void setQuerySentHongbaosResponse(QuerySentHongbaosResponse querySentHongbaosResponse)
    {
        mQuerySentHongbaosResponse = querySentHongbaosResponse;
    }

}
