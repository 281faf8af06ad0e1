/*
 * Signs accounts in and sends a peer message through the SocketChannel singleton, with each
 * listener reporting by adding a short string to one shared queue. The test thread polls that
 * queue with 10-second timeouts, so each asynchronous callback is awaited and checked by its text.
 * signIn sets password login on a new account and wires a fresh MessageDispatcher with a login
 * listener and an optional inbox. It then starts the login and returns at once.
 */
package com.alibaba.mobileim.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.ILoginCallback;
import com.alibaba.mobileim.channel.event.IP2PMessageCallback;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.IReadedNotify;
import com.alibaba.mobileim.channel.message.MessageItem;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Sign-in and a text message through the channel's native calls (shadowed) to the IM server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ImChannelTest {

    /**
     * LinkedBlockingQueue lets callback threads add while the test thread blocks in poll. JUnit
     * makes a new instance for each test method, so the queue starts empty in each test.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

    @Test
    public void signInReachesTheLoginCallbacks() throws Exception {
        EgoAccount alice = signIn("cnhhupanalice", "pa", null);
        assertEquals("login cnhhupanalice", events.poll(10, TimeUnit.SECONDS));
        assertTrue(alice.isLoginSuccess());

        // Same id with a wrong password; the listener turns onFail(1) into "fail 1". The returned
        // account is not needed.
        signIn("cnhhupanalice", "wrong", null);
        assertEquals("fail 1", events.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void textMessageArrivesAtTheOtherAccount() throws Exception {
        EgoAccount alice = signIn("cnhhupanalice", "pa", null);
        assertEquals("login cnhhupanalice", events.poll(10, TimeUnit.SECONDS));
        // Only bob gets an Inbox, so the message is seen only when it is pushed to his account.
        signIn("cnhhupanbob", "pb", new Inbox());
        assertEquals("login cnhhupanbob", events.poll(10, TimeUnit.SECONDS));

        MessageItem msg = new MessageItem(12345L);
        msg.setSubType(0);
        msg.setContent("hello bob");
        msg.setAuthorId("cnhhupanalice");
        msg.setAuthorName("alice");
        // Success adds "sent" and an error adds "send error <code>"; either lands in the same
        // queue as bob's push.
        SocketChannel.getInstance().sendP2PMessage(alice, new IWxCallback() {
            public void onSuccess(Object... result) {
                events.add("sent");
            }

            public void onError(int code, String info) {
                events.add("send error " + code);
            }

            public void onProgress(int progress) {
            }
        }, msg, "cnhhupanbob", 10);

        // The send confirmation and bob's push can arrive in either order, so two events are taken
        // and each expected text may match either one. For example, if the push comes first, first
        // is "cnhhupanalice: hello bob" and second is "sent". Both values go into the failure
        // message.
        String first = events.poll(10, TimeUnit.SECONDS);
        String second = events.poll(10, TimeUnit.SECONDS);
        assertTrue(first + " / " + second, "sent".equals(first) || "sent".equals(second));
        assertTrue(first + " / " + second, "cnhhupanalice: hello bob".equals(first) || "cnhhupanalice: hello bob".equals(second));
    }

    /**
     * Nothing here waits for the login to finish; callers poll events for "login <id>" or "fail
     * <code>".
     */
    private EgoAccount signIn(String id, String password, IP2PMessageCallback inbox) {
        EgoAccount account = IMChannel.createEgoAccount(id);
        account.getLoginParam().setPwdType(WXType.WXPwdType.password);
        account.getLoginParam().setPassword(password);
        MessageDispatcher dispatcher = new MessageDispatcher(account, RuntimeEnvironment.getApplication());
        dispatcher.addLoginNotify(new ILoginCallback() {
            public void onLogining() {
            }

            public void onLoginSuccess(String userId, String nick) {
                events.add("login " + userId);
            }

            public void onReLoginSuccess() {
            }

            public void onFail(int code) {
                events.add("fail " + code);
            }

            public void onLogout() {
            }

            public void onForceDisconnect(byte type, String id, String desc) {
            }

            public void onVersionNotify(String newestVersion, String newestUrl) {
            }

            public void onServerAddressNotify(String serverAddress) {
            }

            public void onOtherPlatformLoginStateChange(int appId, int devType, int status) {
            }

            public void onEServiceStatusUpdate(byte status) {
            }
        });
        // With a null inbox, pushed messages for this account are not recorded.
        if (inbox != null) {
            dispatcher.addMessageCallback(inbox);
        }
        SocketChannel.getInstance().login(account, dispatcher, "");
        return account;
    }

    private class Inbox implements IP2PMessageCallback {
        /**
         * Only the first message's content is recorded, prefixed by contactId; the test expects
         * that to be the sender's id. Returning true reports the push as handled.
         */
        public boolean onPushMessage(String contactId, List<IMsg> msgs, boolean dingdong) {
            events.add(contactId + ": " + msgs.get(0).getContent());
            return true;
        }

        /**
         * Batched pushes are not recorded, so a message delivered this way would never reach
         * events.
         */
        public boolean onPushMessages(Map<String, List<IMsg>> msgs, boolean dingdong) {
            return false;
        }

        public void onPushSyncContactMsg(String contactId, IMsg msg, boolean dingdong) {
        }

        public void onInputStatus(byte status, String contactId) {
        }

        public void onReadTime(String contactId, int readTime) {
        }

        public void onReadTimes(List<IReadedNotify> readTimes, boolean self) {
        }

        public void onMsgReallyReaded(List<IMsg> msgs, String contactId) {
        }

        public void onNeedAuthCheck(long authId, String senderId, String receiverId) {
        }

        public void onMsgFilter(long filterType, String filter) {
        }

        public void onMsgSecurity(long securityType, String details, List<String> keywords, int otherConditions) {
        }

        public void onConversationAccountChanged(String conversationId) {
        }
    }
}
