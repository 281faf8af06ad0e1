/*
 * Drives a red-packet popup shown over a chat screen. checkOrInitRedPackageWindow inflates a
 * window, a progress overlay and a full-screen cover from ViewStubs once and caches their child
 * views, and every show or hide method after that works on those cached views. handleHongbaoClick
 * is the entry point: it checks a per-user enable flag in shared preferences, sends some personal
 * packets straight to a dialog fragment or activity, and otherwise shows the progress overlay and
 * queries the packet status remotely. The returned status picks one of three window variants,
 * posted to the main thread through mHandler; in the open variant, tapping the coin spins it and
 * calls tryGetHongbao, whose status either opens the detail activity or swaps the window to
 * another variant. The show variants dereference views set during initialization, so
 * checkOrInitRedPackageWindow must run first.
 */
package com.alibaba.mobileim.lib.presenter.hongbao;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;
import com.alibaba.mobileim.lib.custom.HongbaoCustomManager;
import com.alibaba.mobileim.lib.custom.HongbaoCustomUI;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.model.hongbao.QueryHongbaoStatusResponse;
import com.alibaba.mobileim.lib.model.hongbao.TryGetHongbaoResponse;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.IMClickManager;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.openim.hongbao.R;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.alibaba.wxlib.util.ut.UTWrapper;

/**
 * Each instance caches the views of one content view, plus the activity and user context passed to
 * the first init call.
 */
public class HongbaoMediator {
	private String TAG = "HongbaoMediator";
	private TextView mRedPackageDescription,mRedPackageShowName, mRedPackageNote;
	private RoundedImageView mRedPackagePic;
	private TextView mRedPackageInfo1,mRedPackageInfo2;
	private ImageView mRedPackageCoin;
	private RelativeLayout mRedPackageWindow;
	private RelativeLayout mRedPackageProgress;
	private View mRedPackageWindowWholeCover;
	private Activity mContext;
	private View mContentView;
	private YWContactHeadLoadHelper mHelper;
	private String mHongbaoUserNick;
	private TextView mViewAllTv;
	private UserContext mUserContext;
    private YWIMKit mIMKit;
    private ObjectAnimator mAnimation;
    /**
     * Bound to the main looper, so runnables posted from remote callbacks touch views on the UI
     * thread whatever thread the callback arrives on.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set while the fade-out runs, so a second hide request does not start another fade; the
     * request can come from the cover touch, the close icon or back.
     */
    private boolean hidingRedPackageWindow;
    /**
     * Unlike mHandler, this is bound to the looper of the thread that constructs this object; the
     * error paths and mockOpenHongbao post to it.
     */
    private Handler handler = new Handler();
    /**
     * Taken from mIMKit during initialization and read by setShowName; while it is null,
     * setShowName falls back to the raw id.
     */
    private IYWContactService contactService;

