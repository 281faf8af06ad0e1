/*
 * Process-wide singleton that tracks whether the IM link is logged in and whether it is paused.
 * Every method is synchronized on the one instance, so each flag change is atomic. A disconnect
 * clears the login flag and asks ReconnectScheduler for a reconnect. pause cancels that and logs
 * out, and resume logs in again.
 */
package unnamed;

import android.content.Context;

import com.alibaba.mobileim.itfpack.IMItfpackManagerEx;
import com.alibaba.mobileim.model.MySelf;

/**
 * IM连接状态：断线后重连（被踢下线除外），锁屏时可暂停
 */
public class ImSessionManager {

    private static final ImSessionManager sInstance = new ImSessionManager();

    private Context mContext;

    private boolean mLoggedIn;

    private boolean mPaused;

    public static ImSessionManager getInstance() {
        return sInstance;
    }

    public synchronized boolean isInitialized() {
        return mContext != null;
    }

    public synchronized void init(Context context) {
        // Keeping the application context avoids holding an activity; isInitialized is true after
        // the first init.
        mContext = context.getApplicationContext();
    }

    public synchronized void setLoggedIn(boolean loggedIn) {
        mLoggedIn = loggedIn;
    }

    public synchronized boolean isLoggedIn() {
        return mLoggedIn;
    }

    public synchronized void onDisconnected() {
        mLoggedIn = false;
        MySelf self = SessionManager.getInstance().getMySelf();
        // No reconnect is scheduled while paused, without a current user, or when the login state
        // is 5 or 6.
        if (!mPaused && self != null && self.getLoginState() != 5 && self.getLoginState() != 6) {
            ReconnectScheduler.getInstance().scheduleReconnect();
        }
    }

    /**
     * 断开连接，恢复前不重连
     */
    public synchronized void pause() {
        mPaused = true;
        ReconnectScheduler.getInstance().cancel();
        // Logout runs only while logged in, so a second pause does not log out again.
        if (mLoggedIn) {
            IMItfpackManagerEx.getInstance().logout();
            mLoggedIn = false;
        }
    }

    public synchronized void resume() {
        // Relogin happens only after a pause, so resume on its own does nothing.
        if (mPaused) {
            mPaused = false;
            IMItfpackManagerEx.getInstance().relogin();
        }
    }
}
