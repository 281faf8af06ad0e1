/*
 * Opens a chat from an external intent that carries sender, recipient, message, flag and token
 * extras, logging in first when needed. onCreate checks the extras and starts a step machine: each
 * step goes to the same Handler with its code in arg1, and handleMessage runs it and posts the
 * next. Codes 2000, 2001, 5555 and 5556 are handled in the same switch. The handler is also given
 * to AliwwLoginUtil and startBoundAccountFetch, and case 2001 itself posts 2000. Paths end in the
 * talking screen, the login screen with the chat target attached, or finishing with a toast.
 */
package com.alibaba.mobileim.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.model.Account;
import com.alibaba.mobileim.model.AccountManager;
import com.alibaba.mobileim.model.AppManager;
import com.alibaba.mobileim.util.AliActivity;
import com.alibaba.mobileim.util.AliLog;
import com.alibaba.mobileim.util.AliwwLoginUtil;
import com.alibaba.mobileim.util.IMServiceMgr;
import com.alibaba.mobileim.util.NotifyManager;
import com.alibaba.mobileim.util.ResourceHelper;
import com.alibaba.mobileim.util.UIHelper;
import com.alibaba.mobileim.xml.AccountType;
import com.alibaba.mobileim.xml.SetttingManager;

public class TalkingHelp extends AliActivity implements Handler.Callback {
    public final static String ACTION_TALKING = "android.intent.action.ALIWW_TALKING";
    public final static String EXTRA_FROM = "From";
    public final static String EXTRA_TO = "To";
    public final static String EXTRA_MSG = "Msg";
    public final static String EXTRA_FLAG = "Flag";
    public final static String EXTRA_TOKEN = "Token";
    /**
     * Step codes carried in Message.arg1, not in what.
     */
    private static final int MSG_INIT_LOGIN = 1;
    private static final int MSG_RESOLVE_ACCOUNT = 2;
    private static final int MSG_LOGIN_CHECK = 3;
    private static final int MSG_SERVICE_CHECK = 4;
    private static final int MSG_AUTO_LOGIN = 5;
    private static final int MSG_START_LOGIN = 6;
    private static final int MSG_OPEN_CHAT = 7;
    private static final int MSG_RESERVED = 8;

    /**
     * Filled in from the intent extras in onCreate; fromContact may be null, while toContact is
     * required.
     */
    String fromContact;
    String toContact;
    String messageText;
    int flag;

    String token;

    /**
     * Created as a field, so it runs on the thread that builds the activity; every step arrives at
     * handleMessage through it.
     */
    Handler handler = new Handler(this);
    AliwwLoginUtil loginUtil = null;
    /**
     * Makes only the first of the 5555 and 5556 results take effect; MSG_START_LOGIN resets it
     * before each fetch.
     */
    boolean loginPending = false;
    /**
     * Set by code 2000, so a later 2001 is ignored once the service has been reported ready.
     */
    boolean imReady = false;

    /**
     * Stops a chat with oneself: if the recipient matches the current account's contact or phone
     * number, it shows a toast, finishes and returns true, and callers then skip opening the chat.
     */
    private boolean onOffline() {
        if (AppManager.aliwwInstance != null && toContact != null) {
            Account account = AppManager.aliwwInstance.getmCurrentAccount();
            if (account.contact.equals(toContact)
                    || (account.phoneNumer != null && toContact.equals(account.phoneNumer))) {

                NotifyManager.showAppToast("不能和自己聊天", true);
                finish();
                return true;
            }
        }

        return false;
    }

