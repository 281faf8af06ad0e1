/*
 * An Android screen for sending a red packet ("hongbao") to one chat partner or to a group
 * (tribe). onCreate checks the type passed in the intent, builds the views in initView, creates
 * the presenter and asks HongbaoKitProcesser for server limits, which arrive later in
 * mConfigCallback. Each edit of the amount or count field runs checkInputText, which checks the
 * input against those limits (or built-in defaults), updates the total and enables the send button
 * only for complete, in-range input. Tapping send converts the amount to cents and hands it to the
 * presenter, which reports back through onPaySuccess, onPayError or onCreateHongbaoError. Touch
 * listeners and a scroll listener share mDisableScroll so that programmatic scrolling that brings
 * a field into view does not hide the keyboard.
 */
package com.alibaba.mobileim.ui.hongbao;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.kit.common.IMBaseActivity;
import com.alibaba.mobileim.lib.custom.HongbaoCustomManager;
import com.alibaba.mobileim.lib.custom.HongbaoCustomUI;
import com.alibaba.mobileim.lib.model.hongbao.QueryHongbaoConfigResponse;
import com.alibaba.mobileim.lib.model.hongbao.SingleConfig;
import com.alibaba.mobileim.lib.model.hongbao.TribeConfig;
import com.alibaba.mobileim.lib.presenter.hongbao.HongbaoKitProcesser;
import com.alibaba.mobileim.utility.IMClickManager;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeItem;
import com.alibaba.openim.hongbao.R;
import com.alibaba.wxlib.util.ut.UTWrapper;

/**
 * Acts as the view half of SendHongbaoContract. The presenter is created directly in onCreate
 * rather than handed in through setPresenter, and it reports results through the three callback
 * methods at the end of the class.
 */
