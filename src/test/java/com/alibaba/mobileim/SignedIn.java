package com.alibaba.mobileim;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ali.user.mobile.login.LoginService;
import com.ali.user.mobile.login.LoginType;
import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.MessageDispatcher;
import com.alibaba.mobileim.channel.SocketChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IContactCallback;
import com.alibaba.mobileim.channel.event.IP2PMessageCallback;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.ui.tab.MainTabActivity;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/**
 * Accounts signed in for a test: one in the app, as its sign-in button does it, and others at the
 * IM channel, as another device of the IM server's.
 */
public final class SignedIn {

    /** signs nick in to the app (unless it already is) and waits for the IM server's answer */
    public static IWangXinAccount app(final String nick, String password) throws Exception {
        final String lid = "cnhhupan" + nick;
        if (!signedIn(lid)) {
            LoginService.dispatch(LoginService.login(nick, password, LoginType.TAOBAO_ACCOUNT), null);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return signedIn(lid);
                }
            });
            // the main screen that the sign-in opens at its end, after the signed-in state shows
            started(MainTabActivity.class);
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        }
        return WangXinApi.getInstance().getAccount();
    }

    private static boolean signedIn(String lid) {
        IWangXinAccount account = WangXinApi.getInstance().getAccount();
        return account != null && lid.equals(account.getLid()) && account.getLoginState() == WXType.WXLoginState.success;
    }

    /** signs an account in at the IM channel; its contact and message callbacks hear what reaches it */
    public static EgoAccount channel(String id, String password, Object... callbacks) throws Exception {
        final EgoAccount account = IMChannel.createEgoAccount(id);
        account.getLoginParam().setPwdType(WXType.WXPwdType.password);
        account.getLoginParam().setPassword(password);
        MessageDispatcher dispatcher = new MessageDispatcher(account, RuntimeEnvironment.getApplication());
        for (Object callback : callbacks) {
            if (callback instanceof IContactCallback) {
                dispatcher.addContactCallback((IContactCallback) callback);
            }
            if (callback instanceof IP2PMessageCallback) {
                dispatcher.addMessageCallback((IP2PMessageCallback) callback);
            }
        }
        SocketChannel.getInstance().login(account, dispatcher, "");
        // the server holds the session before the channel's thread has taken its answer, which gives the account its id
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return account.isLoginSuccess() && account.getID() != null;
            }
        });
        return account;
    }

    /** runs the main looper until the app starts the screen (passing over others that it starts first); its intent */
    public static Intent started(final Class<? extends Activity> screen) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
                for (Intent next; found[0] == null && (next = app.getNextStartedActivity()) != null; ) {
                    if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                        found[0] = next;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** runs the main looper until the condition holds (30 s at most) */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(100);
        }
        fail("timed out");
    }
}
