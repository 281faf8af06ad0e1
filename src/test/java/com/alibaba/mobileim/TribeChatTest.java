/*
 * Tests tribe chat between an account signed in to the app and a second account signed in only at
 * the channel. The second account sends through SocketChannel and hears tribe messages through a
 * callback. createTribe fills in CreateTribeActivity with an optional pre-selected member and
 * returns the chat screen that opens. sendFrom blocks until the server acknowledges a text.
 * waitUntil idles the main looper until a screen condition holds. The inbox collects one line per
 * tribe message the member receives, in arrival order, for tests to take with a blocking wait.
 */
package com.alibaba.mobileim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.MessageDispatcher;
import com.alibaba.mobileim.channel.SocketChannel;
import com.alibaba.mobileim.channel.event.ITribeMessageCallback;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.IReadedNotify;
import com.alibaba.mobileim.channel.message.ITribeSysMsg;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.fundamental.widget.GifView;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshListView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.conversation.ConversationType;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeCheckMode;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMsgRecType;
import com.alibaba.mobileim.tribeinfo.ui.CreateTribeActivity;
import com.alibaba.mobileim.ui.chat.ChattingWithoutChatheadActivity;
import com.alibaba.mobileim.ui.tab.MainTabActivity;
import com.alibaba.sdk.android.tribe.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A tribe created on the app by A, with B (signed in at channel level) as its member: their
 * messages, and the tribe's info screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TribeChatTest {

    /**
     * JUnit creates a fresh instance for each test, so each test has its own queue; a blocking
     * queue lets the test wait for lines the callback adds.
     */
    private final BlockingQueue<String> inbox = new LinkedBlockingQueue<String>();

    @Test
    public void messagesInATribeReachTheMemberAndTheCreator() throws Exception {
        ChatTest.signIn("tribea");
        EgoAccount b = new ChatTest().channelAccount("tribeb");
        ((MessageDispatcher) b.getLoginParam().getListener()).addTribeMsgCallback(tribeInbox());
        // B's id is pre-selected so B is a member from creation; the tribe id is read from the
        // chat intent's extraTribeId, which is 0 if it is absent.
        Activity chat = createTribe("Friends", b.getID());
        long tribeId = chat.getIntent().getLongExtra("extraTribeId", 0);
        ChatTest.send(chat, "hello all");
        // The line follows the inbox format: for tribe 42 it would be "42 cnhhupantribea: hello
        // all", the author being A's id as the server reports it.
        assertEquals(tribeId + " cnhhupantribea: hello all", ChatTest.await(inbox));

        // After both sends, the open chat holds two rows: A's own message first, marked sended,
        // then B's text.
        sendFrom(b, tribeId, "hi from b");
        ListView messages = ChatTest.listOf(chat);
        assertEquals(2, messages.getAdapter().getCount());
        assertEquals(YWMessageType.SendState.sended, ((YWMessage) messages.getAdapter().getItem(0)).getHasSend());
        assertEquals("hi from b", ((YWMessage) messages.getAdapter().getItem(1)).getContent());
    }

    @Test
    public void aMembersFirstMessageToANewTribeShowsInTheOpenChat() throws Exception {
        ChatTest.signIn("firsta");
        EgoAccount b = new ChatTest().channelAccount("firstb");
        final Activity chat = createTribe("Neighbours", b.getID());
        sendFrom(b, chat.getIntent().getLongExtra("extraTribeId", 0), "first from b");
        // Polls until B's first message forms the only row of the new tribe's open chat, rather
        // than checking at once.
        waitUntil(() -> ChatTest.listOf(chat).getAdapter().getCount() == 1);
        assertEquals("first from b", ((YWMessage) ChatTest.listOf(chat).getAdapter().getItem(0)).getContent());
    }

    @Test
    public void textsWrittenWhileTheCreatorIsSignedOutShowAfterSignIn() throws Exception {
        ChatTest.signIn("keepa");
        EgoAccount b = new ChatTest().channelAccount("keepb");
        Activity chat = createTribe("Allotment", b.getID());
        long tribeId = chat.getIntent().getLongExtra("extraTribeId", 0);
        // A signs out before B writes, so both texts can reach A only after the next sign-in.
        ShareIntoChatTest.signOut();
        sendFrom(b, tribeId, "Key is under the blue pot");
        sendFrom(b, tribeId, "Bring gloves");

        ChatTest.signIn("keepa");
        // A fresh main screen is built, and the test waits until a ListView appears in its window
        // before reading it.
        final Activity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // the list shows once it has a row
        waitUntil(() -> ChatTest.find(main.getWindow().getDecorView(), ListView.class) != null);
        final ListView list = ChatTest.listOf(main);
        // Adapter positions include header views, so position getHeaderViewsCount() is the first
        // real row; it must hold the conversation whose latest text is the second one sent.
        waitUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() && "Bring gloves".equals(
                ((YWConversation) list.getAdapter().getItem(list.getHeaderViewsCount())).getLatestContent()));
        YWConversation row = (YWConversation) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("Bring gloves", row.getLatestContent());
        // Both texts written while A was away count as unread.
        assertEquals(2, row.getUnreadCount());
        // The chat is reopened from its original intent, which carries the tribe id, and must list
        // both texts in the order sent.
        final Activity reopened = SignInTest.start(chat.getIntent());
        waitUntil(() -> ChatTest.listOf(reopened).getAdapter().getCount() == 2);
        ListView messages = ChatTest.listOf(reopened);
        assertEquals(2, messages.getAdapter().getCount());
        assertEquals("Key is under the blue pot", ((YWMessage) messages.getAdapter().getItem(0)).getContent());
        assertEquals("Bring gloves", ((YWMessage) messages.getAdapter().getItem(1)).getContent());
    }

    @Test
    public void infoScreenShowsTheStoredNameNoticeAndSettings() throws Exception {
        ChatTest.signIn("infoa");
        // A tribe without a member is enough for its info screen; null leaves the pre-selection
        // map empty.
        long tribeId = createTribe("Readers", null).getIntent().getLongExtra("extraTribeId", 0);
        // The settings intent is started twice: once to edit the notice, and once to read what was
        // stored.
        Intent settings = YWExtraActivity.getTribeSettingActivity(WangXinApi.getInstance().getIMKit().getUserContext(),
                tribeId);
        Activity info = SignInTest.start(settings);
        info.findViewById(R.id.tribe_notice_menu_item).performClick();
        Activity notice = SignInTest.start(shadowOf(info).getNextStartedActivity());
        final String edit = notice.getString(R.string.edit);
        // Edit and finish are found by their shown resource strings; findText gives null when no
        // view shows the text, and the click then throws.
        findText(notice, edit).performClick();
        ((EditText) notice.findViewById(R.id.tribe_notice)).setText("Meet on Fridays");
        findText(notice, notice.getString(R.string.aliwx_finish)).performClick();
        final Activity saving = notice;
        // Saving is treated as done once the edit label shows again.
        waitUntil(() -> findText(saving, edit) != null);

        final Activity reopened = SignInTest.start(settings);
        // The reopened screen may fill in the notice after it opens, so the test waits for it
        // before collecting all shown texts.
        waitUntil(() -> ChatTest.texts(reopened.getWindow().getDecorView()).contains("Meet on Fridays"));
        List<String> shown = ChatTest.texts(reopened.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Readers"));
        assertTrue(shown.toString(), shown.contains("Meet on Fridays"));
        // The descriptions of RECEIVE_AND_REMIND and ID_VERIFICATION must be among the shown
        // texts.
        assertTrue(shown.toString(), shown.contains(YWTribeMsgRecType.RECEIVE_AND_REMIND.description));
        assertTrue(shown.toString(), shown.contains(YWTribeCheckMode.ID_VERIFICATION.description));
    }

    @Test
    public void anAtMessageFromAMemberListsOnTheAtScreenAndOpensTheTribeChat() throws Exception {
        ChatTest.signIn("atlista");
        EgoAccount b = new ChatTest().channelAccount("atlistb");
        final Activity chat = createTribe("Callers", b.getID());
        long tribeId = chat.getIntent().getLongExtra("extraTribeId", 0);
        ChatTest.send(chat, "hello all");
        // B's text names A by A's lid, which makes sendFrom set the @ flag and list A.
        sendFrom(b, tribeId, "@atlista look here", WangXinApi.getInstance().getAccount().getLid());
        // The two rows are A's greeting and B's @ message.
        waitUntil(() -> ChatTest.listOf(chat).getAdapter().getCount() == 2);

        // the tribe chat's @ button opens the list
        final Activity list = ChatScreensTest.tapTitleAction(chat, R.drawable.tribe_at_icon);
        // The pull-to-refresh widget wraps the actual ListView, whose adapter is read.
        final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.at_msg_listview)).getRefreshableView();
        // Waits until at least one row lies between the header and footer views.
        waitUntil(() -> rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
        // The first real row's view is built from the adapter and clicked directly; its click
        // records the chat intent on the list screen.
        rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        // A tribe's conversation id is "tribe" plus its id; tribe 42 gives "tribe42".
        assertEquals("tribe" + tribeId, opened.getStringExtra("conversationId"));
    }

    @Test
    public void aNewFlashImageShowsItsPreviewAfterFiveSeconds() throws Exception {
        ChatTest.signIn("flasha");
        long tribeId = createTribe("Snaps", null).getIntent().getLongExtra("extraTribeId", 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChattingWithoutChatheadActivity.class);
        intent.putExtra("conversationType", ConversationType.WxConversationType.Tribe.getValue());
        intent.putExtra("conversationId", "tribe" + tribeId);
        // The chat is built directly from an intent carrying the tribe conversation type and id,
        // not from the chat createTribe opened.
        Activity chat = Robolectric.buildActivity(ChattingWithoutChatheadActivity.class, intent).setup().get();
        final ListView messages = ChatTest.listOf(chat);
        Message flash = new Message();
        flash.setMsgId(System.nanoTime());
        flash.setSubType(6);
        flash.setAuthorId("cnhhupanflashb");
        flash.setContent("http://127.0.0.1:9/flash.jpg");
        flash.setPreviewUrl("http://127.0.0.1:9/flash_small.jpg");
        flash.setTime(System.currentTimeMillis() / 1000);
        WangXinApi.getInstance().getAccount().getConversationManager().getConversation("tribe" + tribeId).insertMessage(flash);
        waitUntil(() -> messages.getAdapter().getCount() == 1);
        // The row is built, then the main looper's clock is advanced 5 s; after that, the left
        // GifView must hold the preview URL, not the content URL.
        View row = messages.getAdapter().getView(0, null, messages);
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertEquals("http://127.0.0.1:9/flash_small.jpg", ((GifView) row.findViewById(R.id.left_gif)).getImageUrl());
    }

    /** a text to the tribe from a channel-level member, @-naming the given members; returns when the server took it */
    private static void sendFrom(EgoAccount from, long tribeId, String text, String... named) throws InterruptedException {
        MessageItem msg = new MessageItem(System.nanoTime());
        msg.setSubType(0);
        msg.setContent(text);
        msg.setAuthorId(from.getID());
        // The flag is 1 only when names are given; the list is set even when it is empty.
        msg.setAtFlag(named.length > 0 ? 1 : 0);
        msg.setAtUserList(Arrays.asList(named));
        // The callback may run off the test thread; the queue carries "sent" or "error <code>"
        // back, and anything but "sent" fails the test.
        final BlockingQueue<String> sent = new LinkedBlockingQueue<String>();
        SocketChannel.getInstance().sendTribeMessage(from, new IWxCallback() {
            public void onSuccess(Object... result) {
                sent.add("sent");
            }

            public void onError(int code, String info) {
                sent.add("error " + code);
            }

            public void onProgress(int progress) {
            }
        }, tribeId, msg, 10);
        assertEquals("sent", ChatTest.await(sent));
    }

    /** Names the tribe on the creation screen as the friend picker opens it; returns the chat that it opens. */
    static Activity createTribe(String name, String member) throws Exception {
        // The member id maps to 1 in the pre-selected map; a null member leaves the map empty.
        HashMap<String, Integer> ids = new HashMap<String, Integer>();
        if (member != null) {
            ids.put(member, 1);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateTribeActivity.class);
        intent.putExtra("user_context", WangXinApi.getInstance().getIMKit().getUserContext());
        intent.putExtra("pre_selected_ids", ids);
        Activity create = Robolectric.buildActivity(CreateTribeActivity.class, intent).setup().get();
        // The first EditText found in the window takes the name.
        ChatTest.find(create.getWindow().getDecorView(), EditText.class).setText(name);
        // Started activities are cleared so the next one recorded comes from tapping finish.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        findText(create, create.getString(R.string.create_tribe_finish)).performClick();
        final Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the first started intent; if none appears in
        // time, next[0] stays null and start throws on it.
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return SignInTest.start(next[0]);
    }

    /** Runs the main looper until the condition holds (the server answers on its own thread), for 15 s at most. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The condition is checked first, so one that already holds returns at once; after 150
        // rounds of 100 ms the method returns without failing, leaving the caller's assertions to
        // fail.
        for (int i = 0; i < 150 && !condition.call(); i++) {
            ChatTest.idle();
            Thread.sleep(100);
        }
    }

    static View findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    /**
     * Searches depth first in child order for a TextView whose text equals the given one exactly;
     * the first match wins, and null means none.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private ITribeMessageCallback tribeInbox() {
        // Only the message callbacks feed the inbox, one line per IMsg. The overload with an
        // unread count delegates to the one without, and system, invite, read-time and other
        // events add nothing.
        return new ITribeMessageCallback() {
            public boolean onTribeMessage(long tribeId, List<IMsg> msgs, boolean dingdong) {
                for (IMsg msg : msgs) {
                    inbox.add(tribeId + " " + msg.getAuthorId() + ": " + msg.getContent());
                }
                return true;
            }

            public boolean onTribeMessage(long tribeId, List<IMsg> msgs, int unreadCount, boolean dingdong) {
                return onTribeMessage(tribeId, msgs, dingdong);
            }

            public boolean onTribeSysMessage(long tribeId, List<ITribeSysMsg> msgs, boolean dingdong) {
                return false;
            }

            public boolean onTribeInvite(long tribeId, String tribeName, int tribeType, String inviterId,
                    String recommender, String extraData, boolean dingdong) {
                return false;
            }

            public void onTribeReadTime(long tribeId, int time) {
            }

            public void onTribeReadTimes(List<IReadedNotify> readTimes, boolean online) {
            }

            public void onOtherTribeMsg(String operation, String data, int length, int encodeType, String pushId,
                    boolean moreMessage) {
            }
        };
    }
}
