/*
 * Checks that content shared into the app arrives as a message for a chosen friend. In three
 * tests, the friend is added as the sender's contact on ImServer and signed in on the channel with
 * an Inbox callback that queues pushed messages. The sender signs in to the app, before or after
 * the share. The test follows the started activities to the friend picker and picks the friend.
 * next takes the first queued message so its subtype and content can be checked, and assertShown
 * checks the sender's conversation list and chat.
 */
package com.alibaba.mobileim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.widget.ListView;

import com.ali.user.mobile.login.ui.UserLoginActivity;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IP2PMessageCallback;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.IReadedNotify;
import com.alibaba.mobileim.channel.message.share.ShareMsg;
import com.alibaba.mobileim.channel.message.share.ShareMsgPacker;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.message.ShareMessage;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.imserver.HttpApiServer;
import com.alibaba.mobileim.imserver.ImServer;
import com.alibaba.mobileim.ui.WxChattingActvity;
import com.alibaba.mobileim.ui.contact.SelectFriendsActivity;
import com.alibaba.mobileim.ui.setting.SettingActivity;
import com.alibaba.mobileim.ui.tab.MainTabActivity;
import com.alibaba.mobileim.ui.sharereceive.ShareReceiveActivity;
import com.alibaba.mobileim.ui.sharereceive.ThridAppShareReceiveActivity;
import com.alibaba.mobileim.utility.PrefsTools;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * What another app shares goes through the friend picker to a friend who has no conversation yet.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareIntoChatTest {

    /**
     * Filled from the channel's callback thread and drained by the test thread, hence a blocking,
     * thread-safe queue; it is fresh for each test object.
     */
    private final BlockingQueue<IMsg> inbox = new LinkedBlockingQueue<IMsg>();

    /**
     * Started once before any test in the class.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        HttpApiServer.start();
    }

    @Test
    public void textSharedWhileSignedOutReachesAFriendAfterSignIn() throws Exception {
        ImServer.getInstance().addContact("cnhhupan25sharer", "cnhhupan25friend", "25friend", 1, "Friends");
        SignedIn.channel("cnhhupan25friend", "pw", new Inbox());
        // Ensures the share arrives with no one signed in, and clears intents left by earlier
        // steps.
        signOut();

        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "shared text 25");
        send.setClass(RuntimeEnvironment.getApplication(), ShareReceiveActivity.class);
        Activity receiver = SignInTest.start(send);
        // While signed out, the share screen only forwards to the splash screen.
        assertEquals(SplashActivity.class.getName(), shadowOf(receiver).getNextStartedActivity().getComponent().getClassName());

        // Signs in on a fresh login screen and starts what sign-in opens; the held share then
        // leads on to the picker.
        SignInTest.start(SignInTest.signIn(
                Robolectric.buildActivity(UserLoginActivity.class).setup().get(), "25sharer", "pw"));
        Activity picker = picker();
        pick(picker, "cnhhupan25friend");

        IMsg received = next();
        // The text arrives as subtype 0, with the shared string as its content.
        assertEquals(0, received.getSubType());
        assertEquals("shared text 25", received.getContent());
    }

    @Test
    public void imageSharedWhileSignedInReachesAFriend() throws Exception {
        ImServer.getInstance().addContact("cnhhupan25imager", "cnhhupan25viewer", "25viewer", 1, "Friends");
        SignedIn.channel("cnhhupan25viewer", "pw", new Inbox());
        SignedIn.app("25imager", "pw");
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared25.png");
        // A 6×4 RGB image written as a real PNG file, so the share carries a file Uri that points
        // at readable data.
        ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "png", picture);

        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture));
        send.setClass(RuntimeEnvironment.getApplication(), ShareReceiveActivity.class);
        SignInTest.start(send);
        Activity picker = picker();
        pick(picker, "cnhhupan25viewer");

        // The image arrives as subtype 1.
        assertEquals(1, next().getSubType());
        // the sender's list and chat show it too
        final ListView list = ChatTest.listOf(Robolectric.buildActivity(MainTabActivity.class).setup().get());
        // Waits for a first data row after the headers in the adapter.
        SignedIn.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
        assertEquals("cnhhupan25viewer", ((YWConversation) list.getAdapter().getItem(list.getHeaderViewsCount())).getConversationId());
        // Opens the chat of the list's first row; it must hold exactly one message, and that
        // message must have reached the sended state.
        final ListView messages = ChatTest.listOf(ChatScreensTest.openFromList(0, WxChattingActvity.class));
        SignedIn.waitFor(() -> messages.getAdapter().getCount() == 1
                && ((YWMessage) messages.getAdapter().getItem(0)).getHasSend() == YWMessageType.SendState.sended);
        assertEquals(1, ((YWMessage) messages.getAdapter().getItem(0)).getSubType());
    }

    @Test
    public void whitelistedAppsSharedLinkReachesAFriendWithItsTitleAndUrl() throws Exception {
        ImServer.getInstance().addContact("cnhhupan25opener", "cnhhupan25reader", "25reader", 1, "Friends");
        SignedIn.channel("cnhhupan25reader", "pw", new Inbox());
        SignedIn.app("25opener", "pw");
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.share25";
        // The whitelist entry below is derived from this same Signature object, so the installed
        // package's signature matches it.
        Signature signature = new Signature(new byte[]{1, 2, 3, 4, 5});
        app.signatures = new Signature[]{signature};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        // the signature whitelist that the app's settings keep
        PrefsTools.setStringPrefs(RuntimeEnvironment.getApplication(), "ShareSignatureWhitelist",
                WXUtil.getMD5Value(signature.toCharsString()));

        // The checksum is the MD5 of the package name followed by the from value, that is of
        // "com.example.share25app25".
        Intent share = new Intent(RuntimeEnvironment.getApplication(), ThridAppShareReceiveActivity.class)
                .putExtra("message_packagename", "com.example.share25").putExtra("message_from", "app25")
                .putExtra("message_check_sum", WXUtil.getMD5Value("com.example.share25app25"))
                .putExtra("message_type", 6).putExtra("link_message_text", "link from app 25")
                .putExtra("link_message_link", "http://example.com/25");
        SignInTest.start(share);
        Activity picker = picker();
        pick(picker, "cnhhupan25reader");

        IMsg received = next();
        // The link arrives as subtype 55, and its content unpacks through ShareMsgPacker into the
        // text and link that were shared.
        assertEquals(55, received.getSubType());
        ShareMessage card = new ShareMessage();
        new ShareMsgPacker(card).unpackData(received.getContent());
        assertEquals("link from app 25", card.getText());
        assertEquals("http://example.com/25", card.getLink());
        // the sender's list and chat show its text and link
        assertShown("link from app 25", "link from app 25\nhttp://example.com/25");
    }

    @Test
    public void aLinkSharedByAFriendOnThisAppShowsInTheChatAndTheList() throws Exception {
        ChatTest.signIn("25linkreader");
        ChatTest chat = new ChatTest();
        // System.nanoTime gives the message an id that differs from other messages sent in the
        // same run.
        ShareMsg share = new ShareMsg(System.nanoTime());
        share.setSubType(55);
        share.setShareMsgSubtype(9);
        share.setText("link from a friend 25");
        share.setLink("http://example.com/25b");
        // The friend sends from a channel account straight to the signed-in reader, with the same
        // subtype 55 that the whitelisted-app test receives.
        chat.sendFrom(chat.channelAccount("25linksharer"), "25linkreader", share);
        assertShown("link from a friend 25", "link from a friend 25\nhttp://example.com/25b");
    }

    /** the list's first row shows the summary, and the chat that it opens the text */
    private static void assertShown(final String summary, final String text) throws Exception {
        final ListView list = ChatTest.listOf(Robolectric.buildActivity(MainTabActivity.class).setup().get());
        // Uses laid-out children, not the adapter count, so the row must have been drawn with the
        // summary text.
        SignedIn.waitFor(() -> list.getChildCount() > list.getHeaderViewsCount()
                && ChatTest.texts(list.getChildAt(list.getHeaderViewsCount())).contains(summary));
        final ListView messages = ChatTest.listOf(ChatScreensTest.openFromList(0, WxChattingActvity.class));
        // The chat's one row must be sent and show the text, a line break and the link.
        SignedIn.waitFor(() -> messages.getChildCount() == 1
                && ((YWMessage) messages.getAdapter().getItem(0)).getHasSend() == YWMessageType.SendState.sended
                && ChatTest.texts(messages.getChildAt(0)).contains(text));
    }

    static void signOut() throws Exception {
        IWangXinAccount account = WangXinApi.getInstance().getAccount();
        // Only a fully signed-in account is logged out: the logout tap, the positive button of its
        // confirmation dialog, then an idle pass.
        if (account != null && account.getLoginState() == WXType.WXLoginState.success) {
            SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
            settings.findViewById(R.id.setting_logout).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        // Always clears started intents, so picker does not pick up starts left over from sign-out
        // or earlier steps.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** the friend picker that a main screen opens with the share (sign-in opens main screens too) */
    static Activity picker() throws Exception {
        Activity next;
        // Builds each started activity in turn, main screens included, until one is the friend
        // picker.
        do {
            next = SignInTest.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        } while (!(next instanceof SelectFriendsActivity));
        return next;
    }

    /** taps the friend in the picker's contact list, then the confirm button of its popup */
    static void pick(Activity picker, final String lid) throws Exception {
        final ListView list = (ListView) picker.findViewById(R.id.select_contacts_listview);
        final int[] position = {-1};
        // Searches the whole adapter on every poll; the last contact whose lid matches wins.
        SignedIn.waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof IWxContact && lid.equals(((IWxContact) item).getLid())) {
                    position[0] = i;
                }
            }
            return position[0] >= 0;
        });
        // A null view is passed, since only the position and id are used to pick the row.
        list.performItemClick(null, position[0], position[0]);
        // Picking opens a popup, and its confirm button sends the share.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.select_friends_confirm).performClick();
    }

    private IMsg next() throws Exception {
        SignedIn.waitFor(() -> !inbox.isEmpty());
        // waitFor has seen the queue non-empty and only this thread takes from it, so poll returns
        // a message.
        return inbox.poll();
    }

    private class Inbox implements IP2PMessageCallback {
        /**
         * Queues every message of a single-contact push and returns true.
         */
        public boolean onPushMessage(String contactId, List<IMsg> msgs, boolean dingdong) {
            inbox.addAll(msgs);
            return true;
        }

        public boolean onPushMessages(Map<String, List<IMsg>> msgs, boolean dingdong) {
            // Batch pushes return false and add nothing to the queue.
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
