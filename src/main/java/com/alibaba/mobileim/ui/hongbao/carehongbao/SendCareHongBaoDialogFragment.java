/*
 * Presents a full-screen dialog where a scrolling number view picks a random red-packet amount and
 * greeting, then sends that packet to the receiver through SendHongbaoPresenter. The caller must
 * call init before the view is created and then show it with showDialogFragment; onCreateView
 * sizes the window, inflates the layout and sets up the scroll view. The scroll view reports back
 * through onScrollStart and onScrollEnd, which keep the chosen amount and greeting in fields that
 * the send button later reads. The presenter answers through onPaySuccess, onPayError or
 * onCreateHongbaoError: success closes the dialog with a fade, and both errors show a toast and
 * re-enable the send button.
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
import android.text.TextUtils;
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
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.ui.hongbao.SendHongbaoContract;
import com.alibaba.mobileim.ui.hongbao.SendHongbaoPresenter;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.openim.hongbao.R;
import com.alibaba.wxlib.util.AppMonitorWrapper;

/**
 * 关怀/打赏红包发送界面
 */

public class SendCareHongBaoDialogFragment extends DialogFragment implements View.OnClickListener, SendHongbaoContract.View,
        MoneyNumberScrollView.MoneyNumberScrollListener {

    /**
     * Set in onAttach and cleared in onDetach; it is the inflater fallback in initView, the
     * activity handed to the presenter, and the finishing check in hideDialogFragment.
     */
    private Activity mActivity;
    private RelativeLayout cancelBtn;
    private LinearLayout changeBtn;
    private TextView sendBtn;
    private View mView;
    private LayoutInflater mInflater;
    private UserContext mUserContext;
    private LinearLayout mainLayout;
    private String receiver;
    private IWxContact contact;
    private MoneyNumberScrollView mMoneyNumberScrollView;
    private LinearLayout controlBtnLayout;
    private TextView scrollTip;
    private TextView title;
    private static final String TAG = "SendCareHongBaoDialogFragment";
    /**
     * Amount in hundredths, as stored by onScrollEnd; it stays 1 until a scroll has ended.
     */
    private long amountLong = 1;//滚动到的红包金额
    private String greetingsString = "恭喜发财";//底下把滚动到的红包祝福语拿出来
    private SendHongbaoPresenter mSendHongbaoPresenter;

    /**
     * Bound to the main looper, so every Runnable posted here touches views on the UI thread,
     * whatever thread the callback came from.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    public SendCareHongBaoDialogFragment() {
    }

    /**
     * Must run before the fragment's view is created, because initView reads mUserContext; a
     * fragment restored without it is dismissed. receiver is the id that the red packet is sent to.
     */
    public void init(UserContext userContext, String userId) {
        mUserContext = userContext;
        receiver = userId;
        WxLog.i(TAG, "SendCareHongBaoDialogFragment init,mUserContext=" + mUserContext + ",receiver=" + receiver);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title full-screen theme lets the layout cover the whole screen; initDialogWindow
        // then clears the window background.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_NoTitleBar_Fullscreen);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        WxLog.i(TAG, "SendCareHongBaoDialogFragment onAttach");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
        WxLog.i(TAG, "SendCareHongBaoDialogFragment onDetach");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null leaves no content view, and dismissAllowingStateLoss does not throw if
        // the activity state was already saved.
        if (mUserContext == null) {
            WxLog.w(TAG, "onCreateView mUserContext is null, dismiss");
            dismissAllowingStateLoss();
            return null;
        }
        initDialogWindow();
        initView(inflater);
        // The listener returns true for every key, so all key events are consumed here; only Back
        // does anything, and it starts the fade-out close.
        mView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    hideDialogFragmentAnimate();
                }
                return true;
            }
        });

        // mainLayout fades in from fully transparent over 300 ms each time the view is created.
        mainLayout.setAlpha(0);
        mainLayout.animate().alpha(1).setDuration(300).start();
        return mView;
    }


    private void initDialogWindow() {
        getDialog().getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        // Match-parent width and height make the window fill the screen, and the transparent
        // background set below lets the layout's own colors show.
        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.x = 0;
        getDialog().getWindow().setAttributes(lp);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void initView(LayoutInflater inflater) {
        if (inflater != null) {
            mInflater = inflater;
        } else {
            mInflater = LayoutInflater.from(mActivity);
        }
        // Inflated with a null parent, so the root's layout_ params from the XML are not applied;
        // the size comes from initDialogWindow instead.
        mView = mInflater.inflate(R.layout.aliwx_chatting_send_care_hongbao_fragment, null);
        mView.setWillNotDraw(false);


        // 点击空白区域关闭当前窗口
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialogFragmentAnimate();
            }
        });


        allFindViewById();
        cancelBtn.setOnClickListener(this);
        changeBtn.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        // The contact is looked up by the logged-in account's own id from mUserContext, not by
        // receiver; its seller flag picks the title here, the scroll view mode below and the send
        // type in handleSendBtnClick.
        contact = mUserContext.getIMCore().getWXContactManager().getContact(mUserContext.getLongUserId());

        // A seller gets the care title and a non-seller the reward title; a null contact keeps the
        // layout's title and is only logged.
        if (contact != null && contact.isSeller()) {
            title.setText("关怀红包");
        } else if (contact != null && !contact.isSeller()) {
            title.setText("打赏红包");
        } else {
            WxLog.i(TAG, "initView contact wrong,contact=" + contact + ",userId=" + receiver);
        }
        // The send and change buttons stay invisible until the first onScrollEnd fades them in.
        controlBtnLayout.setAlpha(0);
        mMoneyNumberScrollView.setmMoneyNumberScrollListener(this);
        // A null contact is treated like a non-seller here, although handleSendBtnClick then sends
        // type 0 for it.
        mMoneyNumberScrollView.init(contact != null && contact.isSeller());

    }

    private void allFindViewById() {
        mainLayout = (LinearLayout) mView.findViewById(R.id.main_layout);
        changeBtn = (LinearLayout) mView.findViewById(R.id.change_btn_layout);
        sendBtn = (TextView) mView.findViewById(R.id.send_btn);
        cancelBtn = (RelativeLayout) mView.findViewById(R.id.close_btn);
        mMoneyNumberScrollView = (MoneyNumberScrollView) mView.findViewById(R.id.number_scroll);
        scrollTip = (TextView) mView.findViewById(R.id.scroll_tip);
        controlBtnLayout = (LinearLayout) mView.findViewById(R.id.control_btn_layout);
        title = (TextView) mView.findViewById(R.id.title);
    }

    /**
     * 关闭窗口动画
     */
    private void hideDialogFragmentAnimate() {
        // Posting to the main looper lets this be called from any thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // With no view there is nothing to fade, so the dialog closes at once; otherwise
                // the whole view fades over 300 ms and the close is posted after the animation
                // ends.
                if (mView == null) {
                    hideDialogFragment();
                } else {
                    mView.animate().alpha(0.f).setDuration(300).setListener(new Animator.AnimatorListener() {
                        public void onAnimationStart(Animator animation) {
                        }

                        public void onAnimationEnd(Animator animation) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    hideDialogFragment();
                                }
                            });
                        }

                        public void onAnimationCancel(Animator animation) {
                        }

                        public void onAnimationRepeat(Animator animation) {
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * 关闭dialog
     */
    public void hideDialogFragment() {
        // The checks run left to right, so the fragment manager and host are confirmed before the
        // activity and manager state are read; nothing is dismissed while the activity finishes or
        // the manager is destroyed.
        if (getFragmentManager() != null && getHost() != null &&
                !mActivity.isFinishing() && !getFragmentManager().isDestroyed()) {
            if (isVisible()) {
                try {
                    // Any exception from the dismiss is reported to AppMonitorWrapper instead of
                    // being thrown.
                    dismissAllowingStateLoss();
                } catch (Exception e) {
                    AppMonitorWrapper.alarmCommitFailWithNetStatus("hide_PhotoQuickPickDialogFragment", "hide", "-101", "hide dialog fail");
                }
            }
        }
    }

    /**
     * 展示dialog
     *
     * @param manager
     * @param tag
     */
    public void showDialogFragment(FragmentManager manager, String tag) {
        // Showing only when not yet added and not visible keeps a second call from adding the same
        // fragment twice.
        if (!isAdded() && manager != null && !isVisible()) {
            show(manager, tag);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.send_btn) {
            handleSendBtnClick();
        } else if (id == R.id.change_btn_layout) {
            handleChangeBtnClick();
        } else if (id == R.id.close_btn) {
            hideDialogFragmentAnimate();
        }
    }

    @Override
    public void setPresenter(SendHongbaoContract.Presenter presenter) {

    }


    /**
     * 点击更换金额按钮
     */
    private void handleChangeBtnClick() {
        WxLog.w(TAG, "handleChangeBtnClick");
        // Re-initializing before startScroll resets the scroll view to the same mode chosen in
        // initView before each new spin.
        mMoneyNumberScrollView.init(contact != null && contact.isSeller());
        mMoneyNumberScrollView.startScroll();
    }

    /**
     * 点击发送红包按钮
     */
    private void handleSendBtnClick() {
        WxLog.w(TAG, "handleSendBtnClick amountLong=" + amountLong + ",greetingsString=" + greetingsString + ",receiver=" + receiver);
        // Stays disabled until onPayError or onCreateHongbaoError re-enables it; on success the
        // dialog closes, so repeated taps cannot start a second send.
        sendBtn.setEnabled(false);
        // Type 2 for a seller contact, 1 for a non-seller; 0 stays when no contact was found.
        int type = 0;
        if (contact != null && contact.isSeller()) {
            type = 2;
        } else if (contact != null && !contact.isSeller()) {
            type = 1;
        } else {//找不到联系人关系
            WxLog.i(TAG, "handleSendBtnClick contact wrong,contact=" + contact + ",userId=" + receiver);
        }
        // A new presenter is built on every send, bound to the current activity and to this view
        // for its callbacks.
        mSendHongbaoPresenter = new SendHongbaoPresenter(mActivity, this);
        mSendHongbaoPresenter.handleSendHongbao(mUserContext.getIMCore().getWxAccount(), amountLong, 0, 1, greetingsString, receiver, mActivity, type);
    }



    /**
     * 红包支付成功
     */
    @Override
    public void onPaySuccess() {
        WxLog.w(TAG, "onPaySuccess");
        // hideDialogFragmentAnimate posts again itself, so the fade starts two posts later on the
        // main thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                hideDialogFragmentAnimate();
            }
        });
    }

    /**
     * 支付失败
     * @param code
     * @param info
     */
    @Override
    public void onPayError(final int code,final String info) {
        WxLog.w(TAG, "onPayError code=" + code + ",info=" + info);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The server text is shown only when it is non-empty and the code is positive; any
                // other case falls back to the generic pay-error string.
                if (!TextUtils.isEmpty(info) && code > 0) {
                    Toast.makeText(IMChannel.getApplication(), info, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(IMChannel.getApplication(), R.string.pay_error, Toast.LENGTH_SHORT).show();
                }
                // Re-enabling lets the user try again after the failure.
                sendBtn.setEnabled(true);
            }
        });
    }

    /**
     * 创建红包失败
     *
     * @param code
     * @param info
     */
    @Override
    public void onCreateHongbaoError(final int code, final String info) {
        WxLog.w(TAG, "onCreateHongbaoError code=" + code + ",info=" + info);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The first two branches show the same text, so any non-empty info is shown
                // whatever the code; only empty info uses the server-busy string.
                if (!TextUtils.isEmpty(info) && code > 0) {
                    Toast.makeText(IMChannel.getApplication(), info, Toast.LENGTH_SHORT).show();
                } else if (!TextUtils.isEmpty(info)) {
                    Toast.makeText(IMChannel.getApplication(), info, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(IMChannel.getApplication(), R.string.server_busy, Toast.LENGTH_SHORT).show();
                }
                sendBtn.setEnabled(true);
            }
        });
    }

    // 数字开始滚动
    @Override
    public void onScrollStart() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                scrollTip.setText("心意随机中...");
                // The change button stays disabled until onScrollEnd, so a new spin cannot start
                // while one is running.
                changeBtn.setEnabled(false);
            }
        });
    }

    @Override
    public void onScrollEnd(final float money, final String text) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // For example, 1.5 becomes 150. The value is rounded to the nearest hundredth.
                amountLong = Math.round(money * 100);
                // These two fields are what handleSendBtnClick sends, so the last finished scroll
                // decides the packet.
                greetingsString = text;
                changeBtn.setEnabled(true);
                scrollTip.setText(text);
                // Alpha is exactly 0 only from initView, so the button row fades in on the first
                // finished scroll and later scrolls leave it as it is.
                if (controlBtnLayout.getAlpha() == 0) {
                    controlBtnLayout.animate().setDuration(500).alpha(1f).start();
                }
            }
        });
    }
}
