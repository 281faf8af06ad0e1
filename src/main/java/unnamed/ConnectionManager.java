/*
 * Singleton that receives server pushes after login. Plugin messages and replies are saved, merged
 * into the matching conversation in the session's list, persisted, then handed on the main thread
 * to the plugin page if that page registered for the conversation. Contact operations go to the
 * system message list, and a forced disconnect sets self's login state to 5, stops the wake-up
 * alarm and opens LoginActivity; the remaining callbacks only log. Open pages register by
 * conversation id and hashCode, and that registry decides both unread counting and page delivery.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.mobileim.BaseActivity;
import com.alibaba.mobileim.LoginActivity;
import com.alibaba.mobileim.PluginSecondPageActivity;
import com.alibaba.mobileim.itfpack.IMItfpackManagerEx;
import com.alibaba.mobileim.itfpack.MimscPacker.FriendRecommendList;
import com.alibaba.mobileim.itfpack.MimscPacker.ImNtfImmessage;
import com.alibaba.mobileim.itfpack.MimscPacker.ImNtfStatus;
import com.alibaba.mobileim.itfpack.MimscPacker.NotifyContactOperate;
import com.alibaba.mobileim.itfpack.MimscPacker.NotifyPlugin;
import com.alibaba.mobileim.itfpack.MpcscPacker.MpcsNtfCreateroom;
import com.alibaba.mobileim.itfpack.MpcscPacker.MpcsNtfMessage;
import com.alibaba.mobileim.itfpack.MpcscPacker.MpcsNtfUsersts;
import com.alibaba.mobileim.model.MySelf;
import com.alibaba.mobileim.service.AlarmReceiver;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 登录后接收服务器推送：插件消息存库并交给打开着的会话页，联系人操作进系统消息，被踢下线回登录页
 */
