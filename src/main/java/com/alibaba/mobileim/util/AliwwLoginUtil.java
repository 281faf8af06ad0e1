/*
 * Chooses the account the IM client logs in with automatically. It combines two bound accounts
 * fetched from the AUID service with the accounts the IM service holds. The constructor registers
 * as a listener of both service managers and posts a message with arg1 2000 once each connected or
 * bound service has reported in. Until then, startBoundAccountFetch and getSavedAccount report no
 * account. startBoundAccountFetch runs resolveLoginAccount on a worker thread, which starts
 * another thread for the asynchronous AUID queries and waits on callbackLock until both chains
 * answer. The static fields carry bound names, tokens and resulting accounts between these threads
 * and the static helpers that build Account lists.
 */
package com.alibaba.mobileim.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.alibaba.mobileim.model.Account;
import com.alibaba.mobileim.model.AppManager;
import com.alibaba.mobileim.xml.SetttingManager;
import com.aliyun.mobile.auidservice.IAUIDCallback;
import com.aliyun.mobile.auidservice.IAUIDService;
import com.aliyun.mobile.imservice.IAccount;
import com.aliyun.mobile.imservice.IIMService;

import java.util.ArrayList;
import java.util.List;

public class AliwwLoginUtil implements
		AUIDServiceMgr.AUIDServiceListener, IMServiceMgr.IMServiceListener {
	/**
	 * Put in arg1 of result messages, not in what, so handlers must switch on arg1.
	 */
	public final static int LOGIN_RESULT_WHAT = 5555;
	public final static int LOGIN_TIMEOUT_WHAT = 5556;

	private Handler handler;
	static String taobaoAccountName, taobaoToken;
	static boolean taobaoBindQueried;
	static String alichnAccountName, alichnToken;
	static boolean alichnBindQueried;
	/**
	 * Progress counter for one resolveLoginAccount run: the "cntaobao" chain adds 1 and the
	 * "cnalichn" chain adds 2, so 3 means both finished. Guarded by callbackLock.
	 */
	static int callbackCount = 0;
	static Integer callbackLock = new Integer(0);
	/**
	 * Accounts built from an AUID bound name plus its token. They stay null when either is
	 * missing, and they are reset at the start of each fetch.
	 */
	public static Account taobaoLoginAccount, alichnLoginAccount;
	public static String pendingHint = null;
	public static boolean loggedIn = false;

	/**
	 * Maps mLoginStatus 0, 1, 2, 3 to 4, 3, 2, 5. Any other status, or no aliwwInstance, gives 0.
	 */
	public static int getLoginStatusCode() {
		int statusCode = 0;
		if (AppManager.aliwwInstance != null) {
			switch (AppManager.aliwwInstance.mLoginStatus) {
			case 0:
				statusCode = 4;
				break;
			case 1:
				statusCode = 3;
				break;
			case 2:
				statusCode = 2;
				break;
			case 3:
				statusCode = 5;
				break;
			}
		}
		return statusCode;
	}

	/**
	 * Looks up the IM account whose id equals acc.contact and copies its settings onto acc. It
	 * stops at the first match and leaves acc untouched when the service, the list or a match is
	 * missing, or a remote call fails.
	 */
	public static void fillAccountDetails(Account acc) {
		IIMService imService = IMServiceMgr.getService();
		if (imService != null) {
			try {
				List imAccs = imService.getAccounts();
				if (imAccs == null || imAccs.size() < 1)
					return;
				for (Object o : imAccs) {
					IAccount imAcc = IAccount.Stub.asInterface((IBinder) o);
					if (imAcc == null)
						continue;
					if (acc.contact.equals(imAcc.getAccountId())) {
						acc.isPwdSaved = imAcc.isPwdSaved();
						// A bound account keeps the isHasToken value set from its AUID token; only
						// other accounts take it from whether the IM service holds a password.
						if (!acc.isBoundAccount)
							acc.isHasToken = !imAcc.isPwdNull();
						acc.isHide = (imAcc.getDefaultPresence() == 7);
						acc.isMute = imAcc.isMute();
						acc.isViberate = imAcc.isViberate();
						acc.phoneNumer = imAcc.getPhoneNum();
						return;
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The "cntaobao" bound account is checked first, so it wins if both bound accounts share the
	 * contact. Afterwards the IM service settings are merged in either way.
	 */
	public static void restoreSavedCredentials(Account acc) {
		if (taobaoLoginAccount != null
				&& taobaoLoginAccount.contact.equals(acc.contact)) {
			acc.password = taobaoLoginAccount.password;
			acc.isBoundAccount = taobaoLoginAccount.isBoundAccount;
			acc.isHasToken = taobaoLoginAccount.isHasToken;
		} else if (alichnLoginAccount != null
				&& alichnLoginAccount.contact.equals(acc.contact)) {
			acc.password = alichnLoginAccount.password;
			acc.isBoundAccount = alichnLoginAccount.isBoundAccount;
			acc.isHasToken = alichnLoginAccount.isHasToken;
		}

		fillAccountDetails(acc);
	}

	// Returns true if the AUID service is available and reports an AUID
	public static boolean hasAuidAccount() {
		boolean result = false;
		IAUIDService svc = AUIDServiceMgr.getService();
		if (svc == null)
			return result;
		try {
			result = (svc.getAUID() != null);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns 0, 1 or 2. It gives 0 for a null contact, a contact with ":", a disconnected AUID
	 * service, or a non-empty phone number already used by any listed account. With an AUID
	 * present, it gives 1 only when the contact's prefix has no bound name yet (e.g. "cnalichnx"
	 * with alichnAccountName null gives 1), otherwise 0. Without an AUID it gives 2.
	 */
	public static int checkAccountBinding(Account acc) {
		String contact = acc.contact;
		if (contact == null || contact.indexOf(":") >= 0)
			return 0;
		if (!AUIDServiceMgr.isConnected())
			return 0;

		// Null when the IM service is missing, and then the phone check is skipped.
		List accounts = getIMAccounts();
		if (accounts != null) {
			for (Account binding : (List<Account>) accounts) {
				if (binding.phoneNumer != null
						&& binding.phoneNumer.length() > 0
						&& binding.phoneNumer.equals(acc.phoneNumer))
					return 0;
			}
		}

		if (hasAuidAccount()) {
			if (alichnAccountName == null && contact.startsWith("cnalichn"))
				return 1;
			if (taobaoAccountName == null && contact.startsWith("cntaobao"))
				return 1;
			return 0;
		}
		return 2;
	}

	/**
	 * Field-by-field copy, used so callers of getIMAccounts get their own object, not the static
	 * bound account.
	 */
	private static Account copyAccount(Account acc) {
		Account result = new Account(acc.contact);
		result.setNickName(acc.getNickName());
		result.password = acc.password;
		result.isEAccount = acc.isEAccount;
		result.isHangup = acc.isHangup;
		result.phoneNumer = acc.phoneNumer;
		result.isViberate = acc.isViberate;
		result.isMute = acc.isMute;
		result.isPwdSaved = acc.isPwdSaved;
		result.isHide = acc.isHide;
		result.token = acc.token;
		result.webmd5 = acc.webmd5;
		result.accountRemark = acc.accountRemark;
		result.isBoundAccount = acc.isBoundAccount;
		result.isShowRemark = acc.isShowRemark;
		result.isHasToken = acc.isHasToken;
		return result;
	}

	/**
	 * Returns null without an IM service and an empty list when it holds no accounts. Otherwise
	 * accounts come in service order; an id equal to a bound account's contact gets that account's
	 * password and is marked bound with a token. Bound accounts the service lacks are appended as
	 * copies, the "cntaobao" one first. On a remote failure the accounts gathered so far are
	 * returned.
	 */
	public static List getIMAccounts() {
		IIMService imService = IMServiceMgr.getService();
		if (imService == null)
			return null;
		List result = new ArrayList();
		try {
			List imAccs = imService.getAccounts();
			if (imAccs == null || imAccs.size() < 1)
				return result;
			boolean addedTaobao = false, addedAlichn = false;
			for (int i = 0; i < imAccs.size(); i++) {
				IAccount imAcc = IAccount.Stub
						.asInterface((IBinder) imAccs.get(i));
				if (imAcc == null)
					continue;
				Account acc = null;
				if (taobaoLoginAccount != null
						&& taobaoLoginAccount.contact.equals(imAcc
								.getAccountId())) {
					addedTaobao = true;
					acc = new Account(imAcc.getAccountId());
					acc.password = taobaoLoginAccount.password;
					acc.isBoundAccount = true;
					acc.isHasToken = true;
					result.add(acc);
				} else if (alichnLoginAccount != null
						&& alichnLoginAccount.contact.equals(imAcc
								.getAccountId())) {
					addedAlichn = true;
					acc = new Account(imAcc.getAccountId());
					acc.password = alichnLoginAccount.password;
					acc.isBoundAccount = true;
					acc.isHasToken = true;
					result.add(acc);
				} else {
					acc = new Account(imAcc.getAccountId());
					acc.isHasToken = !imAcc.isPwdNull();
					result.add(acc);
				}
				acc.setNickName(imAcc.getDisplayName());
				acc.isEAccount = imAcc.isEAccount();
				acc.isHangup = imAcc.isHangup();
				acc.phoneNumer = imAcc.getPhoneNum();
				acc.isViberate = imAcc.isViberate();
				acc.isMute = imAcc.isMute();
				acc.isPwdSaved = imAcc.isPwdSaved();
				acc.isHide = (imAcc.getDefaultPresence() == 7);
			}
			if (taobaoLoginAccount != null && !addedTaobao)
				result.add(copyAccount(taobaoLoginAccount));
			if (alichnLoginAccount != null && !addedAlichn)
				result.add(copyAccount(alichnLoginAccount));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Set by the two listener callbacks. initStarted makes notifyIfReady post its message at most
	 * once and gates the fetch methods.
	 */
	boolean imServiceReady = false;
	boolean auidServiceReady = false;
	boolean initStarted = false;

	public AliwwLoginUtil(Handler handle) {
		imServiceReady = false;
		auidServiceReady = false;
		this.handler = handle;
		// This arg1 2001 message is posted after 1000 ms whether or not the services ever become
		// ready.
		Message msg = handler.obtainMessage();
		msg.arg1 = 2001;
		handler.sendMessageDelayed(msg, 1000);
		AUIDServiceMgr.getInstance(AppManager.appContext, this);
		IMServiceMgr.getInstance(AppManager.appContext, this);
		// When neither AUIDServiceMgr.isConnected nor IMServiceMgr.isBound is true, this call
		// posts 2000 at once. Otherwise it waits for the matching callbacks.
		notifyIfReady();
	}

	private void notifyIfReady() {
		if (initStarted)
			return;
		// A service that is not connected or bound is not waited for; one that is must first
		// report ready through its callback.
		if (AUIDServiceMgr.isConnected() && !auidServiceReady)
			return;
		if (IMServiceMgr.isBound() && !imServiceReady)
			return;
		Message msg = handler.obtainMessage();
		msg.arg1 = 2000;
		handler.sendMessage(msg);
		initStarted = true;
	}

	// Fetch bound accounts in background thread---------------------------------
	private static Thread createTokenThread() {
		// Clears the bound names and query flags, but not the tokens, then issues both
		// getBoundAccount queries. Each chain fetches a token only after a code 0 answer.
		return new Thread(new Runnable() {
			@Override
			public void run() {
				taobaoAccountName = null;
				taobaoBindQueried = false;
				alichnAccountName = null;
				alichnBindQueried = false;

				final IAUIDService svc = AUIDServiceMgr.getService();
				try {

					AliLog.log("Auid", "getBoundAccount");
					svc.getBoundAccount("cntaobao", new IAUIDCallback.Stub() {

						@Override
						public void onAUIDListener(Bundle bnd)
								throws RemoteException {
							int code = bnd.getInt("code");
							AliLog.log("Auid", "getBoundAccount :" + code);
							if (code == 0) {
								taobaoAccountName = bnd.getString("account");
								AliLog.log("Auid", "getToken");
								// Set only on a code 0 answer, while alichnBindQueried below is
								// set on any answer.
								taobaoBindQueried = true;
								svc.getToken("cntaobao", false,
										new IAUIDCallback.Stub() {

											@Override
											public void onAUIDListener(
													Bundle bnd) {
												int code = bnd.getInt("code");
												AliLog.log("Auid", "getToken :"
														+ code);
												if (code == 0) {
													taobaoToken = bnd
															.getString("token");
													AliLog.log("Auid",
															"Taobao Account : "
																	+ taobaoAccountName);
													AliLog.log("Auid",
															"Taobao Token   : "
																	+ (taobaoToken != null ? "******" : null));
												}
												// Taobao always adds 1 and alichn always adds 2,
												// success or failure. The total reaches 3 only after
												// both chains finish, in either order, or once a query
												// cannot be issued.
												synchronized (callbackLock) {
													callbackCount++;
													callbackLock.notify();
												}
											}
										});
							} else {
								synchronized (callbackLock) {
									callbackCount++;
									callbackLock.notify();
								}
							}
						}
					});

					AliLog.log("Auid", "getBoundAccount");
					svc.getBoundAccount("cnalichn", new IAUIDCallback.Stub() {

						@Override
						public void onAUIDListener(Bundle bnd)
								throws RemoteException {
							int code = bnd.getInt("code");
							AliLog.log("Auid", "getBoundAccount : " + code);
							alichnBindQueried = true;
							if (code == 0) {
								alichnAccountName = bnd.getString("account");
								AliLog.log("Auid", "getToken");
								svc.getToken("cnalichn", false,
										new IAUIDCallback.Stub() {

											@Override
											public void onAUIDListener(
													Bundle bnd) {
												int code = bnd.getInt("code");
												AliLog.log("Auid", "getToken : "
														+ code);
												if (code == 0) {
													alichnToken = bnd
															.getString("token");
													AliLog.log(
															"Auid",
															"Alibaba Account : "
																	+ alichnAccountName);
													AliLog.log("Auid",
															"Alibaba Token   : "
																	+ (alichnToken != null ? "******" : null));
												}
												synchronized (callbackLock) {
													callbackCount += 2;
													callbackLock.notify();
												}
											}
										});
							} else {
								synchronized (callbackLock) {
									callbackCount += 2;
									callbackLock.notify();
								}
							}
						}
					});
				} catch (RemoteException e) {
					e.printStackTrace();
					synchronized (callbackLock) {
						callbackCount = 3;
						callbackLock.notify();
					}
				}
			}
		});
	}

	// Waits for both token callbacks and then tries to find which of the
	// bound accounts is present in the IM service
	static Account resolveLoginAccount() {
		// Reset before the thread starts so the wait counts only this run's callbacks. The loop
		// re-checks after every notify and has no timeout, so the calling thread blocks until both
		// chains report.
		callbackCount = 0;
		createTokenThread().start();

		synchronized (callbackLock) {
			while (callbackCount < 3) {
				try {
					callbackLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		String bindAccount = null;

		taobaoLoginAccount = alichnLoginAccount = null;

		try {
			IIMService imService = IMServiceMgr.getService();
			List imAccs = imService != null ? imService.getAccounts() : null;

			// 重新填充auid账户和密码字段
			if (taobaoAccountName != null && taobaoToken != null) {
				taobaoLoginAccount = new Account("cntaobao" + taobaoAccountName);
				taobaoLoginAccount.isBoundAccount = true;
				taobaoLoginAccount.isHasToken = true;
				taobaoLoginAccount.password = taobaoToken;
				taobaoLoginAccount.isViberate = false;
				taobaoLoginAccount.isMute = false;
				taobaoLoginAccount.isPwdSaved = true;
				taobaoLoginAccount.isHide = false;

				fillAccountDetails(taobaoLoginAccount);
			}
			// A bound account exists only when both its name and its token were received.
			if (alichnAccountName != null && alichnToken != null) {
				alichnLoginAccount = new Account("cnalichn" + alichnAccountName);
				alichnLoginAccount.isBoundAccount = true;
				alichnLoginAccount.isHasToken = true;
				alichnLoginAccount.password = alichnToken;
				alichnLoginAccount.isViberate = false;
				alichnLoginAccount.isMute = false;
				alichnLoginAccount.isPwdSaved = true;
				alichnLoginAccount.isHide = false;

				fillAccountDetails(alichnLoginAccount);
			}

			// Only when both names are known, it scans the IM accounts and takes whichever bound
			// id appears first in the service's list.
			if (taobaoAccountName != null && alichnAccountName != null
					&& imAccs != null) {
				for (Object o : imAccs) {
					IAccount imAcc = IAccount.Stub.asInterface((IBinder) o);
					if (taobaoAccountName != null
							&& ("cntaobao" + taobaoAccountName).equals(imAcc
									.getAccountId())) {
						bindAccount = "cntaobao";
						break;
					}
					if (alichnAccountName != null
							&& ("cnalichn" + alichnAccountName).equals(imAcc
									.getAccountId())) {
						bindAccount = "cnalichn";
						break;
					}
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		// Taobao wins unless a "cnalichn" id came first in the scan. For example, with both bound
		// and only the "cnalichn" id in the IM service, bindAccount is "cnalichn" and
		// alichnLoginAccount is returned. With no match, taobao is preferred, then alichn, else
		// null.
		if (("cntaobao" == bindAccount || bindAccount == null)
				&& taobaoLoginAccount != null)
			return taobaoLoginAccount;
		return alichnLoginAccount != null ? alichnLoginAccount : null;
	}

	// Action handlers-----------------------------------------------------------
	public void startBoundAccountFetch(Handler resultHandler) {
		final Handler handler = resultHandler;
		new Thread((new Runnable() {

			public void sendResult(Account account, int resultCode) {
				Message msg = handler.obtainMessage();
				msg.arg1 = LOGIN_RESULT_WHAT;
				msg.arg2 = resultCode;

				msg.obj = account;
				handler.sendMessage(msg);
			}

			@Override
			public void run() {
				if (!SetttingManager.isAutoLogin() || !initStarted) {
					sendResult( null, 0);
					return;
				}

				// Clears every result of an earlier fetch, tokens included, so a failed run cannot
				// reuse old values.
				alichnLoginAccount = taobaoLoginAccount = null;
				taobaoAccountName = null;
				taobaoBindQueried = false;
				taobaoToken = null;
				alichnAccountName = null;
				alichnBindQueried = false;
				alichnToken = null;

				// only look up bound accounts when the AUID service is
				// available and holds an AUID
				if (AUIDServiceMgr.isConnected()) {
					AliLog.log("Auid", "isHasAUIDService == true");
				} else {
					sendResult(null, 0);
					return;
				}
				if (hasAuidAccount()) {
					AliLog.log("Auid", "isContainAUID == true");
				} else {
					sendResult(null, 0);
					return;
				}

				Account account = resolveLoginAccount();
				AliLog.log("Auid", "GetBoundAccount return");
				if (account != null) {
					sendResult(account, 0);
					return;
				}
				if (taobaoBindQueried || alichnBindQueried)
					sendResult(null, 0);
				else
					sendResult(null, 1);

			}

		})).start();

		// Posted unconditionally 20000 ms later, so the handler can receive both this and the
		// result message.
		Message timeoutmsg = resultHandler.obtainMessage();
		timeoutmsg.arg1 = LOGIN_TIMEOUT_WHAT;
		resultHandler.sendMessageDelayed(timeoutmsg, 20000);
	}

	@Override
	public void onServiceReady(IAUIDService svc) {
		auidServiceReady = true;
		notifyIfReady();
	}

	@Override
	public void onServiceAvailable(IIMService svc) {
		imServiceReady = true;
		notifyIfReady();
	}

	/**
	 * Returns the first IM account with a saved password as an unbound account with an empty
	 * password and isHasToken true. It returns null when auto login is off, initialisation has not
	 * started, the service is missing, nothing qualifies or a remote call fails.
	 */
	public Account getSavedAccount() {
		if (!SetttingManager.isAutoLogin())
			return null;
		if (!initStarted)
			return null;

		IIMService imService = IMServiceMgr.getService();
		if (imService == null)
			return null;
		try {
			List imAccs = imService.getAccounts();
			if (imAccs != null) {
				for (Object o : imAccs) {
					IAccount imAcc = IAccount.Stub.asInterface((IBinder) o);
					if (imAcc.isPwdSaved()) { // use the first account with a
												// saved password
						Account account = new Account(imAcc.getAccountId());
						account.isBoundAccount = false;
						account.isHasToken = true;
						account.password = "";
						account.isPwdSaved = imAcc.isPwdSaved();
						account.isHide = (imAcc.getDefaultPresence() == 7);
						account.isViberate = imAcc.isViberate();
						account.phoneNumer = imAcc.getPhoneNum();
						return account;
					}
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}
}
