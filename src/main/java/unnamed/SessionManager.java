/*
 * Process-wide singleton holding the current login session: the signed-in user, a screen-lock
 * flag, a lazily loaded conversation list and three contact lists. It also owns the binding to the
 * network IO service. The binder from the service connection is published through a lock-guarded
 * static field, and getInetIO blocks callers on that lock until the field is filled or five
 * seconds pass. getInetIO calls prepare to start and bind the service. stopServices unbinds, stops
 * the service and clears the field, so a later getInetIO binds again.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.inetservice.IInetIO;
import com.alibaba.mobileim.model.MySelf;
import com.alibaba.mobileim.service.AlarmReceiver;

import java.util.List;

/**
 * 当前会话：登录用户、网络服务、会话和联系人列表
 */
public class SessionManager {

    private static SessionManager sInstance;

    /**
     * Static and guarded by sInetIOLock. It is set when the service connects and cleared on
     * disconnect and in stopServices.
     */
    private static IInetIO sInetIO;

    private static final Object sInetIOLock = new Object();

    private MySelf mCurrentUser;

    private boolean mScreenLocked;

    private List<Conversation> mConversations;

    private final ContactList mUserList = new ContactList();

    private final ContactList mTribeList = new ContactList();

    private final ContactList mSystemMsgList = new ContactList();

    private static final String INET_SERVICE = "com.alibaba.mobileim.inetservice.InetIOService";

    /**
     * True only after bindService succeeded. It is reset in stopServices.
     */
    private boolean mBound;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Converts the binder into the IInetIO interface and publishes it, waking any thread
            // waiting in getInetIO.
            setInetIO(IInetIO.Stub.asInterface(service));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            setInetIO(null);
        }
    };

    /**
     * Created on first call. The method is synchronized on the class, so concurrent first calls
     * still create one instance.
     */
    public static synchronized SessionManager getInstance() {
        if (sInstance == null) {
            sInstance = new SessionManager();
        }
        return sInstance;
    }

    public static Context getContext() {
        return IMChannel.getApplication();
    }

    /**
     * 本地session完整：有当前用户且有userId和token；没有旧版登录的当前用户时，看应用的账号是否已登录
     */
    public static boolean isReady() {
        MySelf self = getInstance().mCurrentUser;
        // Without a MySelf, the session counts as ready only when the account API reports a
        // successful login state. A null account gives false.
        if (self == null) {
            IWangXinAccount account = WangXinApi.getInstance().getAccount();
            return account != null && account.getLoginState() == WXType.WXLoginState.success;
        }
        // Both userId and token must be non-empty. The user's login state is not consulted here.
        return !TextUtils.isEmpty(self.getUserId()) && !TextUtils.isEmpty(self.getToken());
    }

    public static String getCurrentUserId() {
        MySelf self = getInstance().mCurrentUser;
        return self != null ? self.getUserId() : null;
    }

    public static void setInetIO(IInetIO inetIO) {
        synchronized (sInetIOLock) {
            sInetIO = inetIO;
            // Wakes every waiter, also when the value is null after a disconnect; those waiters
            // then return null.
            sInetIOLock.notifyAll();
        }
    }

    /**
     * 网络服务接口，服务未起来时最多等5秒
     */
    public static IInetIO getInetIO() {
        synchronized (sInetIOLock) {
            if (sInetIO != null) {
                return sInetIO;
            }
        }
        // Called outside sInetIOLock. It takes the instance lock and starts and binds the service.
        getInstance().prepare();
        synchronized (sInetIOLock) {
            // Checked again under the lock, because the connection may have arrived between the
            // two blocks. There is only one timed wait of 5000 ms, so the result can still be null
            // after a timeout, a spurious wakeup or an interrupt.
            if (sInetIO == null) {
                try {
                    sInetIOLock.wait(5000);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag for the caller. The method still returns
                    // whatever is set, possibly null.
                    Thread.currentThread().interrupt();
                }
            }
            return sInetIO;
        }
    }

    /**
     * 启动并连接网络服务
     */
    public synchronized void prepare() {
        // Prevents binding twice. mBound stays false when bindService returns false, so the next
        // call tries again.
        if (!mBound) {
            Context context = getContext();
            Intent intent = new Intent().setClassName(context, INET_SERVICE);
            // The service is started as well as bound, so it keeps running after an unbind until
            // stopServices stops it.
            context.startService(intent);
            mBound = context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * 预先读入会话列表
     */
    public void prepareUi() {
        // Fills the cached conversation list ahead of use; the returned list is not used here.
        getConversations();
    }

    public MySelf getMySelf() {
        return mCurrentUser;
    }

    public MySelf getCurrentUser() {
        return mCurrentUser;
    }

    public void setCurrentUser(MySelf user) {
        mCurrentUser = user;
    }

    public void stopPushService() {
        AlarmReceiver.stopAwake(getContext());
    }

    /**
     * 只清本地登录状态，不通知服务器
     */
    public void logoutLocal() {
        // Sets the login state to 0 but keeps the user as current. getCurrentUserId still returns
        // its id, and isReady stays true while userId and token are set.
        if (mCurrentUser != null) {
            mCurrentUser.setLoginState(0);
        }
        CurrentAccount.setAccount(null);
        ImSessionManager.getInstance().setLoggedIn(false);
    }

    /**
     * Order of steps: push wakeups stopped, service unbound, service stopped, then the static
     * interface cleared. With mBound false again, a later prepare binds anew.
     */
    public synchronized void stopServices() {
        Context context = getContext();
        stopPushService();
        if (mBound) {
            context.unbindService(mConnection);
            mBound = false;
        }
        context.stopService(new Intent().setClassName(context, INET_SERVICE));
        setInetIO(null);
    }

    /**
     * Loaded once from ConversationStore and cached. Later calls return the same list object, and
     * synchronization ensures only one load runs.
     */
    public synchronized List<Conversation> getConversations() {
        if (mConversations == null) {
            mConversations = ConversationStore.loadAll(getContext());
        }
        return mConversations;
    }

    public ContactList getUserList() {
        return mUserList;
    }

    public ContactList getTribeList() {
        return mTribeList;
    }

    /**
     * Same object as getUserList, returned under its base type.
     */
    public BaseContactList getContactList2() {
        return mUserList;
    }

    /**
     * 系统消息小秘书的消息
     */
    public ContactList getSystemMsgList() {
        return mSystemMsgList;
    }

    public boolean isScreenLocked() {
        return mScreenLocked;
    }

    public void setScreenLocked(boolean locked) {
        mScreenLocked = locked;
    }
}