public class ConnectionManager implements OfflineNotifyListener, CreateRoomListener, ForceDisconnectListener,
        FriendStatusListener, MsgListener, RoomMembersChangeListener, RoomMessageListener,
        FriendRecommendListener, TribePushListener {

    private static final String TAG = "ConnectionManager";

    private static ConnectionManager sInstance;

    /**
     * Main-thread handler so page updates run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * 会话id到打开该会话的界面hashCode
     */
    private final Map<String, Set<Integer>> mListeners = new HashMap<String, Set<Integer>>();

    /**
     * Lazily created under the class lock so concurrent first calls share one instance.
     */
    public static synchronized ConnectionManager getInstance() {
        if (sInstance == null) {
            sInstance = new ConnectionManager();
        }
        return sInstance;
    }

    /**
     * Logs out of the packet layer, then clears the logged-in flag.
     */
    public void disconnect() {
        IMItfpackManagerEx.getInstance().logout();
        ImSessionManager.getInstance().setLoggedIn(false);
    }

    public void onLoginSuccess() {
        // Starts the wake-up alarm that a forced disconnect later stops.
        AlarmReceiver.startAwake(SessionManager.getContext());
    }

    public synchronized void release() {
        // Drops every page registration, so afterwards no conversation counts as showing.
        mListeners.clear();
    }

    /**
     * A set per conversation lets several pages register for one conversation; the same hash twice
     * is stored once.
     */
    public synchronized void registerListener(String conversationId, int hash) {
        Set<Integer> set = mListeners.get(conversationId);
        if (set == null) {
            set = new HashSet<Integer>();
            mListeners.put(conversationId, set);
        }
        set.add(hash);
    }

    public synchronized void unregisterListener(String conversationId, int hash) {
        Set<Integer> set = mListeners.get(conversationId);
        if (set != null) {
            set.remove(hash);
            // Removing the empty set matters: isShowing checks only for the key, so an empty set
            // would still count as showing.
            if (set.isEmpty()) {
                mListeners.remove(conversationId);
            }
        }
    }

    /**
     * True while any page is registered for the conversation, whichever page it is.
     */
    private synchronized boolean isShowing(String conversationId) {
        return mListeners.containsKey(conversationId);
    }

    private synchronized boolean isListening(String conversationId, int hash) {
        Set<Integer> set = mListeners.get(conversationId);
        return set != null && set.contains(hash);
    }

    @Override
    public void onPluginMessage(ImNtfImmessage message, NotifyPlugin plugin) {
        handlePluginMessage(message, plugin, false);
    }

    private void handlePluginMessage(ImNtfImmessage message, NotifyPlugin plugin, boolean reply) {
        final PluginMessage msg = new PluginMessage(plugin);
        // A null message selects type 1, the operation-message id, otherwise type 0, the plugin
        // id; e.g. plugin 7 gives sysoperation7 or sysplugin7.
        PluginMessageManager.getInstance().save(msg, message == null);
        final String conversationId = Conversation.createConversationId(msg.getPluginId(), message == null ? 1 : 0);
        List<Conversation> list = SessionManager.getInstance().getConversations();
        Conversation conversation;
        // Find-then-add runs under the list's lock, so two pushes for one new id do not both add a
        // conversation; a new conversation takes the plugin's title.
        synchronized (list) {
            conversation = AccountManager.findConversation(conversationId, list);
            if (conversation == null) {
                conversation = new Conversation(conversationId);
                conversation.setTitle(plugin.getTitle());
                list.add(conversation);
            }
        }
        // Last message and time follow the newest push, replies included.
        conversation.setLastMessage(msg.getContent());
        conversation.setLastTime(msg.getTime());
        // Replies never add unread, nor do messages for a conversation some page has open; the
        // count is kept under the plugin id as source.
        if (!reply && !isShowing(conversationId)) {
            conversation.addUnReadCount(String.valueOf(msg.getPluginId()));
        }
        // Persisted on the calling thread before the page is told.
        ConversationStore.save(conversation);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The page is looked up on the main thread at delivery time, so a page closed or
                // unregistered in between gets nothing.
                BaseActivity page = ActivityRegistry.getInstance().get(PluginSecondPageActivity.class.getName());
                if (page != null && isListening(conversationId, page.hashCode())) {
                    page.invalidate(4, msg);
                }
            }
        });
    }

    /**
     * 插件的回执与原消息同一msgId，替换原消息
     */
    @Override
    public void onPluginReply(ImNtfImmessage message, NotifyPlugin plugin) {
        // Same path as a message but with reply set, so no unread is added.
        handlePluginMessage(message, plugin, true);
    }

    @Override
    public void onContactOperate(NotifyContactOperate notify) {
        SessionManager.getInstance().getSystemMsgList().update(notify);
    }

    @Override
    public void onForceDisconnect(byte osType, String ip, String time) {
        MySelf self = SessionManager.getInstance().getMySelf();
        if (self != null) {
            // The state changes before the login page is started.
            self.setLoginState(5);
        }
        Context context = SessionManager.getContext();
        // Stops the wake-up alarm that onLoginSuccess started.
        AlarmReceiver.stopAwake(context);
        Intent intent = new Intent(context, LoginActivity.class);
        // CLEAR_TOP closes activities above an existing LoginActivity; NEW_TASK is needed when
        // starting from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onMessage(ImNtfImmessage message) {
        // Ordinary pushes are only logged here.
        Log.d(TAG, "message from " + message.getSendId());
    }

    @Override
    public void onMessageStatus(ImNtfImmessage message, int status) {
        Log.d(TAG, "message " + message.getMsgId() + " status " + status);
    }

    @Override
    public void onCreateRoom(MpcsNtfCreateroom notify) {
        Log.d(TAG, "room created");
    }

    @Override
    public void onFriendStatus(ImNtfStatus status) {
        Log.d(TAG, "friend status");
    }

    @Override
    public void onRoomMembersChange(MpcsNtfUsersts notify) {
        Log.d(TAG, "room members changed");
    }

    @Override
    public void onRoomMessage(MpcsNtfMessage message) {
        Log.d(TAG, "room message");
    }

    @Override
    public void onFriendRecommend(FriendRecommendList list) {
        Log.d(TAG, "friend recommend");
    }

    @Override
    public void onTribePush(TribeOperation operation, String data) {
        Log.d(TAG, "tribe push " + operation);
    }
}
