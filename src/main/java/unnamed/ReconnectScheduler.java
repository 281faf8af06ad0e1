/*
 * Singleton that starts logins and schedules relogin attempts on the main thread. Each
 * scheduleReconnect replaces any pending attempt, waits the current interval, then doubles it up
 * to 300 seconds; setFrequency sets a new interval and drops the pending attempt.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.itfpack.IMCallbackServiceDefault;
import com.alibaba.mobileim.itfpack.IMItfpackManagerEx;
import com.alibaba.mobileim.model.MySelf;

/**
 * 发起登录，断线后按间隔重连，间隔每次加倍，登录成功后复位
 */
public class ReconnectScheduler {

    private static final int MAX_FREQUENCY = 300;

    private static final ReconnectScheduler sInstance = new ReconnectScheduler();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * 重连间隔，秒
     */
    private int mFrequency = 10;

    private final Runnable mReconnect = new Runnable() {
        @Override
        public void run() {
            IMItfpackManagerEx.getInstance().relogin();
        }
    };

    public static ReconnectScheduler getInstance() {
        return sInstance;
    }

    public synchronized void setFrequency(int seconds) {
        mFrequency = seconds;
        mHandler.removeCallbacks(mReconnect);
    }

    /**
     * @param renew 0密码登录，1token登录，2用已有连接信息重登
     * @param server 登录服务器地址
     */
    public void startLogin(IMCallbackServiceDefault callback, int renew, MySelf self, String server) {
        IMItfpackManagerEx manager = IMItfpackManagerEx.getInstance();
        manager.setServiceObj(callback);
        // Mode 0 with an empty password falls through to token login, the same as mode 1.
        if (renew == 2) {
            manager.relogin();
        } else if (renew == 0 && !TextUtils.isEmpty(self.getPassword())) {
            manager.login(self.getAccount(), self.getPassword(), 0, server, self.getAuthCode(), self.getAuthUrl());
        } else {
            manager.login(self.getUserId(), self.getToken(), 1, server, self.getAuthCode(), self.getAuthUrl());
        }
    }

    public synchronized void scheduleReconnect() {
        mHandler.removeCallbacks(mReconnect);
        // The delay used is the value before doubling: starting at 10, successive calls wait 10,
        // 20, 40, 80, 160, then 300 every time, since 320 is capped.
        mHandler.postDelayed(mReconnect, mFrequency * 1000L);
        mFrequency = Math.min(mFrequency * 2, MAX_FREQUENCY);
    }

    public synchronized void cancel() {
        // Drops a pending attempt but leaves the interval as it is.
        mHandler.removeCallbacks(mReconnect);
    }
}
