package com.ali.user.mobile.login;

import android.text.TextUtils;

import com.ali.user.mobile.common.api.AliUserLogin;
import com.ali.user.mobile.rpc.login.model.LoginReturnData;
import com.ali.user.mobile.rpc.login.model.MtopMloginServiceLoginResponseData;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.mobileim.channel.util.WXUtil;

import java.util.UUID;

/**
 * Signs in with an account and password. This build has no account service: the session is made
 * here on the device for the account typed in, with a user id that follows from the account name
 * and fresh random tokens, but for the one-time token that the app signs in to the IM server with:
 * it follows from the account and password, so that the IM server, which decides, sees the same
 * secret for the same password.
 */
public class LoginService {

    public static final int CODE_SUCCESS = 0;
    public static final int CODE_EMPTY_INPUT = 1;

    public static MtopMloginServiceLoginResponseData login(String loginId, String password, LoginType loginType) {
        MtopMloginServiceLoginResponseData result = new MtopMloginServiceLoginResponseData();
        if (TextUtils.isEmpty(loginId) || TextUtils.isEmpty(password)) {
            result.code = CODE_EMPTY_INPUT;
            result.message = "请输入账号和密码";
            return result;
        }
        loginId = loginId.trim();
        long userId = UUID.nameUUIDFromBytes(loginId.getBytes()).getMostSignificantBits() & Long.MAX_VALUE;
        JSONObject data = new JSONObject();
        data.put("nick", loginId);
        data.put("userId", String.valueOf(userId));
        data.put("havanaId", userId);
        data.put("sid", newToken());
        data.put("ecode", newToken());
        data.put("autoLoginToken", newToken());
        data.put("havanaSsoToken", WXUtil.getMD5Value(password, loginId));
        data.put("loginTime", System.currentTimeMillis());

        LoginReturnData value = new LoginReturnData();
        value.data = data.toJSONString();
        value.showLoginId = loginId;
        value.taobaoNick = loginId;
        value.hid = userId;
        value.loginType = loginType.name();
        value.deviceToken = new LoginReturnData.DeviceToken();
        value.deviceToken.key = newToken();
        value.deviceToken.salt = newToken();
        result.code = CODE_SUCCESS;
        result.returnValue = value;
        return result;
    }

    /** Hands the answer to the registered caller, else to the default one. */
    public static void dispatch(MtopMloginServiceLoginResponseData result, AbsNotifyFinishCaller notifyCaller) {
        DefaultLoginCaller caller = AliUserLogin.getOnLoginCaller();
        if (caller == null) {
            caller = new DefaultLoginCaller();
        }
        if (result.returnValue != null) {
            caller.filterLogin(result, notifyCaller);
        } else {
            caller.failLogin(result.message, notifyCaller);
        }
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
