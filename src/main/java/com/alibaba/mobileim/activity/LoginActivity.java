/*
 * Runs the login screen. It builds a form with account type, user name, password and option
 * checkboxes, fills it from stored accounts or from a point-to-point request in the launching
 * intent, and starts a login through a new AccountManager kept in AppManager.aliwwInstance. The
 * activity registers itself as that manager's login status and offline listener, so results come
 * back through onLoginStatusChanged, onLoginError, onLogoutStatus and the offline callbacks; these
 * close the progress dialog, clear loggingIn and either show an error or open the list tab. The
 * passwordRequired flag is shared by the text watchers, showAccount, showContact and doLogin, and
 * decides whether the typed password or the stored account's password is sent. On a configuration
 * change the same instance saves the form into the saved* fields and rebuilds its views with
 * initViews(1).
 */
package com.alibaba.mobileim.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.listener.LoginStatusListener;
import com.alibaba.mobileim.listener.OfflineListener;
import com.alibaba.mobileim.model.Account;
import com.alibaba.mobileim.model.AccountManager;
import com.alibaba.mobileim.model.AppManager;
import com.alibaba.mobileim.model.ContactNode;
import com.alibaba.mobileim.util.ALiConfig;
import com.alibaba.mobileim.util.AUIDServiceMgr;
import com.alibaba.mobileim.util.AliActivity;
import com.alibaba.mobileim.util.AliLog;
import com.alibaba.mobileim.util.AliwwLoginUtil;
import com.alibaba.mobileim.util.IMServiceMgr;
import com.alibaba.mobileim.util.NotifyManager;
import com.alibaba.mobileim.util.ResourceHelper;
import com.alibaba.mobileim.util.UIHelper;
import com.alibaba.mobileim.util.UpdateUtil;
import com.alibaba.mobileim.widget.AlertDialog;
import com.alibaba.mobileim.widget.ProgressDialog;
import com.alibaba.mobileim.xml.AccountType;
import com.alibaba.mobileim.xml.SetttingManager;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends AliActivity  implements LoginStatusListener, OfflineListener{

	/**
	 * Message type codes travel in Message.arg1, not Message.what, because postMessage and the
	 * handler both treat arg1 as the type and arg2 as its payload.
	 */
	private static final int MSG_INIT_ACCOUNT = 1;
	private static final int MSG_VERSION_UPDATE = 2;
	//菜单项
	private static final int MENU_REGISTER = 1;
	/**
	 * Menu ids are passed to UIHelper.addMenuItem as item ids and matched again in
	 * onOptionsItemSelected.
	 */
	private static final int MENU_FIND_PASSWORD = 2;
	private static final int MENU_AUTHENTICATION = 3;
	private static final int MENU_HELP = 4;
	private static final int MENU_ABOUT = 5;
	private static final int MENU_EXIT = 6;
	private static final int MENU_SWITCH_ENVIRONMENT = 7;
	//点对点
	public static final String POINT_SEND_EXTRA = "point_send";	
	public static final String POINT_SEND_FROM_EXTRA = "point_send_from";
	public static final String POINT_SEND_TO_EXTRA = "point_send_to";
	/**
	 * Ten spaces stand in the password field in place of a stored password. The password watcher
	 * compares against this exact string, so any edit to the mask marks the password as required.
	 */
	public static final String BLANK_PASSWORD_MASK = "          ";
	public static final int MAX_BUFFER_SIZE = 1024;
	public static final String UPDATE_FLAG_EXTRA = "update_flag";
	/**
	 * Static handle on the live login screen. onCreate finishes the previous holder, and onDestroy
	 * clears it only while it still points to this instance, so a newer screen's reference is not
	 * wiped.
	 */
	public static LoginActivity currentInstance = null;
	private ImageButton userNameButton;//用户名输入按钮
	EditText userNameEdit;//用户名输入框
	EditText passwordEdit;//密码输入框
	private CheckBox rememberPasswordCheck;
	private CheckBox hideCheck;
	private CheckBox soundCheck;
	private CheckBox vibrateCheck;
	private Button loginButton;
	
	private View.OnClickListener accountTypeClickListener;
	private View.OnClickListener userNameClickListener;
	private View.OnClickListener loginClickListener;
	private TextWatcher userNameWatcher;
	private TextWatcher passwordWatcher;

	/**
	 * Filled by AliwwLoginUtil.getIMAccounts() only when initViews runs with load type 0. It may
	 * stay null, so every reader checks for null first.
	 */
	List <Account> accounts;
	//前一次OnError的信息
	private boolean connectionFailed = false;
	//登录出错时是否已收到登录结果，取消对话框后需重新进入
	boolean pendingRelogin = false;
	//当前的帐号类型的信息
	AccountType currentAccountType = null;
    private ImageButton accountTypeButton; //选择帐号类型用按钮
	private TextView accountTypeText; //选择帐号类型用文本框
	//横竖屏切换时保存的变量，供再次create UI时使用
	private String savedAccountTypeLabel = null;
	private String savedUserName = null;
	private String savedPassword = null;
	/**
	 * Defaults to true to match the checked state that initViews gives the remember-password box.
	 */
	private boolean savedRememberPassword = true;
	private boolean savedSound = false;
	private boolean savedHide = false;
	private boolean savedVibrate = false;
	private boolean savedPasswordRequired = false;
	/**
	 * 0 means the user name field had focus, 1 the password field, and 2 anything else.
	 */
	private int savedFocusIndex = 0;
	int pendingCount = 0;
	int reconnectCount = 0;
	//登录帐号时显示的进度对话框
	ProgressDialog loginProgressDialog = null;
	//是否完成了getBoundAccount过程
	boolean boundAccountReceived = false;
	//是否开始了登录过程
	boolean loginStarted = false;
	//IM公共登录服务类
	AliwwLoginUtil loginUtil = null;

	/**
	 * 处理点对点消息发送
	 * @param loginName 登录的帐号名
	 */
	private void applyPointSendTarget(String loginName) {
		// The target is handed to ListTab.pendingMessage only when the request names no sender or
		// names the account that just logged in. For any other account the target is dropped.
		if (hasPointSend) {
			//如果点对点消息来自同一个号码，则设置待发送的目标
			if (pointSendFrom == null 	|| pointSendFrom.equals(loginName)) {
				if(pointSendTo != null) {
					ListTab.pendingMessage = pointSendTo;
				}
			}
		}
	}
	
	/**
	 * Dispatches on msg.arg1 and returns true, so the Handler's own handleMessage is never
	 * consulted.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch(msg.arg1) {
				case MSG_INIT_ACCOUNT:{
					//初始化界面View
					initViews(msg.arg2);
					// Only a first load (arg2 0) creates the AliwwLoginUtil bound to this handler;
					// a rebuild with arg2 1 keeps the existing one.
					if (msg.arg2 == 0) {
						loginUtil = new AliwwLoginUtil(handler);
					}
					break;
				}
				case MSG_VERSION_UPDATE:{
					//显示版本更新提示信息
					int resId = -1;
					// arg2 1 selects the optional-update text and 2 the mandatory one. Any other
					// value leaves resId at -1, so no dialog is shown.
					if (msg.arg2 == 1) {
						resId = R.string.LVersionCanbeUpdated;
					} else if(msg.arg2 == 2) {
						resId = R.string.LVersionMustUpdated;
					}
					if (resId != -1) {
						//版本可以下载更新的提示信息
						AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
						builder
						.setMessage(resId)
						.setCancelable(false)
						.setPositiveButton(R.string.CYes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface driface, int arg1) {
								UpdateUtil updateUtil = new UpdateUtil(LoginActivity.this);
								updateUtil.startUpdate();
							}
						})
								.setNegativeButton(R.string.CCancle, null);
						builder.create().show();
					}
					break;
				}
				case 2000:{
					// loginStarted makes the bound-account fetch start at most once.
					// boundAccountReceived is reset before the fetch so the 5555 and 5556 replies
					// can mark it.
					if (!loginStarted) {
						loginStarted = true;
						//初始化成功后启动getBoundAccount操作
						boundAccountReceived = false;
						loginUtil.startBoundAccountFetch(handler);
					}
					break;
				}
				case 2001:{
					//服务已绑定时直接按初始化成功处理
					if (!loginStarted 	&& IMServiceMgr.isBound() 	&& IMServiceMgr.getService() != null) {
						postMessage(2000, 0);
					}
					break;
				}
				case 5555:{
					AliLog.log("WWLauncherActivity", "GET_BOUND_ACCOUNT_RET");
					// Codes 5555 and 5556 both end with boundAccountReceived set; they differ only
					// in what they log.
					if (!boundAccountReceived) {
						boundAccountReceived = true;
					}
					break;
				}
				case 5556:{
					AliLog.log("WWLauncherActivity", "GET_AUTO_ACCOUNT_TIMEOUT");
					if (!boundAccountReceived) {
						boundAccountReceived = true;
					}
					break;
				}
			}
			return true;
		}
	});
	
	//正在登录
	boolean loggingIn = false;
	
	//点对点
	boolean hasPointSend = false;
	String pointSendFrom = null;
	String pointSendTo = null;

	/**
	 * 查找帐号信息
	 * @param loginName
	 * @return
	 */
	private Account findAccount(String loginName) {
		if (accounts != null) {
			for (Account account : accounts) {
				// The first account matching wins. A match is either an exact match on contact or,
				// for the rest of loginName from index 8 on, a match against phoneNumer.
				if (account.contact.equals(loginName) || loginName.substring(8).equals(account.phoneNumer)) {
					return account;
				}
			}
		}
		return null;
	}
	
	
	
	private View.OnFocusChangeListener focusListener;
	//保存保存用户上次编辑的帐号名，供界面重建时使用
	private String savedAccountName = null;
	/**
	 * Holds every focusable widget of the current layout for clearOtherFocus and
	 * initFocusListeners.
	 */
	private List focusViews = new ArrayList();
	
	/**
	 * 初始化界面控件
	 */
	private void initViews(int loadType) {
		// initViews runs again after setContentView on rotation, so the list is emptied first to
		// drop the views of the old layout.
		focusViews.clear();
		initClickListeners();
		initTextWatchers();
		
		RelativeLayout rl = (RelativeLayout)this.findViewById(R.id.login_relative_layout);
		int loginbackground = ResourceHelper.getLoginBackgroundRes(ResourceHelper.getScreenType(this));
		rl.setBackgroundResource(loginbackground);
		
		//选择账号类型按钮控件
		accountTypeButton = (ImageButton) this.findViewById(R.id.login_account_type_imagebutton);
		focusViews.add(accountTypeButton);
		accountTypeButton.setOnClickListener(accountTypeClickListener);
		
		accountTypeText = (TextView) this.findViewById(R.id.login_account_type_textview);//帐号显示位置
		//用户选择按钮控件
		userNameButton = (ImageButton)this.findViewById(R.id.login_user_name_imagebutton);
		userNameButton.setOnClickListener(userNameClickListener);
		focusViews.add(userNameButton);
		//用户名控件
		userNameEdit = (EditText)this.findViewById(R.id.login_user_name_edittext);
		userNameEdit.addTextChangedListener(userNameWatcher);
		focusViews.add(userNameEdit);
		//密码控件
		passwordEdit = (EditText)this.findViewById(R.id.login_password_edittext);
		passwordEdit.addTextChangedListener(passwordWatcher);
		focusViews.add(passwordEdit);
		//记住密码控件
		rememberPasswordCheck = (CheckBox)this.findViewById(R.id.login_rem_password_checkbox);
		// Checked by default. showAccount or the rotation restore below may override it.
		rememberPasswordCheck.setChecked(true);
		hideCheck = (CheckBox)this.findViewById(R.id.login_hide_checkbox);
		focusViews.add(rememberPasswordCheck);
		focusViews.add(hideCheck);
		//声音控件
		soundCheck = (CheckBox)this.findViewById(R.id.login_sound_checkbox);
		vibrateCheck = (CheckBox)this.findViewById(R.id.login_viberate_checkbox);
		focusViews.add(soundCheck);
		focusViews.add(vibrateCheck);
		//登录按钮控件
		loginButton = (Button)this.findViewById(R.id.login_login_button);
		focusViews.add(loginButton);
		loginButton.setOnClickListener(loginClickListener);
		
		// Keeps the type chosen before a rebuild; otherwise the first entry of
		// AccountType.loginTypes is used.
		if (currentAccountType != null) {
			showAccountType(currentAccountType);
		} else {
			showAccountType((AccountType) AccountType.loginTypes.get(0));
		}
		if (loadType == 0) {
			accounts = AliwwLoginUtil.getIMAccounts();
			//根据待发送的点对点信息进行处理
			if (AliwwLoginUtil.pendingHint == null) {
				AliwwLoginUtil.pendingHint = this.pointSendFrom;
			}
			if (AliwwLoginUtil.pendingHint != null) {
				// The hint is wrapped in a new Account whose saved credentials are restored, then
				// cleared so it is used once. This branch returns early, so focus listeners are
				// installed here instead of at the end.
				Account account = new Account(AliwwLoginUtil.pendingHint);
				AliwwLoginUtil.restoreSavedCredentials(account);
				showAccount(account, true);
				AliwwLoginUtil.pendingHint = null;
				initFocusListeners();
				return;
			} else if (savedAccountName != null && currentAccountType != null) {
				// savedAccountName is prefixed with the type token, the same contact-name format
				// that doLogin builds.
				loginAccount(currentAccountType.token + savedAccountName, true);
				initFocusListeners();
				return;
			} else if (accounts != null && accounts.size() > 0) {
				// Without a hint or saved name, the first stored account is shown; with no stored
				// accounts, the form is left empty.
				showAccount(accounts.get(0), true);
			} else {
				showContact(null, true);
			}
		} else {
			//横竖屏切换，调用ui刷新方法
			accountTypeText.setText(savedAccountTypeLabel);
			if (savedUserName != null && savedUserName.length() != 0) {
				userNameEdit.setText(savedUserName);
			}
			if (savedPassword != null && savedPassword.length() != 0) {
				passwordEdit.setText(savedPassword);
			}
			// The cursor goes to the end of the field that had focus; focus index 2 also puts it
			// at the end of the password.
			if (savedFocusIndex == 0 && savedUserName != null) {
				Selection.setSelection(userNameEdit.getEditableText(), savedUserName.length());
			} else if (savedFocusIndex == 1 && savedPassword != null) {
				Selection.setSelection(passwordEdit.getEditableText(), savedPassword.length());
			} else if (savedPassword != null) {
				Selection.setSelection(passwordEdit.getEditableText(), savedPassword.length());
			}
			rememberPasswordCheck.setChecked(savedRememberPassword);
			hideCheck.setChecked(savedHide);
			soundCheck.setChecked(savedSound);
			vibrateCheck.setChecked(savedVibrate);
		}
		initFocusListeners();
	}
	
	/**
	 * Called when a registered view gains focus; every other registered view drops its focus.
	 */
	private void clearOtherFocus(View currentFocusView) {
		for (Object object : focusViews) {
			View view = (View)object;
			if (view != currentFocusView) {
				view.clearFocus();
			}
		}
	}
	
	/**
	 * 呈现参数指定的帐号信息
	 * @param account
	 */
	void showAccount(Account account, boolean includingLoginName) {
		// The account type comes from the account, not from the current selection. The user name
		// is set before the password, so the wipe that the user name watcher may do is overwritten
		// below.
		currentAccountType = account.getContactType();
		accountTypeText.setText(currentAccountType.displayName);
		if (includingLoginName) {
			userNameEdit.setText(account.getContactName());
			UIHelper.moveCursorToEnd(userNameEdit.getEditableText());
		}
		rememberPasswordCheck.setChecked(account.isPwdSaved);
		hideCheck.setChecked(account.isHide);
		soundCheck.setChecked(account.isMute);
		vibrateCheck.setChecked(account.isViberate);
		// With a token and a saved password the mask is shown and passwordRequired is cleared, so
		// doLogin reuses the stored password. The mask's own setText leaves the flag alone because
		// the text equals the mask.
		if (account.isHasToken && account.isPwdSaved) {
			passwordEdit.setText(BLANK_PASSWORD_MASK);
			UIHelper.moveCursorToEnd(passwordEdit.getText());
			passwordRequired = false;
		} else {
			passwordEdit.setText("");
			passwordRequired = true;
		}
		passwordEdit.requestFocus();
	}
	
	/**
	 * 显示帐号类型
	 * @param accountType
	 */
	void showAccountType(AccountType accountType) {
		currentAccountType = accountType;
		accountTypeText.setText(currentAccountType.displayName);
		// The hint text depends on comparing the type token with a fixed string. The token also
		// prefixes every contact name.
		if (currentAccountType.token.equals("cntaobao")) {
			userNameEdit.setHint(R.string.strHintForTaobaoUserName);
		} else {
			userNameEdit.setHint(R.string.strHintForUserName);
		}
	}
	
	/**
	 * 显示指定的帐号
	 * @param loginName
	 * @param includingLoginName
	 */
	private void loginAccount(String loginName, boolean includingLoginName) {
		// A stored account brings its options and password state; an unknown name goes to
		// showContact, which shows only the name and its type.
		Account account = findAccount(loginName);
		if (account != null) {
			showAccount(account, includingLoginName);
		} else {
			showContact(loginName, includingLoginName);
		}
	}
	
	/**
	 * 应用输入的帐号信息
	 * @param inputTrigger
	 */
	private void applyTypedAccount(boolean inputTrigger) {
		// Lowercased and trimmed, the same way doLogin and onLoginStatusChanged normalize the
		// name, so the contact names built from it match.
		String userName = userNameEdit.getText().toString().toLowerCase().trim();
		if (userName.length() > 0) {
			loginAccount(currentAccountType.token + userName, inputTrigger);
		} else {
			passwordEdit.setText("");
			userNameEdit.requestFocus();
		}
	}
	
	/**
	 * 显示错误信息对话框
	 * @param messageId
	 */
	private void showErrorDialog(int messageId) {
		// The current manager is cleaned up before the message is shown; the dialog offers only an
		// OK button.
		if (AppManager.aliwwInstance != null) {
			AppManager.aliwwInstance.CleanUp();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(messageId).setPositiveButton(R.string.CYes, null);
		builder.create().show();
	}
	
	/**
	 * 显示缺省帐号信息
	 * @param loginName 帐号名，为null时清空用户名
	 * @param focus true表示同时填充用户名输入框
	 */
	private void showContact(String loginName, boolean focus) {
		if (loginName != null) {
			// ContactNode splits the full login name into a contact type and a display name.
			ContactNode contact = ContactNode.getContactNode(loginName);
			showAccountType(contact.getContactType());
			if (focus) {
				userNameEdit.setText(contact.getContactName());
			}
		} else {
			if (focus) {
				userNameEdit.setText("");
			}
		}
		passwordEdit.setText("");
		userNameEdit.requestFocus();
		// This path never has a stored token, so a typed password is always required.
		passwordRequired = true;
	}
	
	private void initTextWatchers() {
		//用户名变化监听器
		userNameWatcher = new TextWatcher() {
			public void afterTextChanged(Editable edit) {
			}
			
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				//用户名变化后清除已保存的密码
				List tempAccounts = accounts;
				// While a stored password is masked (passwordRequired false) and accounts are
				// loaded, any change to the name wipes the password field. That wipe fires the
				// password watcher, which then sets passwordRequired.
				if (tempAccounts != null && !passwordRequired) {
					passwordEdit.setText("");
				}
			}
		};

		//密码变化监听器
		passwordWatcher = new TextWatcher() {
			public void afterTextChanged(Editable edit) {
			}
			
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				//设置是否需要密码标志
				String password = passwordEdit.getText().toString();
				// Any text other than the exact mask, including an empty field, sets the flag.
				// Only showAccount clears it.
				if (password != null && !password.equals(BLANK_PASSWORD_MASK)) {
					passwordRequired = true;
				}
			}
		};
	}
	
	private void initClickListeners() {
		accountTypeClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// hideCheck is assigned in initViews, so a null value means the views have not
				// been built yet.
				if (hideCheck != null) {
					int fontColor = UIHelper.getContactFontColor(-1);
					String title = LoginActivity.this.getString(R.string.LAccountTypeSelectTitle);
					AccountTypeSelectDialog dialog = new AccountTypeSelectDialog(LoginActivity.this, title, fontColor, AccountType.loginTypes, AccountType.TOKEN_KOUBEI);
					dialog.show();
				}
			}
		};
		
		userNameClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hideCheck != null) {
					int fontColor = UIHelper.getContactFontColor(-1);
					String title = LoginActivity.this.getString(R.string.LTitleSelectAccount);
					// The account picker gets the loaded accounts list and a LoadableDataSource
					// wrapping loginUtil.
					AccountSelectDialog dialog = new AccountSelectDialog(LoginActivity.this, title, fontColor, LoginActivity.this.accounts, new LoadableDataSource(loginUtil), true);
					dialog.show();
				}
			}
		};
		
		loginClickListener = new View.OnClickListener() {
			public void onClick(View view) {
				doLogin();
			}
		};
	}
	
	private void initFocusListeners() {
		focusListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean flag) {
				// Only gaining focus triggers the sweep; losing focus does nothing.
				if (flag) {
					clearOtherFocus(view);
				}
			}
		};
		for (Object object : focusViews) {
			View view = (View)object;
			view.setOnFocusChangeListener(focusListener);
		}
	}
	
	//标志是否需要密码
	boolean passwordRequired = false;
	final void showLoginProgress() {
		// Builds a new dialog on each call and stores it in loginProgressDialog, which the login
		// callbacks dismiss and set to null.
		loginProgressDialog = new ProgressDialog(LoginActivity.this);
		loginProgressDialog.setMessage((CharSequence) getString(R.string.LLoginingInfo));
		loginProgressDialog.setButton(getString(R.string.CCancle), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The null check ignores a click after a callback has already dismissed the
				// dialog. Listeners are removed from the manager before Exit is called on it.
				if (loginProgressDialog != null) {
					loginProgressDialog.dismiss();
					loginProgressDialog = null;
					loggingIn = false;
					if (AppManager.aliwwInstance != null) {
						//取消登录状态监听器
						AppManager.aliwwInstance.setLoginStatusListener(null);
						//取消断线监听器
						AppManager.aliwwInstance.setOfflineListener(null);
						//退出登录
						AppManager.aliwwInstance.Exit();
					}
				}
			}
		});
		// The back key cannot close the dialog; only its Cancel button or a login callback ends
		// it.
		loginProgressDialog.setCancelable(false);
		loginProgressDialog.show();
	}
	
	/**
	 * Queues a message on the handler with the type in arg1 and the payload in arg2, matching the
	 * switch in the handler callback.
	 */
	public void postMessage(int messageType, int msgArg) {
		Message message = handler.obtainMessage();
		message.arg1 = messageType;
		message.arg2 = msgArg;
		handler.sendMessage(message);
	}

	@Override
	public void onLoginStatusChanged(String message, int loginStatus) {
		if (loginProgressDialog != null) {
			loginProgressDialog.dismiss();
			loginProgressDialog = null;
		}
		//登录已经结束
		loggingIn = false;
		//显示错误消息
		AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
		builder.setTitle(R.string.IError);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.CYes, null);
		builder.create().show();
		if (loginStatus == 2 || loginStatus == 1) {
			passwordEdit.setText("");
			passwordEdit.requestFocus();
			//将对应的帐号的签名去掉，下次登录需要输入密码
			String userName = userNameEdit.getText().toString().toLowerCase().trim();
			// Rebuilds the contact name from the field the same way doLogin did, so the matching
			// in-memory account loses isHasToken. showAccount then demands a password next time.
			String contactName = currentAccountType.token + userName;
			if (accounts != null) {
				for (Account account : accounts) {
					if (account.contact.equals(contactName)) {
						account.isHasToken = false;
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Does nothing while a login is running. For example, type "Bob " under a token: the contact
	 * becomes token+"bob". A known account with the mask showing reuses account.password with
	 * isHasToken true and loggedIn false; a new name sends the typed password with loggedIn true.
	 */
	protected void doLogin() {
		if (!loggingIn) {
			//获得用户输入的帐号名与密码
			String userName = userNameEdit.getText().toString().toLowerCase().trim();
			String password = passwordEdit.getText().toString();
			// The ten-space mask is not empty, so a masked stored password passes the
			// empty-password check.
			if (userName.length() == 0) {
				NotifyManager.showShortToast(getString(R.string.IErrorForUserNull));
				userNameEdit.requestFocus();
			} else if (password.length() == 0) {
				NotifyManager.showShortToast(getString(R.string.IErrorForPwdNull));
				passwordEdit.requestFocus();
			} else {
				String contactName = currentAccountType.token + userName;
				Account account = findAccount(contactName);
				Account tempAccount = new Account(contactName);
				//设置免打扰和震动标志
				tempAccount.isMute = soundCheck.isChecked();
				tempAccount.isViberate = vibrateCheck.isChecked();
				//设置隐身标志
				tempAccount.isHide = hideCheck.isChecked();
				//设置是否保存密码标志
				tempAccount.isPwdSaved = rememberPasswordCheck.isChecked();
				if (account != null) {
					//账户名已经存在
					if (passwordRequired) {
						//需要进行密码验证，Account的isHasToken属性设置为false
						tempAccount.password = password;
						tempAccount.isHasToken = false;
					} else {
						//不需要进行密码验证，Account的isHasToken属性设置为true
						tempAccount.isHasToken = true;
						tempAccount.password = account.password;
					}
					AliwwLoginUtil.loggedIn = false;
				} else {
					//账户名为新账户，Account的isHasToken属性设置为false
					tempAccount.password = password;
					tempAccount.isHasToken = false;
					//设置为首次登录
					AliwwLoginUtil.loggedIn = true;
				}
				// Any previous manager is cleaned up before it is replaced, so a single
				// AccountManager is active.
				if (AppManager.aliwwInstance != null) {
					//如果之前的aliwwIm实例在
					AppManager.aliwwInstance.CleanUp();
				}
				AppManager.aliwwInstance = new AccountManager();
				AppManager.aliwwInstance.setmCurrentAccount(tempAccount);
				// Listeners are attached before the request, so every result of this login comes
				// back to this activity.
				AppManager.aliwwInstance.setLoginStatusListener(this);
				AppManager.aliwwInstance.setOfflineListener(this);
				showLoginProgress();
				//准备登录操作
				loggingIn = true;
				if (AppManager.aliwwInstance.mAliwwServiceUtil != null) {
					//发送登录请求信息
					AppManager.aliwwInstance.mAliwwServiceUtil.login();
					// The error and pending-result flags are reset only once a request has been
					// sent, so a fresh attempt starts from a clean state.
					connectionFailed = false;
					pendingRelogin = false;
				}
			}
		}
	}
	
	///////////////////////////登录界面其他监听器/////////////////////////////
	
	/**
	 * 处理被挤掉线
	 */
	@Override
	public void onOffline() {
		//显示提示信息
		if (loginProgressDialog != null) {
			// Handles a forced disconnect. The progress dialog is closed and loggingIn cleared so
			// another login can start; showErrorDialog also cleans up the manager.
			loginProgressDialog.dismiss();
			loginProgressDialog = null;
		}
		loggingIn = false;
		showErrorDialog(R.string.SForceDisconnect);
	}
	
	@Override
	public void onOfflineReset() {
		//因为网络错误断线
		if (loginProgressDialog != null) {
			// Same teardown as onOffline, but with the network error message.
			loginProgressDialog.dismiss();
			loginProgressDialog = null;
		}
		loggingIn = false;
		showErrorDialog(R.string.SNetworkError);
	}
	
	@Override
	public void onLoginError(String strError, final int errStatus) {
		// Tells onLogoutStatus to postpone opening the list tab and set pendingRelogin instead,
		// for handling when this dialog closes.
		connectionFailed = true;
		if (loginProgressDialog != null) {
			loginProgressDialog.dismiss();
			loginProgressDialog = null;
		}
		loggingIn = false;
		AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
		builder.setMessage(strError)
		.setCancelable(false)
		.setPositiveButton(R.string.CYes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				// Yes detaches both listeners and cleans up the manager, so no further result from
				// this attempt is handled.
				if (AppManager.aliwwInstance != null) {
					AppManager.aliwwInstance.setLoginStatusListener(null);
					AppManager.aliwwInstance.setOfflineListener(null);
				}
				if (AppManager.aliwwInstance != null) {
					AppManager.aliwwInstance.CleanUp();
				}
			}
		})
		.setNegativeButton(R.string.CCancle, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel with status 1 still opens the list tab. If onLogoutStatus has already set
				// pendingRelogin, the progress dialog is shown as well; for any other status
				// Cancel only closes the dialog.
				if (errStatus == 1 && pendingRelogin) {
					//已收到登录结果，显示进度并进入主界面
					showLoginProgress();
					UIHelper.startListTab(LoginActivity.this, true);
				} else if (errStatus == 1) {
					UIHelper.startListTab(LoginActivity.this, true);
				}
			}
		});
		builder.create().show();
	}

	@Override
	public void onLogoutStatus(String loginName, int logoutReason) {
		if (loginProgressDialog != null) {
			// Only makes the progress dialog non-cancellable; it is not dismissed here.
			loginProgressDialog.setCancelable(false);
		}
		// With no error reported since the last request, the point target is applied and the list
		// tab opens at once. Otherwise pendingRelogin defers that to the error dialog's Cancel
		// button.
		if (!connectionFailed) {
			applyPointSendTarget(loginName);
			//没有连接失败则进入主界面
			UIHelper.startListTab(this, true);
			pendingRelogin = false;
		} else {
			//否则在错误对话框关闭时处理
			pendingRelogin = true;
		}
	}

	@Override
	public void onOfflineTimeout() {
		
	}
	
	@Override
	public void onOfflineLogout() {
		// Cleans up the manager and shows a notice, but leaves the progress dialog and loggingIn
		// untouched.
		if (AppManager.aliwwInstance != null) {
			AppManager.aliwwInstance.CleanUp();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.IMService_Failed_Notify_Text).setPositiveButton(R.string.CYes, null);
		builder.create().show();
	}
	
	/**
	 * 处理配置变化
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Every widget value is copied out before setContentView replaces the views.
		savedAccountTypeLabel = accountTypeText.getText().toString();
		savedUserName = userNameEdit.getText().toString();
		savedPassword = passwordEdit.getText().toString();
		//保存当前的焦点状态
		if (getCurrentFocus() == userNameEdit) {
			savedFocusIndex = 0;
		} else if (getCurrentFocus() == passwordEdit) {
			savedFocusIndex = 1;
		} else {
			savedFocusIndex = 2;
		}
		savedRememberPassword = rememberPasswordCheck.isChecked();
		savedHide = hideCheck.isChecked();
		savedSound = soundCheck.isChecked();
		savedVibrate = vibrateCheck.isChecked();
		setContentView(ResourceHelper.getLoginLayout(this));
		// initViews(1) calls setText, which fires the watchers and can set passwordRequired to
		// true. The flag is saved before the rebuild and restored after it, so a masked stored
		// password stays usable.
		savedPasswordRequired = passwordRequired;
		initViews(1);
		passwordRequired = savedPasswordRequired;
		if (userNameEdit != null) {
			// Captured after the rebuild. Only a later initViews(0) reads it to reselect this
			// name.
			savedAccountName = userNameEdit.getText().toString().toLowerCase().trim();
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		//只保留一个登录界面实例
		if (currentInstance != null) {
			//关闭之前的登录界面
			currentInstance.finish();
		}
		// Set before super.onCreate, so the previous screen is already finishing while this one
		// initializes.
		currentInstance = this;
		super.onCreate(savedInstanceState);
		// When restartPending is true, no layout or views are created.
		if (!restartPending) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			//加载界面布局
			this.setContentView(ResourceHelper.getLoginLayout(this));
			//点对点
			hasPointSend = getIntent().getBooleanExtra(POINT_SEND_EXTRA, false);
			pointSendFrom = getIntent().getStringExtra(POINT_SEND_FROM_EXTRA);
			pointSendTo = getIntent().getStringExtra(POINT_SEND_TO_EXTRA);
			//初始化界面控件
			initViews(0);
			
			//检测是否有版本更新
			int updateFlag = getIntent().getIntExtra(UPDATE_FLAG_EXTRA, 0);
			// Flags 1 and 2 are sent through the handler, so the update dialog appears after
			// onCreate has finished; any other value is ignored.
			if (updateFlag == 1 || updateFlag == 2) {
				Message message = handler.obtainMessage();
				message.arg1 = MSG_VERSION_UPDATE;
				message.arg2 = updateFlag;
				handler.sendMessage(message);
			}
			//检测老APP是否存在，如果存在则提示用户删除
			if (!SetttingManager.isOldAppDeleteCancelled()) {
				try {
					// getApplicationInfo throws NameNotFoundException when the package is not
					// installed. The empty catch then skips the dialog.
					PackageManager manager = getPackageManager();
					manager.getApplicationInfo("com.alisoft.mobileim", 0);
					//原包存在，提示是否删除
					AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
					builder.setMessage(R.string.DeleteAppMessage);
					builder.setPositiveButton(R.string.DeleteAppButton, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							UIHelper.startDeleteApp(LoginActivity.this, "com.alisoft.mobileim");
						}
					});
					builder.setNegativeButton(R.string.CCancle, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancelling records the choice, so the check is skipped on later
							// launches.
							SetttingManager.setOldAppDeleteCancelled(true);
						}
					});
					builder.create().show();
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//菜单在 onPrepareOptionsMenu 中处理
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * 资源清理
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches this screen through UIHelper. The static handle is cleared only if it still
		// refers to this instance.
		UIHelper.removeLoginStatusListener(this);
		UIHelper.removeOfflineListener(this);
		if (currentInstance == this) {
			currentInstance = null;
		}
		if (loginProgressDialog != null) {
			loginProgressDialog.dismiss();
			loginProgressDialog = null;
			loggingIn = false;
		}
		// Notifications are cancelled only when the whole application is exiting, not on every
		// destroy.
		if(AppManager.IsExit()){
			//	退出程序，去掉所有Notification显示
			NotifyManager.cancelAllNotifications();
		}
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        	case MENU_REGISTER: {//注册
				// The first two tokens each pick their own page; any other token falls to the
				// third.
				if (currentAccountType.token.equals("cntaobao")) {
					UIHelper.openUrl(getString(R.string.ORegisterTaobao), this);
				} else if(currentAccountType.token.equals("cnalichn")) {
					UIHelper.openUrl(getString(R.string.ORegisterAlibaba), this);
				} else {
					UIHelper.openUrl(getString(R.string.ORegisterKoubei), this);
				}
				break;
			}
        	case MENU_FIND_PASSWORD: {//找回密码
				if (currentAccountType.token.equals("cntaobao")) {
					UIHelper.openUrl(getString(R.string.OFindPWTaobao), this);
				} else if(currentAccountType.token.equals("cnalichn")) {
					UIHelper.openUrl(getString(R.string.OFindPWAlibaba), this);
				} else {
					UIHelper.openUrl(getString(R.string.OFindPWKoubei), this);
				}
				break;
			}
        	case MENU_AUTHENTICATION: {//认证
        		// Sends an implicit intent by action name. When no activity handles it,
        		// ActivityNotFoundException is caught and a short toast is shown instead.
        		try {
	        		Intent intent = new Intent();
	        		//设置intent的Action属性
	        		intent.setAction("com.aliyun.mobile.uid.start");
        			startActivity(intent);
        		} catch (ActivityNotFoundException e) {
        			NotifyManager.showShortToast(getString(R.string.AUIDMiss));
        		}
				break;
			}
        	case MENU_HELP: {//帮助	
				Intent intent = new Intent();
				intent.setClass(this, HelpActivity.class);
				startActivity(intent);
				break;
			}
        	case MENU_ABOUT: {//关于
				Intent intent = new Intent();
				intent.setClass(this, AboutActivity.class);
				startActivity(intent);
				break;
			}
        	case MENU_EXIT: {//退出登录
				AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
				builder.setMessage(R.string.IExitQuestion);
				builder.setPositiveButton(R.string.CYes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UIHelper.exitAliww(getBaseContext());			
					}
				});
				builder.setNegativeButton(R.string.CCancle, null);
				builder.create();
				builder.show();
				break;
			}
        	case MENU_SWITCH_ENVIRONMENT: {//切换服务器环境
        		// Flips the static server flag, then retitles the item to offer switching back.
        		ALiConfig.useTestServer = !ALiConfig.useTestServer;
        		if (ALiConfig.useTestServer) {
					item.setTitle(R.string.LMSwitchToFactory);
				} else {
					item.setTitle(R.string.LMSwitchToTest);
				}
        		break;
        	}
        }
        return super.onOptionsItemSelected(item);
    }

	/**
	 * 加载菜单信息
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs each time the menu opens. Group 0 is removed before the items are added again, and
		// the authentication item appears only while AUIDServiceMgr reports a connection.
		menu.removeGroup(0);
		UIHelper.addMenuItem(menu, MENU_REGISTER, R.string.LMRegisterNewAccount, R.drawable.login_registertaobao, this);
		UIHelper.addMenuItem(menu, MENU_FIND_PASSWORD, R.string.LMForgotPassword, R.drawable.login_find_pwd, this);
		if(AUIDServiceMgr.isConnected()) {
			UIHelper.addMenuItem(menu, MENU_AUTHENTICATION, R.string.LMAuthentication, R.drawable.login_authentication, this);
		}
		UIHelper.addMenuItem(menu, MENU_HELP, R.string.LMHelp, R.drawable.login_help, this);	        
		UIHelper.addMenuItem(menu, MENU_ABOUT, R.string.LMAbout, R.drawable.login_about, this);
        UIHelper.addMenuItem(menu, MENU_EXIT, R.string.LMExit, R.drawable.login_menu_back, this);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A screen brought back during application exit finishes at once.
		if(AppManager.IsExit()) {
			finish();
		}
	}

}
