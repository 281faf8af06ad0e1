package com.alibaba.mobileim.imserver.shadows;

import com.alibaba.mobileim.channel.service.IIChannelCallback;
import com.alibaba.mobileim.channel.service.InetIO;
import com.alibaba.mobileim.imserver.ImServer;
import com.alibaba.wxlib.util.Base64Util;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Method;

/**
 * Stands in for InetIO's native methods (the channel's native library, libtcmsjni): sign-in,
 * sign-out and each request go to the in-process ImServer, and its answers come back through the
 * methods that the native library calls on InetIO (loginSuccess, loginFail,
 * responseSuccessWrapper, responseFailWrapper, doAction).
 */
@Implements(InetIO.class)
public class ShadowInetIO {

    @RealObject
    private InetIO realIO;

    @Implementation
    protected void nlogin(final String account, String deviceToken, String loginBytes, int loginType, String sessionId,
            String secret, String lastIP, String code, String authUrl, String uuid, String token, int compatible,
            int accountType, int channel, String clientId, String canShareChannel, Object props, Object config) {
        String password = loginBytes != null && loginBytes.length() > 0 ? loginBytes : token;
        call("doLogining", new Class[] {String.class}, account);
        ImServer.getInstance().login(account, password, new ImServer.Client() {
            @Override
            public void loginSuccess(String id, String nick, String webToken, long serverTime, String address) {
                String[] params = {Base64Util.fetchEcodeLongUserId(id), Base64Util.fetchEcodeLongUserId(id), webToken,
                        webToken, "", "", Base64Util.fetchEcodeLongUserId(nick), ""};
                call("loginSuccess", new Class[] {String[].class, String[].class, long.class, long.class}, params,
                        new String[] {address}, serverTime, System.currentTimeMillis());
            }

            @Override
            public void loginFail(String id, int failCode, String reason) {
                call("loginFail", new Class[] {String.class, int.class, String.class, String.class, String.class,
                        String.class, String.class}, Base64Util.fetchEcodeLongUserId(id), failCode, reason, null, null,
                        null, null);
            }

            @Override
            public void push(int cmdId, byte[] body, long msgId) {
                call("doAction", new Class[] {String.class, String.class, int.class, byte[].class, int.class, int.class,
                        long.class}, Base64Util.fetchEcodeLongUserId(ImServer.getInstance().resolve(account)),
                        null, cmdId, body, 0, 0, msgId);
            }
        });
    }

    @Implementation
    protected void nlogout(String account) {
        ImServer.getInstance().logout(account);
    }

    @Implementation
    protected int ngetLoginState(String account) {
        return ImServer.getInstance().loginState(account);
    }

    @Implementation
    protected void nasyncCall(final String account, final int cmdid, byte[] buf, int flags,
            final IIChannelCallback callback, int appid, int scene) {
        ImServer.getInstance().request(account, cmdid, buf, callback == null ? null : new ImServer.Reply() {
            @Override
            public void success(byte[] body) {
                call("responseSuccessWrapper", new Class[] {String.class, int.class, byte[].class, byte[].class,
                        IIChannelCallback.class}, account, cmdid, null, body, callback);
            }

            @Override
            public void fail(int code) {
                call("responseFailWrapper", new Class[] {String.class, int.class, int.class, byte[].class,
                        IIChannelCallback.class}, account, cmdid, code, null, callback);
            }
        });
    }

    /** the channels served: the TCMS push channel (bit 0) and a plain TCP channel (bit 1); the app's setting chooses */
    @Implementation
    protected int nGetInetMode() {
        return 3;
    }

    private void call(String name, Class<?>[] types, Object... args) {
        try {
            Method m = InetIO.class.getDeclaredMethod(name, types);
            m.setAccessible(true);
            m.invoke(realIO, args);
        } catch (Exception e) {
            throw new IllegalStateException(name, e);
        }
    }
}
