/*
 * Full-screen dialog that shows one care or reward red packet. init stores the user context,
 * packet id, nick, subType and scroll flag. onCreate decides whether the current user is the
 * packet's nick, and onViewCreated fetches the packet details. The details callback posts to the
 * main thread. There the layout switches between an overtime notice and the amount view, the
 * status line is filled in, and the amount is either animated by MoneyNumberScrollView or set
 * directly. Every close path runs a 300 ms fade before a guarded dismiss.
 */
package com.alibaba.mobileim.ui.hongbao.carehongbao;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.lib.model.hongbao.QueryHongbaoDetailsResponse;
import com.alibaba.mobileim.lib.presenter.hongbao.HongbaoKitProcesser;
import com.alibaba.mobileim.ui.hongbao.OpenHongbaoPresenter;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.openim.hongbao.R;
import com.alibaba.wxlib.util.AppMonitorWrapper;

/**
 * 开着红包界面
 */
public class CheckCareHongBaoDialogFragment extends DialogFragment implements View.OnClickListener, MoneyNumberScrollView.MoneyNumberScrollListener {

    private static final String TAG = "CheckCareHongBaoDialogFragment";

    private UserContext mUserContext;
    private Activity mActivity;
    private View mView;
    private String mHongbaoUniqueId;
    private String mHongbaoUserNick;
    private LayoutInflater mInflater;
    /**
     * Set for real in onCreate from the nick comparison; the initial 2 only holds until then.
     */
    private int mType = 2;//1是发出去的情况，2是他人发来的情况
    private RelativeLayout cancelBtn;
    /**
     * Main-looper handler used to move detail results, error toasts and dismissal onto the UI
     * thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    private TextView statusTip;
    private TextView scrollTip;
    private LinearLayout mainLayout;
    private MoneyNumberScrollView moneyNumberScrollView;
    private LinearLayout showLayout;
    private LinearLayout controlBtnLayout;
    private RelativeLayout overtimeTipLayout;
    /**
     * Set by init. It is only acted on in handleTakenAmount, and only when mType is 2.
     */
    private boolean needScroll = false;
    /**
     * 2 selects the care title and passes true into MoneyNumberScrollView.init; 1 selects the
     * reward title.
     */
    private int subType = 2;
    private TextView title;
    /**
     * Four-argument form: the same as calling the five-argument init with needScroll false.
     */
    public void init(UserContext userContext, String hongbaoUniqueId, String hongbaoUserNick, int subType) {
        init(userContext, hongbaoUniqueId, hongbaoUserNick, subType, false);
    }

