/*
 * Robolectric tests of the chat screen's surroundings, run against the in-process ImServer and
 * HttpApiServer with accounts signed in through the ChatTest and SignedIn helpers. A typical test
 * seeds contacts or messages through the chat field, builds or opens a screen and acts on its
 * views. It then runs the main looper with ChatTest.idle or polls with SignedIn.waitFor, and
 * checks views, started intents, toasts or stored preferences. The static helpers below walk view
 * trees to find views or texts, tap a title-bar action or a list row and start the activity that
 * the captured intent names. Answers turns server callbacks into strings on a queue, so tests can
 * await them in order.
 */
package com.alibaba.mobileim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.Manifest;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.SocketChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IContactCallback;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.chatsetting.ChatSettingActivity;
import com.alibaba.mobileim.chatsetting.SetMsgRecTypeActivity;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.MessageFactory;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.gingko.presenter.search.SearchResultData;
import com.alibaba.mobileim.imserver.HttpApiServer;
import com.alibaba.mobileim.imserver.ImServer;
import com.alibaba.mobileim.itfpack.MimscPacker.FriendRecommendItem;
import com.alibaba.mobileim.kit.imageviewer.ShowImageActivity;
import com.alibaba.mobileim.tribeinfo.ui.TribeInfoActivity;
import com.alibaba.mobileim.ui.WxChattingActvity;
import com.alibaba.mobileim.ui.chat.AddFastReplyActivity;
import com.alibaba.mobileim.ui.chat.AssociatingInputSettingActivity;
import com.alibaba.mobileim.ui.chat.ChattingWithoutChatheadActivity;
import com.alibaba.mobileim.ui.chat.FastReplyFragment;
import com.alibaba.mobileim.ui.chat.viewmanager.ProfileCardManager;
import com.alibaba.mobileim.ui.contact.FriendProfileActivity;
import com.alibaba.mobileim.ui.search.WxFTSSearchActivity;
import com.alibaba.mobileim.ui.setting.SettingPrivacyActivity;
import com.alibaba.mobileim.ui.systemmsg.SystemMsgHelperActivity;
import com.alibaba.mobileim.ui.tab.MainTabActivity;
import com.taobao.qui.component.CoAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The chat screen's parts around the messages: the history that a chat opened from the list loads,
 * pictures, cards, the title bar's settings, the two-finger swipe, fast replies, search and friend requests.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {

    /**
     * Supplies the channel-level accounts and sendFrom used to seed the other side of each chat.
     */
    private final ChatTest chat = new ChatTest();

    @Test
    public void aChatOpenedFromTheListShowsItsStoredMessagesOldestFirst() throws Exception {
        ChatTest.signIn("i24hista");
        EgoAccount b = chat.channelAccount("i24histb");
        // B sends the three texts in this order, so the expected order on screen is the sending
        // order.
        for (String text : new String[] {"one", "two", "three"}) {
            chat.sendFrom(b, "i24hista", text);
        }
        // Row 0 after the headers is the only conversation A has, the one with B.
        final ListView messages = ChatTest.listOf(openFromList(0, WxChattingActvity.class));
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Loading may finish later, so the test waits for at least three rows, and then
                // reads every row, so an extra row would fail the exact match below.
                return messages.getAdapter().getCount() >= 3;
            }
        });
        List<String> contents = new ArrayList<String>();
        for (int i = 0; i < messages.getAdapter().getCount(); i++) {
            contents.add(((YWMessage) messages.getAdapter().getItem(i)).getContent());
        }
        assertEquals("[one, two, three]", contents.toString());
    }

    @Test
    public void theChatTitleOpensAChatsSettingsWhereItsReceiveTypeIsSetAndPutOnTopMovesItUpTheListAndATribesInfo() throws Exception {
        ChatTest.signIn("i24seta");
        // Two conversations exist, so the top row being B's shows the result of the put-on-top
        // switch.
        chat.sendFrom(chat.channelAccount("i24setb"), "i24seta", "from b");
        chat.sendFrom(chat.channelAccount("i24setc"), "i24seta", "from c");
        // The title action is found by the resource id of its drawable; the p2p chat and the tribe
        // chat use different ones.
        Activity settings = tapTitleAction(ChatTest.openChat("i24setb"), R.drawable.icon_p2p_more_blue);
        assertEquals(ChatSettingActivity.class, settings.getClass());
        itemWithText(settings.getWindow().getDecorView(), settings.getString(R.string.msg_receive_setting)).performClick();
        // Settings starts the receive-type screen for a result; the test starts it from the
        // captured intent and hands its result code back by hand.
        ShadowActivity.IntentForResult asked = shadowOf(settings).getNextStartedActivityForResult();
        Activity receive = SignInTest.start(asked.intent);
        assertEquals(SetMsgRecTypeActivity.class, receive.getClass());
        receive.findViewById(R.id.only_receive).performClick();
        ChatTest.idle();
        assertTrue(receive.isFinishing());
        // Only the result code is passed back, with no data Intent.
        shadowOf(settings).receiveResult(asked.intent, shadowOf(receive).getResultCode(), null);
        ChatTest.idle();
        assertTrue(ChatTest.texts(settings.getWindow().getDecorView()).contains(settings.getString(R.string.only_receive)));

        // The switch is found by the text it shows.
        itemWithText(settings.getWindow().getDecorView(), "置顶聊天").performClick();
        ChatTest.idle();
        // A fresh main screen builds the list after the pin, and its first row after the headers
        // must be B's conversation, marked top.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ListView list = ChatTest.listOf(main);
        YWConversation first = (YWConversation) list.getAdapter().getItem(list.getHeaderViewsCount());
        // Conversation and user ids in these tests are the account name prefixed with cnhhupan.
        assertEquals("cnhhupani24setb", first.getConversationId());
        assertTrue(first.isTop());

        // A tribe chat, whose title action must open the tribe's info showing its name.
        Activity tribeChat = TribeChatTest.createTribe("Walkers", null);
        Activity info = tapTitleAction(tribeChat, R.drawable.icon_tribe_more_blue);
        assertEquals(TribeInfoActivity.class, info.getClass());
        assertTrue(ChatTest.texts(info.getWindow().getDecorView()).contains("Walkers"));
    }

    @Test
    public void tappingAPictureInAChatOpensTheViewerOnIt() throws Exception {
        ChatTest.signIn("i24pica");
        EgoAccount b = chat.channelAccount("i24picb");
        chat.sendFrom(b, "i24pica", "look");
        // A picture message built by hand: a nanoTime id, subtype 1, and content and preview URLs
        // on the local host.
        MessageItem picture = new MessageItem(System.nanoTime());
        picture.setSubType(1);
        picture.setContent("http://127.0.0.1:9/i24.jpg");
        picture.setPreviewUrl("http://127.0.0.1:9/i24_small.jpg");
        chat.sendFrom(b, "i24pica", picture);
        Activity open = ChatTest.openChat("i24picb");
        // The read permission and mounted storage are set after the chat opens but before the tap.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ListView messages = ChatTest.listOf(open);
        // The text "look" is row 0 and the picture row 1.
        assertEquals(2, messages.getAdapter().getCount());
        // Cleared, so the next started activity is the one the tap opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // getView with no convertView builds a fresh row to pass as the clicked view.
        messages.performItemClick(messages.getAdapter().getView(1, null, messages), 1, 0);
        ChatTest.idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        final Activity viewer = SignInTest.start(next);
        assertEquals(ShowImageActivity.class, viewer.getClass());
        // The viewer must be given the same message, matched by id, in its current_message extra.
        assertEquals(picture.getMsgId(), ((YWMessage) next.getSerializableExtra("current_message")).getMsgId());
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for the "1/1" label, one picture out of one.
                return ChatTest.texts(viewer.getWindow().getDecorView()).contains("1/1");
            }
        });
    }

    @Test
    public void twoFingersSwipedUpInAChatSendItToTheAccountsOtherDevices() throws Exception {
        // Makes B a friend of A under the nickname i24syncb before A signs in.
        ImServer.getInstance().addContact("cnhhupani24synca", "cnhhupani24syncb", "i24syncb", 0, "friends");
        SignedIn.app("i24synca", "pw");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChattingWithoutChatheadActivity.class);
        intent.putExtra("conversationId", "cnhhupani24syncb");
        Activity open = Robolectric.buildActivity(ChattingWithoutChatheadActivity.class, intent).setup()
                .windowFocusChanged(true).get();
        ChatTest.idle();
        View menu = open.findViewById(R.id.slidingMenu);
        // Worked: the first finger goes down at y 250 (x 100), a second at pointer index 1 (x 200,
        // y 250); both move to y 100, then lift, so two fingers travel up 150 px.
        menu.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 250));
        menu.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 250, 250));
        ChatTest.idle();
        menu.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100));
        menu.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 100, 100));
        menu.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100));
        // the swipe's fade, then the server's answer, which drops the no-network hint due 5 s after the send
        for (int i = 0; i < 20; i++) {
            ChatTest.idle();
            Thread.sleep(100);
        }
        // 5 s of looper time lets any hint still pending show, so its absence proves it was
        // dropped.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertTrue(ShadowToast.showedToast(open.getString(R.string.chat_sync_contact_msg_tip)));
        assertFalse(ShadowToast.showedToast(open.getString(R.string.chat_sync_contact_msg_no_net)));
    }

    @Test
    public void aShopCardWithoutAShopIdOpensItsOwnersProfile() throws Exception {
        // A bare Activity hosts the card; the manager gets the one card and null for all other
        // arguments.
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        List<IMessage> cards = new ArrayList<IMessage>();
        // The null arguments leave the card with the owner's id and the name "Shop" but no shop
        // id.
        cards.add(MessageFactory.createProfileCardMessage("cnhhupanshopowner", null, null, "Shop", null, 1));
        View card = new ProfileCardManager(cards, chat, null, null, null, null, null).createProfileCardConvertView();
        // The bubble is tagged with 0, the index of the only card in cards, before the click.
        card.findViewById(R.id.profile_bubble).setTag(0);
        card.findViewById(R.id.profile_bubble).performClick();
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(FriendProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("cnhhupanshopowner", next.getStringExtra("userId"));
    }

    /** a touch of one finger, or of two side by side, at the heights given */
    private static MotionEvent touch(int action, float... ys) {
        // One pointer per height given; pointer i has id i and x = 100 + 100 i, so two fingers sit
        // at x 100 and 200.
        MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[ys.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ys.length];
        for (int i = 0; i < ys.length; i++) {
            pointers[i] = new MotionEvent.PointerProperties();
            pointers[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 100 + 100 * i;
            coords[i].y = ys[i];
        }
        long now = SystemClock.uptimeMillis();
        // Each event takes the current uptime as both down time and event time; the zeros and ones
        // fill meta and button state, precision, device, edge flags, source and flags.
        return MotionEvent.obtain(now, now, action, ys.length, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void theSmartInputSettingShowsItsSwitchAndKeepsTheChoice() throws Exception {
        // Signing in is needed because the stored key carries the account's id, as the assertion
        // below shows.
        ChatTest.signIn("i24smarta");
        Activity setting = Robolectric.buildActivity(AssociatingInputSettingActivity.class).setup().get();
        CheckBox input = (CheckBox) setting.findViewById(R.id.input_config_switch);
        assertEquals(setting.getString(R.string.associating_input), input.getText().toString());
        // One click turns the switch on, and the choice must be stored as true under that key.
        input.performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(setting)
                .getBoolean("cnhhupani24smarta_AssociatingInputSwitch", false));
    }

    @Test
    public void aSellersChatOffersItsFastRepliesWithOneAdded() throws Exception {
        HttpApiServer.start();
        ImServer.getInstance().addAccount("cnhhupani24fasta", null, "i24fasta");
        // Identity 2 is what this test gives A's account before waiting for the app to report it
        // as a seller.
        HttpApiServer.getInstance().setIdentity("cnhhupani24fasta", 2);
        ChatTest.signIn("i24fasta");
        chat.channelAccount("i24fastb");
        final IWangXinAccount account = WangXinApi.getInstance().getAccount();
        SignedIn.waitFor(() -> account.isSeller());
        Activity add = Robolectric.buildActivity(AddFastReplyActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.fastreply_input)).setText("On my way");
        // The title button saves the typed reply and finishes the screen.
        add.findViewById(R.id.title_button).performClick();
        assertTrue(add.isFinishing());

        Activity open = ChatTest.openChat("i24fastb");
        open.findViewById(R.id.reply_bar_expand).performClick();
        ChatTest.idle();
        ChatTest.idle();
        View item = null;
        // the reply bar's pages of items
        for (GridView items : all(open.getWindow().getDecorView(), GridView.class)) {
            for (int i = 0; i < items.getAdapter().getCount(); i++) {
                if (textsOf(items.getAdapter().getView(i, null, items)).contains("快捷短语")) {
                    items.performItemClick(item = items.getAdapter().getView(i, null, items), i, i);
                }
            }
        }
        assertNotNull(item);
        ChatTest.idle();
        // After the click, the added reply must show somewhere in the chat window.
        assertTrue(ChatTest.texts(open.getWindow().getDecorView()).contains("On my way"));
    }

    @Test
    public void aLongPressOnTheFastRepliesAddRowOffersNoDeletion() throws Exception {
        ChatTest.signIn("i24fastdel");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The fragment is given a fresh EditText, and commitNow builds its view before the next
        // line reads it.
        FastReplyFragment replies = FastReplyFragment.newInstance(new EditText(host));
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, replies).commitNow();
        ListView list = (ListView) replies.getView();
        // The last row is the add row that the test name speaks of.
        int add = list.getAdapter().getCount() - 1;
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(add, null, list), add, add);
        // Passes when no dialog was shown or when the latest dialog is not a CoAlertDialog.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog() instanceof CoAlertDialog);
    }

    @Test
    public void theListsSearchFindsAStoredMessageByAWordAndAFriendByNameAndNothingForAWordThatIsNowhere()
            throws Exception {
        // B becomes A's friend under the name Bramble, which the search must find.
        ImServer.getInstance().addContact("cnhhupani24finda", "cnhhupani24findb", "Bramble", 0, "friends");
        ChatTest.signIn("i24finda");
        chat.sendFrom(chat.channelAccount("i24findb"), "i24finda", "meet at the lighthouse");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ChatTest.idle();
        // Cleared, so the next started activity is the search screen that the tap opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        itemWithText(main.getWindow().getDecorView(), main.getString(R.string.search)).performClick();
        Activity search = SignInTest.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        List<String> found = results(search, "lighthouse");
        assertTrue(found.toString(), found.contains("meet at the lighthouse"));
        found = results(search, "Bramble");
        assertTrue(found.toString(), found.contains("Bramble"));
        // A word found in no message or name must list nothing at all.
        assertEquals("[]", results(search, "zeppelin").toString());
    }

    @Test
    public void theSearchScreenRecreatedAfterATurnStillFindsAFriendByName() throws Exception {
        ImServer.getInstance().addContact("cnhhupanturnera", "cnhhupanturnerb", "Juniper", 0, "friends");
        ChatTest.signIn("turnera");
        ActivityController<WxFTSSearchActivity> search = Robolectric.buildActivity(WxFTSSearchActivity.class).setup();
        // recreate rebuilds the search screen as a rotation would, and the search then runs on the
        // new instance.
        search.recreate().windowFocusChanged(true);
        List<String> found = results(search.get(), "Juniper");
        assertTrue(found.toString(), found.contains("Juniper"));
    }

    private static ListView resultList(Activity search) {
        return (ListView) search.findViewById(R.id.search_contacts_listview);
    }

    /** types a word into the search and returns the texts of the results that it lists */
    private static List<String> results(Activity search, String word) throws Exception {
        ((EditText) search.findViewById(R.id.search_key)).setText(word);
        final ListView list = resultList(search);
        // No condition marks the search's end, so the looper is run 20 times over about 2 s of
        // real time before the rows are read.
        for (int i = 0; i < 20; i++) {
            ChatTest.idle();
            Thread.sleep(100);
        }
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // titles (2), "more" (4) and search-online offers (8) are no results
            int type = ((SearchResultData) list.getAdapter().getItem(i)).getType();
            if (type != 2 && type != 4 && type != 8) {
                // The texts of every visible view in the row are collected, so a row can add more
                // than one text.
                texts.addAll(textsOf(list.getAdapter().getView(i, null, list)));
            }
        }
        return texts;
    }

    /** the texts that a view not yet on screen shows */
    private static List<String> textsOf(View view) {
        List<String> texts = new ArrayList<String>();
        // A view that is GONE or INVISIBLE adds nothing, and neither do its children; being
        // attached is not checked, so rows built by getView work.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(textsOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void friendRequestsShowOnceWithTheirNotesInTheListsSystemConversationWhereAcceptingOneMakesTheTwoFriends() throws Exception {
        HttpApiServer.start();
        ChatTest.signIn("i24frda");
        final IWangXinAccount account = WangXinApi.getInstance().getAccount();
        Robolectric.buildActivity(SettingPrivacyActivity.class).setup().get()
                .findViewById(R.id.setting_friend_verify_layout).performClick();
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return account.isContactAddNeedVerify();
            }
        });
        // answers collects what B's side hears, and others what C's side hears, so each can be
        // awaited on its own.
        final BlockingQueue<String> answers = new LinkedBlockingQueue<String>();
        BlockingQueue<String> others = new LinkedBlockingQueue<String>();
        Answers other = new Answers(others);
        // C asks while A is signed in, with the note "it is c", and the server's success reaches
        // others as "done".
        EgoAccount c = SignedIn.channel("cnhhupani24frdc", "secret", other);
        SocketChannel.getInstance().addContact(c, other, "cnhhupani24frda", "i24frdc", "",
                WXType.WXAddContactType.needVerify, "it is c", 10);
        assertEquals("done", ChatTest.await(others));
        // b's request comes while the account is signed out, and reaches it at the next sign-in
        ShareIntoChatTest.signOut();
        Answers answer = new Answers(answers);
        // B asks while A is signed out, with the note "it is b".
        EgoAccount b = SignedIn.channel("cnhhupani24frdb", "secret", answer);
        SocketChannel.getInstance().addContact(b, answer, "cnhhupani24frda", "i24frdb", "",
                WXType.WXAddContactType.needVerify, "it is b", 10);
        assertEquals("done", ChatTest.await(answers));
        ChatTest.signIn("i24frda");

        final MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Waits until the main screen has built its ListView, then until the first row shows B's
        // request as the latest.
        TribeChatTest.waitUntil(() -> ChatTest.find(main.getWindow().getDecorView(), ListView.class) != null);
        final ListView list = ChatTest.listOf(main);
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > list.getHeaderViewsCount() && ((YWConversation) list.getAdapter()
                        .getItem(list.getHeaderViewsCount())).getLatestContent().startsWith("i24frdb");
            }
        });
        YWConversation first = (YWConversation) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("sysfrdreq", first.getConversationId());
        assertTrue(first.getLatestContent(), first.getLatestContent().startsWith("i24frdb"));
        // Two unread: one for each of the two requests.
        assertEquals(2, first.getUnreadCount());
        Activity requests = openFromList(0, SystemMsgHelperActivity.class);
        assertEquals(SystemMsgHelperActivity.class, requests.getClass());
        final ListView rows = ChatTest.listOf(requests);
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until at least two request rows sit between the headers and footers.
                return rows.getAdapter().getCount() >= rows.getHeaderViewsCount() + rows.getFooterViewsCount() + 2;
            }
        });
        View row = requestRow(rows, "it is b");
        row.findViewById(R.id.accept).performClick();
        // Accepting is expected to reach B as onContactOperate with type 2 and A's id.
        assertEquals("2 cnhhupani24frda", ChatTest.await(answers));
        requestRow(rows, "it is c").findViewById(R.id.reject).performClick();
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each check builds the rows afresh, so the wait ends once neither row still shows
                // its accept button.
                return requestRow(rows, "it is b").findViewById(R.id.accept).getVisibility() != View.VISIBLE
                        && requestRow(rows, "it is c").findViewById(R.id.accept).getVisibility() != View.VISIBLE;
            }
        });
        // each request once, with the note that its sender wrote
        assertEquals(2, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until B, matched by lid, is among A's friends.
                for (AbstractContact friend : WangXinApi.getInstance().getAccount().getContactManager().getContacts(IContactManager.TYPE_FRIEND)) {
                    if ("cnhhupani24frdb".equals(friend.getLid())) {
                        return true;
                    }
                }
                return false;
            }
        });
        // read: the list's row counts none
        boolean read = false;
        // A fresh main screen; the loop checks the system conversation's row, and read proves that
        // the row was found.
        ListView again = ChatTest.listOf(Robolectric.buildActivity(MainTabActivity.class).setup().get());
        for (int i = again.getHeaderViewsCount(); i < again.getAdapter().getCount(); i++) {
            YWConversation listed = (YWConversation) again.getAdapter().getItem(i);
            if ("sysfrdreq".equals(listed.getConversationId())) {
                assertEquals(0, listed.getUnreadCount());
                read = true;
            }
        }
        assertTrue(read);
    }

    /** the row of the friend request that carries the note */
    private static View requestRow(ListView rows, String note) {
        // Only rows between the headers and footers are built, each by getView, and the note must
        // equal the row's message text exactly.
        for (int i = rows.getHeaderViewsCount(); i < rows.getAdapter().getCount() - rows.getFooterViewsCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (note.equals(((TextView) row.findViewById(R.id.message)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no request with the note " + note);
    }

    /** what the server answers and what it tells a channel-level account of its contacts */
    private static class Answers implements IWxCallback, IContactCallback {
        /**
         * The queue that every callback below writes to; onProgress and onRecommendFriend add
         * nothing.
         */
        private final BlockingQueue<String> mQueue;

        Answers(BlockingQueue<String> queue) {
            mQueue = queue;
        }

        public void onSuccess(Object... result) {
            mQueue.add("done");
        }

        public void onError(int code, String info) {
            // An error becomes "error" and its code, so an assertion expecting "done" shows the
            // code.
            mQueue.add("error " + code);
        }

        public void onProgress(int progress) {
        }

        public void onContactOperate(byte type, String contactId, String md5Phone, String clientId, boolean hasNext) {
            // A contact change becomes its type and the contact's id joined by a space.
            mQueue.add(type + " " + contactId);
        }

        public void onRecommendFriend(List<FriendRecommendItem> items, boolean isAll) {
        }
    }

    /** taps the title bar's action that shows the picture and returns the screen that it opens */
    static Activity tapTitleAction(Activity chat, int picture) throws Exception {
        View action = null;
        // Among all image views that are shown, the last one whose drawable was made from the
        // given resource is taken.
        for (ImageView image : all(chat.getWindow().getDecorView(), ImageView.class)) {
            if (image.isShown() && image.getDrawable() != null
                    && shadowOf(image.getDrawable()).getCreatedFromResId() == picture) {
                action = image;
            }
        }
        assertNotNull(action);
        // Cleared, so the next started activity is the one the tap opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        action.performClick();
        ChatTest.idle();
        return SignInTest.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** the innermost clickable view that shows the text */
    public static View itemWithText(View view, String text) {
        // Children are searched before the view itself, so a clickable parent is returned only
        // when no descendant qualifies.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = itemWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // A view qualifies when it has a click listener and ChatTest.texts of it contains the
        // text.
        return view.hasOnClickListeners() && ChatTest.texts(view).contains(text) ? view : null;
    }

    /**
     * Collects the view itself when it matches, and then every match below it, depth first.
     */
    static <T extends View> List<T> all(View view, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /** taps a row of the conversation list and returns the screen that it opens */
    static Activity openFromList(int row, Class<? extends Activity> screen) throws Exception {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ListView list = ChatTest.listOf(main);
        // The row is counted after the list's headers; child index equals adapter position only
        // while the list shows from its top.
        int position = list.getHeaderViewsCount() + row;
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        list.performItemClick(list.getChildAt(position), position, 0);
        ChatTest.idle();
        return SignInTest.start(SignedIn.started(screen));
    }
}
