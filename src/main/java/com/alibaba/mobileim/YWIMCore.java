/*
 * The core for one account. The constructor builds the channel's EgoAccount for the long id, wraps
 * it in an Account, links that Account back to this core and initializes its managers. Most
 * getters forward to that Account. The contact, file and cloud managers are created lazily, once,
 * under the instance lock, and are bound to the same Account. login copies a YWLoginParam into the
 * EgoAccount's login parameters and then starts the login; logout delegates to the Account.
 */
package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.cloud.YWCloudManager;
import com.alibaba.mobileim.cloud.YWCloudManagerImpl;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.contact.YWContactManager;
import com.alibaba.mobileim.conversation.YWConversationManager;
import com.alibaba.mobileim.conversation.YWFileManager;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.YWContactManagerImpl;
import com.alibaba.mobileim.gingko.presenter.selfhelpmenu.ISelfHelpMenuManager;
import com.alibaba.mobileim.lib.presenter.conversation.YWFileManagerImpl;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.lib.presenter.account.IIMConfig;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.login.IYWLoginStateCallback;
import com.alibaba.mobileim.login.YWLoginState;
import com.alibaba.mobileim.login.YWPwdType;
import com.alibaba.mobileim.tribe.YWTribeManager;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeManager;

/**
 * IM内核：一个账号的登录、会话、联系人和群服务，由{@link YWAPI#createIMCore(String, String)}创建
 */
public class YWIMCore extends YWAccount {

    private final String mUserId;
    private final String mAppKey;
    private final Account mAccount;
    private final UserContext mUserContext;
    private YWCloudManagerImpl mCloudManager;
    private YWContactManagerImpl mContactManager;
    private YWFileManagerImpl mFileManager;
    private IYWLoginStateCallback mLoginStateCallback;

    /**
     * Package-private, so instances come from YWAPI.createIMCore, which makes one per long id.
     */
    YWIMCore(String userId, String appKey) {
        mUserId = userId;
        mAppKey = appKey;
        // getLongLoginUserId reads mUserId and mAppKey, so both must be assigned before this line.
        EgoAccount egoAccount = IMChannel.createEgoAccount(getLongLoginUserId());
        mAccount = new Account(egoAccount, AccountInfoTools.getPrefix(appKey));
        mAccount.setYWAccount(this);
        mAccount.initManager();
        mUserContext = new UserContext(userId, appKey);
    }

    @Override
    public String getLoginUserId() {
        return mUserId;
    }

    @Override
    public String getLongLoginUserId() {
        // Recomputed on each call from the app key and short id, not stored.
        return AccountInfoTools.getLongUserId(mAppKey, mUserId);
    }

    @Override
    public String getAppKey() {
        return mAppKey;
    }

    @Override
    public UserContext getUserContext() {
        return mUserContext;
    }

    @Override
    public Account getWxAccount() {
        return mAccount;
    }

    public String getShowName() {
        return mAccount.getShowName();
    }

    @Override
    public long getServerTime() {
        return mAccount.getServerTime();
    }

    @Override
    public YWLoginState getLoginState() {
        // success and logining map straight across, and both disconnect kinds become disconnect.
        // Every other channel state, including null, gives idle.
        WXType.WXLoginState state = mAccount.getLoginState();
        if (state == WXType.WXLoginState.success) {
            return YWLoginState.success;
        } else if (state == WXType.WXLoginState.logining) {
            return YWLoginState.logining;
        } else if (state == WXType.WXLoginState.disconnect_sys || state == WXType.WXLoginState.disconnect_user) {
            return YWLoginState.disconnect;
        }
        return YWLoginState.idle;
    }

    public IIMConfig getInternalConfig() {
        return mAccount.getInternalConfig();
    }

    @Override
    public YWConversationManager getConversationManager() {
        // The cast assumes the Account's conversation manager is a YWConversationManager; if it is
        // not, the cast throws ClassCastException.
        return (YWConversationManager) mAccount.getConversationManager();
    }

