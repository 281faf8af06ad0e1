/*
 * Android login screen that reads an account and password, offers a drop-down of remembered
 * accounts with delete, and starts a token or password login on an IWangXinAccount, with this
 * activity as its ILoginResult. Login results arrive through onSuccess and onFailed, which post to
 * a main-looper handler. Success routes by intent action to a chat, or to the main tab screen.
 * Failure codes route to phone binding, a forced update, a verify-code screen or a failure dialog.
 * A static receiver, registered through initLogin, handles kick-off and account-out broadcasts
 * even when no instance exists, while an instance receiver follows account-in and account-out
 * while this screen lives. The static flag sMainTabExited is shared by all instances: once set,
 * new instances finish at creation and login clicks are ignored.
 */
package com.alibaba.mobileim.ui.login;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.ChannelManager;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.WXContext;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.flow.FlowChecker;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.AlarmReceiver;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.LoginRelativeLayout;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.ILoginResult;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversationManager;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopLoginPresenter;
import com.alibaba.mobileim.gingko.utility.imageload.ImageWorker;
import com.alibaba.mobileim.gingko.utility.imageload.options.ImageOptionsBuilder;
import com.alibaba.mobileim.ui.chat.PushNotificationHandler;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.common.WwAsyncBaseAdapter;
import com.alibaba.mobileim.ui.common.ActivityHelper;
import com.alibaba.mobileim.ui.common.avatar.AvatarImageHandler;
import com.alibaba.mobileim.ui.contact.helper.ContactConversationHelper;
import com.alibaba.mobileim.ui.setting.BindPhoneActivity;
import com.alibaba.mobileim.ui.system.manager.SystemUpdateManager;
import com.alibaba.mobileim.ui.tab.MainTabActivity;
import com.alibaba.mobileim.ui.thirdapp.ThirdAppConstants;
import com.alibaba.mobileim.utility.SsoLoginHelper;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.TtidUvHelper;
import com.alibaba.mobileim.utility.Util;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 登陆页面
 */
