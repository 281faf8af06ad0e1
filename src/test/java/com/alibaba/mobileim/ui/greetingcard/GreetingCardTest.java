/*
 * Sends a greeting card from one account to a friend and checks that it is delivered. The friend
 * signs in on a message channel whose callback fills the inbox queue, and the sender signs into
 * the app. The card list downloads card pictures from the HTTP API server. The card, message and
 * friend-picker screens are then driven in turn, each built from the intent the previous screen
 * started. Finally the received message is checked for subtype 20 and the typed text, and the
 * sender's chat must stop reporting the message as sending.
 */
package com.alibaba.mobileim.ui.greetingcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.SignedIn;
import com.alibaba.mobileim.channel.event.IP2PMessageCallback;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.IReadedNotify;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.imserver.HttpApiServer;
import com.alibaba.mobileim.imserver.ImServer;
import com.alibaba.mobileim.lib.presenter.conversation.Conversation;
import com.alibaba.mobileim.ui.contact.SelectFriendsActivity;
import com.alibaba.mobileim.utility.GreetingCardsManager;
import com.alibaba.mobileim.utility.GreetingCardsUtil;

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

/**
 * A greeting card picked from the list once its picture is downloaded, its message set, sent to a friend: the friend receives it as a card message.
 */
@RunWith(RobolectricTestRunner.class)
public class GreetingCardTest {

    /**
     * Messages pushed to the friend's channel are collected here. A blocking queue lets the
     * callback add to it while the test polls from its own thread.
     */
    private final BlockingQueue<IMsg> inbox = new LinkedBlockingQueue<IMsg>();

    @Test
    public void cardSentToAFriendArrives() throws Exception {
        // The friend is added as a contact of the sender on the IM server before either account
        // signs in.
        ImServer.getInstance().addContact("cnhhupancardsender", "cnhhupancardfriend", "cardfriend", 1, "Friends");
        // The friend signs in first, so its channel is connected when the card is sent.
        signInAsFriend("cnhhupancardfriend");
        SignedIn.app("cardsender", "pw");
        // the list downloads the card's picture from the HTTP API server; then a tap opens the card
        HttpApiServer.start();
        final GreetingCardsListActivity list = Robolectric.buildActivity(GreetingCardsListActivity.class).setup().get();
        // The picture url of card 1001, used to check that its download has finished.
        final String url = GreetingCardsManager.getInstance().getGreetingCardItem("1001").getCardBgUrl();
        SignedIn.waitFor(() -> {
            // the list loads the pictures on screen 100 ms after it is drawn
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            View row = ((ListView) list.findViewById(R.id.cards_list)).getChildAt(0);
            if (row != null) {
                // The tap is repeated on every poll until the picture file exists and an activity
                // has been started. peekNextStartedActivity leaves that intent in place for the
                // getNextStartedActivity call after the loop.
                row.findViewById(R.id.card1).performClick();
            }
            return GreetingCardsUtil.isCardImageExist(url) && shadowOf(list).peekNextStartedActivity() != null;
        });
        Intent edit = shadowOf(list).getNextStartedActivity();
        GreetingCardsActivity card = Robolectric.buildActivity(GreetingCardsActivity.class, edit).setup().get();
        card.findViewById(R.id.card_text).performClick();
        // The message screen is started for a result, so its intent comes from the for-result
        // record, not from the plain started-activity list.
        Intent setMsg = shadowOf(card).getNextStartedActivityForResult().intent;
        GreetingCardsSetMsgAcivity msgScreen = Robolectric.buildActivity(GreetingCardsSetMsgAcivity.class, setMsg).setup().get();
        ((EditText) msgScreen.findViewById(R.id.card_msg_edit)).setText("happy new year");
        msgScreen.findViewById(R.id.title_button).performClick();
        // The activities are built separately, so the message screen's result intent is handed to
        // the card screen through its shadow under the same request intent.
        shadowOf(card).receiveResult(setMsg, Activity.RESULT_OK, shadowOf(msgScreen).getResultIntent());

        card.findViewById(R.id.title_button).performClick();
        Intent select = shadowOf(card).getNextStartedActivity();
        assertEquals(SelectFriendsActivity.class.getName(), select.getComponent().getClassName());
        ArrayList<String> friend = new ArrayList<String>();
        friend.add("cnhhupancardfriend");
        // Pre-selecting the friend's id means pressing start sends to them without touching the
        // picker's list.
        select.putStringArrayListExtra(SelectFriendsActivity.EXTRA_PRE_SELECTED_IDS, friend); // the friend ticked
        SelectFriendsActivity friends = Robolectric.buildActivity(SelectFriendsActivity.class, select).setup().get();
        friends.findViewById(R.id.start).performClick();

        // Delivery is asynchronous, so the test waits for the friend's callback before reading the
        // queue.
        SignedIn.waitFor(() -> !inbox.isEmpty());
        IMsg received = inbox.poll();
        assertEquals(20, received.getSubType());
        assertTrue(received.getContent(), received.getContent().contains("happy new year"));
        // and the sender's chat marks it sent (the chat's handler thread waits for that)
        final YWConversation chat = WangXinApi.getInstance().getAccount().getYWIMCore().getConversationManager()
                .getConversationByConversationId("cnhhupancardfriend");
        // Both checks are needed: there must be a latest message, and it must no longer be
        // sending.
        SignedIn.waitFor(() -> chat.getLastestMessage() != null && !((Conversation) chat).isSendingMessage(chat.getLastestMessage()));
    }

    private void signInAsFriend(String id) throws Exception {
        // Only onPushMessage does any work: it queues every pushed message and returns true. The
        // batched push returns false, and the other callbacks ignore their events.
        SignedIn.channel(id, "pw", new IP2PMessageCallback() {
            public boolean onPushMessage(String contactId, List<IMsg> msgs, boolean dingdong) {
                inbox.addAll(msgs);
                return true;
            }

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
        });
    }
}
