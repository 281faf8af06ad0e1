/*
 * Listens for SSO login events and switches the app to the account the SSO service reports.
 * register attaches a listener that holds the current account. When an event names a different
 * user, the listener logs the current account out, clears its app state, looks up the new account
 * and logs it in, using its stored token as an SSO token. A static timestamp throttles these
 * re-logins across all instances.
 */
package com.alibaba.mobileim.gingko.presenter.account.sso;

import android.content.Context;

import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.sso.WxSsoLoginRequest;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.ILoginResult;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.login.YWPwdType;
import com.alibaba.mobileim.ui.common.Utility;
import com.alibaba.mobileim.ui.system.manager.CheckNewVersion;
import com.alibaba.mobileim.ui.system.manager.UpdateManagerEx;
import com.taobao.android.ssologin.SsoLogin;
import com.taobao.android.ssologin.SsoStatesChangedListener;

/**
 * sso切换账号监听
 */
public class SsoSwitchAccountManager {

    private SsoLogin ssoLogin;
    private Context mContext;

    private static final String TAG = "SsoSwitchAccountManager";

    public SsoSwitchAccountManager(Context context) {
        WxSsoLoginRequest request = new WxSsoLoginRequest();
        mContext = context;
        // One SsoLogin object is kept per manager, so register and unRegister act on the same
        // object.
        ssoLogin = new SsoLogin(request, mContext);
    }

    public void register(IWangXinAccount mWangXinAccount) {
        WxLog.d(TAG, "register");
        try {
            // Any Throwable from the SSO library is logged and swallowed, so a failed registration
            // never reaches the caller.
            ssoLogin.regSsoStateListener(new WxSsoStatesChangedListener(mWangXinAccount));
        } catch (Throwable e) {
            WxLog.e("Throwable", e.getMessage(), e);
        }
    }

    public void unRegister() {
        WxLog.d(TAG, "UnRegister");
        try {
            ssoLogin.unRegSsoStateListener();
        } catch (Throwable e) {
            WxLog.e("Throwable", e.getMessage(), e);
        }
    }


    /**
     * Holds the server time of the last SSO-triggered login and is shared by every instance; it
     * starts at 0, so the first switch passes the throttle once server time exceeds 10000.
     */
    private static long lastLoginTime = 0;


    private class WxSsoStatesChangedListener implements SsoStatesChangedListener {

        private IWangXinAccount mWangXinAccount;

        public WxSsoStatesChangedListener(IWangXinAccount wangXinAccount) {
            mWangXinAccount = wangXinAccount;
        }

        @Override
        public void onSsoLogin(String userName) {
            WxLog.d(TAG, "onSsoLogin" + userName);

            // The prefix is added to the SSO user name so it can be compared with getLid and used
            // to look up the account.
            String toLoginName = AccountUtils.addCnhHupanPrefix(userName);
            if (mWangXinAccount != null &&
                    mWangXinAccount.getLid() != null) {
                if (mWangXinAccount.getLid().equals(toLoginName)) {
                    WxLog.d(TAG, "same account !!");
                } else {
                    //1、退出当前账号,清除当前登陆账号的app状态数据
                    mWangXinAccount.loginOut();
                    Utility.logout(IMChannel.getApplication());
                    UpdateManagerEx.destroy();
                    CheckNewVersion.destroy();
                    //2、切换到切换的账号
                    mWangXinAccount = WangXinApi.getInstance().getAccount(toLoginName);
                    if (mWangXinAccount != null) {
                        long serverTime = mWangXinAccount.getServerTime();
                        // Re-login is skipped unless more than 10000 has passed in server time
                        // since the last one. For example, with lastLoginTime 50000 a serverTime
                        // of 58000 gives a difference of 8000 and nothing happens, while 61000
                        // gives 11000 and logs in.
                        if ((serverTime - lastLoginTime) > 10000) {
                            WxLog.d(TAG, mWangXinAccount.getLid() + "relogining" + toLoginName);
                            YWLoginParam loginParam = YWLoginParam.createLoginParam(AccountUtils.getShortUserID(toLoginName), mWangXinAccount.getToken());
                            loginParam.setPwdType(YWPwdType.ssoToken);
                            mWangXinAccount.login(new LoginResult(), loginParam, 30000L);
                            // The throttle timestamp moves only when a login is actually started.
                            lastLoginTime = serverTime;
                        }
                    }
                }
            } else {
                WxLog.d(TAG, "mWangXinAccount is null !!");
            }
        }

        @Override
        public void onSsoLogout() {
            WxLog.d(TAG, "onSsoLogOut");
        }
    }


    /**
     * Receives the outcome of the switched login; success is logged and failure is ignored.
     */
    private class LoginResult implements ILoginResult {

        @Override
        public void onSuccess() {
            WxLog.d(TAG, "LoginResult success=========");
        }

        @Override
        public void onFailed(int errCode, String info) {
        }

    }

    private class LoginResult2 implements ILoginResult {

        @Override
        public void onSuccess() {
            WxLog.d(TAG, "LoginResult success=========");
        }

        @Override
        public void onFailed(int errCode, String info) {
            WxLog.d(TAG, "LoginResult onFailed========="+errCode);
        }


    }

}