public class SendHongbaoActivity extends IMBaseActivity implements
        SendHongbaoContract.View {

    private static final String TAG = "SendHongbaoActivity";

    /**
     * Intent extra keys. HONGBAO_RECEIVER_ID is read as a String for a single chat, and as a long
     * for a tribe, where 0 means no id was passed.
     */
    public final static String HONGBAO_TYPE = "HONGBAO_TYPE";
    public final static String HONGBAO_RECEIVER_ID = "HONGBAO_RECEIVER_ID";
    /**
     * The accepted values of the HONGBAO_TYPE extra. A missing extra reads as 0, and onCreate
     * finishes the activity for any value other than these two.
     */
    public final static int HONGBAO_TYPE_SINGLE = 1;
    public final static int HONGBAO_TYPE_TRIBE = 2;
    /**
     * Tab values for a tribe packet, kept in mTribeTabType. They share numbers with the chat types
     * above but are never compared against mHongbaoType.
     */
    public final static int HONGBAO_TYPE_TRIBE_NORMAL = 1;
    public final static int HONGBAO_TYPE_TRIBE_LUCK = 2;

    /**
     * Tells checkInputText which field changed, so it reads that field from the Editable and the
     * other one from its EditText.
     */
    private static final int Num_TEXT = 1;
    private static final int Amount_TEXT = 2;

    private YWIMKit mIMKit;
    private SendHongbaoContract.Presenter mPresenter;

    private int mHongbaoType;
    /**
     * The tribe tab starts on the luck type. The two tab click handlers switch it, and both
     * checkInputText and handleSendHongbao branch on it.
     */
    private int mTribeTabType = HONGBAO_TYPE_TRIBE_LUCK;

    private View mHongbaoTabLayout, mLuckHongbaoButtonLayout, mNormalHongbaoButtonLayout, mLuckHongbaoButtonLine,
            mNormalHongbaoButtonLine;
    private TextView mLuckHongbaoButton, mNormalHongbaoButton;
    private TextView mHongbaoErrorHintTv;
    private View mHongbaoErrorHintLayout;
    private TextView mHongbaoTypeHintTv;
    private EditText mHongbaoNumTv, mHongbaoAmountEt;
    private EditText mHongbaoGreetingsEt;
    private View mHongbaoNumLayout;
    private TextView mHongbaoTotalTv, mHongbaoSumHintTv, mHongbaoTribeNumTv;
    private TextView mHongbaoSendTv;

    /**
     * Spacer view below the send button. Its margins are changed at runtime to leave room below
     * the form so the scroll view can move a focused field up.
     */
    private View mHongbaoSendHintTv;

    private View mSendHongbaoProgressLayout;

    private YScrollView mScrollContainer;

    // 是否禁止scrollview滚动
    private boolean mDisableScroll;

    /**
     * Time of the last scroll event that onScroll acted on. It limits the keyboard check to once
     * per 100 ms.
     */
    private long mLastScrollYTime;
    /**
     * Baseline for onScroll. The keyboard is hidden when a reported scroll position is more than
     * 10 pixels beyond this value.
     */
    private long mLastScrollY;

    /**
     * Member count of the target tribe, taken from the local tribe or fetched from the server.
     * While it is 0, any entered count above 0 fails the "count > mMemberCount" check in
     * checkInputText.
     */
    private int mMemberCount;
    /**
     * Server limits and default greeting notes, stored by mConfigCallback. While this is null,
     * checkInputText falls back to its built-in limits in cents and no note hint is applied.
     */
    private QueryHongbaoConfigResponse mQueryHongbaoConfigResponse;
    /**
     * Set at the end of initView. mConfigCallback uses it to avoid touching the greeting field
     * before that field has been looked up.
     */
    private boolean mViewInited = false;
    /**
     * Created while the activity is constructed, so posted runnables run on the thread that built
     * the activity. It is used both for delays and for moving callback results onto that thread.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call
        // cannot move below the next one.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.aliwx_send_hongbao_layout);

        // The type is checked before anything else is set up, so an invalid launch ends here
        // without creating the kit, the views or the presenter.
        mHongbaoType = getIntent().getIntExtra(HONGBAO_TYPE, 0);
        if (mHongbaoType != HONGBAO_TYPE_SINGLE && mHongbaoType != HONGBAO_TYPE_TRIBE) {
            finish();
            return;
        }

        // mUserContext comes from IMBaseActivity. The kit it identifies supplies the account for
        // the config query and for sending, and it also supplies the tribe service.
        mIMKit = (YWIMKit) YWAPI.getIMKitInstance(mUserContext.getShortUserId(), mUserContext.getAppkey());

        initView();

        // The activity is passed twice, as context and as the contract view that receives the
        // payment callbacks.
        mPresenter = new SendHongbaoPresenter(this, this);

        //获取红包配置信息
        HongbaoKitProcesser.queryHongbaoConfig(mIMKit.getIMCore().getWxAccount(), mConfigCallback);

        UTWrapper.controlClick("SendHongbao", "Plugin_Hongbao");
    }

    private void initView() {
        findViewById(R.id.title_back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.title_button).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // IMClickManager lets clicks on this view id through at most once per 700 ms, so a
                // double tap does not open the help screen twice.
                if (IMClickManager.getInstance().isClickable700ms(R.id.title_button)) {
                    HongbaoKitProcesser.startHongbaoHelpActivity(SendHongbaoActivity.this);
                    UTWrapper.controlClick("SendHongbao", "Help");
                }
            }
        });

        mHongbaoTabLayout = findViewById(R.id.hongbao_tab_layout);
        mLuckHongbaoButtonLayout = findViewById(R.id.luck_hongbao_button_layout);
        // Switches to the luck tab. The tab type is set first, and clearing the two fields
        // afterwards fires their text watchers, which re-run checkInputText under the new type
        // with empty input and so disable the send button. The fields used here are looked up
        // further down in initView, and they are assigned before any click can be delivered.
        mLuckHongbaoButtonLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (IMClickManager.getInstance().isClickable700ms(R.id.luck_hongbao_button_layout)) {
                    UTWrapper.controlClick("SendHongbao", "GroupLuckHongbao");
                    mTribeTabType = HONGBAO_TYPE_TRIBE_LUCK;
                    mHongbaoNumTv.setText("");
                    mHongbaoAmountEt.setText("");
                    // Written directly because the watchers run while one of the fields still
                    // holds old text.
                    mHongbaoTotalTv.setText("¥0.00");
                    mLuckHongbaoButton.setTextColor(getResources().getColor(R.color.aliwx_hongbao_title_bg_color));
                    mNormalHongbaoButton.setTextColor(getResources().getColor(R.color.aliwx_third_text_color));
                    mLuckHongbaoButtonLine.setVisibility(View.VISIBLE);
                    mNormalHongbaoButtonLine.setVisibility(View.GONE);
                    mHongbaoTypeHintTv.setText(R.string.aliwx_hongbao_luck_hint);
                    mHongbaoSumHintTv.setText(R.string.aliwx_hongbao_total_money);
                }
            }
        });
        mNormalHongbaoButtonLayout = findViewById(R.id.normal_hongbao_button_layout);
        // Mirror of the luck-tab handler for the normal tab: it sets the type, clears both inputs
        // and the total, and swaps the highlight, underline and both hint texts.
        mNormalHongbaoButtonLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (IMClickManager.getInstance().isClickable700ms(R.id.normal_hongbao_button_layout)) {
                    UTWrapper.controlClick("SendHongbao", "GroupNormalHongbao");
                    mTribeTabType = HONGBAO_TYPE_TRIBE_NORMAL;
                    mHongbaoNumTv.setText("");
                    mHongbaoAmountEt.setText("");
                    mHongbaoTotalTv.setText("¥0.00");
                    mLuckHongbaoButton.setTextColor(getResources().getColor(R.color.aliwx_third_text_color));
                    mNormalHongbaoButton.setTextColor(getResources().getColor(R.color.aliwx_hongbao_title_bg_color));
                    mLuckHongbaoButtonLine.setVisibility(View.GONE);
                    mNormalHongbaoButtonLine.setVisibility(View.VISIBLE);
                    mHongbaoTypeHintTv.setText(R.string.aliwx_hongbao_normal_hint);
                    mHongbaoSumHintTv.setText(R.string.aliwx_hongbao_single_money);
                }
            }
        });

        mLuckHongbaoButton = (TextView) findViewById(R.id.luck_hongbao_button);
        mLuckHongbaoButtonLine = findViewById(R.id.luck_hongbao_button_line);
        mNormalHongbaoButton = (TextView) findViewById(R.id.normal_hongbao_button);
        mNormalHongbaoButtonLine = findViewById(R.id.normal_hongbao_button_line);

        mHongbaoErrorHintTv = (TextView) findViewById(R.id.hongbao_error_hint_tv);
        mHongbaoErrorHintLayout = findViewById(R.id.hongbao_error_hint_layout);
        mHongbaoErrorHintLayout.setVisibility(View.INVISIBLE);
        mHongbaoTypeHintTv = (TextView) findViewById(R.id.hongbao_type_hint_tv);
        mHongbaoNumTv = (EditText) findViewById(R.id.hongbao_num_tv);
        mHongbaoNumTv.addTextChangedListener(mNumTextWatcher);
        // Long press is turned off, and the action-mode callback below refuses to start
        // (onCreateActionMode returns false), so no copy/paste menu appears. Input can therefore
        // only be typed, where the watchers see each change.
        mHongbaoNumTv.setLongClickable(false);
        mHongbaoNumTv.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
        mHongbaoNumTv.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        int[] location = new int[2];
                        mHongbaoNumTv.getLocationOnScreen(location);
                        float density = getResources().getDisplayMetrics().density;
                        final int topLength = (int) (location[1] - 70 * density);
                        if (topLength > 0) {
                            WxLog.d(TAG, "mHongbaoNumTv setOnTouchListener:" + event.getAction() + " " + topLength);
                            // Set before scrolling so that the scroll events caused by scrollBy do
                            // not make onScroll hide the keyboard.
                            mDisableScroll = true;
                            ViewGroup.LayoutParams layoutParams = mHongbaoSendHintTv.getLayoutParams();
                            if (layoutParams instanceof LinearLayout.LayoutParams) {
                                LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) layoutParams;
                                layoutParams2.bottomMargin = (int) (18 * density) + topLength + mScrollContainer
                                        .getScrollY();
                                mHongbaoSendHintTv.setLayoutParams(layoutParams2);
                            }
                            // The 50 ms delay gives the layout pass requested by setLayoutParams a
                            // chance to run before scrollBy. Scroll-driven keyboard hiding is
                            // turned back on one second after the scroll.
                            mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    //scrollby
                                    mScrollContainer.scrollBy(0, topLength);
                                    mHandler.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            mDisableScroll = false;
                                        }

                                    }, 1000);
                                }

                            }, 50);
                        }
                        break;
                }
                // Returning false leaves the touch to the EditText itself, so focus, cursor
                // placement and the keyboard still work.
                return false;
            }
        });

        mHongbaoNumLayout = findViewById(R.id.hongbao_num_layout);
        mHongbaoTribeNumTv = (TextView) findViewById(R.id.hongbao_tribe_num_tv);
        mHongbaoAmountEt = (EditText) findViewById(R.id.hongbao_amount_et);
        mHongbaoAmountEt.addTextChangedListener(mAmountTextWatcher);
        mHongbaoAmountEt.setLongClickable(false);

        WxLog.d(TAG, "Build.MODEL:" + Build.MODEL + "   " + Build.BRAND);
        String model = Build.MODEL;
        // On these two Build.MODEL values, the amount and count fields are set to left gravity
        // instead of the gravity from the layout.
        if ("Letv X500".equals(model) || "Le X620".equals(model)) {
            mHongbaoAmountEt.setGravity(Gravity.LEFT);
            mHongbaoNumTv.setGravity(Gravity.LEFT);
        }

        mHongbaoAmountEt.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
        // Same tap-to-scroll handling as the count field, measured from the amount field's
        // position.
        mHongbaoAmountEt.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        int[] location = new int[2];
                        mHongbaoAmountEt.getLocationOnScreen(location);
                        float density = getResources().getDisplayMetrics().density;
                        final int topLength = (int) (location[1] - 70 * density);
                        if (topLength > 0) {
                            WxLog.d(TAG, "mHongbaoAmountEt setOnTouchListener:" + event.getAction() + " " + topLength);
                            mDisableScroll = true;
                            ViewGroup.LayoutParams layoutParams = mHongbaoSendHintTv.getLayoutParams();
                            if (layoutParams instanceof LinearLayout.LayoutParams) {
                                LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) layoutParams;
                                layoutParams2.bottomMargin = (int) (18 * density) + topLength + mScrollContainer
                                        .getScrollY();
                                mHongbaoSendHintTv.setLayoutParams(layoutParams2);
                            }
                            mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    //scrollby
                                    mScrollContainer.scrollBy(0, topLength);
                                    mHandler.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            mDisableScroll = false;
                                        }

                                    }, 1000);
                                }

                            }, 50);
                        }
                        break;
                }
                return false;
            }
        });

        mHongbaoGreetingsEt = (EditText) findViewById(R.id.hongbao_greetings_et);
        // Same tap-to-scroll handling, measured from the greeting field. The greeting has no text
        // watcher because it does not affect validation.
        mHongbaoGreetingsEt.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        int[] location = new int[2];
                        mHongbaoGreetingsEt.getLocationOnScreen(location);
                        float density = getResources().getDisplayMetrics().density;
                        final int topLength = (int) (location[1] - 70 * density);
                        if (topLength > 0) {
                            WxLog.d(TAG, "mHongbaoGreetingsEt setOnTouchListener:" + event.getAction() + " "
                                    + topLength);
                            mDisableScroll = true;
                            ViewGroup.LayoutParams layoutParams = mHongbaoSendHintTv.getLayoutParams();
                            if (layoutParams instanceof LinearLayout.LayoutParams) {
                                LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) layoutParams;
                                layoutParams2.bottomMargin = (int) (18 * density) + topLength + mScrollContainer
                                        .getScrollY();
                                mHongbaoSendHintTv.setLayoutParams(layoutParams2);
                            }
                            mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    //scrollby
                                    mScrollContainer.scrollBy(0, topLength);
                                    mHandler.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            mDisableScroll = false;
                                        }

                                    }, 1000);
                                }

                            }, 50);
                        }
                        break;
                }
                return false;
            }
        });
        mHongbaoTotalTv = (TextView) findViewById(R.id.hongbao_total_tv);
        mHongbaoSumHintTv = (TextView) findViewById(R.id.hongbao_sum_hint_tv);
        mHongbaoSendTv = (TextView) findViewById(R.id.hongbao_send_tv);
        // An app-supplied UI customizer can replace the send button background. Only a positive
        // resource id is applied.
        HongbaoCustomUI customUI = HongbaoCustomManager.getInstance().getHongbaoCustomUI();
        if (customUI != null) {
            int sendBtnBg = customUI.getRedPocketSendBtnBg();
            if (sendBtnBg > 0) {
                mHongbaoSendTv.setBackgroundResource(sendBtnBg);
            }
        }
        // Ignores taps within 1000 ms of the previous accepted one. The button is then disabled
        // and the progress layout shown before sending. Only the two error callbacks undo this; on
        // success the activity finishes.
        mHongbaoSendTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - mLastClickTime > 1000) {
                    mLastClickTime = System.currentTimeMillis();
                } else {
                    return;
                }

                //禁用该按钮
                mHongbaoSendTv.setEnabled(false);
                //显示进度条
                showSendProgress();
                //处理发送红包
                handleSendHongbao();
            }
        });
        // Starts disabled. Only checkInputText enables it, once both values parse and pass every
        // limit.
        mHongbaoSendTv.setEnabled(false);

        mHongbaoSendHintTv = findViewById(R.id.hongbao_send_hint_tv);
        mSendHongbaoProgressLayout = findViewById(R.id.send_hongbao_progress_layout);

        mScrollContainer = (YScrollView) findViewById(R.id.scroll_container);
        // Runs at most once per 100 ms and never while a field-scroll is in progress. A downward
        // scroll of more than 10 pixels past mLastScrollY calls hideKeyBoard.
        mScrollContainer.setOnScrollListener(new YScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrolly) {
                WxLog.d(TAG, "onScroll:" + scrolly);
                if (!mDisableScroll && System.currentTimeMillis() - mLastScrollYTime >= 100) {
                    mLastScrollYTime = System.currentTimeMillis();
                    if (scrolly - mLastScrollY > 10) {
                        hideKeyBoard();
                    }
                }
            }
        });

        // Half a second after setup, places the spacer from the send button's on-screen position.
        // For example, with a 1920 px screen, the button at y = 1200 and density 3, the gap is
        // 1920 - 1200 - 219 = 501 px, which becomes the top margin. If the gap is not positive, 20
        // dp is used. The spacer is made visible in both cases, and the whole step is skipped if
        // the activity is finishing.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!isFinishing()) {
                    int[] location = new int[2];
                    mHongbaoSendTv.getLocationOnScreen(location);
                    int height = getResources().getDisplayMetrics().heightPixels;
                    float density = getResources().getDisplayMetrics().density;
                    int topLength = (int) (height - location[1] - 73 * density);
                    if (topLength > 0) {
                        ViewGroup.LayoutParams layoutParams = mHongbaoSendHintTv.getLayoutParams();
                        if (layoutParams instanceof LinearLayout.LayoutParams) {
                            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) layoutParams;
                            layoutParams2.topMargin = topLength;
                            mHongbaoSendHintTv.setLayoutParams(layoutParams2);
                            //显示
                            mHongbaoSendHintTv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ViewGroup.LayoutParams layoutParams = mHongbaoSendHintTv.getLayoutParams();
                        if (layoutParams instanceof LinearLayout.LayoutParams) {
                            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) layoutParams;
                            layoutParams2.topMargin = (int) (20 * density);
                            mHongbaoSendHintTv.setLayoutParams(layoutParams2);
                            //显示
                            mHongbaoSendHintTv.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }, 500);

        // A single chat needs no tabs, packet count or member count, so those views are hidden and
        // focus goes to the amount field.
        if (mHongbaoType == HONGBAO_TYPE_SINGLE) {//单聊
            mHongbaoTabLayout.setVisibility(View.GONE);
            mHongbaoNumLayout.setVisibility(View.GONE);
            mHongbaoTribeNumTv.setVisibility(View.GONE);
            mHongbaoTypeHintTv.setText("");
            mHongbaoTypeHintTv.setVisibility(View.GONE);
            mHongbaoSumHintTv.setText("金额");
            findViewById(R.id.hongbao_tab_line).setVisibility(View.GONE);
            findViewById(R.id.hongbao_tab_framelayout).setBackgroundDrawable(null);

            mHongbaoAmountEt.requestFocus();
        } else if (mHongbaoType == HONGBAO_TYPE_TRIBE) {//群聊
            mHongbaoTabLayout.setVisibility(View.VISIBLE);
            mHongbaoNumTv.requestFocus();

            // With no id passed, mMemberCount stays 0 and the member-count label is not filled.
            long receiverId = getIntent().getLongExtra(HONGBAO_RECEIVER_ID, 0);
            if (receiverId != 0) {
                YWTribe tribe = mIMKit.getTribeService().getTribe(receiverId);
                if (tribe != null) {
                    mMemberCount = tribe.getMemberCount();
                }
                // A tribe that is unknown locally, or whose local count is 0, is fetched from the
                // server. A successful result stores the count and posts the label update to
                // mHandler. On error the count stays 0.
                if (mMemberCount == 0) {
                    mIMKit.getTribeService().getTribeFromServer(new IWxCallback() {

                        @Override
                        public void onSuccess(Object... result) {
                            if (result != null && result.length > 0 && result[0] instanceof IXTribeItem) {
                                IXTribeItem tribe = (IXTribeItem) result[0];
                                if (tribe != null) {
                                    mMemberCount = tribe.getMemberCount();
                                    mHandler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            mHongbaoTribeNumTv.setText(String.format(
                                                    getResources().getString(R.string.aliwx_hongbao_tribe_num),
                                                    mMemberCount));
                                        }
                                    });
                                }
                            }
                        }

                        @Override
                        public void onProgress(int progress) {
                        }

                        @Override
                        public void onError(int code, String info) {
                        }
                    }, receiverId);
                } else {
                    mHongbaoTribeNumTv.setText(String.format(
                            getResources().getString(R.string.aliwx_hongbao_tribe_num),
                            mMemberCount));
                }
            }
        }

        // Applies the note hint if a config is already stored. Otherwise mConfigCallback applies
        // it when the config arrives.
        if (mQueryHongbaoConfigResponse != null) {
            if (mHongbaoType == HONGBAO_TYPE_SINGLE) {
                SingleConfig singleConfig = mQueryHongbaoConfigResponse.getSingleConfig();
                if (singleConfig != null && !TextUtils.isEmpty(singleConfig.getNote())) {
                    mHongbaoGreetingsEt.setHint(singleConfig.getNote());
                }
            } else if (mHongbaoType == HONGBAO_TYPE_TRIBE) {
                TribeConfig tribeConfig = mQueryHongbaoConfigResponse.getTribeConfig();
                if (tribeConfig != null && !TextUtils.isEmpty(tribeConfig.getNote())) {
                    mHongbaoGreetingsEt.setHint(tribeConfig.getNote());
                }
            }
        }
        mViewInited = true;
    }

    /**
     * Builds the send request from the current field text. checkInputText enables the send button
     * only after the amount (and, for a tribe, the count) parsed, so these parses read text that
     * parsed there.
     */
    private void handleSendHongbao() {
        String amountTemp = mHongbaoAmountEt.getText().toString();
        double amount = 0.0;
        if (!TextUtils.isEmpty(amountTemp)) {
            amount = Double.parseDouble(amountTemp);
        }
        // Rounds to cents instead of truncating, because the double product can fall just below a
        // whole number. For example, 1.15 * 100 gives 114.999…, which rounds to 115 cents.
        long amountCent = Math.round(amount * 100);
        String greetingsStr = mHongbaoGreetingsEt.getText().toString();
        //如果没有输入留言，则使用后台配置的留言
        if (TextUtils.isEmpty(greetingsStr) && mQueryHongbaoConfigResponse != null) {
            if (mHongbaoType == HONGBAO_TYPE_TRIBE) {
                TribeConfig tribeConfig = mQueryHongbaoConfigResponse.getTribeConfig();
                if (tribeConfig != null && !TextUtils.isEmpty(tribeConfig.getNote())) {
                    greetingsStr = tribeConfig.getNote();
                }
            } else {
                SingleConfig singleConfig = mQueryHongbaoConfigResponse.getSingleConfig();
                if (singleConfig != null && !TextUtils.isEmpty(singleConfig.getNote())) {
                    greetingsStr = singleConfig.getNote();
                }
            }
        }
        if (mHongbaoType == HONGBAO_TYPE_SINGLE) {//单聊
            // For a single chat the receiver id is read as a String extra. The call sends type
            // code 0 and a packet count of 1.
            String receiver = getIntent().getStringExtra(HONGBAO_RECEIVER_ID);
            mPresenter.handleSendHongbao(mIMKit.getIMCore().getWxAccount(), amountCent, 0, 1, greetingsStr, receiver,
                    SendHongbaoActivity.this);
        } else if (mHongbaoType == HONGBAO_TYPE_TRIBE) {//群聊
            String numTemp = mHongbaoNumTv.getText().toString();
            int count = 0;
            if (!TextUtils.isEmpty(numTemp)) {
                count = Integer.parseInt(numTemp);
            }
            long receiverId = getIntent().getLongExtra(HONGBAO_RECEIVER_ID, 0);
            // On the normal tab the entered amount is per packet, so the total is amountCent *
            // count. For example, 3 packets of 2.50 send 750 cents with type code 1. The luck tab
            // sends the entered amount as the total with type code 2.
            if (mTribeTabType == HONGBAO_TYPE_TRIBE_NORMAL) {//普通
                mPresenter.handleSendHongbao(mIMKit.getIMCore().getWxAccount(), amountCent * count, 1, count,
                        greetingsStr, String.valueOf(receiverId), SendHongbaoActivity.this);
            } else if (mTribeTabType == HONGBAO_TYPE_TRIBE_LUCK) {//拼手气
                mPresenter.handleSendHongbao(mIMKit.getIMCore().getWxAccount(), amountCent, 2, count,
                        greetingsStr, String.valueOf(receiverId), SendHongbaoActivity.this);
            }
        }
        UTWrapper.controlClick("SendHongbao", "Hongbao_Send");
    }

    /**
     * Caps the amount at two decimals and, when there is no dot, at six digits. For example,
     * "12.345" has its dot at index 2 and a length above 5, so it becomes "12.34", and "1234567"
     * becomes "123456". The trim removes the final character, not necessarily the one just typed.
     * Deleting inside afterTextChanged fires this watcher again for the new text before the outer
     * call reaches checkInputText.
     */
    private TextWatcher mAmountTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            //最多2位小数，整数部分最多6位
            if (text.length() > 0) {
                int indexOfDot = text.indexOf(".");
                if (indexOfDot > 0) {
                    if (text.length() > indexOfDot + 3) {
                        s.delete(s.length() - 1, s.length());
                    }
                }
                if (indexOfDot == -1) {
                    if (text.length() > 6) {
                        s.delete(s.length() - 1, s.length());
                    }
                }
            }

            checkInputText(Amount_TEXT, s);
        }

    };

    /**
     * The count only matters for a tribe. For a single chat its edits are ignored, and the field
     * is hidden anyway.
     */
    private TextWatcher mNumTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mHongbaoType == HONGBAO_TYPE_SINGLE) {//单聊

            } else if (mHongbaoType == HONGBAO_TYPE_TRIBE) {//群聊
                checkInputText(Num_TEXT, s);
            }
        }
    };

    /**
     * The presenter is assigned in onCreate, so the contract's setter has nothing to do.
     */
    @Override
    public void setPresenter(SendHongbaoContract.Presenter presenter) {
    }

    /**
     * Stores a successful config response, then posts the hint update to mHandler, where it
     * applies only once initView has finished. Errors leave the config null, so the built-in
     * limits stay in force.
     */
    IWxCallback mConfigCallback = new IWxCallback() {
        @Override
        public void onSuccess(Object... result) {
            if (result != null && result.length > 0 && result[0] instanceof QueryHongbaoConfigResponse) {
                mQueryHongbaoConfigResponse = (QueryHongbaoConfigResponse) result[0];
                if (mQueryHongbaoConfigResponse != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mViewInited) {
                                if (mHongbaoType == HONGBAO_TYPE_SINGLE) {
                                    SingleConfig singleConfig = mQueryHongbaoConfigResponse.getSingleConfig();
                                    if (singleConfig != null && !TextUtils.isEmpty(singleConfig.getNote())) {
                                        mHongbaoGreetingsEt.setHint(singleConfig.getNote());
                                    }
                                } else if (mHongbaoType == HONGBAO_TYPE_TRIBE) {
                                    TribeConfig tribeConfig = mQueryHongbaoConfigResponse.getTribeConfig();
                                    if (tribeConfig != null && !TextUtils.isEmpty(tribeConfig.getNote())) {
                                        mHongbaoGreetingsEt.setHint(tribeConfig.getNote());
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onError(int i, String s) {

        }

        @Override
        public void onProgress(int i) {

        }
    };

    /**
     * Recomputed at the start of each checkInputText pass. Any failed rule clears it for that
     * pass.
     */
    private boolean mIsInputValid = false;
    private long mLastClickTime;

    /**
     * Checks the changed field against the limits, colors any offending field, optionally shows a
     * warning toast, sets the send button and refreshes the total. Limits are in cents and are
     * divided by 100 before comparing with the typed amount.
     */
    private void checkInputText(int textType, Editable s) {
        if (mHongbaoType == HONGBAO_TYPE_SINGLE) {//单聊
            mIsInputValid = true;
            String amountStr = s.toString();
            // Built-in single-chat limits of 1 and 20000 cents, that is 0.01 to 200.00, replaced
            // by the config bounds when the config is present. A bound of 0 turns that check off.
            long sMin = 1;
            long sMax = 20000;
            double amountDouble = -1;

            mHongbaoAmountEt.setTextColor(Color.parseColor("#3d4145"));
            if (mQueryHongbaoConfigResponse != null) {
                SingleConfig singleConfig = mQueryHongbaoConfigResponse.getSingleConfig();
                if (singleConfig != null) {
                    sMin = singleConfig.getLowBound();
                    sMax = singleConfig.getUpBound();
                }
            }
            try {
                if (!TextUtils.isEmpty(amountStr)) {
                    amountDouble = Double.parseDouble(amountStr);
                    // Below the minimum the input is invalid but no toast appears. Above the
                    // maximum a toast and the error color are shown. For example, "250" against a
                    // default maximum of 200.0 fails.
                    if (sMin != 0 && amountDouble < sMin / 100.0) {
                        mIsInputValid = false;
                    }
                    if (sMax != 0 && amountDouble > sMax / 100.0) {
                        mIsInputValid = false;
                        showWarnView("红包金额不能超过" + sMax / 100.0 + "元");
                        mHongbaoAmountEt.setTextColor(Color.parseColor("#e41010"));
                    }
                }
            } catch (Throwable e) {
                WxLog.e(TAG, e.getMessage(), e);
            }

            // An amountDouble still at -1 means the field is empty or did not parse, so sending
            // stays disabled even though no rule failed.
            if (!mIsInputValid || amountDouble == -1) {
                //禁用该按钮
                mHongbaoSendTv.setEnabled(false);
            } else {
                //可用该按钮
                mHongbaoSendTv.setEnabled(true);
                hideWarnView();
            }

            //更新总计
            if (amountDouble >= 0) {
                mHongbaoTotalTv.setText("¥" + String.format("%.2f", amountDouble));
            } else {
                mHongbaoTotalTv.setText("¥0.00");
            }
        } else if (mHongbaoType == HONGBAO_TYPE_TRIBE) {//群聊

            // Built-in tribe limits: 1 to 50000 cents in total, and at most 100 packets. All three
            // are replaced by the config values when the config is present.
            long sMin = 1;
            long sMax = 50000;
            int sNumMax = 100;

            mHongbaoNumTv.setTextColor(Color.parseColor("#3d4145"));
            mHongbaoAmountEt.setTextColor(Color.parseColor("#3d4145"));

            if (mQueryHongbaoConfigResponse != null) {
                TribeConfig tribeConfig = mQueryHongbaoConfigResponse.getTribeConfig();
                if (tribeConfig != null) {
                    sMin = tribeConfig.getLowBound();
                    sMax = tribeConfig.getUpBound();
                    sNumMax = tribeConfig.getSizeUpbound();
                }
            }
            String amountStr;
            String numStr;
            mIsInputValid = true;
            // The count changed, so the count checks warn with toasts, while the amount checks
            // only color the field.
            if (textType == Num_TEXT) {//输入的红包的个数
                //先获取金额校验是否超出限制
                amountStr = mHongbaoAmountEt.getText().toString();
                double amountDouble = -1;
                if (!TextUtils.isEmpty(amountStr)) {
                    try {
                        amountDouble = Double.parseDouble(amountStr);
                    } catch (Throwable e) {
                        WxLog.e(TAG, e.getMessage(), e);
                    }
                }
                numStr = s.toString();
                int count = -1;
                if (!TextUtils.isEmpty(numStr)) {
                    try {
                        count = Integer.parseInt(numStr);
                    } catch (Throwable e) {
                        WxLog.e(TAG, e.getMessage(), e);
                    }
                }
                // For the normal tab, count * per-packet amount must not exceed the maximum, and
                // each packet must reach the minimum. For example, 3 × 200.00 = 600.00 exceeds
                // 500.00.
                if (mTribeTabType == HONGBAO_TYPE_TRIBE_NORMAL) {//普通红包
                    if (count > 0 && amountDouble != -1) {
                        if (count * amountDouble > sMax / 100.0) {
                            mIsInputValid = false;
                            mHongbaoAmountEt.setTextColor(Color.parseColor("#e41010"));
                        }
                        if (amountDouble < sMin / 100.0) {
                            mIsInputValid = false;
                        }
                    }
                } else if (mTribeTabType == HONGBAO_TYPE_TRIBE_LUCK) {//拼手气红包
                    if (amountDouble != -1) {
                        if (amountDouble > sMax / 100.0) {
                            mIsInputValid = false;
                            mHongbaoAmountEt.setTextColor(Color.parseColor("#e41010"));
                        }
                        if (count > 0 && amountDouble / count < sMin / 100.0) {
                            mIsInputValid = false;
                        }
                    }
                }

                // The three count rules are checked in turn, and a count can break more than one.
                // Because showWarnView allows only one toast per second, only the first message of
                // a pass is shown.
                if (count > mMemberCount) {
                    showWarnView("红包金额个数不可超过群成员数");
                    mIsInputValid = false;
                    mHongbaoNumTv.setTextColor(Color.parseColor("#e41010"));
                }
                if (count != -1 && count < 1) {
                    showWarnView("红包金额个数不可小于1");
                    mIsInputValid = false;
                    mHongbaoNumTv.setTextColor(Color.parseColor("#e41010"));
                }
                if (count > sNumMax) {
                    showWarnView("一次最多发" + sNumMax + "个红包");
                    mIsInputValid = false;
                    mHongbaoNumTv.setTextColor(Color.parseColor("#e41010"));
                }

                // Incomplete input (either value at -1) with no broken rule disables the button
                // without a warning. A broken rule disables it and leaves the warning in place.
                if (!mIsInputValid || amountDouble == -1 || count == -1) {
                    //禁用该按钮
                    mHongbaoSendTv.setEnabled(false);
                    if ((amountDouble == -1 || count == -1) && mIsInputValid) {
                        hideWarnView();
                    }
                } else {
                    //可用该按钮
                    mHongbaoSendTv.setEnabled(true);
                    hideWarnView();
                }

                //更新总计
                if (amountDouble >= 0) {
                    if (mTribeTabType == HONGBAO_TYPE_TRIBE_NORMAL) {//普通红包
                        mHongbaoTotalTv.setText("¥" + String.format("%.2f", amountDouble * count));
                    } else if (mTribeTabType == HONGBAO_TYPE_TRIBE_LUCK) {//拼手气红包
                        mHongbaoTotalTv.setText("¥" + String.format("%.2f", amountDouble));
                    }
                } else {
                    mHongbaoTotalTv.setText("¥0.00");
                }
            } else if (textType == Amount_TEXT) {//输入的红包的金额
                //先获取个数校验是否超出限制
                numStr = mHongbaoNumTv.getText().toString();
                int count = -1;
                if (!TextUtils.isEmpty(numStr)) {
                    count = Integer.parseInt(numStr);
                }

                if (count > mMemberCount) {
                    mIsInputValid = false;
                    mHongbaoNumTv.setTextColor(Color.parseColor("#e41010"));
                }
                if (count != -1 && count < 1) {
                    mIsInputValid = false;
                    mHongbaoNumTv.setTextColor(Color.parseColor("#e41010"));
                }
                if (count > sNumMax) {
                    mIsInputValid = false;
                    mHongbaoNumTv.setTextColor(Color.parseColor("#e41010"));
                }

                amountStr = s.toString();
                double amountDouble = -1;
                if (!TextUtils.isEmpty(amountStr)) {
                    try {
                        amountDouble = Double.parseDouble(amountStr);
                    } catch (Throwable e) {
                        WxLog.e(TAG, e.getMessage(), e);
                    }
                }
                if (mTribeTabType == HONGBAO_TYPE_TRIBE_NORMAL) {//普通红包
                    if (count > 0 && amountDouble != -1) {
                        if (count * amountDouble > sMax / 100.0) {
                            showWarnView("红包金额不能超过" + sMax / 100.0 + "元");
                            mIsInputValid = false;
                            mHongbaoAmountEt.setTextColor(Color.parseColor("#e41010"));
                        }
                        if (amountDouble < sMin / 100.0) {
                            mIsInputValid = false;
                        }
                    }
                } else if (mTribeTabType == HONGBAO_TYPE_TRIBE_LUCK) {//拼手气红包
                    if (amountDouble != -1) {
                        if (amountDouble > sMax / 100.0) {
                            showWarnView("红包金额不能超过" + sMax / 100.0 + "元");
                            mIsInputValid = false;
                            mHongbaoAmountEt.setTextColor(Color.parseColor("#e41010"));
                        }
                        if (count > 0 && amountDouble / count < sMin / 100.0) {
                            mIsInputValid = false;
                        }
                    }
                }

                if (!mIsInputValid || amountDouble == -1 || count == -1) {
                    //禁用该按钮
                    mHongbaoSendTv.setEnabled(false);
                    if ((amountDouble == -1 || count == -1) && mIsInputValid) {
                        hideWarnView();
                    }
                } else {
                    //可用该按钮
                    mHongbaoSendTv.setEnabled(true);
                    hideWarnView();
                }

                //更新总计
                if (amountDouble >= 0) {
                    if (mTribeTabType == HONGBAO_TYPE_TRIBE_NORMAL) {//普通红包
                        mHongbaoTotalTv.setText("¥" + String.format("%.2f", amountDouble * count));
                    } else if (mTribeTabType == HONGBAO_TYPE_TRIBE_LUCK) {//拼手气红包
                        mHongbaoTotalTv.setText("¥" + String.format("%.2f", amountDouble));
                    }
                } else {
                    mHongbaoTotalTv.setText("¥0.00");
                }
            }
        }
    }

    /**
     * Shows a centered short toast, but at most one per second. Further calls in that window are
     * dropped.
     */
    private void showWarnView(String message) {
        if (System.currentTimeMillis() - mLastShowToastTime > 1000) {
            mLastShowToastTime = System.currentTimeMillis();
            Toast toast = Toast.makeText(SendHongbaoActivity.this, message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

    }

    private long mLastShowToastTime = 0;

    private void hideWarnView() {
    }

    /**
     * Posted to mHandler so the toast and finish run on the activity's thread. Once the payment
     * succeeds the form is left rather than reset.
     */
    @Override
    public void onPaySuccess() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                //即派发红包成功
                Toast.makeText(SendHongbaoActivity.this, "发送成功", Toast.LENGTH_SHORT).show();

                finish();
            }
        });
    }

    /**
     * Falls back to a generic payment-failed message when the info is empty or the code is not
     * positive. It then re-enables the send button and hides the progress, which lets the user try
     * again.
     */
    @Override
    public void onPayError(final int code, final String info) {
        WxLog.w(TAG, "code:" + code + "  " + info);
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (TextUtils.isEmpty(info) || code <= 0) {
                    Toast.makeText(SendHongbaoActivity.this, "付款失败，请重新支付", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SendHongbaoActivity.this, info, Toast.LENGTH_SHORT).show();
                }

                //恢复红包发送按钮
                mHongbaoSendTv.setEnabled(true);
                hideSendProgress();
            }
        });
    }

    /**
     * Shows the info text whenever it is non-empty, whatever the code. Otherwise it shows the
     * server_busy string. It restores the send button and progress like onPayError.
     */
    @Override
    public void onCreateHongbaoError(final int code, final String info) {
        WxLog.w(TAG, "code:" + code + "  " + info);
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (!TextUtils.isEmpty(info) && code > 0) {
                    Toast.makeText(SendHongbaoActivity.this, info, Toast.LENGTH_SHORT).show();
                } else if (!TextUtils.isEmpty(info)) {
                    Toast.makeText(SendHongbaoActivity.this, info, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SendHongbaoActivity.this, R.string.server_busy, Toast.LENGTH_SHORT).show();
                }

                //恢复红包发送按钮
                mHongbaoSendTv.setEnabled(true);
                hideSendProgress();
            }
        });
    }

    /**
     * The progress layout is shown by the send click and hidden only by the two error callbacks.
     */
    private void hideSendProgress() {
        mSendHongbaoProgressLayout.setVisibility(View.GONE);
    }

    private void showSendProgress() {
        mSendHongbaoProgressLayout.setVisibility(View.VISIBLE);
    }
}
