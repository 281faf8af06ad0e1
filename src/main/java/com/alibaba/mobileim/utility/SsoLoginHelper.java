/*
 * Looks up the current single-sign-on account and either logs it in or only returns it, reporting
 * through ISsoLoginResult. Both public entry points check the thread. On the main thread the work
 * is handed to the thread pool; on any other thread it runs on the caller's thread. This keeps the
 * lookup off the main thread. The needLogin flag separates a full login (trySsoLogin) from
 * fetching the account (tryGetSsoLoginAccount). A null listener is accepted and simply gets no
 * callbacks.
 */
package com.alibaba.mobileim.utility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.ILoginResult;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.account.sso.WxSsoManager;
import com.alibaba.mobileim.login.YWPwdType;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;

public class SsoLoginHelper {

    public static void trySsoLogin(final Context context, final ISsoLoginResult result) {
        if(Util.isMainThread()){
            ssoLoginInUIThread(context, true, result);
        }else{
            ssoLoginNotInUIThread(context,true,result);
        }
    }
    
    public static void tryGetSsoLoginAccount(final Context context, final ISsoLoginResult result){
        if(Util.isMainThread()){
            ssoLoginInUIThread(context, false, result);
        }else{
            ssoLoginNotInUIThread(context,false,result);
        }
    }

    private static void ssoLoginInUIThread(final Context context, final boolean needLogin,
            final ISsoLoginResult result) {
        WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
            @Override
            public void run() {
                ssoLoginNotInUIThread(context, needLogin,result);
            }
        });
    }

    /**
     * An empty sign-on id fails at once. Otherwise the id gets its prefix, the matching account is
     * fetched, and login parameters are built from the short user id and the account's stored
     * token. When needLogin is false, onSuccess is called straight away with that account and no
     * login is made. When it is true, login is started with 30000 as its last argument, and the
     * listener is called from the login callbacks.
     */
    private static void ssoLoginNotInUIThread(final Context context, final boolean needLogin,
            final ISsoLoginResult result) {
        final Handler handle = new Handler(Looper.getMainLooper());
        String ssoId = WxSsoManager.getCurrentSsoAccount(context.getApplicationContext());
        if (!TextUtils.isEmpty(ssoId)) {
            String imId = AccountUtils.addCnhHupanPrefix(ssoId);
            final IWangXinAccount ssoAccount = WangXinApi.getInstance().getAccountByLid(
                    imId);
            YWLoginParam param = YWLoginParam.createLoginParam(
                    AccountUtils.getShortUserID(imId),
                    ssoAccount.getToken());
            // An empty token selects ssoToken, and a stored token selects token. For example, an
            // account with no saved token logs in as ssoToken.
            param.setPwdType(TextUtils.isEmpty(ssoAccount.getToken()) ? YWPwdType.ssoToken
                    : YWPwdType.token);
            if(!needLogin){
                if(result != null){
                    result.onSuccess(ssoAccount);
                }
                return;
            }
            ssoAccount.login(new ILoginResult() {

                @Override
                public void onSuccess() {
                    WxLog.d("SsoLoginHelper", "ssoAccount onSuccess");
                    if(result != null){
                    	result.onSuccess(ssoAccount);
                    }
                }

                @Override
                public void onFailed(int errorCode, String s) {
                    WxLog.d("SsoLoginHelper", "ssoAccount onFailed code = " + errorCode);
                    if(result != null){
                    	result.onFailed();
                    }
                }
            }, param, 30000);
        } else {
            WxLog.d("SsoLoginHelper", "ssoAccount ssoID == null");
            if(result != null){
            	result.onFailed();
            }
        }
    }

    /**
     * onFailed carries no reason; the login error code is only written to the log.
     */
    public interface ISsoLoginResult {
        void onSuccess(IWangXinAccount wxAccount);

        void onFailed();
    }

}
