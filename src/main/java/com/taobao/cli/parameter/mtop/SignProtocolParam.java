/*
 * Computes the request signature from other parameters in the same encoder context. _render()
 * looks up the api, v, t, IMEI, IMSI, app-key and data parameters by key, renders each one,
 * reusing any cached value, adds the app secret and ecode from SecurityInfo, and passes them to
 * SecretUtil.getSign. Because it renders those parameters, they must already be registered in the
 * context when the sign is rendered.
 */
package com.taobao.cli.parameter.mtop;

import com.taobao.cli.HttpParameter;
import com.taobao.cli.annotation.MtopLoginAuth;
import com.taobao.cli.config.MTopProtocolParameters;
import com.taobao.cli.util.SecretUtil;
import com.taobao.cli.util.SecurityInfo;
import com.taobao.cli.util.TaoLog;

import java.lang.reflect.Method;

public class SignProtocolParam extends MTopProtocolParam {


    private static final String TAG = "SignProtocolParam";

    @Override
    public String getKey() {
        return MTopProtocolParameters.SIGN.getName();
    }

    @Override
    public String _render() {


        // Each input stays an empty string when its parameter is absent from the context; a
        // present parameter whose render returns null passes null instead.
        String v = "";

        String t = "";

        String api = "";

        String imei = "";

        String imsi = "";

        String appKey = "";

        HttpParameter apiParam = context.getHttpParameter(MTopProtocolParameters.API.getName());

        if (apiParam != null) {
            api = apiParam.render();
        }

        HttpParameter vParam = context.getHttpParameter(MTopProtocolParameters.V.getName());

        if (vParam != null) {
            v = vParam.render();
        }

        // If the timestamp parameter was already rendered, its cached value is returned, so the
        // signed time matches the value that parameter holds.
        HttpParameter tParam = context.getHttpParameter(MTopProtocolParameters.T.getName());

        if (tParam != null) {
            t = tParam.render();
        }

        HttpParameter imeiParam = context.getHttpParameter(MTopProtocolParameters.IMEI.getName());

        if (imeiParam != null) {
            imei = imeiParam.render();
        }

        HttpParameter imsiParam = context.getHttpParameter(MTopProtocolParameters.IMSI.getName());

        if (imsiParam != null) {
            imsi = imsiParam.render();
        }

        HttpParameter appKeyParam = context.getHttpParameter(MTopProtocolParameters.APPKEY.getName());

        if (appKeyParam != null) {
            appKey = appKeyParam.render();
        }

        HttpParameter mtopParameter = context.getHttpParameter("data");

        String data = "";

        if (mtopParameter != null) {
            data = mtopParameter.render();
        } else {
            TaoLog.Loge(TAG, "data =null");
        }

        String appSecret = SecurityInfo.getSecurityInfo().getAppSecret();

        String ecode = SecurityInfo.getSecurityInfo().getEcode();

        Method method = context.getMethod();

        // The login-auth annotation is read from the invoked method only; when present with
        // loginAuth() true, the ecode is added as an extra signing input.
        MtopLoginAuth mtopLoginAuth = method.getAnnotation(MtopLoginAuth.class);

        String sign = null;

        if (mtopLoginAuth != null && mtopLoginAuth.loginAuth()) {
            sign = SecretUtil.getSign(appKey, appSecret, api, v, imei, imsi, data, t, ecode);
        } else {
            sign = SecretUtil.getSign(appKey, appSecret, api, v, imei, imsi, data, t);
        }
        return sign;
    }
}