    /**
     * Posts rather than calls, so each step runs on a later pass of the message loop and steps
     * never nest.
     */
    public void sendStep(int step) {
        Message msg = handler.obtainMessage();
        msg.arg1 = step;
        handler.sendMessage(msg);
    }

    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.arg1) {
            // Posts no further step; the chain continues only when a code such as 2000 or 2001
            // arrives on the handler.
            case MSG_INIT_LOGIN: {
                imReady = false;
                loginUtil = new AliwwLoginUtil(handler);
            }
            break;
            case MSG_RESOLVE_ACCOUNT: {
                // With a named sender the flow logs in as that account; without one it asks for
                // the bound account.
                if (fromContact != null) {
                    sendStep(MSG_AUTO_LOGIN);
                } else {
                    sendStep(MSG_START_LOGIN);
                }
            }
            break;
            case MSG_LOGIN_CHECK: {
                // 0 resolves an account again; 2 and 3 open the chat at once unless it is a
                // self-chat. 4 checks whether the account can log in, restoring saved credentials
                // once before giving up and starting a fresh bound-account fetch. 5 exits and
                // resolves again, and any other value does nothing.
                int status = AliwwLoginUtil.getLoginStatusCode();
                switch (status) {
                    case 0: {
                        sendStep(MSG_RESOLVE_ACCOUNT);
                    }
                    break;

                    case 2: {
                        if (onOffline()) {
                            ;
                        } else {
                            UIHelper.startTalking(this, true, 1, fromContact, toContact);
                        }
                    }
                    break;

                    case 3: {
                        if (onOffline()) {
                            ;
                        } else {
                            UIHelper.startTalking(this, true, 1, fromContact, toContact);
                        }
                    }
                    break;

                    case 4: {
                        if (onOffline()) {
                            ;
                        } else {
                            if (AppManager.aliwwInstance.getmCurrentAccount().isCanLogin()) {
                                sendStep(MSG_SERVICE_CHECK);
                            } else {
                                AliwwLoginUtil.restoreSavedCredentials(AppManager.aliwwInstance.getmCurrentAccount());
                                if (AppManager.aliwwInstance.getmCurrentAccount().isCanLogin()) {
                                    sendStep(MSG_SERVICE_CHECK);
                                } else {
                                    AppManager.aliwwInstance.CleanUp();
                                    sendStep(MSG_START_LOGIN);
                                }
                            }
                        }
                    }
                    break;

                    case 5: {
                        AppManager.aliwwInstance.Exit();
                        sendStep(MSG_RESOLVE_ACCOUNT);
                    }
                    break;
                }
            }
            break;
            case MSG_SERVICE_CHECK: {
                // A logged-out service leads to cleanup and account resolution again; a logged-in
                // one opens the chat.
                if (AppManager.aliwwInstance.mAliwwServiceUtil == null) {
                    return true;
                } else if (!AppManager.aliwwInstance.mAliwwServiceUtil.isLoggedIn()) {
                    AppManager.aliwwInstance.CleanUp();
                    sendStep(MSG_RESOLVE_ACCOUNT);
                } else {
                    UIHelper.startTalking(this, true, 1, fromContact, toContact);
                }
            }
            break;
            case MSG_AUTO_LOGIN: {
                // With a token, the saved credentials are restored first and then the token
                // overrides the password. If the account still cannot log in and auto-login is
                // off, the sender is kept as a hint for the login screen. If auto-login is on,
                // saved credentials are tried once more before falling back to the login screen.
                Account account = new Account(fromContact);
                if (token != null) {
                    AliwwLoginUtil.restoreSavedCredentials(account);
                    account.isHasToken = true;
                    account.token = token;
                    account.password = token;
                    account.isPwdSaved = true;
                }
                if (account.isCanLogin()) {
                    AppManager.aliwwInstance = new AccountManager();
                    AppManager.aliwwInstance.setmCurrentAccount(account);
                    sendStep(MSG_LOGIN_CHECK);
                } else {
                    if (SetttingManager.isAutoLogin() == false) {
                        //NOT AUTOLOGIN
                        AliwwLoginUtil.pendingHint = account.contact;
                        NotifyManager.showShortToast(getString(R.string.Specify_Send_User_Not_Ready_Notify_Text));
                        sendStep(MSG_OPEN_CHAT);
                    } else {
                        AliwwLoginUtil.restoreSavedCredentials(account);
                        if (account.isCanLogin()) {
                            AppManager.aliwwInstance = new AccountManager();
                            AppManager.aliwwInstance.setmCurrentAccount(account);
                            sendStep(MSG_LOGIN_CHECK);
                        } else {
                            //HAS NO SAVED ONE
                            AliwwLoginUtil.pendingHint = account.contact;
                            NotifyManager.showShortToast(getString(R.string.Specify_Send_User_Not_Ready_Notify_Text));
                            sendStep(MSG_OPEN_CHAT);
                        }
                    }
                }
            }
            break;
            case MSG_START_LOGIN: {
                // Clears the guard so the next bound-account result or timeout is acted on.
                loginPending = false;
                loginUtil.startBoundAccountFetch(handler);
            }
            break;
            case MSG_OPEN_CHAT: {
                // The manager is cleaned up before the login screen opens, and the point_send
                // extras carry the chat target; the sender is added only when one was given.
                if (AppManager.aliwwInstance != null) {
                    AppManager.aliwwInstance.CleanUp();
                }

                Intent it = new Intent();
                it.putExtra("point_send", true);
                if (fromContact != null) {
                    it.putExtra("point_send_from", fromContact);
                }
                it.putExtra("point_send_to", toContact);

                UIHelper.startLogin(this, true, it);
            }
            break;

            // IM service start timed out
            case 2001:
                if (!imReady) {
                    // If the service is bound and present despite the timeout, it is treated as
                    // ready by posting 2000; otherwise it shows a toast and finishes.
                    if (IMServiceMgr.isBound() && IMServiceMgr.getService() != null) {
                        sendStep(2000);
                    } else {
                        NotifyManager.showShortToast(getString(R.string.IMService_Not_Ready_Notify_Text));
                        finish();
                    }
                }
                break;

            // IM service ready, continue start
            case 2000: {
                // With a nonzero status and a named sender, the same account goes to the login
                // check. A different account is exited first so the sender can be logged in;
                // status 0 resolves an account directly.
                imReady = true;
                if (IMServiceMgr.isBound() == false) {
                    UIHelper.notifyServiceNotReadyAndFinish(this);
                } else {
                    int status = AliwwLoginUtil.getLoginStatusCode();
                    if (status != 0) {
                        if (fromContact != null) {
                            Account account = AppManager.aliwwInstance.getmCurrentAccount();
                            if (account.contact.equals(fromContact)) {
                                account = AppManager.aliwwInstance.getmCurrentAccount();
                                sendStep(MSG_LOGIN_CHECK);
                            } else {
                                AppManager.aliwwInstance.Exit();
                                sendStep(MSG_RESOLVE_ACCOUNT);
                            }
                        } else {
                            sendStep(MSG_LOGIN_CHECK);
                        }
                    } else {
                        sendStep(MSG_RESOLVE_ACCOUNT);
                    }
                }
            }
            break;
            case 5555: {
                AliLog.log("WWLauncherActivity", "GET_BOUND_ACCOUNT_RET");
                // Bound-account result: a null account sends the user to the login screen, and any
                // other account becomes the current account and goes to the login check.
                if (loginPending == false) {
                    loginPending = true;
                    Account account = (Account) msg.obj;
                    if (account == null) {
                        sendStep(MSG_OPEN_CHAT);
                    } else {
                        AppManager.aliwwInstance = new AccountManager();
                        AppManager.aliwwInstance.setmCurrentAccount(account);
                        sendStep(MSG_LOGIN_CHECK);
                    }
                }
            }
            break;

            case 5556: {
                AliLog.log("WWLauncherActivity", "GET_AUTO_ACCOUNT_TIMEOUT");
                // Timeout of the bound-account fetch: falls back to logging in as the sender named
                // in the intent.
                if (loginPending == false) {
                    loginPending = true;
                    sendStep(MSG_AUTO_LOGIN);
                }
            }
            break;
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A pending restart skips all setup.
        super.onCreate(savedInstanceState);
        if (restartPending) {
            return;
        }

        setContentView(ResourceHelper.getLauncherLayout(this));
        AppManager.getInstance(this);

        Intent it = getIntent();
        try {
            fromContact = it.getStringExtra(EXTRA_FROM);
            toContact = it.getStringExtra(EXTRA_TO);
            messageText = it.getStringExtra(EXTRA_MSG);
            // A flag outside 0 to 2 is reset to 0; for example, 5 becomes 0.
            flag = it.getIntExtra(EXTRA_FLAG, 0);

            token = it.getStringExtra(EXTRA_TOKEN);
        } catch (Exception e) {
            NotifyManager.showAppToast("指定发送获取参数失败", true);
            finish();
            return;
        }
        if (flag < 0 || flag >= 3) {
            flag = 0;
        }

        // The recipient is required and must pass isKnownToken. A sender is optional, but when
        // given it must also pass and must differ from the recipient; any failure shows a toast
        // and finishes before a step is posted.
        if (toContact == null) {
            NotifyManager.showAppToast("指定发送接收者不能为空", true);
            finish();
        } else if (AccountType.isKnownToken(toContact) == false) {
            NotifyManager.showAppToast("指定发送接收者账号不合法", true);
            finish();
        } else if (fromContact != null && toContact != null) {
            if (AccountType.isKnownToken(fromContact) == false) {
                NotifyManager.showAppToast("指定发送发送者账号不合法", true);
                finish();
            } else {
                if (fromContact.equals(toContact)) {
                    NotifyManager.showAppToast("不能和自己聊天", true);
                    finish();
                } else {
                    sendStep(MSG_INIT_LOGIN);
                }
            }
        } else {
            sendStep(MSG_INIT_LOGIN);
        }
    }
}