    public YWConversationManager getConversationService() {
        return getConversationManager();
    }

    @Override
    public synchronized YWContactManager getContactManager() {
        // The instance lock makes concurrent first calls receive the same instance.
        if (mContactManager == null) {
            mContactManager = new YWContactManagerImpl(mAccount, mAppKey);
        }
        return mContactManager;
    }

    public synchronized YWFileManager getFileManager() {
        if (mFileManager == null) {
            mFileManager = new YWFileManagerImpl();
            // The manager is bound to the account inside the lock, right after it is created, so
            // no caller ever gets an unbound manager.
            mFileManager.setCurrentAccount(mAccount);
        }
        return mFileManager;
    }

    public IYWContactService getContactService() {
        // The same instance that getContactManager returns, seen through the service type.
        return getContactManager();
    }

    public IContactManager getWXContactManager() {
        // This is not getContactManager: it returns the Account's own IContactManager, not the
        // lazily built YWContactManagerImpl.
        return mAccount.getContactManager();
    }

    public IXTribeManager getWXTribeManager() {
        return mAccount.getIXTribeManager();
    }

    public YWTribeManager getTribeService() {
        // The same object that getWXTribeManager returns, seen through the YWTribeManager type.
        return mAccount.getIXTribeManager();
    }

    public ISelfHelpMenuManager getSelfHelpMenuManager() {
        return mAccount.getSelfHelpMenuManger();
    }

    @Override
    public synchronized YWCloudManager getCloudManager() {
        if (mCloudManager == null) {
            mCloudManager = new YWCloudManagerImpl();
            mCloudManager.setCurrentAccount(mAccount);
        }
        return mCloudManager;
    }

    public IYWLoginStateCallback getLoginStateCallback() {
        // Null until setLoginStateCallback is called. It is only stored here and is not passed to
        // the Account; WXAPI.getLoginStateListener reads it.
        return mLoginStateCallback;
    }

    public void setLoginStateCallback(IYWLoginStateCallback callback) {
        mLoginStateCallback = callback;
    }

    public void addConnectionListener(IYWConnectionListener listener) {
        // Connection listeners go onto the Account's login-state listeners; each YWIMKit adds one
        // in its constructor.
        mAccount.addLoginStateListener(listener);
    }

    public void removeConnectionListener(IYWConnectionListener listener) {
        mAccount.removeLoginStateListener(listener);
    }

    /**
     * 把登录参数交给账号后登录，超时以秒计
     */
    public void login(YWLoginParam param, IWxCallback callback) {
        EgoAccount egoAccount = mAccount.getWXContext();
        YWPwdType pwdType = param.getPwdType();
        // For the password type, the secret goes into the password field. ssoToken and trust_token
        // map to their channel types, and any other value, including null, becomes token. For
        // every non-password type, the same string goes into the token field.
        if (pwdType == YWPwdType.password) {
            egoAccount.getLoginParam().setPwdType(WXType.WXPwdType.password);
            egoAccount.getLoginParam().setPassword(param.getPassWord());
        } else {
            egoAccount.getLoginParam().setPwdType(pwdType == YWPwdType.ssoToken ? WXType.WXPwdType.ssoToken
                    : pwdType == YWPwdType.trust_token ? WXType.WXPwdType.trust_token : WXType.WXPwdType.token);
            egoAccount.getLoginParam().setToken(param.getPassWord());
        }
        egoAccount.getLoginParam().setTCPChannelType(param.getTcpChannelType());
        egoAccount.getLoginParam().setServerType(param.getServerType());
        // The timeout is given in seconds and converted to milliseconds: 10 becomes 10000. An
        // unset timeout passes 0.
        mAccount.login(callback, param.getLoginTimeOut() * 1000);
    }

    @Override
    public void logout(IWxCallback callback) {
        mAccount.loginOut(callback);
    }
}
