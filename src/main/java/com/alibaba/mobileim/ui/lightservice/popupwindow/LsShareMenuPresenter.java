/*
 * Shows a bottom share menu built on PopupMenuPresenter and sends each button press to the
 * ShareSDK given at construction. A showShareWindow variant inflates ls_popup_window_share and
 * sets the title and cancel text. It then wires click handlers through one of two initView
 * overloads, lets makeShareView hide targets whose apps are missing from the SDK's app list, and
 * hands the view to showPopMenu. WX and PYQ shares can show a full-screen loading dialog, which
 * mCallback closes when the SDK reports success or error; tapping the dialog or pressing back
 * cancels through the SDK. With the tao-password option, the weixin buttons first request a
 * password from TPShareHandler and show it in a confirm dialog before sharing.
 */
package com.alibaba.mobileim.ui.lightservice.popupwindow;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.sharesdk.ShareSDK;
import com.alibaba.mobileim.gingko.sharesdk.data.ShareData;
import com.alibaba.mobileim.gingko.utils.LsTbsWrapper;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.wxlib.util.SysUtil;
import com.taobao.taopassword.data.TPPasswordResponse;
import com.taobao.taopassword.data.TPInputContent;
import com.taobao.taopassword.listener.TPShareActionListener;
import com.taobao.taopassword.listener.TPShareListener;
import com.taobao.taopassword.listener.TPShareHelper;
import com.taobao.taopassword.type.TPAction;
import com.taobao.taopassword.type.TPTargetType;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Inherits showPopMenu, hidePopMenu and the isNeedBg flag from PopupMenuPresenter; isNeedBg also
 * decides whether the loading dialog appears for WX and PYQ shares.
 */
public class LsShareMenuPresenter extends PopupMenuPresenter {

	private static final String TAG ="LsShareMenuPresenter";

	/**
	 * Click-type codes accepted by the constructor and held in clickType.
	 */
	public static final int LS_COURSE_FEEDBACK_CLICK_TYPE = 1;
	public static final int LS_ACT_DETAIL_CLICK_TYPE = 2;
	public static final int LS_WEBVIEW_CLICK_TYPE = 3;
    public static final int LS_ORDER_DETAIL_CLICK_TYPE=4;

	public static final int PYQ_TYPE =3;
    public static final int WEIBO_TYPE = 1;
    public static final int QQ_TYPE = 2;
    public static final int WX_TYPE = 4;


	private int clickType;
	/**
	 * Bound to the main looper, so posted work runs on the UI thread; it also runs the 800 ms
	 * delayed menu in showShareWindowForFeedback.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Full-screen loading dialog, built once on first use and reused for later shares.
     */
    private Dialog mLoadingView;
	private ShareSDK mShareSDK;
	private Activity mActivity;
	private final String mPage;