public class LoginActivity extends Activity implements View.OnClickListener,
		View.OnFocusChangeListener,ILoginResult {

	private final static String TAG = LoginActivity.class.getSimpleName();

	/**
	 * Set to this in onCreate before init(), so init, the receivers, dialogs and failure handling
	 * can use it; it is null until then.
	 */
	private Context context;
	private ImageView lg;// logo图片
	/**
	 * Decoded in init and recycled in onDestroy.
	 */
	private Bitmap logo;// logo
	private View mainView;
	/**
	 * Built lazily by initAnim from the logo's measured height.
	 */
	private Animation in, out, accountIn;// logo进入、退出的动画以及输入框的动画
	private ProgressDialog mProgressDialog;
	private EditText mAccountView;
	private ImageView accountInputDeleteView;
	private ImageView passwordInputDeleteView;
	private TextView mCopyRightView;
	private EditText mPassword;
	private Button mBtnLogin, mBtnRegister;
	/**
	 * Account shown in the fields and used for login; may be null when nothing is remembered. It
	 * is replaced by a list pick, a login click, an account-in broadcast or a deletion.
	 */
	private IWangXinAccount mWangXinAccount;
	/**
	 * Up to five remembered accounts loaded by initAccount; the adapter reads this list directly
	 * and row deletion removes entries from it.
	 */
	private List<IWangXinAccount> mAccountList;
	private ImageView selectView;
	private ListView accoutList;
	private View deleteClickView;
	private ShowAccountAdapter adapter;
	private BitmapCache headCache;
	private TextView netInfo;// 显示当前网络环境
	/**
	 * Debug logo taps: the count stops at 3, so the environment dialog opens on the fourth tap and
	 * on every tap after that.
	 */
	private int count;// 点击logo的次数
	private AlertDialog dialog;// 选择环境的dialog
	/**
	 * Only the first login click with a colon-style account sends a version request; later clicks
	 * report code 37 at once.
	 */
	private int tryTime;// 版本检查的次数（只是针对有账号:的账号）
	
	private ImageWorker mImageWork;

	private Drawable registerLine; // 登陆、注册的分割线

	/**
	 * Static, so it outlives instances; set by the mainTabExit broadcast or by back press, and
	 * never cleared in this class. While true, onCreate finishes immediately and the login button
	 * does nothing.
	 */
	private static boolean sMainTabExited; // mainTab是否已经退出
	/**
	 * True only in non-debug builds; gates the page create, enter, leave and destroy statistics
	 * calls.
	 */
	private boolean needTBS = false; // 非DEBUG时进行TBS页面统计

	/**
	 * Reason text, its type (0 user, 1 system) and a showing flag used by the disconnect dialog
	 * runnable; bShowRemark stops onResume from queuing the dialog again while it is up.
	 */
	private String strRemarks;//kickoff的原因
	private boolean bShowRemark ;
	private int type;
	private IConversationManager mConversationManager;
	/**
	 * Registered in onCreate and removed in onDestroy. It checks whether this class is the top
	 * activity of the top task, and isLoginTop stays false when no account is held, the task list
	 * is empty or the query throws.
	 */
	private BroadcastReceiver mInReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			String runningActivity = "";
			boolean isLoginTop = false;
			try {
				List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
				if (!(mWangXinAccount==null||runningTaskInfos == null ||runningTaskInfos.size() <= 0)) {
					ComponentName f = runningTaskInfos.get(0).topActivity;
					if(f!=null){
						runningActivity = f.getClassName();
						WxLog.d(TAG, "top activity:: " +runningActivity);
						if(!TextUtils.isEmpty(runningActivity)&&runningActivity.equals(LoginActivity.class.getName())){
							isLoginTop = true;
						}
					}
				}
			} catch (Exception e) {
				WxLog.w(TAG, e);
			}
			// Account-in re-reads the global current account and, only if this screen is on top,
			// routes as a successful login using this activity's own intent.
			if("com.alibaba.mobileim.accountin".equals(intent.getAction())){
				WxLog.d(TAG, "ACTION_ACCOUNTIN");
				mWangXinAccount = WangXinApi.getInstance().getAccount();
				if(isLoginTop){
					loginSuccess(getIntent(), context, mWangXinAccount.getWXContext());
				}
			}else if("com.alibaba.mobileim.accountout".equals(intent.getAction())){
				WxLog.d(TAG, "ACTION_ACCOUNTOUT in login: "+isLoginTop);
				// Account-out closes this screen only when another activity is on top.
				if(!isLoginTop){
					if (!isFinishing()){
						LoginActivity.this.finish();
					}
				}
			}
		
				
		}
	};
	/**
	 * Posted 300 ms after showDisconnectDialog(...) and removed in onPause. With no remark it
	 * picks the user or the system kick-off text by type. The back key is swallowed and outside
	 * touches do not cancel, so only the confirm button closes the dialog and clears bShowRemark.
	 */
	private Runnable showDisconnectDialog = new Runnable() {
		public void run() {
			if (isFinishing())
				return;
			String remarks = strRemarks;
			if(TextUtils.isEmpty(remarks)){
				if (type == 0) {
					remarks = context.getResources().getString(
							R.string.kick_off);
				} else {
					remarks = context.getResources().getString(
							R.string.kick_off_by_sys);
				}
			}
			AlertDialog disconnectDlg = new WxAlertDialog.Builder(context)
					.setIcon(R.drawable.icon)
					.setTitle(R.string.kick_off_title)
					.setMessage(remarks)
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									bShowRemark = false;
								}

							})
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK)
								return true;
							else
								return false;
						}
					}).create();
			disconnectDlg.setCanceledOnTouchOutside(false);
			// The dialog was just created, so isShowing is false here and the check only guards on
			// context.
			if (!disconnectDlg.isShowing() && context != null) {
				bShowRemark = true;
				disconnectDlg.show();
			}
		}
	};

	/**
	 * Static so it keeps working without a live LoginActivity; initLogin registers it on the local
	 * broadcast manager and nothing here unregisters it. Kick-off in the foreground opens a fresh
	 * login screen carrying the remark and then logs out. In the background it logs out, stops the
	 * network service and wake alarm, and ends the process after 1000 ms.
	 */
	private static BroadcastReceiver mOffReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.alibaba.mobileim.kickoff".equals(intent.getAction())) {
				if(Util.atApplication(context)){
					// 当前在应用内，跳转到LoginActivity，由其弹出提示对话框
					Intent i = new Intent(context,LoginActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("remark", intent.getStringExtra("extraValue"));
					context.startActivity(i);
					ActivityHelper.logout(context);
				}else{
					// 当前应用在后台，则直接退出进程
					ActivityHelper.logout(context);
					IMChannel.getInstance().unbindInetService();
					IMChannel.getInstance().stopWxInetService();
					AlarmReceiver.stopAwake(context);
					Util.delayExit(1000);
				}
				
			} else if ("com.alibaba.mobileim.accountout".equals(intent
					.getAction())) {
				WxLog.d(TAG, "ACTION_ACCOUNTOUT");
				ActivityManager activityManager = (ActivityManager) context
						.getSystemService(Context.ACTIVITY_SERVICE);
				ComponentName f = null;
				String runningActivity = "";
				try {
					List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
					if (!(runningTaskInfos == null || runningTaskInfos
							.size() <= 0)) {
						f = runningTaskInfos.get(0).topActivity;
						if(f!=null){
							runningActivity = f.getClassName();
							WxLog.d(TAG, "top activity:: " +runningActivity);
						}
					}
				} catch (Exception e) {
					WxLog.w(TAG, e);
				}
				if (f != null) {
					if (!TextUtils.isEmpty(runningActivity)
							&& runningActivity.equals(LoginActivity.class
									.getName())) {
						WxLog.d(TAG, "in login activity");
					} else {
						String packageName = f.getPackageName();
						if(!TextUtils.isEmpty(packageName)&&packageName.equals(context.getPackageName())){
							Intent i = new Intent();
							i.setClass(context,LoginActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						}
						ActivityHelper.logout(context);
					}
				}
		
			}else if("com.alibaba.mobileim.mainTabExit".equals(intent.getAction())){
				// Read by onCreate and the login click of every later instance.
				sMainTabExited =true;
			}
		}
	};

	/**
	 * Must be called once, outside this class, before kick-off and account-out broadcasts are
	 * handled by the static receiver.
	 */
	public static void initLogin(Context context) {
		IntentFilter in = new IntentFilter();
		in.addAction("com.alibaba.mobileim.kickoff");
		in.addAction("com.alibaba.mobileim.accountout");
		in.addAction("com.alibaba.mobileim.mainTabExit");
		LocalBroadcastManager.getInstance(context).registerReceiver(mOffReceiver, in);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		startActivity(intent);

		WxLog.d(TAG, "onNewIntent");
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The preference is written and the layout set before the exit check, so even an instance
		// that finishes at once leaves hasLoginOut true.
		super.onCreate(savedInstanceState);
		PrefsTools.setBooleanPrefs(getApplicationContext(),
				"hasLoginOut", true);
		setContentView(R.layout.login);
		if (sMainTabExited) {
			finish();
			return;
		}

		// When the UI may not run yet, the service is started and bound here, and init waits for
		// readiness on a background thread.
		if (!WangXinApi.ifWXUIAllowRun()) {
			IMChannel.getInstance().startWxService();
			IMChannel.getInstance().bindInetService(2);
		}

		context = this;
		if (!IMChannel.DEBUG) {
			needTBS = true;
			TBS.Page.create(getClass().getName(), "WangXin_Logon");
		}
		bShowRemark = false;

		// init runs after context is set because its listeners and initTBAccountInfo use it.
		init();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.alibaba.mobileim.accountin");
		filter.addAction("com.alibaba.mobileim.accountout");
		LocalBroadcastManager.getInstance(context).registerReceiver(mInReceiver, filter);
		WxLog.d(TAG, "LoginActivity 正在 create");
		
		// Runs after init, which has already set the content view these views come from.
		setfilterTouchesWhenObscured();

	}

	/**
	 * Wires the views, then fills the account field from several sources in order: remembered
	 * account, client id, third-app bundle, web entry, add-account, TransActivity and share; each
	 * later source overwrites the earlier ones. When initAccount is deferred to the wait thread,
	 * it runs after all of these and can replace their values.
	 */
	private void init() {
		logo = BitmapFactory.decodeResource(getResources(),
				R.drawable.login_logo);

		headCache = BitmapCache.getInstance(1);
		lg = (ImageView) findViewById(R.id.logo);
		lg.setImageBitmap(logo);
		// Debug builds only: shows the environment label and enables the logo tap that opens the
		// environment dialog.
		if (IMChannel.DEBUG) {
			netInfo = (TextView) findViewById(R.id.netinfo);
			netInfo.setVisibility(View.VISIBLE);
			initNetInfo(IMChannel.getDomain(this).getValue());
			lg.setOnClickListener(this);
		}

		mainView = findViewById(R.id.main);
		mCopyRightView = (TextView) findViewById(R.id.login_copyright);
		mCopyRightView.setOnClickListener(this);
		mAccountView = (EditText) findViewById(R.id.account);
		mAccountView.setOnFocusChangeListener(this);
		// Touching the account field closes the drop-down; returning false lets the EditText still
		// handle the touch.
		mAccountView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideAccountSelect();
                return false;
            }
        });
        mAccountView.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
            }

            // Emptying the field clears the password when a current account with a non-empty sid
            // exists, and swaps the delete icon for the drop-down arrow if accounts are
            // remembered. Typing while focused does the reverse.
            public void afterTextChanged(Editable s) {
                if (s == null || s.toString().length() == 0) {
                	 if (mWangXinAccount!=null&&(mWangXinAccount.getSid()!=null&&s!=null)&&
                			 !mWangXinAccount.getSid().equals(s.toString())) {
                         // 用户名被清空时，密码置为空
                         mPassword.setText(null);
                     }
                    accountInputDeleteView.setVisibility(View.GONE);
                    if (mAccountList != null && mAccountList.size() > 0 && selectView!= null) {
                        selectView.setVisibility(View.VISIBLE);
                    }
                } else if (mAccountView.isFocused()) {
                    if (mAccountList != null && mAccountList.size() > 0 && selectView!= null) {
                        selectView.setVisibility(View.GONE);
                    }
                    accountInputDeleteView.setVisibility(View.VISIBLE);
                }
            }
        });

		mPassword = (EditText) findViewById(R.id.password);
		mPassword.setOnFocusChangeListener(this);
		// A delete key press on the placeholder text wipes the whole field, so the placeholder can
		// never be edited into a partial password. Returning false lets the key event continue.
		mPassword.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (FAKE_PSW.equals(mPassword.getText().toString())) {
                        mPassword.setText(null);
                    }
                }
                return false;
            }
        });

        mPassword.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                if (s == null || s.toString().length() == 0) {
                    passwordInputDeleteView.setVisibility(View.GONE);
                } else if (mPassword.isFocused()) {
                    passwordInputDeleteView.setVisibility(View.VISIBLE);
                }
            }
        });

		mBtnLogin = (Button) findViewById(R.id.login);
		mBtnLogin.setOnClickListener(this);
		accoutList = (ListView) findViewById(R.id.listview);
		accountInputDeleteView = (ImageView) findViewById(R.id.account_input_delete);
		accountInputDeleteView.setOnClickListener(this);
		passwordInputDeleteView = (ImageView) findViewById(R.id.password_input_delete);
		passwordInputDeleteView.setOnClickListener(this);

		// Background wait: blocks on the API's sync object until getSyncObject() returns null,
		// relying on another thread to notify it. It then posts initAccount to the main handler,
		// skipped if the screen is finishing. A null object from the start posts at once.
		if (WangXinApi.ifWXUIAllowRun() == false) {
			new Thread(new Runnable() {

				public void run() {
					Object obj = WangXinApi.getInstance().getSyncObject();
					if (obj != null) {
						synchronized (obj) {
							while (true) {
								if (WangXinApi.getInstance().getSyncObject() != null) {
									try {
										obj.wait();
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								} else {
									break;
								}
							}

						}
					}
					handler.post(new Runnable() {

						public void run() {
							if (!isFinishing()) {
								initAccount();
							}
						}
					});
				}
			}).start();
		} else {
			initAccount();
		}

		// Runs after the immediate initAccount path, so it only acts when no remembered account
		// filled the field.
		initTBAccountInfo();

		// Third-app launches fill the short form of the supplied user id and clear the password.
		if (ActivityHelper.isThirdAppActivity(this) ) {

			Bundle bundle = getIntent().getBundleExtra(
					"third_app_bundle");
			if (bundle != null) {
				String account = bundle
						.getString("userid");
				if (!TextUtils.isEmpty(account)) {
					String userId = AccountUtils.getShortUserID(account);
					mAccountView.setText(userId);
					mPassword.setText("");
				}
			}

		}
		// Web entry actions do the same using the userid extra of the intent.
		if (ThirdAppConstants.ACTION_WAP
				.equals(BaseActivity.getMyAction2(getIntent()))
				|| "action_wap_main"
						.equals(BaseActivity.getMyAction2(getIntent()))) {
			String account = getIntent().getStringExtra(
					"userid");
			if (!TextUtils.isEmpty(account)) {
				String userId = AccountUtils.getShortUserID(account);
				mAccountView.setText(userId);
				mPassword.setText("");
			}
		}

		// Add-account starts with both fields empty and the account field focused, replacing any
		// remembered account.
		if (LoginActivity.ACTION_ADD_ACCOUNT.equals(getIntent().getAction())){
			mAccountView.setText("");
			mPassword.setText("");
			mAccountView.requestFocus();
		}
		
		// This action sets the userid extra as given, without shortening it, and moves focus to
		// the password.
		if ("com.alibaba.mobileim.TransActivity".equals(getIntent().getAction())){
			String account = getIntent().getStringExtra("userid");
			mAccountView.setText(account);
			mPassword.setText("");
			mPassword.requestFocus();
		}
			
		if("com.alibaba.mobileim.SHARE".equals(BaseActivity.getMyAction2(getIntent()))){
			String account =getIntent().getStringExtra(
					"share_uid");
			if(!TextUtils.isEmpty(account)){
				String userId = AccountUtils.getShortUserID(account);
				mAccountView.setText(userId);
				mPassword.setText("");
				mPassword.requestFocus();
			}
		}

		((LoginRelativeLayout) findViewById((R.id.main_layout)))
				.setKeyBoardHide(new LoginRelativeLayout.KeyboardHideListener() {
					public void onKeyBoardHide() {
					}
				});
		// Starts the startup UV count with the current account's context, or null when no account
		// is held yet.
		if (mWangXinAccount != null){
			Util.beginTTIDStartupUV(this.getApplicationContext(), mWangXinAccount.getWXContext(), new TtidUvHelper(this.getApplicationContext(), mWangXinAccount.getWXContext(), false));
		
		}else
			Util.beginTTIDStartupUV(this.getApplicationContext(), null, new TtidUvHelper(this.getApplicationContext(), null, false));
    }

	/**
	 * Loads up to five accounts and builds the drop-down, then picks the account named in the
	 * "account" preference, adding the fixed prefix when the stored name is not P2P format. If no
	 * name is stored, it takes the first list entry. The ImageWorker is created only on the
	 * preference path, and the adapter loads avatars only when it exists.
	 */
	private void initAccount() {
		mAccountList = WangXinApi.getInstance().getAccounts(5);
		initAccountSelect();// 账号下拉
		String account = PrefsTools.getStringPrefs(this, "account");
		if (!TextUtils.isEmpty(account) && !AccountUtils.isSupportP2PImAccount(account)){
			account = "cnhhupan" + account;
		}
		
		if(!TextUtils.isEmpty(account)){
			mWangXinAccount = WangXinApi.getInstance().getAccount(account);
			mImageWork = new ImageWorker(this, mWangXinAccount.getWXContext());
		}else if(mAccountList!=null&&mAccountList.size()>0){
			mWangXinAccount = mAccountList.get(0);
		}
		initAccountInfo();
	}

	/**
	 * Index order matches the debug environment dialog, 0 to 5; any other value leaves the label
	 * unchanged.
	 */
	private void initNetInfo(int i) {
		if (netInfo != null) {
			if (i == 0) {
				netInfo.setText("外网" + "");
			} else if (i == 1) {
				netInfo.setText("内网" + "");
			} else if (i == 2) {
				netInfo.setText("预发" + "");
			} else if (i == 3) {
				netInfo.setText("测试" + "");
			} else if (i == 4) {
				netInfo.setText("外网指定allot");
			} else if (i == 5) {
				netInfo.setText("日常指定allot");
			}
		}
	}

	/**
	 * Public because onFailed clears the field through a cast of context.
	 */
	public void clearPasswordEditText() {
		mPassword.setText("");
	}

	/**
	 * Does nothing with no remembered accounts, leaving selectView null, which is why other code
	 * null-checks it. Right padding reserves two safe margins plus the arrow width; for example a
	 * 10 px margin and a 20 px arrow give 40 px.
	 */
	private void initAccountSelect() {
		if (mAccountList == null || mAccountList.size() <= 0){
			return;
		}
		deleteClickView = findViewById(R.id.delete_click);
		selectView = (ImageView) findViewById(R.id.select_account);
		selectView.setVisibility(View.VISIBLE);
		selectView.setImageResource(R.drawable.account_arrow_down);
		selectView.setOnClickListener(this);
		int padding = getResources().getDimensionPixelSize(
				R.dimen.common_safe_margin);
		mAccountView.setPadding(
				padding,
				0,
				getResources().getDimensionPixelSize(R.dimen.common_safe_margin)
						* 2
						+ getResources().getDimensionPixelSize(
								R.dimen.account_arrow_size), 0);

		// The adapter and item listener are created once. Picking an item records a statistic only
		// when the sid changes, then refills the fields and closes the list.
		if (adapter == null) {
			adapter = new ShowAccountAdapter();
			accoutList.setAdapter(adapter);
			accoutList
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							if (position < mAccountList.size()) {
								String oldAccount = null;
								if(mWangXinAccount!=null){
									oldAccount = mWangXinAccount.getSid();
								}
								mWangXinAccount = mAccountList.get(position);
								if (oldAccount==null||!mWangXinAccount.getSid().equals(oldAccount)) {
									TBS.Adv.ctrlClicked("WangXin_Logon",
											CT.Button, "Menu");
								}
								initAccountInfo();
								hideAccountSelect();
							}
						}
					});
		}

	}

	/**
	 * Shows the short id with the cursor at its end and focuses the password. When the account has
	 * a token, the placeholder is put in the password field, so a login click with it untouched
	 * takes the token path.
	 */
	private void initAccountInfo() {
		if (mWangXinAccount != null) {
			mAccountView.setText(AccountUtils.getShortUserID(mWangXinAccount
					.getWXContext().getAccount()));
			mAccountView.setSelection(mAccountView.getText().length());
			mPassword.requestFocus();
		} else {
			mAccountView.setText("");
			mAccountView.requestFocus();
		}

		if (mWangXinAccount != null
				&& mWangXinAccount.getWXContext().getAccount() != null
				&& !TextUtils.isEmpty(mWangXinAccount.getWXContext().getToken())) {
			mPassword.setText(FAKE_PSW);
		} else {
			mPassword.setText("");
		}

		mPassword.setSelection(mPassword.getText().length());
	}

	/**
	 * 在输入框为空的情况下，从客户端获取用户id
	 */
	private void initTBAccountInfo() {

		if (TextUtils.isEmpty(mAccountView.getText())) {
			String bcAccount = getWXDamonUserID(context);
			if (!TextUtils.isEmpty(bcAccount)) {
				mAccountView.setText(bcAccount);
				mPassword.setText("");
				mPassword.requestFocus();
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputMgr.showSoftInput(mPassword, 0);
					}
				}, 200);

			}
		}

	}

	@SuppressLint("WorldReadableFiles")
	private String getWXDamonUserID(Context context) {
		String ret = "";
		return ret;
	}

	/**
	 * RESULT_OK comes back from the verify-code screen started for error 32, whatever the request
	 * code. A VERIFY_FAIL extra clears the password; otherwise the login is treated as successful.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK) {
			if (data != null && data.getBooleanExtra(VERIFY_FAIL, false)) {
				mPassword.setText("");
				mPassword.requestFocus();
			} else {
				loginSuccess(getIntent(), context, mWangXinAccount.getWXContext());
			}

		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Every click except the two clear buttons hides the keyboard afterwards, so the keyboard
	 * stays up for retyping after a clear.
	 */
	public void onClick(View v) {
		boolean userClickDeleteView = false;
		switch (v.getId()) {

		// 多次点击logo,选择环境
		case R.id.logo:
			if (count > 2) {
				if (dialog == null) {
					String[] i = new String[] { "外网", "内网", "预发", "测试", "外网指定allot",
							"日常指定allot" };
					dialog = new WxAlertDialog.Builder(this).setTitle("设置网络").setItems(i,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Item index maps to the environment in the same order as the
									// labels in initNetInfo.
									if (which == 0) {
										IMChannel.setDebugDomain(LoginActivity.this, WXType.WXEnvType.online);
									} else if (which == 1) {
										IMChannel.setDebugDomain(LoginActivity.this, WXType.WXEnvType.daily);
									} else if (which == 2) {
										IMChannel.setDebugDomain(LoginActivity.this, WXType.WXEnvType.pre);
									} else if (which == 3) {
										IMChannel.setDebugDomain(LoginActivity.this, WXType.WXEnvType.test);
									} else if (which == 4) {
										IMChannel.setDebugDomain(LoginActivity.this, WXType.WXEnvType.onlineReallot);
									} else if (which == 5) {
										IMChannel.setDebugDomain(LoginActivity.this, WXType.WXEnvType.dailyReallot);
									}
									initNetInfo(which);

									// Resets the stored last-success address and time, and reloads
									// the hybrid plugin for the chosen environment.
									PrefsTools.setStringPrefs(context,
											"login_success_address", "");
									PrefsTools.setIntPrefs(context,
											"login_success_time", 0);
									
									//下载插件
									MtopLoginPresenter.getInstance().asyncInitHybridPlugin();
								}
							})
							.setNegativeButton(
									getResources().getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
										}
									}).create();
				}
				dialog.show();
			} else {
				count++;
			}
			break;
		case R.id.account_input_delete:
			userClickDeleteView = true;
			TBS.Adv.ctrlClicked("WangXin_Logon", CT.Button, "EmptyAccount");
			mAccountView.setText("");
			break;
		case R.id.select_account:
			TBS.Adv.ctrlClicked("WangXin_Logon", CT.Button, "Menu");
			if (accoutList == null) {
				break;
			}
			if (accoutList.getVisibility() == View.VISIBLE) {
				hideAccountSelect();
			} else {
				showAccountSelect();
			}

			break;
	
		case R.id.password_input_delete:
			userClickDeleteView = true;
			TBS.Adv.ctrlClicked("WangXin_Logon", CT.Button, "EmptyPassword");
			mPassword.setText("");
			break;
		case R.id.login:
			if (isFinishing() || sMainTabExited)
				break;
			// The account is trimmed and lowercased in the default locale. Empty fields are
			// reported through onFailed with 42 or 41, which also logs out whatever account is
			// held from before.
			account = mAccountView.getText().toString().trim().toLowerCase(Locale.getDefault());
			password = mPassword.getText().toString();
			if (!TextUtils.isEmpty(account)&&!IMChannel.DEBUG) {
				TBS.updateUserAccount(account);
			}
			if (TextUtils.isEmpty(account)) {
				onFailed(42, "");
				return;
			}
			if (TextUtils.isEmpty(password)) {
				onFailed(41, "");
				return;
			}
			// 设置用户名
			mWangXinAccount = WangXinApi.getInstance().getAccount("cnhhupan"+account);
			if (WangXinApi.getInstance().getNetWorkState().isNetWorkNull()) {
				NotificationUtils.showToast(R.string.net_null,this);
				return;
			}

			// A colon after the first character, for example "shop:sub", takes the version-check
			// path. The first attempt shows progress and requests the version page, and its
			// callback always ends in onFailed(37); later attempts fail with 37 directly.
			if (account.indexOf(":") > 0) {
				if (0 == tryTime) {
					getLoginingDlg().show();
					HttpChannel.getInstance().asyncGetRequest(
							getResources().getString(R.string.ww_version_url),
							new VersionCheckCallback());
					tryTime++;
				} else {
					onFailed(37, "");
				}
			} else if (FAKE_PSW.equals(password)
					&& !TextUtils.isEmpty(mWangXinAccount.getWXContext()
							.getToken()) && mWangXinAccount.getSid() != null) {// 使用token登陆
				TBS.Adv.ctrlClicked("登录来源", CT.Button, "登录页面token登");
				mWangXinAccount.getWXContext().getLoginParam().setPwdType(WXType.WXPwdType.token);
				ChannelManager.getInstance().logoutCurrentAccount();
				mWangXinAccount.login(this,60*1000);
				getLoginingDlg().show();
				//对于免密码登录，同样需要进行hybrid插件的初始化
				MtopLoginPresenter.getInstance().reInit(context, mWangXinAccount.getWXContext());
			} else {// 使用密码登录
				if (ActivityHelper.isThirdAppActivity(this)) {
					Bundle bundle = getIntent().getBundleExtra(
							"third_app_bundle");
					mWangXinAccount.setThirdAppBundle(bundle);
				}				
				TBS.Adv.ctrlClicked("登录来源", CT.Button, "登录页面密码登");
				mWangXinAccount.getWXContext().getLoginParam().setPassword(password);
				mWangXinAccount.getWXContext().getLoginParam().setPwdType(WXType.WXPwdType.password);
				mWangXinAccount.getWXContext().resetToken("");
				ChannelManager.getInstance().logoutCurrentAccount();
				mWangXinAccount.login(this,60*1000);
				getLoginingDlg().show();
				MtopLoginPresenter.getInstance().reInit(context, mWangXinAccount.getWXContext());
			}
			break;
		case R.id.login_copyright:
			if (downCount.incrementAndGet() >= 5) {
				downCount.set(0);
				handler.removeCallbacks(mCountRunnale);
				String account = mAccountView.getText().toString().trim().toLowerCase(Locale.getDefault());
				String pwd = mPassword.getText().toString();
				if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)) {
					Intent intent = new Intent(this, LoginDetectActivity.class);
					intent.putExtra("username", account);
					intent.putExtra("password", pwd);
					this.startActivity(intent);
				} else {
					NotificationUtils.showToast("用户名和密码不能为空", this);
					return;
				}
			} else {
				handler.removeCallbacks(mCountRunnale);
				handler.postDelayed(mCountRunnale, 600);
			}
			break;
		default:
		}

		if(!userClickDeleteView)
		hideKeyBoard();

	}
	
	private void hideKeyBoard(){
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Values from the last login click; onFailed uses account for the timeout network check.
	 */
	private String account;
	private String password;
	/**
	 * Result extra read in onActivityResult to tell a failed verification from a passed one.
	 */
	public static final String VERIFY_FAIL = "verify_fail";
	/**
	 * Placeholder shown instead of a stored password; finding it in the field at click time
	 * selects token login.
	 */
	private static final String FAKE_PSW="fake_pass_wx";
	public static final String EXTRA_ACCOUNT = "extra_account";
	public static final String ACTION_ADD_ACCOUNT = "action_add_account";

	/**
	 * The adapter's recycel clears the shared bitmap cache, not only this list's images.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(context).unregisterReceiver(mInReceiver);
		if (logo != null) {
			logo.recycle();
		}
		if (adapter != null) {
			adapter.recycel();
		}
		if (needTBS) {
			TBS.Page.destroy(getClass().getName());
		}
		WxLog.d(TAG, "LoinActivity Ondestroy");
	}

	/**
	 * An open drop-down is just closed. Otherwise back stops the network service and wake alarm,
	 * sets sMainTabExited so no new login instance stays open, and ends the process after 1000 ms.
	 */
	@Override
	public void onBackPressed() {
		WxLog.d("kop","onBackPressed");
		TBS.Adv.ctrlClicked("登录", CT.Button, "按住back键");
		if (accoutList != null && accoutList.getVisibility() == View.VISIBLE) {
			hideAccountSelect();
		} else {
			IMChannel.getInstance().unbindInetService();
			IMChannel.getInstance().stopWxInetService();
			AlarmReceiver.stopAwake(getApplicationContext());
			finish();

			sMainTabExited = true;
			Util.delayExit(1000);
			super.onBackPressed();
		}
	}

	/**
	 * Touches not taken by a child view close the keyboard and the drop-down.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		hideKeyBoard();
		hideAccountSelect();
		return super.onTouchEvent(event);
	}

	/**
	 * Starts the slide-in only when the logo is gone, and reports whether it did.
	 */
	private boolean showLogo() {
		boolean ret = false;
		if (lg.getVisibility() == View.GONE) {
			initAnim();
			lg.setVisibility(View.VISIBLE);
			mainView.startAnimation(accountIn);
			lg.startAnimation(in);
			ret = true;
		}
		return ret;
	}

	/**
	 * Starts the slide-out only when the logo is visible; the layout change happens when the
	 * animation ends.
	 */
	private boolean hideLogo() {
		boolean ret = false;
		if (lg.getVisibility() == View.VISIBLE) {
			initAnim();
			lg.startAnimation(out);
			mainView.startAnimation(out);
			ret = true;
		}
		return ret;
	}

	/**
	 * Built once from the logo's height, so it needs the logo laid out first. Out slides up by
	 * that height, then hides the logo, pins the main view to the top and shows the keyboard. In
	 * slides down and places the main view below the logo. accountIn moves the main view down by
	 * the height over 380 ms.
	 */
	private void initAnim() {
		if (in == null) {
			int height = lg.getHeight();
			out = new TranslateAnimation(0, 0, 0, -height);
			out.setDuration(400);
			out.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {

				}

				public void onAnimationRepeat(Animation animation) {

				}

				public void onAnimationEnd(Animation animation) {
					lg.setVisibility(View.GONE);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
					mainView.setLayoutParams(params);
					showKeyBoard();
				}
			});

			in = new TranslateAnimation(0, 0, -height, 0);
			in.setDuration(400);
			in.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {

				}

				public void onAnimationRepeat(Animation animation) {

				}

				public void onAnimationEnd(Animation animation) {
					lg.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.BELOW, lg.getId());
					mainView.setLayoutParams(params);

				}
			});

			accountIn = new TranslateAnimation(0, 0, 0,
					height);
			accountIn.setDuration(380);
		}
	}

	/**
	 * Shows the keyboard for whichever view has focus, if any.
	 */
	private void showKeyBoard() {
		View v = getCurrentFocus();
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(v, 0);
		}
	}

	/**
	 * Reads mAccountList directly, so code that changes the list must notify the adapter.
	 */
	private class ShowAccountAdapter extends WwAsyncBaseAdapter {

		/**
		 * Clears the shared BitmapCache cache, not just this adapter's images.
		 */
		private void recycel() {
			BitmapCache.clearCache();
		}

		public ShowAccountAdapter() {
		}

		public int getCount() {
			return mAccountList != null ? mAccountList.size() : 0;
		}

		public Object getItem(int i) {
			return mAccountList == null || i >= mAccountList.size() ? null
					: mAccountList.get(i);
		}

		public long getItemId(int i) {
			return i;
		}

		/**
		 * Rows reuse a view holder. The delete listener is attached once per inflated row and
		 * reads the position from the tag set on each bind, so recycled rows delete the entry they
		 * currently show.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			AccountViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = View
						.inflate(LoginActivity.this, R.layout.select_account_item,
								null);
				viewHolder = new AccountViewHolder();
				viewHolder.avatar = (ImageView) convertView
						.findViewById(R.id.head);
				viewHolder.accountText = (TextView) convertView
						.findViewById(R.id.account);
				viewHolder.deleteView = convertView.findViewById(R.id.delete);
				viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (view != null) {
							final int pos = (Integer) view.getTag();
							WxLog.d("debug", "position" + pos);
							TBS.Adv.ctrlClicked("WangXin_Logon", CT.Button,
									"EmptyAccount");
							if (mAccountList != null && pos < mAccountList.size()) {
								new WxAlertDialog.Builder(context)
										.setMessage(
												getResources()
														.getString(
																R.string.delete_account_confirm))
										.setPositiveButton(R.string.confirm,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														// Position and size are checked again because the
														// list may have shrunk while the dialog was open. If
														// the deleted account is the current one, by object
														// or by lid, the first remaining account becomes
														// current and is saved as the remembered name.
														if(pos < mAccountList.size()&&mAccountList.size()>0){
															IWangXinAccount oldAccount =  mAccountList.get(pos);
															mAccountList.remove(oldAccount);
															WangXinApi.getInstance().removeAccountByAccount(oldAccount.getWXContext().getAccount());
															if(oldAccount.equals(mWangXinAccount)||
																	(mWangXinAccount!=null&&mWangXinAccount.getLid()!=null&&mWangXinAccount.getLid().equals(oldAccount.getLid())))
															{
																//删除了当前账号
																if(mAccountList.size()>0){
																	mWangXinAccount = mAccountList.get(0);
																	PrefsTools.setStringPrefs(getApplicationContext(), "account", mWangXinAccount.getWXContext().getAccount());
																}
															}
															notifyDataSetChanged();															
															// When the list empties, the drop-down hides, right
															// padding shrinks back to one margin, and the
															// current account and remembered name are cleared.
															if (mAccountList.size() == 0
																	&& accoutList != null) {
																hideAccountSelect();
																int padding = getResources().getDimensionPixelSize(R.dimen.common_safe_margin);
																mAccountView.setPadding(padding, 0,padding, 0);
																mWangXinAccount = null;
																PrefsTools.setStringPrefs(getApplicationContext(), "account", "");
															} 
															initAccountInfo();
															mainView.postInvalidate();
														}
													}
												})
										.setNegativeButton(
												R.string.cancel,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}

												}).create().show();
							}
						}

					}

				});
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (AccountViewHolder) convertView.getTag();
			}
			// The last row gets the bottom background; all others get the middle one.
			if (position < getCount() - 1) {
				convertView.setBackgroundResource(R.drawable.select_account_mid_bg);
			} else {
				convertView
						.setBackgroundResource(R.drawable.select_account_bottom_bg);
			}

			if (mAccountList != null && position < mAccountList.size()) {
				IWangXinAccount account = mAccountList.get(position);
				if (account != null) {
					viewHolder.accountText.setText(AccountUtil
							.getShortUserID(account.getWXContext().getAccount()));
					// An avatar image is loaded only when a path exists and initAccount created
					// the worker; otherwise the default head is shown.
					if (!TextUtils.isEmpty(account.getAvatarPath())
							&& mImageWork!=null) {
						mImageWork
								.bind(viewHolder.avatar,
										account.getAvatarPath(),
										new ImageOptionsBuilder()
												.setDefaultBitmap(
														BitmapCache.getDefaultHead(
																true))
												.setImageHandler(
														new AvatarImageHandler(
																headCache,
																2,
																0)).build());
					} else {
						viewHolder.avatar.setImageBitmap(BitmapCache
								.getDefaultHead(true));
					}
				}
				viewHolder.deleteView.setTag(position);
			}

			return convertView;
		}

		@Override
		public void loadAsyncTask() {

		}

		private class AccountViewHolder {
			ImageView avatar;
			TextView accountText;
			View deleteView;
		}

	}

	private void showAccountSelect() {
		accoutList.setVisibility(View.VISIBLE);
		if (selectView != null)
			selectView.setImageResource(R.drawable.account_arrow_up);
		if (adapter != null) {
			// Refreshes the rows each time the drop-down opens.
			adapter.notifyDataSetChangedWithAsyncLoad();
		}
	}

	private void hideAccountSelect() {
		if (accoutList != null)
			accoutList.setVisibility(View.GONE);
		if (selectView != null)
			selectView.setImageResource(R.drawable.account_arrow_down);
		// Closing also hides the arrow when no accounts remain.
		refreshSelectView();
	}
	
	private void refreshSelectView(){
		if(selectView!=null){
			if(mAccountList==null||mAccountList.size()==0){
				selectView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Focus on the account field hides the arrow when text exists and shows the delete icon.
	 * Losing focus restores the arrow when accounts exist. The password field only toggles its
	 * delete icon.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.account:
			if (hasFocus) {
				hideAccountSelect();
				if (selectView != null && mAccountView.getText().length() > 0) {
					selectView.setVisibility(View.GONE);
				}
				if (mAccountView.getText().length() > 0) {
					accountInputDeleteView.setVisibility(View.VISIBLE);
				}
				TBS.Adv.ctrlClicked("WangXin_Logon", CT.Button, "InputAccount");
			} else {
				if (mAccountList != null && mAccountList.size() > 0 && selectView!= null) {
					selectView.setVisibility(View.VISIBLE);
				}
				accountInputDeleteView.setVisibility(View.GONE);
			}
			break;
		case R.id.password:
			if (hasFocus) {
				if (mPassword.getText().length() > 0) {
					passwordInputDeleteView.setVisibility(View.VISIBLE);
				}
				TBS.Adv.ctrlClicked("WangXin_Logon", CT.Button, "InputPassword");
			} else {
				passwordInputDeleteView.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removes a queued disconnect dialog so it cannot appear after leaving, and closes the
		// progress dialog; onResume shows progress again if login is still running.
		handler.removeCallbacks(showDisconnectDialog);
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		if (needTBS) {
			TBS.Page.leave(getClass().getName());
		}
		WxLog.d(TAG, "onPause");
	}

	/**
	 * A successful single sign-on result is posted to the main thread before routing; failure is
	 * ignored.
	 */
	private void checkSsoLogin() {
		SsoLoginHelper.trySsoLogin(getApplicationContext(),new SsoLoginHelper.ISsoLoginResult() {

			@Override
			public void onSuccess(final IWangXinAccount wxAccount) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						if(wxAccount!=null)
						loginSuccess(getIntent(), context, wxAccount.getWXContext());
					}
				});

			}

			@Override
			public void onFailed() {
				
			}

		});
		
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		WxLog.d(TAG, "loginActivity onrestart");
		// An account already logged in goes straight on; otherwise single sign-on is tried.
		if (mWangXinAccount != null && mWangXinAccount.getWXContext().getLoginState() == WXType.WXLoginState.success) {
			loginSuccess(getIntent(), context,mWangXinAccount.getWXContext());
		}else{
			checkSsoLogin();
		}
		
	}

	@Override
	protected void onResume() {
		WxLog.d("LoginActivity", "LoginActivity 正在 Resume");
		super.onResume();
		// Unless the disconnect dialog is showing, a user or system disconnect state queues it
		// with type 0 or 1 and the remark extra set by the kick-off receiver.
		if(!bShowRemark){
			String remark = getIntent().getStringExtra("remark");
			if(mWangXinAccount!=null){
				if (mWangXinAccount.getWXContext().getLoginState() ==  WXType.WXLoginState.disconnect_user) {
					showDisconnectDialog(mWangXinAccount.getWXContext(),(byte) 0,remark);
				}
				else if (mWangXinAccount.getWXContext().getLoginState() == WXType.WXLoginState.disconnect_sys) {
					showDisconnectDialog(mWangXinAccount.getWXContext(),(byte) 1,remark);
				}
			}
		 }

		if (mWangXinAccount!=null){
			if (mWangXinAccount.getWXContext().getLoginState()==WXType.WXLoginState.logining) {
				getLoginingDlg().show();
			}
		}
		if (needTBS) {
			TBS.Page.enter(getClass().getName());
		}
		refreshSelectView();
	}

	private Runnable mCountRunnale = new Runnable() {

		@Override
		public void run() {
			downCount.set(0);
		}
	};

	private AtomicInteger downCount = new AtomicInteger();
	/**
	 * Main-looper handler, so login callbacks from other threads update views safely on the UI
	 * thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The parameter context is the account's WXContext and shadows the field. It logs that account
	 * out, clears cached bitmaps and the push notification, stores type and message, then queues
	 * the dialog after 300 ms.
	 */
	private void showDisconnectDialog(WXContext context,final byte type, String strMsg) {
		if (this.context != null && !isFinishing()) {
			ChannelManager.getInstance().logout(context);
			BitmapCache.recycleCache();
			PushNotificationHandler.getInstance().cancelNotification();
			this.type = type;
			this.strRemarks = strMsg;
			handler.postDelayed(showDisconnectDialog, 300);
		}
	}

	/**
	 * Each call dismisses any showing dialog and returns a new unshown one, so callers must call
	 * show.
	 */
	private ProgressDialog getLoginingDlg() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = new ProgressDialog(LoginActivity.this.context);
		mProgressDialog.setMessage(LoginActivity.this.context.getResources()
				.getString(R.string.logining));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back during login cancels it through loginOut; returning false lets the
				// cancelable dialog close as usual.
				if (keyCode == KeyEvent.KEYCODE_BACK) {// 拦截返回键，取消正在进行的登录
					if(mWangXinAccount.getWXContext().getLoginState() == WXType.WXLoginState.logining){
						mWangXinAccount.loginOut();
					}
				}
				return false;
			}

		});
		return mProgressDialog;
	}

	private void hideLoginingDlg() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onFailed(final int errorCode, String message) {
		// Posted to the main thread. Every code except 261 logs out the held account.
		handler.post(new Runnable() {

			public void run() {
				hideLoginingDlg();
				TBS.Adv.ctrlClicked("login", CT.Button, "loginPswFailed_"
						+ errorCode);
				if ((errorCode!= 261)) {
					if(mWangXinAccount!=null){
						mWangXinAccount.loginOut();
					}
				} 

				// 35 and 15 open phone binding, 34 forces a client update, 32 opens the
				// verify-code screen for a result, and -5 is only logged. Any other code shows a
				// failure dialog.
				if (errorCode == 35) {
					Intent intent = new Intent(context,BindPhoneActivity.class);
					intent.setAction("action_bind_update_contacts");
					context.startActivity(intent);
				} else if (errorCode == 34) {
					SystemUpdateManager.getInstance().forceUpdateClient(LoginActivity.this);
				} else if (errorCode == 32) {
					Intent intent = new Intent(context,VerifyCodeActivity.class);
					intent.setAction("action_login_psw");
					intent.putExtra("verify_url", mWangXinAccount.getWXContext().getAuthUrl());
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, 0);
				} else if (errorCode == 15){
					Intent intent = new Intent(context,BindPhoneActivity.class);
					intent.setAction("action_bind_update_contacts");
					context.startActivity(intent);
				}else if(errorCode == -5) {
                    WxLog.w(TAG, "logout by other");
				} else {
					// Busy (258) and timeout (-2) keep the password so the user can retry; other
					// codes clear it.
					if (errorCode != 258 && errorCode != -2) {// 收到系统繁忙或超时的错误，不清理密码框，留给用户重新点击
						if (context instanceof LoginActivity) {
							((LoginActivity) context).clearPasswordEditText();
						}
					}

					AlertDialog d = LoginFailDialogs.getLoginFailDialog(
							LoginActivity.this, errorCode);
					// The failure dialog shows only while the app is in the foreground and this
					// screen is not finishing.
					if (d != null && !d.isShowing() && context != null
							&& !(((Activity) context).isFinishing())
							&& Util.atApplication(context)) {
						d.show();
					}
					// On timeout, when the pref flag is 1, a network check runs with the prefixed
					// account, or the saved name if no click has happened. The IP is the first
					// comma field of the last success address, so "a,b" gives "a".
					if (errorCode == -2){
						if (PrefsTools.getIntPrefs(
								context, "netCheckWhenLoginTimeOut") == 1) {
							String accountTmp;
							if (account == null) {
								accountTmp = PrefsTools.getStringPrefs(LoginActivity.this,
										"account");
							} else {
								accountTmp = "cnhhupan" + account;
							}
							String addressInfo = PrefsTools.getStringPrefs(LoginActivity.this,"login_success_address");
							String ip = null;
							if(!TextUtils.isEmpty(addressInfo)){
								String[] infos = addressInfo.split(",");
								ip = infos[0];
							}		
							FlowChecker.getInstance().check(context, accountTmp,ip);
						}
					}
				}
			}
		});
	}

	@Override
	public void onSuccess() {
		// Posted to the main thread; routing runs before the progress dialog is hidden.
		handler.post(new Runnable() {

			public void run() {
				loginSuccess(getIntent(), LoginActivity.this.context, mWangXinAccount.getWXContext());
				hideLoginingDlg();
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		WxLog.d(TAG, "LoginActivity 正在 stop");
	}
	
	/**
	 * The route is chosen from this activity's own intent, not the parameter. The web entry action
	 * opens a chat. action_wap_main starts the main tab with the intent as given. Otherwise the
	 * intent is reused, or created when null, retargeted with clear-top and new-task so its extras
	 * carry over, and the login UV is counted.
	 */
	private void loginSuccess(Intent intent,
			final Context context ,WXContext wxContext) {
		String action = BaseActivity.getMyAction2(getIntent());

		if (ThirdAppConstants.ACTION_WAP.equals(action)){

			directDetailChat(getIntent().getStringExtra("to_user"), getIntent().getStringExtra("itemid"),
					getIntent().getStringExtra("orderid"), getIntent().getStringExtra("extraParams"));
		} else if ("action_wap_main".equals(getIntent().getAction())) {
			intent.setClass(context, MainTabActivity.class);
			context.startActivity(intent);
			finish();
		} else {
			if (intent == null) {
				intent = new Intent();
			}
			intent.setClass(context, MainTabActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			Util.beginTTIDLoginUV(context.getApplicationContext(), new TtidUvHelper(context.getApplicationContext(), wxContext, true));
			finish();
		}
	}
	
/**
 * Uses the globally current account's conversation manager, not mWangXinAccount, then closes this
 * screen.
 */
private	void directDetailChat(String entryId,String itemId,String orderNo,String extraInfo){
		
		mConversationManager = WangXinApi.getInstance().getAccount().getConversationManager();
		ContactConversationHelper.startConversationInfo(this,mConversationManager,entryId,itemId,orderNo,extraInfo);
		finish();
		return;		

	}

	
	/**
	 * Parses the XML reply with DOCTYPE declarations refused where the parser supports it and
	 * entity references not expanded. It stores the first VersionAvail, VersionDes and
	 * Base64-decoded VersionURL texts into preferences. A missing element throws inside the try
	 * and is only printed. The call ends in onFailed(37) whatever the result.
	 */
	private class VersionCheckCallback implements IWxCallback {

		@Override
		public void onSuccess(Object... results) {
			if (results != null && results.length == 1
					&& results[0] instanceof String) {
				String retDate = (String) results[0];
				DocumentBuilderFactory domfac = DocumentBuilderFactory
						.newInstance();
				// 禁止DOCTYPE与外部实体
				try {
					domfac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException e) {
					// 解析器不支持该特性
				}
				domfac.setExpandEntityReferences(false);
				InputStream inputStream = null;
				if (!TextUtils.isEmpty(retDate)) {
					try {
						inputStream = new ByteArrayInputStream(
								retDate.getBytes());
						DocumentBuilder dombuilder = domfac
								.newDocumentBuilder();
						Document doc = dombuilder.parse(inputStream);
						Element root = doc.getDocumentElement();
						boolean versionAvail = Boolean.valueOf(root
								.getElementsByTagName("VersionAvail").item(0)
								.getFirstChild().getNodeValue());
						PrefsTools.setBooleanPrefs(context, "VersionAvail",
								versionAvail);
						String versionDes = root
								.getElementsByTagName("VersionDes").item(0)
								.getFirstChild().getNodeValue();
						PrefsTools.setStringPrefs(context, "VersionDes",
								versionDes);
						String versionURL = root
								.getElementsByTagName("VersionURL").item(0)
								.getFirstChild().getNodeValue();
						versionURL = new String(Base64.decode(versionURL,
								Base64.DEFAULT));
						PrefsTools.setStringPrefs(context, "VersionURL",
								versionURL);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (inputStream != null) {
							try {
								inputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			onFailed(37,"");
		}

		@Override
		public void onProgress(int progress) {

		}

		@Override
		public void onError(int errCode, String info) {
			// Request errors report the same code 37 as a completed check.
			onFailed(37,"");
		}

	}
	
	/**
	 * On API 9 and up, the password field and login button drop touches made while another visible
	 * window covers them.
	 */
	@TargetApi(9)
	private void setfilterTouchesWhenObscured() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){// API 9以上
			findViewById(R.id.password).setFilterTouchesWhenObscured(true);
			findViewById(R.id.login).setFilterTouchesWhenObscured(true);
		}
	}

}