    /**
     * Must be called before the fragment is shown, because onCreate and queryHongBaoDetail read
     * these fields. A fragment recreated by the system gets none of them, so mUserContext stays
     * null and queryHongBaoDetail dismisses it.
     */
    public void init(UserContext userContext, String hongbaoUniqueId, String hongbaoUserNick, int subType,boolean needScroll) {
        mUserContext = userContext;
        mHongbaoUniqueId = hongbaoUniqueId;
        mHongbaoUserNick = hongbaoUserNick;
        this.needScroll = needScroll;
        this.subType = subType;
        WxLog.i(TAG, "CheckCareHongBaoDialogFragment init,mUserContext=" + mUserContext
                + ",mHongbaoUniqueId=" + mHongbaoUniqueId + ",mHongbaoUserNick=" + mHongbaoUserNick + ",subType=" + subType + ",needScroll=" + needScroll);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No-title full-screen theme, so the custom layout covers the whole window.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_NoTitleBar_Fullscreen);
        // Same normalised-id comparison as in CareHongBaoHandler. If the nick maps to the current
        // user's id, this is the sender's view (mType 1); otherwise it is the receiver's view
        // (mType 2).
        if (mHongbaoUserNick != null && AccountUtils.tbIdToHupanId(mHongbaoUserNick).equals(AccountUtils.tbIdToHupanId(mUserContext.getLongUserId()))) {
            mType = 1;
        } else {
            mType = 2;
        }
        WxLog.i(TAG, "onCreate mType=" + mType);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the inflater fallback, the finishing check in hideDialogFragment and the
        // status-tip click; it is cleared again in onDetach.
        this.mActivity = activity;
        WxLog.i(TAG, "SendCareHongBaoDialogFragment onAttach");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mActivity = null;
        WxLog.i(TAG, "SendCareHongBaoDialogFragment onDetach");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window is configured first, then the views are inflated, and only then is the key
        // listener attached to the inflated root.
        initDialogWindow();
        initView(inflater);
        mView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    hideDialogFragmentAnimate();
                }
                // Returns true for every key, so all key events reaching the root view are
                // consumed; only back starts the fade-out.
                return true;
            }
        });
        // The content starts fully transparent and fades in over 300 ms.
        mainLayout.setAlpha(0);
        mainLayout.animate().alpha(1).setDuration(300).start();
        return mView;
    }

    /**
     * 设置dialogFragment属性
     */
    private void initDialogWindow() {
        // Centred and stretched to match the parent in both directions. The ColorDrawable(0) is
        // fully transparent, so only the layout's own background is visible.
        getDialog().getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.x = 0;
        getDialog().getWindow().setAttributes(lp);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    private void initView(LayoutInflater inflater) {
        if (inflater != null) {
            mInflater = inflater;
        } else {
            mInflater = LayoutInflater.from(mActivity);
        }
        mView = mInflater.inflate(R.layout.aliwx_chatting_check_care_hongbao_fragment, null);
        mView.setWillNotDraw(false);
        // A tap on the root outside any clickable child fades the dialog out and dismisses it.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialogFragmentAnimate();
            }
        });
        allFindViewById();
        cancelBtn.setOnClickListener(this);

        initTitle();

        // Scrolling stays disabled until handleTakenAmount initialises the view with an amount.
        moneyNumberScrollView.setEnableScroll(false);
    }

    private void initTitle(){
        // Any subType other than 1 or 2 is only logged, and the title keeps the text from the
        // layout.
        if(subType == 2){
            title.setText("关怀红包");
        } else if(subType == 1){
            title.setText("打赏红包");
        } else {
            WxLog.i(TAG,"initView contact wrong,subType=" + subType + ",userId=" + mHongbaoUserNick );
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The query starts only after the views exist, because its success path writes into them.
        queryHongBaoDetail();
    }

    private void queryHongBaoDetail() {
        // Happens when init was never called, for example after the system recreates the fragment.
        if (mUserContext == null) {
            WxLog.w(TAG, "queryHongBaoDetail mUserContext is null, dismiss");
            dismissAllowingStateLoss();
            return;
        }
        mOpenHongbaoPresenter = new OpenHongbaoPresenter();
        // The result is delivered to mOpenHongbaoInitCallback, which stores it and triggers the UI
        // update.
        mOpenHongbaoPresenter.queryHongbaoDetails(mUserContext.getIMCore().getWxAccount(), mHongbaoUniqueId, 1, null, mHongbaoUserNick, mOpenHongbaoInitCallback);
    }

    private QueryHongbaoDetailsResponse mQueryHongbaoDetailsResponse;
    IWxCallback mOpenHongbaoInitCallback = new IWxCallback() {
        @Override
        public void onSuccess(Object... result) {
            // The response is kept in a field and read later by the posted Runnable. Any other
            // payload is only logged, and the layout keeps its inflated visibility.
            if (result != null && result.length > 0 && result[0] instanceof QueryHongbaoDetailsResponse) {
                mQueryHongbaoDetailsResponse = (QueryHongbaoDetailsResponse) result[0];
                onGetOpenHongbaoDetailSuccess();
            } else {
                WxLog.i(TAG, "queryHongbaoDetails onSuccess,but result=" + result);
            }
        }

        @Override
        public void onError(int errCode, final String info) {
            WxLog.w(TAG, "queryHongbaoDetails onError code=" + errCode + ",info=" + info);
            // The toast is posted to the main thread because the callback's thread is not known.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(info)) {
                        Toast.makeText(IMChannel.getApplication(),
                                IMChannel.getApplication().getString(R.string.aliwx_hongbao_query_hongbao_detail_fail),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(IMChannel.getApplication(),
                                info,
                                Toast.LENGTH_SHORT).show();
                    }
                    String errorString = "queryHongbaoDetailInit onError >> code = " + errCode + "; info = " + info;

                }
            });
        }

        @Override
        public void onProgress(int i) {

        }
    };

    private void onGetOpenHongbaoDetailSuccess() {
        // All view changes run in a Runnable on the main thread and read the response saved in the
        // field.
        if (mQueryHongbaoDetailsResponse != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {


                    WxLog.d(TAG, "mQueryHongbaoDetailsResponse.getMsg="+mQueryHongbaoDetailsResponse.getMsg());
                    int mHongbaoStatus = mQueryHongbaoDetailsResponse.getStatus();

                    WxLog.d(TAG, "onGetOpenHongbaoDetailSuccess mType=" + mType + ",mHongbaoStatus=" + mHongbaoStatus);
                    // A receiver with status 3 sees only the overtime notice. Every other
                    // combination shows the amount and control layouts.
                    if (mType == 2 && mHongbaoStatus == 3) {
                        overtimeTipLayout.setVisibility(View.VISIBLE);
                        showLayout.setVisibility(View.GONE);
                        controlBtnLayout.setVisibility(View.GONE);
                    } else {
                        showLayout.setVisibility(View.VISIBLE);
                        controlBtnLayout.setVisibility(View.VISIBLE);
                        overtimeTipLayout.setVisibility(View.GONE);
                        scrollTip.setText(mQueryHongbaoDetailsResponse.getNote());
                        // total_amount is divided by 100, so a value of 520 is shown as 5.2.
                        handleTakenAmount(mQueryHongbaoDetailsResponse.getTotal_amount() / 100d);
                        if (mType == 2) {
                            // For a receiver with status 4, the text after the fixed prefix is
                            // coloured white and underlined, and the view becomes clickable. A
                            // child user is told the money went to the main account's bound
                            // account. Other receiver statuses leave statusTip as inflated.
                            if (mType == 2 && mHongbaoStatus == 4) {
                                String zfb = isChildUser()? "主账号绑定的支付宝账号":"绑定的支付宝账号";
                                SpannableString spannableString = new SpannableString("钱已存至 " + zfb);
                                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), "钱已存至 ".length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                spannableString.setSpan(new UnderlineSpan(), "钱已存至 ".length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                statusTip.setText(spannableString);
                                statusTip.setOnClickListener(CheckCareHongBaoDialogFragment.this);
                            } else if (mType == 2 && mHongbaoStatus == 3) {
                                statusTip.setText("红包已经过期");
                            }
                        } else {
                            // Sender view: status 4 means the other side has taken it, status 3
                            // means it timed out and was refunded, and any other status reads as
                            // still waiting.
                            if (mHongbaoStatus == 4) {
                                statusTip.setText("对方已领取");
                            } else if (mHongbaoStatus == 3) {
                                statusTip.setText("红包领取超时，钱已退回支付宝");
                            } else {
                                statusTip.setText("等待对方领取");
                            }
                        }
                    }

                }
            });
        }
    }

    private boolean isChildUser() {
        boolean isChild = false;
        if (mUserContext != null) {
            String userId = mUserContext.getLongUserId();
            // A user id containing a colon, such as "shop:staff", counts as a child account. A
            // null or empty id counts as not a child.
            isChild = !TextUtils.isEmpty(userId) && userId.indexOf(":") != -1;
        }
        return isChild;
    }

    @Override
    public void onScrollStart() {
        scrollTip.setAlpha(0);
        statusTip.setAlpha(0);

    }

    @Override
    public void onScrollEnd(float moneyNumber, String msg) {
        scrollTip.animate().alpha(1).setDuration(300).start();
        statusTip.animate().alpha(1).setDuration(300).start();
    }

    public void handleTakenAmount(double amount) {
        // Example: a receiver with amount 5.2 and needScroll true gets the animated scroll with a
        // greeting. A sender, or needScroll false, gets a static 5.2. An amount of 0 or less
        // leaves the scroll view untouched.
        if (mType == 2 && amount > 0 && needScroll) {
            // The subType check is passed as a boolean: true only for subType 2.
            moneyNumberScrollView.init(subType == 2?true:false, (float) amount, "恭喜发财");
            moneyNumberScrollView.setmMoneyNumberScrollListener(this);
            moneyNumberScrollView.startScroll();
        } else if (amount > 0) {
            moneyNumberScrollView.init(subType == 2?true:false);
            moneyNumberScrollView.setText((float) amount);
        }
    }


    private OpenHongbaoPresenter mOpenHongbaoPresenter;

    private void allFindViewById() {
        mainLayout = (LinearLayout) mView.findViewById(R.id.main_layout);
        showLayout = (LinearLayout) mView.findViewById(R.id.show_layout);
        controlBtnLayout = (LinearLayout) mView.findViewById(R.id.control_btn_layout);
        statusTip = (TextView) mView.findViewById(R.id.status_tip);
        cancelBtn = (RelativeLayout) mView.findViewById(R.id.close_btn);
        scrollTip = (TextView) mView.findViewById(R.id.scroll_tip);
        title = (TextView) mView.findViewById(R.id.title);
        moneyNumberScrollView = (MoneyNumberScrollView) mView.findViewById(R.id.number_scroll);
        overtimeTipLayout = (RelativeLayout) mView.findViewById(R.id.overtime_tip);
    }

    /**
     * dialog动画隐藏
     */
    private void hideDialogFragmentAnimate() {
        // Posted so it can be called from any thread. If there is no view yet, the dialog is
        // dismissed at once without a fade.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mView == null) {
                    hideDialogFragment();
                } else {
                    mView.animate().alpha(0).setDuration(300).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The dismissal is posted again, so it runs after the animator's
                            // listener has returned.
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    hideDialogFragment();
                                }
                            });
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    }).start();
                }
            }
        });
    }

    public void hideDialogFragment() {
        // Returns silently when the fragment is detached, its activity is finishing, the manager
        // is destroyed, or the dialog is no longer visible, so a second close tap after dismissal
        // does nothing.
        if (getFragmentManager() == null || getHost() == null || mActivity.isFinishing() || getFragmentManager().isDestroyed() || !this.isVisible()) {
            return;
        }
        try {
            // dismissAllowingStateLoss lets the dismiss go through even after state has been
            // saved. Any exception is reported to monitoring with fixed labels rather than thrown.
            dismissAllowingStateLoss();
        } catch (Exception e) {
            AppMonitorWrapper.alarmCommitFailWithNetStatus("hide_PhotoQuickPickDialogFragment", "hide", "-101", "hide dialog fail");
        }
    }

    public void showDialogFragment(FragmentManager fragmentManager, String tag) {
        // Skips the show when this instance is already added or visible, or when no manager is
        // given, so repeated calls never show it twice.
        if (isAdded() || fragmentManager == null || isVisible()) {
            return;
        }
        show(fragmentManager, tag);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // close_btn gets this listener in initView. status_tip gets it only in the receiver
        // status-4 branch, so only that text opens the packet list.
        if (i == R.id.close_btn) {
            hideDialogFragmentAnimate();

        } else if (i == R.id.status_tip) {
            // Needs both an attached activity and a user context; otherwise the click is only
            // logged.
            if (mActivity != null && mUserContext != null) {
                HongbaoKitProcesser.startMyHongbaoActivity(mActivity, mUserContext);
            } else {
                WxLog.d(TAG, "ClickAbleSpan mActivity=" + mActivity + ",mUserContext=" + mUserContext);
            }
        }
    }
}
