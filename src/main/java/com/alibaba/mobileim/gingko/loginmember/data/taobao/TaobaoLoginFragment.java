/*
 * Login screen fragment that customizes the inherited account and password login UI. It passes
 * view options to the parent through the state bundle, and it enables the login button only once a
 * password is typed. It also records when the screen first shows and when login is tapped. A
 * nonzero static code, with its remark, makes onResume log the account out and post a delayed,
 * non-cancelable disconnect dialog; flags set in onResume and onPause decide whether that dialog
 * may show. A local FINISH_ACTION broadcast closes the host activity, and in debug builds repeated
 * taps on the head image open a menu that switches server environments and exits the app.
 */
package com.alibaba.mobileim.gingko.loginmember.data.taobao;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ali.user.mobile.base.BaseFragmentActivity;
import com.ali.user.mobile.login.ui.TaobaoUserLoginFragment;
import com.ali.user.mobile.rpc.exception.RpcException;
import com.ali.user.mobile.rpc.h5.MtopAccountCenterUrlResponseData;
import com.ali.user.mobile.ui.widget.AUAutoCompleteTextView;
import com.ali.user.mobile.ui.widget.AUInputBox;
import com.ali.user.mobile.url.service.impl.UrlFetchServiceImpl;
import com.alibaba.mobileim.MessengerApplication;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.SocketChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.loginmember.gesture.CustomGestureDetector;
import com.alibaba.mobileim.gingko.loginmember.gesture.CustomOnGestureListener;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.ui.chat.PushNotificationHandler;
import com.alibaba.mobileim.ui.login.WxAppAccountFragment;
import com.alibaba.mobileim.ui.windvane.CustomHybridActivity;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.mobileim.utility.Util;
import com.alibaba.tcms.client.ServiceChooseHelper;
import com.alibaba.tcms.env.EnvManager;
import com.alibaba.tcms.env.TcmsEnvType;
import com.alibaba.tcms.env.YWEnvManager;
import com.alibaba.tcms.env.YWEnvType;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.alibaba.wxlib.util.SysUtil;
import com.taobao.qui.component.CoAlertDialog;
import com.ut.mini.UTAnalytics;

import java.lang.reflect.Field;

import mtopsdk.mtop.domain.EnvModeEnum;
import mtopsdk.mtop.intf.Mtop;

public class TaobaoLoginFragment extends TaobaoUserLoginFragment  implements TextWatcher, View.OnClickListener {
	private static final String TAG = "TaobaoLoginFragment";
	private View loginCopyRight;
	/**
	 * Passed to the parent view setup as the "scrollerHight" option.
	 */
	private static final int SCROLLER_HIGHT_NUM = 600;
	/**
	 * Action of the local broadcast that makes this fragment finish its host activity; the
	 * receiver is registered in onCreate.
	 */
	public static final String FINISH_ACTION = "finish_action";
	private AUInputBox mPasswordInputBox;
	private Button loginButton;
	private FragmentActivity context;
	/**
	 * True while the disconnect dialog is up; only its confirm button clears it, and onResume
	 * starts no new dialog while it is set.
	 */
	private boolean bShowRemark;
	private ImageView wxHeadImage;
	private TextView netInfo;
	private TextView mLinkFindPwd;
	private CoAlertDialog dialog;
	/**
	 * Taps on the head image so far; the environment menu opens once this exceeds 2.
	 */
	private int count;
	public static boolean sMainTabExited;
	/**
	 * Nonzero means a disconnect is pending; onResume resets it to 0 and shows the dialog with
	 * remark as its message.
	 */
	public static int code;
	public static String remark;
	/**
	 * Set in onResume and cleared in onPause; the disconnect dialog is shown only while it is
	 * true.
	 */
	private boolean mActivityIsVisible;
	private IWangXinAccount mWangXinAccount;
	/**
	 * Bound to the main looper, so posts from pool threads run on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Static, so only the first resume of this class in the process records the show time.
	 */
	private static boolean isFirst = true;
	private CustomGestureDetector mGestureDetector;
	private android.view.View.OnTouchListener mViewTouchListener;
	private Toast toast;

