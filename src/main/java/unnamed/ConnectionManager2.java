/*
 * Singleton that stops the wake-up alarm when the screen goes off and restarts it on unlock only
 * when the state given at screen-off was 1. refresh schedules a reconnect when self logged in
 * successfully but the session is no longer logged in.
 */
package unnamed;

import android.content.Context;

import com.alibaba.mobileim.model.MySelf;
import com.alibaba.mobileim.service.AlarmReceiver;

/**
 * 保活：锁屏时停止定时唤醒，解锁后恢复；界面打开时检查连接
 */
public class ConnectionManager2 {

    private static final ConnectionManager2 sInstance = new ConnectionManager2();

    /**
     * 锁屏时是否在线：1在线，2不在线，0未锁屏
     */
    private int mScreenOffState;

    public static ConnectionManager2 getInstance() {
        return sInstance;
    }

    /**
     * 已登录却断了线时重连
     */
    public void refresh() {
        MySelf self = SessionManager.getInstance().getMySelf();
        if (self != null && self.isLoginSuccess() && !ImSessionManager.getInstance().isLoggedIn()) {
            ReconnectScheduler.getInstance().scheduleReconnect();
        }
    }

    public synchronized void onScreenOff(Context context, int state) {
        mScreenOffState = state;
        AlarmReceiver.stopAwake(context);
    }

    public synchronized void onUserPresent() {
        // Any other state leaves the alarm off after unlock; the state always returns to 0.
        if (mScreenOffState == 1) {
            AlarmReceiver.startAwake(SessionManager.getContext());
        }
        mScreenOffState = 0;
    }
}
