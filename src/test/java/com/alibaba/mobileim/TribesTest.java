/*
 * Robolectric tests that drive the tribe screens against a local HTTP API server, which is started
 * once for the class. Each test first signs an account into the shared WangXinApi instance through
 * the ChatTest helpers, because the screens read the user context from it. Tribes are created
 * through TribeChatTest.createTribe or, for a second user, straight through
 * XTribeSocketChannelImpl on a channel-level EgoAccount. The tests then build activities, poll
 * with waitFor or waitUntil, and assert on views, toasts and started intents. Answer and Recorder
 * turn IWxCallback results into blocking queues that ChatTest.await reads.
 */
package com.alibaba.mobileim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.message.SystemMessage;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeCheckMode;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMsgRecType;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;
import com.alibaba.mobileim.gingko.presenter.contact.ITribe;
import com.alibaba.mobileim.imserver.HttpApiServer;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspTribe;
import com.alibaba.mobileim.tribe.YWTribeCreationParam;
import com.alibaba.mobileim.tribeinfo.ui.JoinTribeActivity;
import com.alibaba.mobileim.tribeinfo.ui.TribeInfoActivity;
import com.alibaba.mobileim.tribeinfo.ui.TribeMemberActivity;
import com.alibaba.mobileim.tribeinfo.ui.TribeQRCodeActivity;
import com.alibaba.mobileim.ui.contact.FindFriendActivity;
import com.alibaba.mobileim.ui.contact.tribe.MyChatGroupFragment;
import com.alibaba.mobileim.ui.contact.tribe.MyCreatedTribeFragment;
import com.alibaba.mobileim.ui.contact.tribe.WxTribeActivity;
import com.alibaba.mobileim.ui.qrcodecard.ScanCodeActivity;
import com.alibaba.mobileim.ui.qrcodecard.ScanCodeTest;
import com.alibaba.mobileim.ui.systemmsg.SystemMsgHelperActivity;
import com.alibaba.mobileim.ui.tribe.SetTribeCheckModeActivity;
import com.alibaba.mobileim.ui.tab.MainTabActivity;
import com.alibaba.mobileim.ui.tribe.SetTribeMsgRecTypeActivity;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.mobileim.xplugin.tribe.implementx.XTribeSocketChannelImpl;
import com.alibaba.wxlib.config.StorageConstant;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Tribes seen from the app: a tribe's QR code, another account's tribe found by its id and joined as
 * its check mode says, the created and chat-group lists, and the settings that the info screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class TribesTest {

    /**
     * Runs once before any test, so every test below can reach the server without starting it
     * again.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        HttpApiServer.start();
    }

    @Test
    public void tribeQrCodeShowsAndScansBackToTheTribe() throws Exception {
        ChatTest.signIn("27qr");
        // The created tribe's screen carries the new id as extraTribeId, and 0 is read when that
        // extra is absent.
        long tribeId = TribeChatTest.createTribe("Scanners", null).getIntent().getLongExtra("extraTribeId", 0);
        // the test environment's QR host is plain http, which the server here answers; online's is https
        StartTest.chooseEnvironment();
        // The QR screen finds the tribe from these two extras, so both must be set before the
        // activity is built.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TribeQRCodeActivity.class)
                .putExtra("user_context", WangXinApi.getInstance().getIMKit().getUserContext()).putExtra("tribe_id", tribeId);
        TribeQRCodeActivity qr = Robolectric.buildActivity(TribeQRCodeActivity.class, intent).setup().get();
        final ImageView code = (ImageView) qr.findViewById(com.alibaba.sdk.android.tribe.R.id.qrcode_image);
        // The code image loads asynchronously, and until it is a BitmapDrawable the cast on the
        // next line would fail.
        SignedIn.waitFor(() -> code.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        // One int per pixel, so a 300 by 300 code gives 90000 entries; passing the width as the
        // stride fills them row by row.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // ZXing reads the ARGB pixels as luminance, binarizes them and decodes the QR symbol;
        // getText returns the encoded link.
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // The link must point at the search path with the tribe's id, so a scan can lead back to
        // this tribe.
        assertEquals("http://" + HttpApiServer.TRIBE_QR_HOST + "/searchWxTribe?id=" + tribeId, link);

        ScanCodeActivity scan = ScanCodeTest.startScan();
        // Earlier tribe and QR screens left started intents queued, and clearing them means the
        // next one seen comes from the scan.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Hands the decoded bitmap to the scanner as a picked image, so the same code is read a
        // second time.
        ScanCodeTest.pick(scan, bitmap);
        final ScanCodeActivity scanning = scan;
        TribeChatTest.waitUntil(() -> shadowOf(scanning).peekNextStartedActivity() != null);
        Intent opened = shadowOf(scan).getNextStartedActivity();
        assertNotNull(opened);
        // A scanned tribe link opens the tribe's info screen with the same id under tribe_id.
        assertEquals(TribeInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(tribeId, opened.getLongExtra("tribe_id", 0));
    }

    @Test
    public void membersOfATribeThatAnotherAccountAddedMeToOpenBeforeTheTribeIsStoredHere() throws Exception {
        // A second account connected at channel level acts as another user, without replacing the
        // account that the app signs in.
        EgoAccount host = SignedIn.channel("cnhhupan27addhost", "ph");
        ChatTest.signIn("27added");
        ArrayList<String> members = new ArrayList<String>();
        // The app's signed-in user is the only member named at creation.
        members.add(WangXinApi.getInstance().getIMKit().getUserContext().getLongUserId());
        Answer answer = new Answer();
        new XTribeSocketChannelImpl().createTribe(host, answer, "Added me", members, YWTribeType.CHATTING_TRIBE.type,
                new HashMap<String, String>());
        // Answer yields either the server's ImRspTribe or an Integer error code, and the message
        // shows which one arrived.
        Object created = ChatTest.await(answer);
        assertTrue(String.valueOf(created), created instanceof ImRspTribe);
        // The response data is JSON whose tid field holds the new tribe's id.
        long tribeId = new JSONObject(((ImRspTribe) created).getRspData()).getLong("tid");
        // Precondition: the tribe is not yet stored on this side, so the member screen cannot rely
        // on a local copy.
        assertNull(WangXinApi.getInstance().getIMKit().getTribeService().getTribe(tribeId));

        // as the tribe chat's title opens the member list
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TribeMemberActivity.class)
                .putExtra("user_context", WangXinApi.getInstance().getIMKit().getUserContext())
                .putExtra(TribeMemberActivity.EXTRA_ID, tribeId);
        TribeMemberActivity screen = Robolectric.buildActivity(TribeMemberActivity.class, intent).setup().get();
        final ListView list = (ListView) screen.findViewById(com.alibaba.sdk.android.tribe.R.id.listview);
        // Adapter count minus header views gives the member rows; the test expects two, the
        // creating account and the added user.
        TribeChatTest.waitUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 2);
        // The screen stays open even though the tribe was not stored locally when it started.
        assertFalse(screen.isFinishing());
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());
    }

    @Test
    public void anotherAccountsTribeIsFoundByIdAndJoinedAsItsCheckModeSays() throws Exception {
        EgoAccount host = SignedIn.channel("cnhhupan27host", "ph");
        // The three tribes use check modes 0, 1 and 2, and createAt gives each the password
        // secret12.
        long open = createAt(host, "Open house", 0);
        long asking = createAt(host, "Members only", 1);
        long locked = createAt(host, "Locked", 2);
        ChatTest.signIn("27joiner");
        // Clears intents queued by earlier steps, so each wait below sees only what the join
        // screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // search asserts that the find screen opened JoinTribeActivity, and that screen must show
        // the tribe's name.
        Activity join = search(String.valueOf(open));
        assertTrue(ChatTest.texts(join.getWindow().getDecorView()).toString(),
                ChatTest.texts(join.getWindow().getDecorView()).contains("Open house"));
        // With check mode 0, tapping join starts a screen for the tribe at once, carrying its id
        // as extraTribeId.
        join.findViewById(com.alibaba.sdk.android.tribe.R.id.join_tribe_tv).performClick();
        final Activity joining = join;
        SignedIn.waitFor(() -> shadowOf(joining).peekNextStartedActivity() != null);
        assertEquals(open, shadowOf(join).getNextStartedActivity().getLongExtra("extraTribeId", 0));

        join = search(String.valueOf(asking));
        // Toasts are reset before each tap, so a count above zero means a toast shown by that tap.
        ShadowToast.reset();
        join.findViewById(com.alibaba.sdk.android.tribe.R.id.join_tribe_tv).performClick();
        SignedIn.waitFor(() -> ShadowToast.shownToastCount() > 0);
        // With check mode 1 the tap sends a request and reports it in a toast instead of opening
        // the tribe.
        assertEquals(join.getString(com.alibaba.sdk.android.tribe.R.string.tribe_join_request_send), ShadowToast.getTextOfLatestToast());

        join = search(String.valueOf(locked));
        ((EditText) join.findViewById(com.alibaba.sdk.android.tribe.R.id.edit_text)).setText("guess123");
        // With check mode 2 a wrong password gives the password error toast and opens nothing.
        ShadowToast.reset();
        join.findViewById(com.alibaba.sdk.android.tribe.R.id.join_tribe_tv).performClick();
        SignedIn.waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(join.getString(com.alibaba.sdk.android.tribe.R.string.tribe_password_error), ShadowToast.getTextOfLatestToast());
        ((EditText) join.findViewById(com.alibaba.sdk.android.tribe.R.id.edit_text)).setText("secret12");
        // The same screen is tapped again with the password createAt set, and this time the tribe
        // opens.
        join.findViewById(com.alibaba.sdk.android.tribe.R.id.join_tribe_tv).performClick();
        final Activity unlocking = join;
        SignedIn.waitFor(() -> shadowOf(unlocking).peekNextStartedActivity() != null);
        assertEquals(locked, shadowOf(join).getNextStartedActivity().getLongExtra("extraTribeId", 0));

        // An unknown id still leads to the join screen, but its intent holds tribe_id 0; the
        // default of -1 would show that the extra was missing.
        assertEquals(0, search("99999999").getIntent().getLongExtra("tribe_id", -1));
    }

    @Test
    public void aJoinRequestReachesTheTribesHostWhoseAcceptanceMakesTheAskerAMember() throws Exception {
        ChatTest.signIn("36host");
        // The signed-in app account creates the tribe and so becomes the host who will receive the
        // request.
        long tribeId = TribeChatTest.createTribe("Drummers", null).getIntent().getLongExtra("extraTribeId", 0);
        EgoAccount asker = SignedIn.channel("cnhhupan36asker", "pw");
        // the host is signed out when the request comes, and hears of it at the next sign-in
        ShareIntoChatTest.signOut();
        Answer answer = new Answer();
        // The asker asks to join with the ID_VERIFICATION mode and a message.
        new XTribeSocketChannelImpl().joinTribe(asker, answer, tribeId, YWTribeCheckMode.ID_VERIFICATION.type, "I play the djembe");
        // Waiting for the server's answer before the host signs in again means the request already
        // exists when the host's conversations load.
        ChatTest.await(answer);
        ChatTest.signIn("36host");

        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // The conversation list is built after setup, so the test waits until a ListView exists in
        // the main window.
        TribeChatTest.waitUntil(() -> ChatTest.find(main.getWindow().getDecorView(), ListView.class) != null);
        final ListView list = ChatTest.listOf(main);
        // A one-element array lets the lambda record a result; -1 means the request conversation
        // has not been seen yet.
        final int[] requests = {-1};
        SignedIn.waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (list.getAdapter().getItem(i) instanceof YWConversation
                        && "sysTribe".equals(((YWConversation) list.getAdapter().getItem(i)).getConversationId())) {
                    // Stores the position without headers, the form openFromList takes; if several
                    // rows match, the last one wins.
                    requests[0] = i - list.getHeaderViewsCount();
                }
            }
            return requests[0] >= 0;
        });
        // The sysTribe conversation's latest content is the asker's request, named by the asker's
        // short name.
        assertEquals("36asker 申请加入该群",
                ((YWConversation) list.getAdapter().getItem(list.getHeaderViewsCount() + requests[0])).getLatestContent());
        // Opening that row must start the system message screen, whose list shows the request.
        final ListView rows = ChatTest.listOf(ChatScreensTest.openFromList(requests[0], SystemMsgHelperActivity.class));
        // Waits until the list holds at least one row besides its headers and footers.
        SignedIn.waitFor(() -> rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
        // getView builds a fresh view for the first data position, so its accept button can be
        // clicked directly.
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        row.findViewById(R.id.accept).performClick();
        // Each poll builds the row again; the accept button leaves the visible state once the
        // acceptance has been handled.
        SignedIn.waitFor(() -> rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.accept).getVisibility() != View.VISIBLE);
        // The asker fetches its own tribe list, and the tribe's id must be in it, which shows the
        // asker became a member.
        new XTribeSocketChannelImpl().getTribeList(asker, answer, 0, null);
        assertTrue(((ImRspTribe) ChatTest.await(answer)).getRspData().contains("\"tid\":" + tribeId));
    }

    @Test
    public void aTribeNoticeOfSubTypeThreeReadsAsItIsWhereAChatsVideoReadsAsVideo() throws Exception {
        // A system notice in the sysTribe conversation with sub type 3 keeps its text for a Custom
        // conversation.
        SystemMessage notice = new SystemMessage();
        notice.setConversationId("sysTribe");
        notice.setSubType(3);
        notice.setContent("36other 申请加入该群");
        assertEquals("36other 申请加入该群", IMUtil.getContent((YWMessage) notice, "36host", YWConversationType.Custom));
        // The same sub type on an ordinary P2P message is read as a video, so its content becomes
        // the video placeholder instead of the URL.
        Message video = new Message();
        video.setConversationId("cnhhupan36other");
        video.setSubType(3);
        video.setContent("http://127.0.0.1:9/36.mp4");
        assertEquals("[视频]", IMUtil.getContent((YWMessage) video, "36host", YWConversationType.P2P));
    }

    @Test
    public void createdTribeListsUnderCreatedAndRoomUnderItsOwnersChatGroups() throws Exception {
        ChatTest.signIn("27lists");
        // One tribe is made through the app's creation flow and one chat group through the tribe
        // service, so each list page has one expected entry.
        TribeChatTest.createTribe("Mine", null);
        YWTribeCreationParam room = new YWTribeCreationParam();
        room.setTribeName("Quick room");
        room.setTribeType(YWTribeType.CHATTING_GROUP);
        final BlockingQueue<String> made = new LinkedBlockingQueue<String>();
        // Recorder puts "done" on success and "error" plus the code on failure, so a failed
        // creation shows its code in the assertion.
        WangXinApi.getInstance().getIMKit().getTribeService().createTribe(new Recorder(made), room);
        assertEquals("done", ChatTest.await(made));

        // This WxTribeActivity, from the contact.tribe package, hosts one fragment for created
        // tribes and one for chat groups.
        final WxTribeActivity lists = Robolectric.buildActivity(WxTribeActivity.class).setup().get();
        // Both pages fill asynchronously, so the test waits until each shows its own entry.
        TribeChatTest.waitUntil(() -> texts(lists, MyCreatedTribeFragment.class).contains("Mine")
                && texts(lists, MyChatGroupFragment.class).contains("Quick room"));
        assertTrue(texts(lists, MyCreatedTribeFragment.class).toString(), texts(lists, MyCreatedTribeFragment.class).contains("Mine"));
        assertTrue(texts(lists, MyChatGroupFragment.class).toString(), texts(lists, MyChatGroupFragment.class).contains("Quick room"));
        // The chat group must not also appear among the created tribes.
        assertTrue(!texts(lists, MyCreatedTribeFragment.class).contains("Quick room"));

        // pulled to refresh, the room stays a chat group
        for (Fragment page : lists.getSupportFragmentManager().getFragments()) {
            if (page instanceof MyChatGroupFragment) {
                // The refresh listener is held in a private field, so reflection reads it to run
                // the same callback that a pull gesture would.
                SwipeRefreshLayout refresh = (SwipeRefreshLayout) page.getView().findViewById(R.id.swipe_refresh_layout);
                Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
                listener.setAccessible(true);
                // Refreshing is set first, so the wait below ends only once the refresh has
                // finished and cleared the flag.
                refresh.setRefreshing(true);
                ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
                TribeChatTest.waitUntil(() -> !refresh.isRefreshing());
            }
        }
        // a page shown again starts from the chat groups that the tribe manager holds
        List<String> groups = new ArrayList<String>();
        // Filters the tribe manager's tribes by type; exactly one chat group, named Quick room,
        // must remain after the refresh.
        for (ITribe tribe : WangXinApi.getInstance().getAccount().getTribeManager().getTribes()) {
            if (tribe.getTribeType() == YWTribeType.CHATTING_GROUP) {
                groups.add(tribe.getTribeName());
            }
        }
        assertEquals("[Quick room]", groups.toString());
    }

    @Test
    public void theRoomChatTabOfTheSingleListScreenTakesTheTribeListsPlaceAndGivesItBack() throws Exception {
        ChatTest.signIn("singlelisttabs");
        // This WxTribeActivity comes from the ui.contact package and is a different screen from
        // the tabbed one above.
        Activity lists = Robolectric.buildActivity(com.alibaba.mobileim.ui.contact.WxTribeActivity.class).setup().get();
        // The room chat tab hides the tribe list and enables the tribe tab button, which brings
        // the list back when tapped.
        lists.findViewById(R.id.room_chat_button).performClick();
        assertEquals(View.GONE, lists.findViewById(R.id.tribes_list).getVisibility());
        assertTrue(lists.findViewById(R.id.wx_tribe_button).isEnabled());
        lists.findViewById(R.id.wx_tribe_button).performClick();
        assertEquals(View.VISIBLE, lists.findViewById(R.id.tribes_list).getVisibility());
    }

    @Test
    public void changedReceiveSettingAndCheckModeShowWhenTheInfoScreenReopens() throws Exception {
        ChatTest.signIn("27settings");
        long tribeId = TribeChatTest.createTribe("Quiet", null).getIntent().getLongExtra("extraTribeId", 0);
        // The same settings intent is used twice, so the second screen reads the saved values and
        // not anything left in memory.
        Intent settings = YWExtraActivity.getTribeSettingActivity(WangXinApi.getInstance().getIMKit().getUserContext(), tribeId);
        final Activity info = SignInTest.start(settings);
        // A new tribe is expected to show ID_VERIFICATION as its check mode once the info screen
        // has loaded.
        TribeChatTest.waitUntil(() -> ChatTest.texts(info.getWindow().getDecorView()).contains(YWTribeCheckMode.ID_VERIFICATION.description));

        info.findViewById(com.alibaba.sdk.android.tribe.R.id.msg_rec_type_menu_item).performClick();
        // The info screen starts the receive setting screen for a result, and the test starts that
        // intent itself.
        Activity receive = SignInTest.start(shadowOf(info).getNextStartedActivityForResult().intent);
        ShadowToast.reset();
        // Choosing only receive saves the setting, and the toast marks that the save has finished.
        receive.findViewById(R.id.only_receive_layout).performClick();
        SignedIn.waitFor(() -> ShadowToast.shownToastCount() > 0);

        info.findViewById(com.alibaba.sdk.android.tribe.R.id.tribe_verify_menu_item).performClick();
        Intent checkMode = shadowOf(info).getNextStartedActivityForResult().intent;
        // the mode that the screen shows is the one that it hands on
        assertEquals(YWTribeCheckMode.ID_VERIFICATION.type, checkMode.getIntExtra("tribe_check_mode", -1));
        Activity mode = SignInTest.start(checkMode);
        // The mode screen's radio button for NOBODY_JOIN has the view id of that mode's type plus
        // one, and it is checked through its parent group; a toast marks that the change was
        // saved.
        ShadowToast.reset();
        ((RadioGroup) mode.getWindow().getDecorView().findViewById(YWTribeCheckMode.NOBODY_JOIN.type + 1).getParent())
                .check(YWTribeCheckMode.NOBODY_JOIN.type + 1);
        SignedIn.waitFor(() -> ShadowToast.shownToastCount() > 0);

        final Activity reopened = SignInTest.start(settings);
        // Both changed values must appear once the reopened screen has loaded from storage.
        TribeChatTest.waitUntil(() -> ChatTest.texts(reopened.getWindow().getDecorView()).contains(YWTribeMsgRecType.ONLY_RECEIVE.description)
                && ChatTest.texts(reopened.getWindow().getDecorView()).contains(YWTribeCheckMode.NOBODY_JOIN.description));
        List<String> shown = ChatTest.texts(reopened.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains(YWTribeMsgRecType.ONLY_RECEIVE.description));
        assertTrue(shown.toString(), shown.contains(YWTribeCheckMode.NOBODY_JOIN.description));
    }

    @Test
    public void aNewHeadPictureBecomesTheTribesHead() throws Exception {
        // Signs in and creates a tribe whose info screen will take a new head picture.
        ChatTest.signIn("27head");
        long tribeId = TribeChatTest.createTribe("Heads", null).getIntent().getLongExtra("extraTribeId", 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TribeInfoActivity.class)
                .putExtra("user_context", WangXinApi.getInstance().getIMKit().getUserContext()).putExtra("tribe_id", tribeId);
        Activity info = Robolectric.buildActivity(TribeInfoActivity.class, intent).setup().get();
        // the cropped picture, as the crop screen leaves it
        Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // Writes a 64 by 64 JPEG at quality 90 to avatar_tmp in the app's storage path, where the
        // info screen reads the new head from.
        try (FileOutputStream out = new FileOutputStream(new File(StorageConstant.getFilePath(), "avatar_tmp"))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ShadowToast.reset();
        // Delivers request code 87 with RESULT_OK and an empty intent, which makes the screen
        // upload the stored picture.
        shadowOf(info).callOnActivityResult(87, Activity.RESULT_OK, new Intent());
        TribeChatTest.waitUntil(() -> ShadowToast.shownToastCount() > 0);
        // The icon is read after the toast, so it reflects the upload's outcome.
        String head = WangXinApi.getInstance().getIMKit().getIMCore().getTribeService().getTribe(tribeId).getTribeIcon();
        assertEquals(info.getString(R.string.setting_update_avator_success), ShadowToast.getTextOfLatestToast());
        // the head is the picture that the upload gave
        assertTrue(head, String.valueOf(head).startsWith("http://"));
    }

    /** a tribe that a channel-level account creates with the given check mode (and password secret12) */
    private static long createAt(EgoAccount host, String name, int checkMode) throws Exception {
        // Both properties are passed as strings; the password takes effect only when the check
        // mode asks for one.
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("checkmode", String.valueOf(checkMode));
        properties.put("password", "secret12");
        Answer answer = new Answer();
        // No members are named, and the tribe is created as a chatting tribe by the host account.
        new XTribeSocketChannelImpl().createTribe(host, answer, name, new ArrayList<String>(), YWTribeType.CHATTING_TRIBE.type, properties);
        Object created = ChatTest.await(answer);
        assertTrue(String.valueOf(created), created instanceof ImRspTribe);
        // Returns the tid from the response JSON, and fails the test if the server answered with
        // an error code.
        return new JSONObject(((ImRspTribe) created).getRspData()).getLong("tid");
    }

    /** searches the id on the find-friend screen; returns the screen that the search opens */
    private static Activity search(String id) throws Exception {
        // Typing the id into the find-friend screen and tapping search must start exactly one
        // JoinTribeActivity.
        final FindFriendActivity find = Robolectric.buildActivity(FindFriendActivity.class).setup().get();
        ((EditText) find.findViewById(R.id.search_keyword)).setText(id);
        find.findViewById(R.id.search_btn).performClick();
        SignedIn.waitFor(() -> shadowOf(find).peekNextStartedActivity() != null);
        Intent next = shadowOf(find).getNextStartedActivity();
        assertEquals(JoinTribeActivity.class.getName(), next.getComponent().getClassName());
        // The join screen is started from the captured intent, so the caller gets the screen the
        // search asked for.
        Activity join = SignInTest.start(next);
        assertNotNull(join);
        return join;
    }

    /** the rows of a page's list, as its adapter binds them */
    private static List<String> texts(WxTribeActivity lists, Class<? extends Fragment> page) {
        // An empty list is returned when no fragment of the class currently has a view.
        List<String> rows = new ArrayList<String>();
        // ChatTest.idle runs before reading, so recent changes reach the adapters first.
        ChatTest.idle();
        for (Fragment fragment : lists.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment) && fragment.getView() != null) {
                RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recycler_view);
                RecyclerView.Adapter adapter = list.getAdapter();
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    // Each position gets a fresh holder of its own view type, bound as the adapter
                    // would bind it, so the names read are what the page shows.
                    RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
                    adapter.bindViewHolder(row, i);
                    rows.add(((TextView) row.itemView.findViewById(R.id.name)).getText().toString());
                }
            }
        }
        return rows;
    }

    /** what the server answers a channel-level account: the answer, or the error's code */
    private static final class Answer extends LinkedBlockingQueue<Object> implements IWxCallback {
        /**
         * Only the first result is kept; ChatTest.await later takes it from the queue.
         */
        public void onSuccess(Object... result) {
            add(result[0]);
        }

        /**
         * Error codes go into the same queue as Integers, which is why callers check instanceof
         * ImRspTribe.
         */
        public void onError(int code, String info) {
            add(code);
        }

        public void onProgress(int progress) {
        }
    }

    /**
     * Records the outcome of a tribe service call as a short text, for tests that only need
     * success or the error code.
     */
    private static final class Recorder implements IWxCallback {
        /**
         * The caller owns this queue and reads the outcome from it with ChatTest.await.
         */
        private final BlockingQueue<String> mEvents;

        Recorder(BlockingQueue<String> events) {
            mEvents = events;
        }

        public void onSuccess(Object... result) {
            mEvents.add("done");
        }

        public void onError(int code, String info) {
            mEvents.add("error " + code);
        }

        public void onProgress(int progress) {
        }
    }
}