	@Override
	protected void initPageViews() {
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Reads the parent activity's private login receiver by reflection and unregisters it. If
		// the field is missing or inaccessible, the error is printed and ignored, and that
		// receiver stays registered.
		if (getActivity() instanceof BaseFragmentActivity) {
			//注销父类注册的登录广播接收器
			try {
				Field field = BaseFragmentActivity.class.getDeclaredField("mLoginReceiver");
				field.setAccessible(true);
				BroadcastReceiver broadcast = (BroadcastReceiver) field.get(getActivity());
				LocalBroadcastManager.getInstance(IMChannel.getApplication()).unregisterReceiver(broadcast);
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

		}
	}

	BroadcastReceiver broadcastReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy; it finishes the host activity only if the
		// fragment is still attached.
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (TextUtils.equals(intent.getAction(), FINISH_ACTION)) {
					if (getActivity() != null) {
						getActivity().finish();
					}
				}
			}
		};
		LocalBroadcastManager.getInstance(IMChannel.getApplication()).registerReceiver(broadcastReceiver,
		                                                                               new IntentFilter(FINISH_ACTION));
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
	                         ViewGroup container, Bundle savedInstanceState) {
		// The parent view setup reads its options from this bundle, so a fresh one is made when
		// there is no saved state. The keys must be put before the super call.
		if (savedInstanceState == null) {
			savedInstanceState = new Bundle();
		}
		context = getActivity();
		bShowRemark = false;
		savedInstanceState.putString("key_fragment_taobao", "wx_app_user_login_fragment");
		savedInstanceState.putBoolean("isNeedInputMethodPannel", false);
		savedInstanceState.putInt("scrollerHight", SCROLLER_HIGHT_NUM);
		savedInstanceState.putBoolean("headImage", false);//不显示头像
		View view = super.onCreateView(inflater, container, savedInstanceState);
		wxHeadImage = (ImageView) view.findViewById(R.id.wxheadImage);
		netInfo = (TextView) view.findViewById(R.id.netinfo);
		mLinkFindPwd = (TextView) view.findViewById(R.id.loginFindPwd);
		mLinkFindPwd.setOnClickListener(this);
		loginCopyRight = view.findViewById(R.id.login_copyright);
		// The environment label and the head-image tap that opens the environment menu exist only
		// in debug builds.
		if (IMChannel.DEBUG) {
			netInfo.setVisibility(View.VISIBLE);
			initNetInfo(IMChannel.getDomain(getActivity()).getValue());
			wxHeadImage.setOnClickListener(this);
		}
		String userId = PrefsTools.getStringPrefs(getActivity(), "account");
		// Ids that isSupportP2PImAccount rejects get the prefix before the account lookup; an
		// empty id skips both steps and leaves mWangXinAccount null.
		if (!TextUtils.isEmpty(userId) && !AccountUtils.isSupportP2PImAccount(userId)) {
			userId = AccountUtils.addCnhHupanPrefix(userId);
		}
		if (!TextUtils.isEmpty(userId)) {
			IWangXinAccount account = WangXinApi.getInstance().getAccount(userId);
			mWangXinAccount = account;
		}
		PushNotificationHandler.getInstance().cancelNotification();
		setupGesture(userId);
		loginButton = (Button) view.findViewById(R.id.loginButton);
		loginButton.setOnClickListener(this);
		mPasswordInputBox = (AUInputBox) view.findViewById(R.id.userPasswordInput);
		mPasswordInputBox.setBackgroundResource(R.drawable.alimember_pwdinput_custom_dark);
		mPasswordInputBox.addTextChangedListener(this);
		AUAutoCompleteTextView userInputBox = (AUAutoCompleteTextView) view.findViewById(R.id.userAccountInput);
		userInputBox.setBackgroundResource(R.drawable.alimember_accountinput_custom_dark);
		if (userInputBox.getChildAt(0) != null) {
			userInputBox.getChildAt(0).setBackgroundResource(0);
		}
		// Starts disabled; afterTextChanged enables it once the password box holds text.
		loginButton.setEnabled(false);
		loginButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_UP stamps loginClickTime; returning false leaves the event
				// unconsumed, so the normal click still reaches the click handling.
				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						MessengerApplication.loginClickTime = System.currentTimeMillis();
						WxLog.d(TAG, "LoginButton click! ");
						break;
					default:
						break;
				}
				return false;
			}
		});

		return view;
	}

	/**
	 * Builds a gesture detector tied to the given user id, plus a touch listener stored in
	 * mViewTouchListener that forwards every event to it.
	 */
	private void setupGesture(String userId) {
		CustomOnGestureListener cgListener = new CustomOnGestureListener(context, userId);
		mGestureDetector = new CustomGestureDetector(context, cgListener);
		mGestureDetector.setOnDoubleTapListener(cgListener);
		mViewTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		};
	}


	/**
	 * Handed from showDisconnectDialog to the posted runnable; a second call before the runnable
	 * runs overwrites both values.
	 */
	private int type;
	private String strRemarks;

	private Runnable showDisconnectDialog = new Runnable() {

		@Override
		public void run() {
			WxLog.d(TAG, " run showDisconnectDialog");
			Activity activity = TaobaoLoginFragment.this.getActivity();
			// The runnable executes 300 ms after it is posted, so the activity may have gone away
			// in the meantime.
			if (activity == null || activity.isFinishing()) {
				WxLog.d(TAG, " run showDisconnectDialog but activity is finishing");
				return;
			}
			String remarks = strRemarks;
			// With no remark, type 0 picks the kick_off text and any other type picks
			// kick_off_by_sys.
			if (TextUtils.isEmpty(remarks)) {
				if (type == 0) {
					remarks = context.getResources().getString(R.string.kick_off);
				} else {
					remarks = context.getResources().getString(
							R.string.kick_off_by_sys);
				}
			}
			WxAlertDialog.Builder builder = new WxAlertDialog.Builder(context)
					.setIcon(R.drawable.icon)
					.setTitle(R.string.kick_off_title)
					.setMessage(remarks)
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									bShowRemark = false;
								}
							}).setOnKeyListener(new DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							// Consuming the back key, with outside touches disabled below, leaves
							// the confirm button as the only way to close the dialog and clear
							// bShowRemark.
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								return true;
							}
							return false;
						}
					});

			CoAlertDialog disConnectedDialog = builder.create();
			disConnectedDialog.setCanceledOnTouchOutside(false);
			// Shown only while the fragment is visible and between onResume and onPause; when it
			// is skipped, bShowRemark stays false.
			if (!disConnectedDialog.isShowing() && context != null && isVisible() && mActivityIsVisible) {
				bShowRemark = true;
				WxLog.d(TAG, " run showDisconnectDialog disConnectedDialog.show()");
				disConnectedDialog.show();
			}
		}
	};

	/**
	 * Does nothing when context is null or the activity is finishing. Otherwise it logs the
	 * account out locally, frees cached bitmaps and clears notifications at once, then stores type
	 * and remark for the runnable and posts it with a 300 ms delay.
	 */
	private void showDisconnectDialog(EgoAccount account, byte type,
			String strRemarks) {
		if (context != null && !getActivity().isFinishing()) {
			// 本地状态先登出
			SocketChannel.getInstance().logout(account);

			BitmapCache.recycleCache();
			PushNotificationHandler.getInstance().cancelNotification();

			this.type = type;
			this.strRemarks = strRemarks;
			handler.postDelayed(showDisconnectDialog, 300);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		SysUtil.notTired("app");
        recordShowTime();
		mActivityIsVisible = true;
		// Example: code is 1 on resume, an account is loaded and no dialog is up. Both this code
		// and WxAppAccountFragment.code become 0, so the dialog is triggered once, with type 0 and
		// the static remark.
		if (!bShowRemark && mWangXinAccount != null) {
			WxLog.d(TAG, ""+mWangXinAccount.getWXContext());
			if (mWangXinAccount != null && code != 0) {
				code = 0;
				WxAppAccountFragment.code = 0;
				WxLog.d(TAG, ""+mWangXinAccount.getWXContext());
				showDisconnectDialog(((IWangXinAccount)mWangXinAccount).getWXContext(),
						(byte) 0, TaobaoLoginFragment.remark);
			}
		}
		UTAnalytics.getInstance().getDefaultTracker().pageAppear(this, "TaobaoLoginFragment");
	}

	private void recordShowTime() {
        if (isFirst) {
            MessengerApplication.loginShowTime = System.currentTimeMillis();
            isFirst = false;
        }
	}

	@Override
	public void onPause(){
		super.onPause();
		// Cleared before a posted disconnect dialog runs, so that dialog is not shown on a paused
		// screen.
		mActivityIsVisible = false;
		UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(this);
	}

	@Override
	public void onClick(View v) {
		// Refreshed on every click, because the listeners below build dialogs and prefs calls from
		// this activity.
		context = getActivity();
		switch (v.getId()) {
		case R.id.loginFindPwd:
			// 找回密码，切换到H5登陆
            WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
                @Override
                public void run() {
            try {
                MtopAccountCenterUrlResponseData urlResponeData = UrlFetchServiceImpl.getInstance()
                        .foundH5urls("foundpassword");
                if (getActivity() == null
                        || getActivity().isFinishing()) {
                    return;
                }
                if (urlResponeData != null) {
                    WxLog.d("test", "H5UrlRes:" + urlResponeData.h5Url);
                    Intent intent = new Intent(getActivity(),
                            CustomHybridActivity.class);
                    intent.putExtra("needLogin", false);
                    intent.putExtra("URL", urlResponeData.h5Url);
                    intent.putExtra("need_show_nav", false);
                    intent.putExtra("title", "找回密码");
                    getActivity().startActivity(intent);
                }
            } catch (RpcException e) {
                e.printStackTrace();
                // This catch runs on the pool thread, so the toast is posted through the
                // main-looper handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Activity activity = getActivity();
                        if (activity != null && !activity.isFinishing()) {
                            Toast.makeText(activity, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
                }
            });
			break;
		case R.id.wxheadImage:
			// Example: taps one to three raise count from 0 to 3, and the fourth tap finds 3 > 2
			// and shows the dialog. The dialog is built once and reused on later taps.
			if (count > 2) {
				if (dialog == null) {

					// 多次点击头像后切换网络
					String[] insideStr = { "外网", "内网", "预发", "测试", "外网指定allot", "日常指定allot"};

					WxAlertDialog.Builder builder = new WxAlertDialog.Builder(context)
							.setTitle("设置网络")
							.setItems(insideStr, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The index order matches the label array and initNetInfo: 0
									// online, 1 daily, 2 pre, 3 test, 4 onlineReallot, 5
									// dailyReallot.
									if (which == 0) {
										IMChannel.setDebugDomain(context, WXType.WXEnvType.online);
									} else if (which == 1) {
										IMChannel.setDebugDomain(context, WXType.WXEnvType.daily);
									} else if (which == 2) {
										IMChannel.setDebugDomain(context, WXType.WXEnvType.pre);
									} else if (which == 3) {
										IMChannel.setDebugDomain(context, WXType.WXEnvType.test);
									} else if (which == 4) {
										IMChannel.setDebugDomain(context, WXType.WXEnvType.onlineReallot);
									} else if (which == 5) {
										IMChannel.setDebugDomain(context, WXType.WXEnvType.dailyReallot);
									}
									initNetInfo(which);
									// Before the environment changes, this clears the saved login
									// address and time, marks the user logged out, and removes the
									// stored account and its id.
									PrefsTools.setStringPrefs(context, "login_success_address", "");
									PrefsTools.setIntPrefs(context, "login_success_time", 0);
									Mtop mtop = Mtop.instance(IMChannel.getApplication(), FileTools.readTTID(IMChannel.getApplication()));

									IMPrefsTools.setStringPrefs(context, "login_success_address", "");
									IMPrefsTools.setBooleanPrefs(context, "hasLoginOut", true);

									WangXinApi.getInstance().removeAccountByUserId(
											IMPrefsTools.getStringPrefs(context, "account"));
									IMPrefsTools.setStringPrefs(context, "account", "");

									// Daily and test map to the TEST mode for the Mtop, YW and
									// Tcms layers, online maps to ONLINE, and pre maps to PRE. The
									// two reallot choices match no branch and leave these modes
									// unchanged.
									if (IMChannel.getDomain(context) == WXType.WXEnvType.daily || IMChannel.getDomain(context) == WXType.WXEnvType.test) {
										mtop.switchEnvMode(EnvModeEnum.TEST);
										switchEnv(context, YWEnvType.TEST);
										//设置Tcms环境
										EnvManager.getInstance().resetEnvType(SysUtil.sApp,TcmsEnvType.TEST);
									} else if (IMChannel.getDomain(context) == WXType.WXEnvType.online) {
										mtop.switchEnvMode(EnvModeEnum.ONLINE);
										switchEnv(context, YWEnvType.ONLINE);
										//设置Tcms环境
										EnvManager.getInstance().resetEnvType(SysUtil.sApp,TcmsEnvType.ONLINE);
									} else if (IMChannel.getDomain(context) == WXType.WXEnvType.pre) {
										mtop.switchEnvMode(EnvModeEnum.PREPARE);
										switchEnv(context, YWEnvType.PRE);
										//设置Tcms环境
										EnvManager.getInstance().resetEnvType(SysUtil.sApp,TcmsEnvType.PRE);
									}
									//重新初始化Hybrid插件
									MtopServiceManager.getInstance().asyncInitHybridPlugin();

									// In debug builds it then shows a toast, stops the service,
									// finishes the activity and calls Util.delayExit with 1000 ms.
									if (IMChannel.DEBUG) {
										toast = Toast.makeText(getActivity(), "切换环境，自动重启", Toast.LENGTH_LONG);
										toast.show();
										ServiceChooseHelper.exitService(context);
										TaobaoLoginFragment.this.getActivity().finish();
										Util.delayExit(1000);
									}

								}
							}).setNegativeButton(getResources().getString(R.string.cancel),
									new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
										}
									});
					dialog = builder.create();
				}
				dialog.show();
			} else {
				count++;
			}
			break;
		}
		// Called for every view after this fragment's own handling, so the parent still processes
		// its clicks, such as login.
		super.onClick(v);
	}

	/**
	 * Delegates to YWEnvManager.prepare with the given context and environment type.
	 */
	public void switchEnv(Context appCntext, YWEnvType pEnvType) {
		YWEnvManager.prepare(appCntext, pEnvType);

	}

	/**
	 * Sets the debug environment label for indexes 0 to 5, in the same order as the menu; any
	 * other value leaves the text unchanged.
	 */
	private void initNetInfo(int which) {
		if (netInfo != null) {
			if (which == 0) {
				netInfo.setText("外网" + "");
			} else if (which == 1) {
				netInfo.setText("内网" + "");
			} else if (which ==2) {
				netInfo.setText("预发" + "");
			} else if (which == 3) {
				netInfo.setText("测试" + "");
			}else if (which == 4) {
				netInfo.setText("外网指定allot");
			}else if (which == 5) {
				netInfo.setText("日常指定allot");
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels a pending environment toast and unregisters the finish receiver from onCreate,
		// so neither outlives the fragment.
		if (toast != null)
			toast.cancel();
		if (broadcastReceiver != null)
			LocalBroadcastManager.getInstance(IMChannel.getApplication()).unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable editable) {
		// Example: typing one character gives length 1 and enables login; deleting it gives 0 and
		// disables it again.
		if (editable != null && editable.length() > 0) {
			loginButton.setEnabled(true);
		} else {
			loginButton.setEnabled(false);
		}
	}
}
