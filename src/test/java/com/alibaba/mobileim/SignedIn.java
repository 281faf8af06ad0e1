package com.alibaba.mobileim;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ali.user.mobile.login.LoginService;
import com.ali.user.mobile.login.LoginType;
import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.MessageDispatcher;
import com.alibaba.mobileim.channel.SocketChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IP2PMessageCallback;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;

/**
 * Test support: signs in as the app's login button does, and waits on the main looper.
 */
public final class SignedIn {

    private SignedIn() {
    }

    public static IWangXinAccount as(final String nick, String password) throws InterruptedException {
        LoginService.dispatch(LoginService.login(nick, password, LoginType.TAOBAO_ACCOUNT), null);
        waitFor(new Condition() {
            public boolean holds() {
                IWangXinAccount account = WangXinApi.getInstance().getAccount();
                return account != null && account.getLid() != null && account.getLid().endsWith(nick)
                        && account.getLoginState() == WXType.WXLoginState.success;
            }
        });
        return WangXinApi.getInstance().getAccount();
    }

    /** Signs another account in on the IM channel alone, as a second device would. */
    public static EgoAccount onChannel(String id, IP2PMessageCallback inbox) throws InterruptedException {
        final EgoAccount account = IMChannel.createEgoAccount(id);
        account.getLoginParam().setPwdType(WXType.WXPwdType.password);
        account.getLoginParam().setPassword("pw");
        MessageDispatcher dispatcher = new MessageDispatcher(account, IMChannel.getApplication());
        if (inbox != null) {
            dispatcher.addMessageCallback(inbox);
        }
        SocketChannel.getInstance().login(account, dispatcher, "");
        waitFor(account::isLoginSuccess);
        return account;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.holds(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public interface Condition {
        boolean holds();
    }
}
