/*
 * Drives whole chats under Robolectric between an account signed in through the app's login screen
 * and accounts signed in straight on the socket channel. The tests check the chat screen, its
 * toasts and the conversation list. Each channel account made by channelAccount pushes every
 * incoming message into two queues held by this instance: inbox as "sender: content" strings and
 * received as the raw messages. Other test classes read received through their own instance.
 * sendFrom posts over SocketChannel and blocks until the callback reports success. await polls a
 * queue while idling the main looper, so pushes handled on that looper get processed. Calls go in
 * order: signIn, then channelAccount, then openChat, then send or sendFrom.
 */
package com.alibaba.mobileim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.SocketChannel;
import com.alibaba.mobileim.channel.event.IP2PMessageCallback;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.IReadedNotify;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.ui.tab.MainTabActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Chat between an account signed in on the app (A) and accounts signed in at channel level, through
 * the chat screen and the conversation list.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * One entry per pushed message from every channel account of this instance. Tests read entries
     * in arrival order, so a queue left with entries from earlier steps would shift later
     * assertions.
     */
    private final BlockingQueue<String> inbox = new LinkedBlockingQueue<String>();

    /** the messages that reach the channel-level accounts */
    final BlockingQueue<IMsg> received = new LinkedBlockingQueue<IMsg>();

    @Test
    public void textsSentInAChatReachTheOtherAccountAndShowSent() throws Exception {
        // The two texts must arrive at sendb in the order sent, under the sender's prefixed id,
        // and both rows must end in the sent state.
        signIn("senda");
        channelAccount("sendb");
        Activity chat = openChat("sendb");
        send(chat, "first");
        send(chat, "second");
        // The contact id the channel account sees is the app account's name with "cnhhupan" in
        // front. channelAccount and sendFrom add the same prefix.
        assertEquals("cnhhupansenda: first", await(inbox));
        assertEquals("cnhhupansenda: second", await(inbox));

        ListView messages = listOf(chat);
        // A second idle lets the server's acknowledgements reach the adapter before getHasSend is
        // read.
        idle();
        assertEquals(2, messages.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            assertEquals(YWMessageType.SendState.sended, ((YWMessage) messages.getAdapter().getItem(i)).getHasSend());
        }
    }

    @Test
    public void emptyTextIsRefused() throws Exception {
        signIn("emptya");
        // No channel account is made here, because nothing should leave the app.
        Activity chat = openChat("emptyb");
        // Text of only a space and a newline counts as empty. The app shows the empty-message
        // toast and adds no row.
        send(chat, " \n");
        assertEquals(chat.getString(R.string.aliwx_msg_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(0, listOf(chat).getAdapter().getCount());
    }

    @Test
    public void repliesShowInTheChatAndInTheListWithTheirUnreadCount() throws Exception {
        signIn("replya");
        EgoAccount b = channelAccount("replyb");
        Activity chat = openChat("replyb");
        // Each sendFrom returns only after the server took the text and the looper ran, so the
        // chat already holds both rows.
        sendFrom(b, "replya", "hi");
        sendFrom(b, "replya", "are you there");
        ListView messages = listOf(chat);
        assertEquals(2, messages.getAdapter().getCount());
        assertEquals("are you there", ((YWMessage) messages.getAdapter().getItem(1)).getContent());

        // A fresh main screen builds the conversation list from what the app now holds.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ListView list = listOf(main);
        // Adapter positions count the list headers, so the first conversation row sits at the
        // header count. Its shown texts must include the last message and the unread count "2".
        List<String> row = texts(list.getChildAt(list.getHeaderViewsCount()));
        assertTrue(row.toString(), row.contains("are you there"));
        assertTrue(row.toString(), row.contains("2"));
    }

    @Test
    public void listMenuDeletesAConversationAndPutsAnotherOnTop() throws Exception {
        signIn("menua");
        sendFrom(channelAccount("menub"), "menua", "from b");
        sendFrom(channelAccount("menuc"), "menua", "from c");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ListView list = listOf(main);
        // The top conversation's id is kept so the test can show that the delete removed that row
        // and not another.
        String deleted = conversationAt(list, 0).getConversationId();
        // Menu item 1 on the top row deletes it. Two conversations become one.
        chooseFromMenu(list, 0, 1);
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
        assertFalse(deleted.equals(conversationAt(list, 0).getConversationId()));

        // A third account's text adds a conversation. Item 0 on row 1 then moves that row to
        // position 0 and marks it top.
        sendFrom(channelAccount("menud"), "menua", "from d");
        String second = conversationAt(list, 1).getConversationId();
        chooseFromMenu(list, 1, 0);
        assertEquals(second, conversationAt(list, 0).getConversationId());
        assertTrue(conversationAt(list, 0).isTop());
    }

    /**
     * Opens the long-press menu by calling the list's listener directly, with the position offset
     * by the header count. It then clicks the given item of the latest AlertDialog and idles so
     * the list redraws.
     */
    private static void chooseFromMenu(ListView list, int row, int item) {
        int position = list.getHeaderViewsCount() + row;
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    private static YWConversation conversationAt(ListView list, int row) {
        // Uses the same header offset as chooseFromMenu, so row 0 is the first conversation.
        return (YWConversation) list.getAdapter().getItem(list.getHeaderViewsCount() + row);
    }

    static void signIn(String name) throws Exception {
        // Builds the login screen and hands it, the name and the password "secret" to
        // SignInTest.signIn. SignInTest.start then starts whatever that returns.
        SignInTest.start(SignInTest.signIn(Robolectric.buildActivity(com.ali.user.mobile.login.ui.UserLoginActivity.class)
                .setup().get(), name, "secret"));
    }

    static Activity openChat(String userId) throws Exception {
        // The IM kit gives the chat intent for userId, and SignInTest.start turns it into the
        // running activity.
        return SignInTest.start(WangXinApi.getInstance().getIMKit().getChattingActivityIntent(userId));
    }

    static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_inputtext)).setText(text);
        // Clicking send with the input filled is the user's path. The idle lets the app post the
        // message before the caller checks anything.
        chat.findViewById(R.id.chat_send).performClick();
        idle();
    }

    /** A text from a channel-level account; returns when the server took it and the app has it. */
    void sendFrom(EgoAccount from, String to, String text) throws InterruptedException {
        // System.nanoTime gives each call a new message id.
        MessageItem msg = new MessageItem(System.nanoTime());
        // Subtype 0 marks a text. The expression tests expect 1 for what the face panel sends.
        msg.setSubType(0);
        msg.setContent(text);
        sendFrom(from, to, msg);
    }

    /** any message from a channel-level account, as sendFrom(from, to, text) */
    void sendFrom(EgoAccount from, String to, MessageItem msg) throws InterruptedException {
        // The author is set here so both overloads send under the channel account's id.
        msg.setAuthorId(from.getID());
        // A local queue carries the callback's outcome across to the test thread.
        final BlockingQueue<String> sent = new LinkedBlockingQueue<String>();
        SocketChannel.getInstance().sendP2PMessage(from, new IWxCallback() {
            public void onSuccess(Object... result) {
                sent.add("sent");
            }

            public void onError(int code, String info) {
                // On failure the code goes into the string, so the assertion message shows it.
                sent.add("error " + code);
            }

            public void onProgress(int progress) {
            }
        }, msg, "cnhhupan" + to, 10);
        // await gives null after its timeout, so a lost callback also fails this assertion.
        assertEquals("sent", await(sent));
        // Lets the app handle the push before sendFrom returns, as the tests that read the chat
        // right after expect.
        idle();
    }

    /** Waits for the next item, running the main looper meanwhile (pushes wait for it). */
    static <T> T await(BlockingQueue<T> queue) throws InterruptedException {
        // Up to 400 rounds. Each round advances the looper 100 ms and polls 50 ms of real time, so
        // a missing item costs about 20 seconds of real waiting.
        for (int i = 0; i < 400; i++) {
            idle();
            T next = queue.poll(50, TimeUnit.MILLISECONDS);
            if (next != null) {
                return next;
            }
        }
        // Callers get null on timeout and fail on their own assertion.
        return null;
    }

    static void idle() {
        // Runs every main-looper task due within the next 100 ms of Robolectric's clock.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    static ListView listOf(Activity activity) {
        idle();
        // The first shown ListView in a depth-first walk from the decor view. assertNotNull stops
        // the test at once if there is none.
        ListView list = find(activity.getWindow().getDecorView(), ListView.class);
        assertNotNull(list);
        return list;
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Hidden views are not matched, but a hidden group's children are still walked. They then
        // fail isShown too.
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            // Children are searched in order and the first match wins, so the shallowest-first
            // ListView is not guaranteed. The earliest in the walk is returned.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // Every shown TextView counts, EditText and Button included, and texts come out in
        // depth-first order.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** An account signed in at channel level, whose incoming texts go to the inbox. */
    EgoAccount channelAccount(String name) throws Exception {
        // The name gets the same "cnhhupan" prefix and "secret" password that signIn and sendFrom
        // use for their addresses.
        return SignedIn.channel("cnhhupan" + name, "secret", new IP2PMessageCallback() {
            // Every message of a push goes into both inbox and received. The callback reports it
            // handled.
            public boolean onPushMessage(String contactId, List<IMsg> msgs, boolean dingdong) {
                for (IMsg msg : msgs) {
                    inbox.add(contactId + ": " + msg.getContent());
                    received.add(msg);
                }
                return true;
            }

            public boolean onPushMessages(Map<String, List<IMsg>> msgs, boolean dingdong) {
                // Batched pushes are not recorded in either queue.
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
        });
    }
}