    /**
     * Result listener passed to shareToWX and shareToPYQ; success and error both close the loading
     * dialog, and an error also shows the SDK's message.
     */
    IWxCallback mCallback = new IWxCallback() {

        @Override
        public void onSuccess(Object... results) {
            hideLoadingView();
        }

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onError(int code, final String msg) {
            hideLoadingView();
            // The Toast is posted to mHandler so it is created on the main thread whichever thread
            // calls onError.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }

    };

    /**
     * @param page 当前页的页面名，用于在Tbs中进行埋点
     */
    public LsShareMenuPresenter(Activity activity, int clickType,String page,ShareSDK sdk) {
        // The base class keeps the activity as mContext; mActivity holds the same reference for
        // building dialogs and checking whether the activity is finishing.
        super(activity);
        this.mActivity = activity;
        mShareSDK = sdk;
        this.clickType = clickType;
        mPage = page;
    }



	/**
	 * Creates the loading dialog lazily and shows it unless the activity is finishing; calling it
	 * while the dialog is already visible does nothing.
	 */
	private void showLoadingView(){
		if (mLoadingView == null){
			View loadingView = View.inflate(mContext, R.layout.common_popup_bg, null);
			loadingView.findViewById(R.id.loading_image).setVisibility(View.VISIBLE);
			loadingView.findViewById(R.id.loading_text).setVisibility(View.VISIBLE);
			mLoadingView = new Dialog(mActivity, android.R.style.Theme_NoTitleBar_Fullscreen);
			mLoadingView.getWindow().setBackgroundDrawableResource(R.color.common_alpha_black);
			mLoadingView.setContentView(loadingView);
            // Tapping anywhere on the overlay or pressing back cancels the share: the dialog
            // closes, a cancel toast shows and the SDK is flagged through setmIsCancle(true).
            loadingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideLoadingView();
                    NotificationUtils.showToast(R.string.cancel_share, mContext);
                    mShareSDK.setmIsCancle(true);
                }
            });
            mLoadingView.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean result = false;
                    // Only the back key is consumed; other keys return false and keep their
                    // default handling.
                    if (KeyEvent.KEYCODE_BACK == keyCode){
                        hideLoadingView();
                        NotificationUtils.showToast(R.string.cancel_share, mContext);
                        mShareSDK.setmIsCancle(true);
                        result = true;
                    }
                    return result;
                }
            });

		}
		// The show is skipped while the activity is finishing, and hideLoadingView applies the
		// same check before dismissing.
		if(mActivity!=null&&!mActivity.isFinishing()){
		    if (!mLoadingView.isShowing()){
	            mLoadingView.show();
	        }
		}
	}

	/**
	 * Does nothing when no dialog exists, when it is already hidden or when the activity is
	 * finishing, so several callbacks can call it in turn.
	 */
	private void hideLoadingView(){
		if (mActivity!=null&&!mActivity.isFinishing()){
			if (mLoadingView != null && mLoadingView.isShowing()){
				mLoadingView.dismiss();
			}
		}
	}

    /**
     * 初始化控件事件处理。
     * @param isUseWeixinSdk 是否使用微信sdk。
     */
    private void initView(View parent,
                          final boolean isUseWeixinSdk,
                          ShareData shareData) {
        // Each of the four targets is shown only when shareData has data for it; makeShareView
        // runs afterwards and can only hide more buttons, never bring back one hidden here.
        TextView mShareToWeixinFriend = (TextView) parent
                .findViewById(R.id.weixin_friends_layout);
		mShareToWeixinFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// Every button records two click events under mPage, one with a code name and one
				// with a text label, before it acts.
				LsTbsWrapper.ctrlClickedButton(mPage, "QFW_Click_ShareWeixin");
                LsTbsWrapper.ctrlClickedButton(mPage, "分享到微信");
                mShareSDK.shareToWX(mCallback,isUseWeixinSdk);
                hidePopMenu();
				// In this overload the loading dialog appears after the menu is hidden, and only
				// when the base is set to use a background.
				if (isNeedBg()) {
                    showLoadingView();
                }
            }
        });
        if (shareData.getmShareToWeixinSessionData() != null){
        	mShareToWeixinFriend.setVisibility(View.VISIBLE);
        }else{
        	mShareToWeixinFriend.setVisibility(View.GONE);
        }
        TextView mShareToweixinCircle = (TextView) parent
                .findViewById(R.id.weixin_circle_layout);
		mShareToweixinCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LsTbsWrapper.ctrlClickedButton(mPage, "分享到朋友圈");
				LsTbsWrapper.ctrlClickedButton(mPage, "QFW_Click_ShareWeixinQuan");
                mShareSDK.shareToPYQ(mCallback,isUseWeixinSdk);
                hidePopMenu();
				if (isNeedBg()) {
                    showLoadingView();
                }
            }
        });
        if (shareData.getmShareToWeixinTimelineData() != null){
        	mShareToweixinCircle.setVisibility(View.VISIBLE);
        }else{
        	mShareToweixinCircle.setVisibility(View.GONE);
        }
        TextView mShareToQQ = (TextView) parent.findViewById(R.id.qq_layout);
		mShareToQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LsTbsWrapper.ctrlClickedButton(mPage, "分享到QQ");
				LsTbsWrapper.ctrlClickedButton(mPage, "QFW_Click_ShareQQ");
                // QQ and WeiBo shares take no callback, so they never show the loading dialog.
                mShareSDK.shareToQQ();
                hidePopMenu();
            }
        });
        if (shareData.getmShareToQQData() != null){
        	mShareToQQ.setVisibility(View.VISIBLE);
        }else{
        	mShareToQQ.setVisibility(View.GONE);
        }
        TextView mShareToSinaWeibo = (TextView) parent
                .findViewById(R.id.sina_weibo_layout);
		mShareToSinaWeibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LsTbsWrapper.ctrlClickedButton(mPage, "分享到微博");
				LsTbsWrapper.ctrlClickedButton(mPage, "QFW_Click_ShareWeibo");
                mShareSDK.shareToWeiBo(mActivity);
                hidePopMenu();
            }
        });
        if (shareData.getmShareToWeiboData() != null){
        	mShareToSinaWeibo.setVisibility(View.VISIBLE);
        }else{
        	mShareToSinaWeibo.setVisibility(View.GONE);
        }
        // The cancel row only closes the menu.
        TextView mShareTo = (TextView) parent.findViewById(R.id.cancle_share);
        mShareTo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hidePopMenu();

            }
        });
    }
    /**
     * Unlike the shareData overload, this one never sets button visibility from share data;
     * availability comes from makeShareView and, for the copy row, from showShareWindow.
     */
    private void initView(View parent, final boolean isUseWeixinSdk,
                          final boolean isUseTaoPasswordForWeixin) {
        TextView mShareToWeixinFriend = (TextView) parent
                .findViewById(R.id.weixin_friends_layout);
        mShareToWeixinFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here the loading dialog appears before the share starts, so mCallback or the
                // tao-password listener can close it once a result arrives.
                if (isNeedBg()) {
                    showLoadingView();
                }
                LsTbsWrapper.ctrlClickedButton(mPage, "分享到微信");
                LsTbsWrapper.ctrlClickedButton(mPage, "QFW_Click_ShareWeixin");
                // With isUseTaoPasswordForWeixin, the SDK's own share is bypassed and the password
                // flow gets the SDK's single ShareData; the second argument picks PYQ (true) or
                // the friends target (false).
                if (!isUseTaoPasswordForWeixin) {
                    mShareSDK.shareToWX(mCallback, isUseWeixinSdk);
                } else {
                    shareToWeixinWithTaoPassword(mShareSDK.getOnlyShareData(), false);
                }
                hidePopMenu();
            }
        });
        TextView mShareToweixinCircle = (TextView) parent
                .findViewById(R.id.weixin_circle_layout);
        mShareToweixinCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNeedBg()) {
                    showLoadingView();
                }
                LsTbsWrapper.ctrlClickedButton(mPage, "QFW_Click_ShareWeixinQuan");
                LsTbsWrapper.ctrlClickedButton(mPage, "分享到朋友圈");
                if (!isUseTaoPasswordForWeixin) {
                    mShareSDK.shareToPYQ(mCallback, isUseWeixinSdk);
                } else {
                    shareToWeixinWithTaoPassword(mShareSDK.getOnlyShareData(), true);
                }
                hidePopMenu();
            }
        });
        TextView mShareToQQ = (TextView) parent.findViewById(R.id.qq_layout);
        mShareToQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LsTbsWrapper.ctrlClickedButton(mPage, "QFW_Click_ShareQQ");
                LsTbsWrapper.ctrlClickedButton(mPage, "分享到QQ");
                mShareSDK.shareToQQ();
                hidePopMenu();
            }
        });
        TextView mShareToSinaWeibo = (TextView) parent
                .findViewById(R.id.sina_weibo_layout);
        mShareToSinaWeibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LsTbsWrapper.ctrlClickedButton(mPage, "QFW_Click_ShareWeibo");
                LsTbsWrapper.ctrlClickedButton(mPage, "分享到微博");
                mShareSDK.shareToWeiBo(mActivity);
                hidePopMenu();
            }
        });
        TextView mShareCopy = (TextView) parent.findViewById(R.id.copy_share);
        mShareCopy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Copies the SDK's URL to copy as a plain-text clip labelled URL, then confirms
                // with a toast.
                ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("URL", mShareSDK.getOnlyShareData().getUrlToCopy()));
                NotificationUtils.showToast("已复制");
                hidePopMenu();

            }
        });

        TextView mShareTo = (TextView) parent.findViewById(R.id.cancle_share);
        mShareTo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hidePopMenu();

            }
        });
    }

	    /**
	     * Hides entries using the SDK's installed-app set: an empty set hides the title and the
	     * whole choice layout, and each missing package name hides its buttons. Example: a set
	     * holding only com.sina.weibo hides both weixin entries and the QQ entry but keeps the
	     * weibo one.
	     */
	    private void makeShareView(final View view) {
		Set<String> list = mShareSDK.getAppList();
		if (list.size() == 0) {
			view.findViewById(R.id.title).setVisibility(View.GONE);
			view.findViewById(R.id.share_choice_layout).setVisibility(View.GONE);
		}
		if (!list.contains("com.tencent.mm")) {
			view.findViewById(R.id.weixin_friends_layout).setVisibility(View.GONE);
			view.findViewById(R.id.weixin_circle_layout).setVisibility(View.GONE);
		}
		if (!list.contains("com.tencent.mobileqq")) {
			view.findViewById(R.id.qq_layout).setVisibility(View.GONE);
		}
		if (!list.contains("com.sina.weibo")) {
			view.findViewById(R.id.sina_weibo_layout).setVisibility(View.GONE);
		}
	}

    /***
     *显示分享Window.
     *
     * @param v 点击按钮。
     * @param isUseWeixinSdk 是否使用微信sdk。
     */
	public void showShareWindow(View v, boolean isUseWeixinSdk,boolean isUseTaoPasswordForWeixin) {
		// A new content view is inflated on every call, so each menu gets its own freshly wired
		// handlers.
		View contentView = View.inflate(mContext,
				R.layout.ls_popup_window_share, null);
		contentView.findViewById(R.id.title).setVisibility(View.VISIBLE);
		contentView.findViewById(R.id.title_feedback).setVisibility(View.GONE);
        // The copy row and its divider appear only when the SDK exists and has a URL to copy,
        // which the copy handler in initView reads.
        if (mShareSDK != null && mShareSDK.getOnlyShareData().getUrlToCopy() != null) {
            contentView.findViewById(R.id.copy_share).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.copy_share_line).setVisibility(View.VISIBLE);
        } else {
            contentView.findViewById(R.id.copy_share).setVisibility(View.GONE);
            contentView.findViewById(R.id.copy_share_line).setVisibility(View.GONE);

        }

		TextView mCancel = (TextView) contentView
				.findViewById(R.id.cancle_share);
		// In the normal menus the bottom row reads cancel; the feedback menu relabels it back.
		mCancel.setText(mContext.getResources().getString(R.string.cancel));

		initView(contentView, isUseWeixinSdk,isUseTaoPasswordForWeixin);
		makeShareView(contentView);
		// The popup is skipped for a finishing activity; showPopMenu also does nothing while the
		// shared showing flag is set.
		if (!mActivity.isFinishing())
			super.showPopMenu(v, contentView);

	}
	/***
	 *显示分享Window.
	 *
	 *@param v 点击按钮。
	 * @param isUseWeixinSdk 是否使用微信sdk。
     * @param shareData 分享所需数据。
     */
	public void showShareWindow(View v, boolean isUseWeixinSdk, ShareData shareData) {

        // Same layout and setup as the other showShareWindow, but visibility comes from shareData,
        // and there is no tao-password option or copy-row handling.
        View contentView = View.inflate(mContext,
                R.layout.ls_popup_window_share, null);
        contentView.findViewById(R.id.title).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.title_feedback).setVisibility(View.GONE);
        TextView mCancel = (TextView) contentView
                .findViewById(R.id.cancle_share);
        mCancel.setText(mContext.getResources().getString(R.string.cancel));

        initView(contentView, isUseWeixinSdk, shareData);
        makeShareView(contentView);

		if (!mActivity.isFinishing())
			super.showPopMenu(v, contentView);
    }

	/**
	 * Feedback variant: shows title_feedback instead of the title, labels the bottom row back,
	 * wires the SDK-driven handlers without tao password, and opens the menu 800 ms later.
	 */
	public void showShareWindowForFeedback(final View v, boolean isUseWeixinSdk) {
		View contentView = View.inflate(mContext,
				R.layout.ls_popup_window_share, null);
		contentView.findViewById(R.id.title).setVisibility(View.GONE);
		contentView.findViewById(R.id.title_feedback).setVisibility(View.VISIBLE);
		TextView mCancel = (TextView) contentView
				.findViewById(R.id.cancle_share);
		mCancel.setText(mContext.getResources().getString(R.string.back));

		initView(contentView, isUseWeixinSdk, false);
		makeShareView(contentView);
		final View contentVw = contentView;
		// 延时显示分享菜单
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
                // The finishing check runs inside the delayed task because the activity can close
                // during the 800 ms wait.
                if (!mActivity.isFinishing())
                    LsShareMenuPresenter.super.showPopMenu(v, contentVw);
            }
        }, 800);

	}

    /**
     * Requests a tao password for data and, once it arrives, shows it in a confirm dialog whose
     * right button shares it to PYQ when isPYQ is true and to WX otherwise. A null data only logs
     * a warning; any exception while building or sending the request is caught and logged.
     */
    public void shareToWeixinWithTaoPassword(ShareData data, final boolean isPYQ) {
        if (data == null) {
            WxLog.w(TAG, "shareToWeixinWithTaoPassword: data is null");
        } else {
            try {
                TPInputContent info = new TPInputContent();
                info.bizId = "wangxin";

                // The text is used for both title and body; url comes from getRedirectUrl and
                // picUrl from getImageUrl.
                info.title = data.getText();
                info.text = data.getText();
                info.url = data.getRedirectUrl();
                info.picUrl = data.getImageUrl();
                info.type = "regex";
                // extendParam is attached only for a non-empty activity id and is otherwise left
                // unset.
                if (!TextUtils.isEmpty(data.getActivityId())){
                    Map<String,String> extendParam = new HashMap<String, String>();
                    extendParam.put("activityId",data.getActivityId());
                    info.extendParam = extendParam;
                }
                com.taobao.taopassword.share.TPShareHandler tpShareHandler = com.taobao.taopassword.share.TPShareHandler.instance();
                // The request is sent with TPAction.COPY and SysUtil.sTTID; the listener runs when
                // the password response comes back.
                tpShareHandler.generateTaoPassword(mContext, info, TPAction.COPY, new TPShareListener() {
                    @Override
                    public void didPasswordRequestFinished(final TPShareHelper tpShareHandler,
                                                           final TPPasswordResponse tpOutputData
                    ) {
                        // The loading dialog shown by the weixin button closes as soon as the
                        // response arrives, before the confirm dialog opens.
                        hideLoadingView();
                        // 弹框中展示的口令把`手机淘宝`改成`旺信或手机淘宝`
                        String newPasswordText = tpOutputData.passwordText.replaceFirst
                                (
                                "手机淘宝",
                                                "旺信或手机淘宝"
                                );
                        // A new dialog is built for each response; back and outside touches cannot
                        // cancel it, so only its two buttons close it.
                        final Dialog mPopupDialog = new Dialog(mContext);
                        mPopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        mPopupDialog.setCancelable(false);
                        mPopupDialog.setCanceledOnTouchOutside(false);
                        mPopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        mPopupDialog.setContentView(R.layout.tao_password_request);
                        TextView content = (TextView) mPopupDialog.findViewById(R.id.content);
                        content.setText(newPasswordText);
                        if (null != mPopupDialog && !mPopupDialog.isShowing()) {
                            mPopupDialog.show();
                        }
                        TextView rightBtn = (TextView) mPopupDialog.findViewById(R.id.button_right);
                        TextView leftBtn = (TextView) mPopupDialog.findViewById(R.id.button_left);
                        // The left button only closes the dialog, without sharing.
                        leftBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (null != mPopupDialog && mPopupDialog.isShowing()) {
                                    mPopupDialog.dismiss();
                                }
                            }
                        });
                        // The right button closes the dialog and then passes the password to
                        // doShare for the chosen target.
                        rightBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (null != mPopupDialog && mPopupDialog.isShowing()) {
                                    mPopupDialog.dismiss();
                                }
                                // 分享到微信，使用的是tpOutputData.passwordText，而不是newPasswordText
                                TPTargetType type =
                                        isPYQ ? TPTargetType.WEIXINPENGYOUQUAN : TPTargetType.WEIXIN;
                                tpShareHandler.doShare(mContext,
                                        type,
                                        tpOutputData.passwordText,
                                        new TPShareActionListener() {
                                            @Override
                                            public void onFailed(String s) {
                                                // Share results are only logged, and onShareFinish
                                                // ignores its outcome.
                                                WxLog.d(TAG,"onFailed: "+s);
                                            }

                                            @Override
                                            public void onDidCopyed(String s) {
                                                WxLog.d(TAG,"onDidCopyed: "+s);
                                            }

                                            @Override
                                            public void onShareFinish(boolean b) {

                                            }
                                        }
                                );
                            }
                        });
                    }
                }, SysUtil.sTTID);
            } catch (Exception e) {
                WxLog.w(TAG, "shareToWeixinWithTaoPassword: ", e);
            }
        }
    }
}