	public void checkOrInitRedPackageWindow(ViewGroup contentView,
			Activity context, UserContext userContext) {
		// A null window marks an uninitialized mediator. ViewStub.inflate works only once because
		// the stub replaces itself in the hierarchy, so later calls keep the first content view,
		// activity and user context.
		if (mRedPackageWindow == null) {
			mContentView = contentView;
			mContext = context;
			mUserContext = userContext;
			mHelper = new YWContactHeadLoadHelper(mContext, null,
					mUserContext);

			ViewStub windowStub = (ViewStub) contentView
					.findViewById(R.id.redpackage_window_stub);
			mRedPackageWindow = (RelativeLayout) windowStub.inflate();
			// Swallow clicks so they do not reach the cover below
			mRedPackageWindow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			ViewStub progressStub = (ViewStub) contentView
					.findViewById(R.id.redpackage_progress_stub);
			mRedPackageProgress = (RelativeLayout) progressStub.inflate();

			ViewStub windowCoverStub = (ViewStub) contentView
					.findViewById(R.id.redpackage_window_whole_cover_stub);
			mRedPackageWindowWholeCover = windowCoverStub.inflate();
			// The cover spans the whole screen behind the window. Any touch on it, including the
			// down event, starts the fade-out, and returning false leaves the event unconsumed.
			mRedPackageWindowWholeCover.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (IMChannel.DEBUG) {
						WxLog.d(TAG+"@contact", "mRedPackageWindowWholeCover onTouch! ");
					}
					hideRedPackageWindow();
					return false;
				}
			});

			mRedPackagePic = (RoundedImageView) mRedPackageWindow.findViewById(R.id.aliwx_pic);
			mRedPackagePic.setEnable(true);

			ImageView wwRedpocketBg = (ImageView) mRedPackageWindow.findViewById(R.id.aliwx_redpocket_bg_iv);
			// A custom background from HongbaoCustomManager replaces the layout's default only
			// when it gives a positive resource id; a null config or a non-positive id keeps the
			// default.
			HongbaoCustomUI customRes = HongbaoCustomManager.getInstance().getHongbaoCustomUI();
			if(customRes!=null) {
				int bgResId = customRes.getRedPocketBg();
				if (bgResId > 0) {
					wwRedpocketBg.setImageResource(bgResId);
				}
			}

			// The coin's view id is kept in m_aliwx_coin so the tap gate in showRedPackageNormal
			// can key on it.
			m_aliwx_coin = R.id.aliwx_coin;
			mRedPackageCoin = (ImageView) mRedPackageWindow.findViewById(m_aliwx_coin);
			mRedPackageCoin.setImageResource(R.drawable.aliwx_coin);

			mRedPackageShowName = (TextView) mRedPackageWindow.findViewById(R.id.aliwx_showname);

			mRedPackageDescription = (TextView) mRedPackageWindow.findViewById(R.id.aliwx_package_type_desc);

			mRedPackageNote = (TextView) mRedPackageWindow.findViewById(R.id.aliwx_note);

			mRedPackageInfo1 = (TextView) mRedPackageWindow.findViewById(R.id.aliwx_info1);
			mRedPackageInfo2 = (TextView) mRedPackageWindow.findViewById(R.id.aliwx_info2);

			mViewAllTv = (TextView) mRedPackageWindow.findViewById(R.id.aliwx_view_all_tv);
			View closeIcon = mRedPackageWindow.findViewById(R.id.hongbao_close_icon_iv);
			closeIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideRedPackageWindow();
				}
			});

			// The kit is looked up by the short user id and appkey of the first user context; its
			// contact service feeds the avatar and show-name lookups.
			mIMKit = (YWIMKit) YWAPI.getIMKitInstance(mUserContext.getShortUserId(),mUserContext.getAppkey());
			contactService = mIMKit.getContactService();
		}
	}

	/**
	 * Does nothing before initialization, while the overlay is still null.
	 */
	public void showRedPackageProgress() {
		if( mRedPackageProgress != null ) {
			if (mRedPackageProgress.getVisibility() != View.VISIBLE){
				mRedPackageProgress.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Unlike showRedPackageWindow, this shows the window at once, with no fade, and leaves the
	 * cover and the enabled state untouched.
	 */
	public void showRedPackageWindowDirectly() {
		if( mRedPackageWindow != null ) {
			if (mRedPackageWindow.getVisibility() != View.VISIBLE){
				mRedPackageWindow.setVisibility(View.VISIBLE);
			}
		}
	}

	public void showRedPackageWindowCoverDirectly() {
		if( mRedPackageWindowWholeCover != null ) {
			if (mRedPackageWindowWholeCover.getVisibility() != View.VISIBLE){
				mRedPackageWindowWholeCover.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 红包已超时
	 */
	public void showRedPackageTimout(final Activity context,final String nick,String newUid, String app_key, String desc,int hongbaoTyp) {
		// Drops the progress overlay, then sets the visibility of every info, description and coin
		// view, so nothing left over from an earlier variant stays on screen.
		hideRedPackageProgress();
		mRedPackageInfo1.setVisibility(View.VISIBLE);
		mRedPackageInfo2.setVisibility(View.GONE);
		mRedPackageDescription.setVisibility(View.INVISIBLE);
		mRedPackageCoin.setVisibility(View.GONE);
		// Type 0 has no view-all link. Any other type shows it, with the click listener the caller
		// set beforehand.
		if (hongbaoTyp == 0) {
			mViewAllTv.setVisibility(View.GONE);
		}else {
			mViewAllTv.setVisibility(View.VISIBLE);
		}
		// handleShowNameAndHead always makes the note visible with desc, so the note is hidden
		// again below for this variant.
		handleShowNameAndHead(context, nick, desc);
		mRedPackageDescription.setText(desc);
		mRedPackageDescription.setVisibility(View.VISIBLE);
		mRedPackageNote.setVisibility(View.GONE);

		showRedPackageWindow();
	}

	/**
	 * 来迟了
	 */
	public void showRedPackageAllUnpackaged(final Activity context,final String nick,String newUid, String app_key, String desc,int hongbaoType) {
		// Same layout reset as the timeout variant, but it shows the second info line instead of
		// the first.
		hideRedPackageProgress();
		mRedPackageInfo1.setVisibility(View.GONE);
		mRedPackageInfo2.setVisibility(View.VISIBLE);
		mRedPackageNote.setVisibility(View.GONE);
		mRedPackageDescription.setVisibility(View.INVISIBLE);
		mRedPackageCoin.setVisibility(View.GONE);
		// Passing an empty note clears text left by an earlier variant; handleShowNameAndHead
		// makes the note view visible again with that empty text.
		handleShowNameAndHead(context, nick, "");
		mRedPackageDescription.setText(desc);
		mRedPackageDescription.setVisibility(View.VISIBLE);

		if(hongbaoType == 0) {
			mViewAllTv.setVisibility(View.GONE);
		}else{
			mViewAllTv.setVisibility(View.VISIBLE);
		}
		showRedPackageWindow();
	}

	/**
	 * 聊天红包开
	 */
	public void showRedPackageNormal(final Activity context, final String anotherUid, final String anotherAppkey,
									 final String desc, final String note,
									 final String rid, final String nick, Account account,
									 final int hongbaoType, final int newStatus, boolean isViewAll, final String extraUTPageName) {
		hideRedPackageProgress();
		mRedPackageInfo1.setVisibility(View.GONE);
		mRedPackageInfo2.setVisibility(View.GONE);
		// The open variant shows the coin and hides both info lines. View-all visibility comes
		// from isViewAll, which handleHongbaoClick passes as true only when the sender is the
		// current user.
		mRedPackageDescription.setVisibility(View.VISIBLE);
		mRedPackageCoin.setVisibility(View.VISIBLE);
		mRedPackageDescription.setText(desc);
		handleShowNameAndHead(context, nick, note);
		if(isViewAll){
			mViewAllTv.setVisibility(View.VISIBLE);
		}else{
			mViewAllTv.setVisibility(View.GONE);
		}
		// Each call replaces the coin listener, so a tap always uses the rid, nick and type of the
		// packet shown most recently.
		mRedPackageCoin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap goes ahead only when IMClickManager.isClickable700ms allows it for the
				// coin's view id.
				if (IMClickManager.getInstance().isClickable700ms(m_aliwx_coin)){
					// The coin spins while the request is out; stopHongbaoGetAnimation resets it
					// in the branches below.
					startHongbaoGetAnimation();
					String ridCopy = rid;

					UTWrapper.controlClick("", "Hongbao_Open");

					HongbaoKitProcesser.tryGetHongbao(account, nick, rid, new IWxCallback() {

						@Override
						public void onSuccess(Object... result) {
							// The result is handled on the main thread through mHandler. Only a
							// single TryGetHongbaoResponse is acted on; any other shape is
							// ignored.
							mHandler.post(new Runnable() {
								public void run() {
									if (result != null && result.length == 1 && result[0] instanceof TryGetHongbaoResponse) {
										TryGetHongbaoResponse getHongbaoResult = (TryGetHongbaoResponse)result[0];
										int status = getHongbaoResult.getStatus();
										// Status 2 removes all three overlays and opens the detail
										// activity with status 2. Statuses 3 and 4 keep the window
										// up and swap it to the all-unpackaged or timeout variant,
										// with view-all wired to open the activity with status 1.
										if(status == 2){

											hideRedPackageProgress();
											hideRedPackageWindowDirectly();
											hideRedPackageWindowCoverDirectly();
											onUnpackageHongbaoSuccess(rid,nick,hongbaoType,status);
											stopHongbaoGetAnimation();
										}else if(status == 3){
											String desc = getHongbaoNote(hongbaoType);
											// The listener is set before the variant is shown,
											// since the variant only toggles the link's visibility
											// and never sets its listener.
											mViewAllTv.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													hideRedPackageWindowDirectly();
													hideRedPackageWindowCoverDirectly();
													HongbaoKitProcesser.startOpenHongbaoActivity(nick, rid, context,
															mUserContext, hongbaoType, 1);
												}
											});
											showRedPackageAllUnpackaged(context, nick, mUserContext.getShortUserId(), mUserContext.getAppkey(), desc,hongbaoType);
											stopHongbaoGetAnimation();
										}else if(status == 4){
											String desc = getHongbaoNote(hongbaoType);
											mViewAllTv.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													hideRedPackageWindowDirectly();
													hideRedPackageWindowCoverDirectly();
													HongbaoKitProcesser.startOpenHongbaoActivity(nick, rid, context,
															mUserContext, hongbaoType, 1);
												}
											});
											showRedPackageTimout(context, nick, mUserContext.getShortUserId(), mUserContext.getAppkey(), desc,hongbaoType);
											stopHongbaoGetAnimation();
										}
										// Sent for every well-formed response, whatever its
										// status.
										UTWrapper.controlClick("", "Hongbao_Received");
									}
								}
							});
						}

						@Override
						public void onProgress(int progress) {
						}

						@Override
						public void onError(final int code,final String info) {
							// Posted on handler rather than mHandler; a blank server message falls
							// back to the string resource for a failed get.
							handler.post(new Runnable() {
								@Override
								public void run() {
									hideRedPackageProgress();
									if(TextUtils.isEmpty(info)){
										Toast.makeText(mContext, mContext.getString(R.string.aliwx_hongbao_query_hongbao_get_fail), Toast.LENGTH_SHORT).show();
									}else {
										Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
									}
									String errString = "tryGetHongbao@RemoteAPI onError >> code = " + code + "; info = " + info;
									stopHongbaoGetAnimation();
								}
							});
						}
					});

				}
			}
		});

		showRedPackageWindow();
	}

	/**
	 * 设置名字和头像
	 */
	public void handleShowNameAndHead(Activity context, String nick, String desc) {
		// The note is made visible on every call, so callers that do not want it must hide it
		// afterwards.
		mRedPackageNote.setVisibility(View.VISIBLE);
		mRedPackageNote.setText(desc);
		// The returned array must hold at least two entries: index 0 is used as the id and index 1
		// as the appkey for the show name.
		String[] splits =   HongbaoKitProcesser.getUserIdAndAppkey(nick,mUserContext);
        // Stored in a field because handleAsyncSetheadView reads it to build its lookup.
        mHongbaoUserNick = AccountInfoTools.getShortUserID(nick);
		IYWContact contact = null;
		if (mIMKit != null && mIMKit.getContactService() != null){
			contact = mIMKit.getContactService().getWXIMContact(mHongbaoUserNick);
		}
		// A cached contact with a non-empty avatar path is used at once. A missing contact or an
		// empty path triggers the asynchronous lookup instead.
		if(contact != null){
			String avaterPath = contact.getAvatarPath();
			if(!TextUtils.isEmpty(avaterPath)){
				mRedPackagePic.setIMImageUrl(avaterPath);
			}else {
				handleAsyncSetheadView();
			}
		}else {
			handleAsyncSetheadView();
		}

		setShowName(mRedPackageShowName, splits[0], splits[1]);
	}

	/**
	 * Fetches the contact for mHongbaoUserNick under the current user's appkey. When a single
	 * Contact arrives, it sets the avatar on the main thread; errors and other result shapes leave
	 * the picture unchanged.
	 */
	private void handleAsyncSetheadView() {
		IWxCallback callback = new IWxCallback() {
			@Override
			public void onSuccess(Object... result) {
				if (result != null && result.length == 1 && result[0] instanceof Contact) {
					final Contact contact = (Contact) result[0];
					if (contact != null ) {
						WxLog.d(TAG, "getAvatarPath:" + contact.getAvatarPath());
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mRedPackagePic.setIMImageUrl(contact.getAvatarPath());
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
		};
		// Without a kit or contact service, nothing is requested and the picture keeps whatever it
		// showed before.
		if (mIMKit != null && mIMKit.getContactService() != null){
			final YWAppContactImpl appContactImpl = new YWAppContactImpl(new YWAppContactImpl.YWAppContactImplBuilder(mHongbaoUserNick, mUserContext.getAppkey()));
			mIMKit.getContactService().getWXIMContact(appContactImpl,callback);
		}
	}


	/**
	 * Any previous animator is cancelled first, so two spins never run on the coin at once.
	 * rotationY from 0 to 360 over 500 ms, with repeat count -1 (ValueAnimator.INFINITE), gives
	 * two full turns per second until cancelled; the linear interpolator keeps the speed constant,
	 * so the wrap from 360 back to 0 shows no pause.
	 */
	private void startHongbaoGetAnimation() {
	    if (mAnimation != null) {
	        mAnimation.cancel();
	    }
	    mAnimation = ObjectAnimator.ofFloat(mRedPackageCoin, "rotationY", 0.0f, 360f);
	    mAnimation.setDuration(500);
	    mAnimation.setRepeatCount(-1);
	    mAnimation.setInterpolator(new LinearInterpolator());
	    mAnimation.start();
	}

	/**
	 * Cancelling leaves rotationY wherever it stopped, say 137 degrees, so it is reset to 0 to
	 * show the coin face-on in the next variant.
	 */
	private void stopHongbaoGetAnimation() {
		if (mAnimation != null) {
			mAnimation.cancel();
		}
		if (mRedPackageCoin != null) {
			mRedPackageCoin.clearAnimation();
			mRedPackageCoin.setRotationY(0f);
		}
	}


	/**
	 * Prefers the contact's profile show name. A missing service or profile, or an empty show
	 * name, falls back to the raw id: id "bob" with no profile shows "bob".
	 */
	private void setShowName(TextView showNameTV, String nick_name, String appkey){
		if (mIMKit != null) {
			if (contactService != null) {
				IYWContact ywContact = contactService.getContactProfileInfo(nick_name,appkey);
				if (ywContact != null) {
					String showName = ywContact.getShowName();
					if (!TextUtils.isEmpty(showName)) {
						showNameTV.setText(showName);
						return ;
					}
				}
			}

		}
		showNameTV.setText(nick_name);
	}

	/**
	 * After a fixed 1000 ms delay on handler, hides all overlays and opens the detail activity as
	 * a type 0 packet with status 1, without any server call.
	 */
	private void mockOpenHongbao(final String rid, final String openHbUserNick) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				hideRedPackageProgress();
				hideRedPackageWindowDirectly();
				hideRedPackageWindowCoverDirectly();

				onUnpackageHongbaoSuccess(rid, openHbUserNick, 0, 1);
			}
		}, 1000);
	}

	/**
	 * Uses the activity and user context stored during initialization, not the caller's.
	 */
	private void onUnpackageHongbaoSuccess(String rid, String openHbUserNick, int hongbaoType, int status) {
		HongbaoKitProcesser.startOpenHongbaoActivity(openHbUserNick, rid,mContext, mUserContext,hongbaoType, status);

	}

	public void hideRedPackageProgress() {
		if( mRedPackageProgress != null ) {
			if (mRedPackageProgress.getVisibility() == View.VISIBLE){
				mRedPackageProgress.setVisibility(View.GONE);
			}
		}
	}

	public void hideRedPackageWindowDirectly() {
		if( mRedPackageWindow != null ) {
			if (mRedPackageWindow.getVisibility() == View.VISIBLE){
				mRedPackageWindow.setVisibility(View.GONE);
			}
		}
	}

	public void hideRedPackageWindowCoverDirectly() {
		if( mRedPackageWindowWholeCover != null ) {
			if (mRedPackageWindowWholeCover.getVisibility() == View.VISIBLE){
				mRedPackageWindowWholeCover.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Fades the window to alpha 0 over 300 ms. It skips this when the window is already hidden or
	 * a fade is under way.
	 */
	public void hideRedPackageWindow() {
		if( mRedPackageWindow != null ) {
			if (mRedPackageWindow.getVisibility() == View.VISIBLE && !hidingRedPackageWindow){
				mRedPackageWindow.animate().alpha(0).setDuration(300).setListener(
						new Animator.AnimatorListener() {

							@Override
							public void onAnimationStart(Animator animation) {
								// The cover goes at once so it stops catching touches, and
								// disabling the window blocks clicks during the fade.
								mRedPackageWindowWholeCover.setVisibility(View.GONE);
								hidingRedPackageWindow = true;
								mRedPackageWindow.setEnabled(false);
								mRedPackageWindow.setAlpha(1.0f);
							}

							@Override
							public void onAnimationRepeat(Animator animation) {

							}

							@Override
							public void onAnimationEnd(Animator animation) {
								// Both end and cancel clear the flag and set the window GONE, so
								// an interrupted fade does not leave the flag stuck and block
								// later hides.
								hidingRedPackageWindow = false;
								mRedPackageWindow.setVisibility(View.GONE);
							}

							@Override
							public void onAnimationCancel(Animator animation) {
								hidingRedPackageWindow = false;
								mRedPackageWindow.setVisibility(View.GONE);
							}
						});
			}
		}
	}

	/**
	 * Fades the window in over 300 ms with no visibility check, so calling it on a shown window
	 * replays the fade. View.animate() returns one reused animator per view, so this listener
	 * replaces any listener a pending hide installed.
	 */
	public void showRedPackageWindow() {
		if( mRedPackageWindow != null ) {
			mRedPackageWindow.animate().alpha(1.0f).setDuration(300).setListener(
					new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {
							// The window starts visible at alpha 0 so the fade runs from
							// transparent, and the cover is shown so a touch anywhere outside
							// closes it.
							mRedPackageWindowWholeCover.setVisibility(View.VISIBLE);
							mRedPackageWindow.setEnabled(true);
							mRedPackageWindow.setAlpha(0);
							mRedPackageWindow.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							mRedPackageWindow.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationCancel(Animator animation) {
						}

						@Override
						public void onAnimationRepeat(Animator animation) {
						}
					});
		}
	}

	/**
	 * Overload for personal packets: forwards with hongbaoType 0.
	 */
	public void handleHongbaoClick(ViewGroup contentView, final String nick, final String rid, final String desc, int openType,
								   final Activity context, final UserContext userContext, final String extraUTPageName) {
		 handleHongbaoClick(contentView, nick, rid, desc, 0, openType, context, userContext, extraUTPageName);
	}

	public void handleHongbaoClick(ViewGroup contentView, final String nick, final String rid, final String desc, final int hongbaoType, int openType,
								   final Activity context, final UserContext userContext, final String extraUTPageName) {

		// Type 0 and other types are reported under different click names; both are followed by
		// the generic click.
		if(hongbaoType == 0) {
			UTWrapper.controlClick(extraUTPageName, "ClickPersonalHongbaoMessage");
		}else {
			UTWrapper.controlClick(extraUTPageName, "ClickGroupHongbaoMessage");
		}

		UTWrapper.controlClick(extraUTPageName, "ClickHongbaoMessage");

        // The feature is on only when the stored int under the short user id plus
        // "HongbaoServerPickEnableState" equals 1, e.g. key "bobHongbaoServerPickEnableState" for
        // user "bob". The default 0 or any other value shows the message stored under the matching
        // "HongbaoServerPickMsgState" key, or a fixed fallback text when that is empty.
        SharedPreferences preferences = IMPrefsTools.getPreferences(IMChannel.getApplication() ,"HongbaoPrefs");
        int enableState = preferences.getInt(userContext.getShortUserId() + "HongbaoServerPickEnableState", 0);
        if(enableState!=1){
            String disMsg = preferences.getString(userContext.getShortUserId() + "HongbaoServerPickMsgState", "");
            if(!TextUtils.isEmpty(disMsg)){
                Toast.makeText(context,disMsg,Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(context,"红包功能内测中，敬请期待",Toast.LENGTH_SHORT).show();
            }
        }else {

			// A null nick ends the click with no feedback.
			if (nick != null) {

				if(userContext!=null) {
					// Records that the feature was enabled for this user; commit writes
					// synchronously on the calling thread.
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("HONGBAO_ENABLE_STATE" + userContext.getShortUserId() , true);
					editor.commit();

				}

				// Personal packets sent by the current user never show the popup. openType 1 or 2
				// opens the care dialog fragment when the context is a FragmentActivity and the
				// detail activity otherwise; any other openType opens the activity. Each of these
				// uses status 1.
				if ((hongbaoType == 0) && AccountUtils.getShortUserID(nick).equals(userContext.getShortUserId())) {
					if(openType == 1 || openType == 2) {
						if(!(context instanceof FragmentActivity)){
							WxLog.i(TAG,"打赏/关怀红包必须使用fragmentActivity");
							HongbaoKitProcesser.startOpenHongbaoActivity(nick, rid, context, userContext, hongbaoType, 1);
						}else{
							HongbaoKitProcesser.showCareHongbaoDialogFragment(nick,rid,(FragmentActivity)context,userContext,hongbaoType,1,openType);
						}
					}else{
						HongbaoKitProcesser.startOpenHongbaoActivity(nick, rid,context, userContext, hongbaoType, 1);
					}
				} else {
					// Personal packets from others with openType 1 or 2 use the dialog fragment
					// when the context is a FragmentActivity. Without one, they fall through to
					// the popup flow, as every group packet does.
					if( (hongbaoType == 0) && !AccountUtils.getShortUserID(nick).equals(userContext.getShortUserId())) {
						if(openType == 1 || openType == 2) {
							if(context instanceof FragmentActivity) {
								HongbaoKitProcesser.showCareHongbaoDialogFragment(nick, rid,(FragmentActivity) context, userContext, hongbaoType, 1,openType);
								return;
							}else{
								WxLog.i(TAG,"打赏/关怀红包必须使用fragmentActivity");
							}
						}
					}

					// The progress overlay replaces any window left from an earlier packet while
					// the status query runs.
					checkOrInitRedPackageWindow(contentView,context,userContext);
					showRedPackageProgress();
					hideRedPackageWindowDirectly();

	                // Looks up the kit from mUserContext, which the init call just above has set.
	                final YWIMKit mIMKit = (YWIMKit) YWAPI.getIMKitInstance(mUserContext.getShortUserId(),mUserContext.getAppkey());
	                HongbaoKitProcesser.queryHongbaoStatus(mIMKit.getAccount().getWxAccount(), rid, nick,new IWxCallback() {

						@Override
						public void onSuccess(Object... result) {
							if(result != null && result.length>0 && result[0] instanceof QueryHongbaoStatusResponse) {
								QueryHongbaoStatusResponse queryStatusResult = (QueryHongbaoStatusResponse)result[0];
								int status = queryStatusResult.getStatus();
								// Status 0 refuses with a toast and status 1 shows the open
								// variant. Status 2 opens the detail activity with status 2.
								// Statuses 3 and 4 open the activity for the sender and show the
								// all-unpackaged or timeout variant to anyone else. Any other
								// status does nothing.
								switch (status) {
									case 0:
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												hideRedPackageProgress();
												Toast.makeText(mContext, "不允许抢", Toast.LENGTH_SHORT).show();
											}
										});

										break;

									case 1:
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												String typeDesc = getHongbaoNote(hongbaoType);
												// Only the sender gets the view-all link, wired to
												// the detail activity with status 1.
												if (AccountUtils.getShortUserID(nick).equals(userContext.getShortUserId())) {
													mViewAllTv.setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															hideRedPackageWindowDirectly();
															hideRedPackageWindowCoverDirectly();
															HongbaoKitProcesser.startOpenHongbaoActivity(nick, rid, context,
																	userContext, hongbaoType, 1);
														}
													});
													showRedPackageNormal(context, mUserContext.getShortUserId(), mUserContext.getAppkey(),
															typeDesc, desc, rid, nick, mIMKit.getAccount().getWxAccount(), hongbaoType, status,
															true, extraUTPageName);
												} else {
													showRedPackageNormal(context, mUserContext.getShortUserId(), mUserContext.getAppkey(),
															typeDesc, desc, rid, nick, mIMKit.getAccount().getWxAccount(), hongbaoType, status,
															false, extraUTPageName);
												}
											}
										});
										break;

									case 2:
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												hideRedPackageProgress();
											}
										});
										// Unlike the other cases, the activity start is not
										// posted; only hiding the progress overlay goes through
										// mHandler.
										HongbaoKitProcesser.startOpenHongbaoActivity(nick, rid,mContext, mUserContext,hongbaoType, status);
										break;

									case 3:
										if (AccountUtils.getShortUserID(nick).equals(userContext.getShortUserId())) {
											mHandler.post(new Runnable() {
												@Override
												public void run() {
													hideRedPackageProgress();
													HongbaoKitProcesser.startOpenHongbaoActivity(nick, rid, context,
															userContext, hongbaoType, 1);
												}
											});

										} else {
											mHandler.post(new Runnable() {
												@Override
												public void run() {
													String desc = getHongbaoNote(hongbaoType);
													mViewAllTv.setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															hideRedPackageWindowDirectly();
															hideRedPackageWindowCoverDirectly();
															HongbaoKitProcesser.startOpenHongbaoActivity(nick, rid, context,
																	userContext, hongbaoType, 1);
														}
													});

													showRedPackageAllUnpackaged(context, nick, mUserContext.getShortUserId(), mUserContext.getAppkey(), desc, hongbaoType);
												}
											});
										}
										break;
									case 4:
										if (AccountUtils.getShortUserID(nick).equals(userContext.getShortUserId())) {
											mHandler.post(new Runnable() {
												@Override
												public void run() {
													hideRedPackageProgress();
													HongbaoKitProcesser.startOpenHongbaoActivity(nick, rid, context,
															userContext, hongbaoType, 1);
												}
											});
										} else {
										   /*红包已经超时*/
											mHandler.post(new Runnable() {
												@Override
												public void run() {
													String desc = getHongbaoNote(hongbaoType);
													mViewAllTv.setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															hideRedPackageWindowDirectly();
															hideRedPackageWindowCoverDirectly();
															HongbaoKitProcesser.startOpenHongbaoActivity(nick, rid, context,
																	userContext, hongbaoType, 1);
														}
													});
													showRedPackageTimout(context, nick, mUserContext.getShortUserId(), mUserContext.getAppkey(),
															desc, hongbaoType);
												}
											});
										}

										break;
									default:
										break;
								}
							}
						}

						@Override
						public void onProgress(int progress) {
						}

						@Override
						public void onError(final int errCode,final String desc) {
							// Posted on handler; a blank message falls back to the server-busy
							// string resource.
							handler.post(new Runnable() {
								@Override
								public void run() {
									hideRedPackageProgress();
									if(TextUtils.isEmpty(desc)){
										Toast.makeText(mContext, R.string.server_busy, Toast.LENGTH_SHORT).show();
									}else {
										Toast.makeText(mContext, desc, Toast.LENGTH_SHORT).show();
									}
									String errString = "queryHongbaoStatus@RemoteAPI onError >> code = " + errCode + "; info = " + desc;
								}
							});
						}
					});
				}
			}
		}

	}

	/**
	 * Maps types 0, 1 and 2 to fixed texts; any other type yields an empty string.
	 */
	public String getHongbaoNote(int hongbaoType){

		String desc = "";
		if(hongbaoType == 0) {
			desc = "发来一个红包";
		}else  if(hongbaoType == 1) {
			desc = "发了一个红包，金额相等";
		}else if(hongbaoType == 2) {
			desc = "发了一个红包，金额随机";
		}
		return desc;
	}

	/**
	 * True only for a non-empty id containing a colon: "shop:bob" gives true and "bob" gives
	 * false. A null argument throws NullPointerException.
	 */
	private boolean isChildAccount(String rawUserId) {
		return !rawUserId.isEmpty() && rawUserId.contains(":");
	}

	/**
	 * Returns true when a visible window took the back press by starting its fade-out, and false
	 * otherwise.
	 */
	public boolean onBackPressed() {
		if (mRedPackageWindow != null && mRedPackageWindow.getVisibility() == View.VISIBLE) {
			hideRedPackageWindow();
			return true;
		}

		return false;
	}

	/**
	 * The coin view's id, copied during initialization and used as the tap-gate key; 0 until then.
	 */
	private int m_aliwx_coin;
}
