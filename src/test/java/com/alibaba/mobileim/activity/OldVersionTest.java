/*
 * Tests the older screens against the older IM service under Robolectric, with ImServer and
 * HttpApiServer answering as the server. Before each test, bindTheImService creates an IMService,
 * registers its binder for the bind intent and calls AppManager.Exit. Tests that sign a second
 * account in call it again first. Screens are built one at a time, each from the intent its
 * predecessor started, which started reads. Other accounts are Peer objects signed in to ImServer
 * directly, whose pushed texts land in their events queue as sender: text strings. await advances
 * the main looper's clock in 100 ms steps until a condition holds.
 */
package com.alibaba.mobileim.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.itf.mimsc.MsgAck;
import com.alibaba.mobileim.imserver.HttpApiServer;
import com.alibaba.mobileim.imserver.ImServer;
import com.alibaba.mobileim.imserver.PackerCodec;
import com.alibaba.mobileim.itfpack.MimscPacker.ContactInfo;
import com.alibaba.mobileim.itfpack.MimscPacker.ImNtfImmessage;
import com.alibaba.mobileim.itfpack.MimscPacker.ImReqAddcontactNew;
import com.alibaba.mobileim.itfpack.MimscPacker.ImReqSendimmessage;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspAddcontactNew;
import com.alibaba.mobileim.itfpack.MimscPacker.MessageBody;
import com.alibaba.mobileim.itfpack.MimscPacker.MsgItem;
import com.alibaba.mobileim.itfpack.MimscPacker.MsgStatus;
import com.alibaba.mobileim.model.AppManager;
import com.alibaba.mobileim.model.ContactMessageModel;
import com.alibaba.mobileim.model.GroupModel;
import com.alibaba.mobileim.util.LoginErrorParse;
import com.aliyun.mobile.imservice.IMService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The older version's screens on its own IM service, whose native library is shadowed and talks to
 * the IM server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OldVersionTest {

    @Before
    public void bindTheImService() {
        // the host starts no bound service by itself: the service is created and handed to bindService
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric hands the registered binder to a bindService call whose intent matches this
        // one: the IMService class name as action, limited to this package.
        Intent intent = new Intent(IMService.class.getName()).setPackage(app.getPackageName());
        IMService service = Robolectric.setupService(IMService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, IMService.class), service.onBind(intent));
        // Runs after the binding is in place, on every bind, including the repeated binds before
        // another account signs in.
        AppManager.Exit();
    }

    @Test
    public void launcherSignsInThroughTheOldService() throws Exception {
        LoginActivity login = signIn("oldalice", "pa");
        assertEquals(ListTab.class.getName(), started(login).getComponent().getClassName());
        // The server keys the account by its full id with the cntaobao prefix, while the sign-in
        // took the bare name.
        assertEquals(ImServer.LOGINED, ImServer.getInstance().loginState("cntaobaooldalice"));
        assertEquals(2, AppManager.aliwwInstance.mLoginStatus);
    }

    @Test
    public void recentAndContactListsShowWhatTheServerHolds() throws Exception {
        // The bob account is signed in so the dave account's add request can find it; dave is then
        // logged out so only the app signs in as dave and carol's text waits for it.
        new Peer("cntaobaooldbob", "pb");
        Peer dave = new Peer("cntaobaoolddave", "pd");
        ContactInfo bob = new ContactInfo();
        bob.setContactId("cntaobaooldbob");
        ImReqAddcontactNew add = new ImReqAddcontactNew();
        add.setContact(bob);
        dave.request(ImReqAddcontactNew.CMD_ID, add);
        ImServer.getInstance().logout("cntaobaoolddave");
        new Peer("cntaobaooldcarol", "pc").send("cntaobaoolddave", "hello dave");
        signIn("olddave", "pd");

        // the host runs no activity inside a tab (LocalActivityManager), so each tab's screen is built alone
        ExpandableListView contacts = Robolectric.buildActivity(ListContactActivity.class).setup().get().expandableListView;
        // Group 2 is where the added contact shows, listed by its name without the cntaobao
        // prefix.
        assertEquals(1, contacts.getExpandableListAdapter().getChildrenCount(2));
        assertEquals("oldbob", text(contacts.getExpandableListAdapter().getChildView(2, 0, true, null, contacts), R.id.contact_item_name));
        ListView recents = (ListView) Robolectric.buildActivity(ListRecentActivity.class).setup().get()
                .findViewById(R.id.list_talkingrecent_list);
        // The text sent while the account was away is the only recent item, its row showing sender
        // name and text.
        assertEquals(1, recents.getAdapter().getCount());
        View row = recents.getAdapter().getView(0, null, recents);
        assertEquals("oldcarol", text(row, R.id.contact_item_name));
        assertEquals("hello dave", text(row, R.id.contact_item_info));
    }

    @Test
    public void theContactListsShopButtonOpensTheCreditPageWithItsTokenOverHttps() throws Exception {
        signIn("shopcredit", "pc");
        ListContactActivity list = Robolectric.buildActivity(ListContactActivity.class).setup().get();
        list.rightButton.performClick();
        assertTrue(started(list).getDataString().startsWith("https://"));
    }

    @Test
    public void talkingScreenSendsATextThatTheOtherAccountReceives() throws Exception {
        // The account is registered with password and nick before the text is sent, so the text
        // waits for its sign-in.
        ImServer.getInstance().addAccount("cntaobaoolderin", "pe", "olderin");
        Peer frank = new Peer("cntaobaooldfrank", "pf");
        frank.send("cntaobaoolderin", "hi erin");
        signIn("olderin", "pe");
        ListRecentActivity recent = Robolectric.buildActivity(ListRecentActivity.class).setup().get();
        ((ListView) recent.findViewById(R.id.list_talkingrecent_list)).performItemClick(null, 0, 0);
        // Clicking row 0 starts the talk, and that intent builds the talk screen directly.
        TalkingActivity talking = Robolectric.buildActivity(WWTalkingActivity.class, started(recent)).setup().get();
        ((EditText) talking.findViewById(R.id.EditText_talk)).setText("hello frank \\o/");
        talking.findViewById(R.id.Button_talk).performClick();
        // as typed: without the library's font markup
        assertEquals("cntaobaoolderin: hello frank \\o/", frank.events.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void textsInARowToANewClientAccountThatWritesOnShowEachTextOnce() throws Exception {
        // The friend relation is stored on the server before either side signs in; NewClient then
        // signs the friend in.
        ImServer.getInstance().addContact("cntaobao38ra", "cntaobao38rb", null, 0, null);
        NewClient friend = new NewClient("cntaobao38rb", "p");
        TalkingActivity talking = talkWith(signIn("38ra", "pr"), 0);
        List<String> texts = new ArrayList<String>();
        for (String text : new String[] {"one", "two", "three", "four", "five"}) {
            // the friend's lines, and the receipt of each text that its channel gets, arrive while the text goes
            for (int i = 0; i < 4; i++) {
                texts.add("line " + texts.size());
                // write does not wait for the server's answer, so these lines and their receipts
                // overlap with the app's text being sent.
                friend.write("cntaobao38ra", texts.get(texts.size() - 1));
            }
            ((EditText) talking.findViewById(R.id.EditText_talk)).setText(text);
            talking.findViewById(R.id.Button_talk).performClick();
            texts.add(text);
            // The friend must receive each text before the next round begins.
            assertEquals("cntaobao38ra: " + text, friend.events.poll(10, TimeUnit.SECONDS));
        }
        final ListView talk = (ListView) talking.findViewById(R.id.Talk_History_ListView);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return bubbles(talk).contains("line 23");
            }
        });
        List<String> shown = bubbles(talk);
        // Sorting both lists compares them as multisets: every text and line must show, none
        // twice, in any order.
        Collections.sort(shown);
        Collections.sort(texts);
        assertEquals(texts, shown);
    }

    @Test
    public void theWordCountShowsTheTextAsTyped() throws Exception {
        friendOf("cntaobao31wa", "cntaobao31wb");
        TalkingActivity talking = talkWith(signIn("31wa", "pw"), 0);
        ((EditText) talking.findViewById(R.id.EditText_talk)).setText("hello");
        // The count is the typed length over 200: hello gives 5/200.
        assertEquals("5/200", text(talking.getWindow().getDecorView(), R.id.Talk_Word_Count));
    }

    @Test
    public void aTalksHistoryKeepsItsTextsOnRecreationAndTheTalkStillShowsNewOnes() throws Exception {
        Peer friend = friendOf("cntaobao31ha", "cntaobao31hb");
        signIn("31ha", "ph");
        ActivityController<ListContactActivity> list = Robolectric.buildActivity(ListContactActivity.class).setup();
        ExpandableListView contacts = list.get().expandableListView;
        // Child 0 of group 2 is the friend, and its click starts the talk.
        contacts.getExpandableListAdapter().getChildView(2, 0, true, null, contacts).performClick();
        Intent open = started(list.get());
        // The list is torn down before the talk is built, as talkWith does.
        list.pause().stop().destroy();
        ActivityController<WWTalkingActivity> talking = Robolectric.buildActivity(WWTalkingActivity.class, open).setup();
        final ListView talk = (ListView) talking.get().findViewById(R.id.Talk_History_ListView);
        friend.send("cntaobao31ha", "first");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return bubbles(talk).contains("first");
            }
        });

        // This menu item starts the history screen.
        shadowOf(talking.get()).clickMenuItem(Menu.FIRST + 3);
        Intent opened = started(talking.get());
        // The talk pauses before the history is set up and stops only after it, the order used
        // when one screen covers another.
        talking.pause();
        ActivityController<TalkMessageHistoryActivity> history =
                Robolectric.buildActivity(TalkMessageHistoryActivity.class, opened).setup();
        talking.stop();
        // recreate rebuilds the history screen, whose list must still hold the text.
        history.recreate();
        assertTrue(bubbles((ListView) history.get().findViewById(R.id.list_sub_menu_listview)).contains("first"));

        // back to the talk, which starts again before the history is destroyed
        history.get().leftButton.performClick();
        history.pause();
        // The talk restarts and resumes before the history stops and is destroyed, the order used
        // on going back.
        talking.restart().start().resume();
        history.stop().destroy();
        // A new text after the round trip checks that the talk still shows incoming texts once the
        // history is gone.
        friend.send("cntaobao31ha", "second");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return bubbles(talk).contains("second");
            }
        });
    }

    @Test
    public void aQuickReplyIsAddedUsedInATalkAndRemoved() throws Exception {
        Peer friend = friendOf("cntaobao30qa", "cntaobao30qb");
        TalkingActivity talking = talkWith(signIn("30qa", "pq"), 0);
        // The quick-reply screen is started for a result; its intent both builds the screen and is
        // the request answered later.
        shadowOf(talking).clickMenuItem(Menu.FIRST + 2);
        Intent opened = shadowOf(talking).getNextStartedActivityForResult().intent;
        UserDefinedMsgActivity replies = Robolectric.buildActivity(UserDefinedMsgActivity.class, opened).setup().get();
        ListView list = (ListView) replies.findViewById(R.id.list_defined_msg_listview);
        // Row 0 opens the add dialog kept in the screen's dialog field.
        list.performItemClick(null, 0, 0);
        ((EditText) replies.dialog.findViewById(R.id.add_user_edit_text)).setText("on my way, 15 min");
        replies.dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the list update that the confirmation leaves on the looper, after which the
        // list has two rows.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());

        list.performItemClick(null, 1, 1);
        // Clicking the new reply at position 1 sets the screen's result, which is passed to the
        // talk by hand.
        shadowOf(talking).receiveResult(opened, Activity.RESULT_OK, shadowOf(replies).getResultIntent());
        assertEquals("on my way, 15 min", ((EditText) talking.findViewById(R.id.EditText_talk)).getText().toString());
        talking.findViewById(R.id.Button_talk).performClick();
        assertEquals("cntaobao30qa: on my way, 15 min", friend.events.poll(10, TimeUnit.SECONDS));

        // kept for the saved account: a new screen lists it, and removes it from its menu
        replies = Robolectric.buildActivity(UserDefinedMsgActivity.class, opened).setup().get();
        list = (ListView) replies.findViewById(R.id.list_defined_msg_listview);
        assertEquals(2, list.getAdapter().getCount());
        // The long click marks row 1, which the menu item then removes once the confirmation
        // dialog is accepted.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        replies.onMenuItemSelected(0, new RoboMenuItem(Menu.FIRST + 2));
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void theTalksTitleOpensTheContactsInfo() throws Exception {
        friendOf("cntaobao30ta", "cntaobao30tb");
        ContactInfoActivity info = contactInfo(talkWith(signIn("30ta", "pt"), 0));
        assertFalse(info.isFinishing());
        // The title starts with the contact's name; more text may follow it.
        assertTrue(text(info.getWindow().getDecorView(), R.id.contact_info_title_main_text).startsWith("30tb"));
        // a talk's info offers to close the talk
        assertTrue(rows((ListView) info.findViewById(R.id.list_sub_menu_listview)).contains(info.getString(R.string.LCloseTalking)));
    }

    @Test
    public void aContactsDetailedProfileAndMyOwnShowTheirFields() throws Exception {
        friendOf("cntaobao30pa", "cntaobao30pb");
        // the profiles as the newer client's profile/set stores them
        HttpApiServer.getInstance().store("cntaobao30pb", "gender", 0, false);
        HttpApiServer.getInstance().store("cntaobao30pb", "city", "杭州", false);
        // Gender is stored as 0 for the contact and 1 for the app's account, and each is checked
        // below as the label its screen shows.
        HttpApiServer.getInstance().store("cntaobao30pa", "gender", 1, false);
        LoginActivity login = signIn("30pa", "pp");
        ContactInfoActivity info = contactInfo(talkWith(login, 0));
        ListView menu = (ListView) info.findViewById(R.id.list_sub_menu_listview);
        // rows skips items that are not maps, so the leading item that is not one shifts the click
        // position by one.
        menu.performItemClick(null, 1 + rows(menu).indexOf(info.getString(R.string.LViewContactInfo)), 0);
        final ContactMoreInfoActivity more = Robolectric.buildActivity(ContactMoreInfoActivity.class, started(info)).setup().get();
        final ListView fields = (ListView) more.findViewById(R.id.list_sub_menu_listview);
        // The test waits for the city row to appear before checking the other fields.
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The row text is label, space, colon, seven spaces and value.
                return rows(fields).contains(more.getString(R.string.ContactInfo_City) + " :       杭州");
            }
        });
        assertTrue(rows(fields).contains(more.getString(R.string.ContactInfo_Sex) + " :       女"));

        MyInfoActivity me = myInfo();
        ((ListView) me.findViewById(R.id.list_sub_menu_listview)).performItemClick(null, 2, 2);
        // Row 2 of the info list starts the detailed profile of the app's own account.
        final MyMoreInfoActivity mine = Robolectric.buildActivity(MyMoreInfoActivity.class, started(me)).setup().get();
        final ListView myFields = (ListView) mine.findViewById(R.id.list_sub_menu_listview);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rows(myFields).contains(mine.getString(R.string.ContactInfo_Sex) + " :       男");
            }
        });
    }

    @Test
    public void aChangedSignatureShowsInAnotherAccountsViewOfMe() throws Exception {
        friendOf("cntaobao30sb", "cntaobao30sa");
        signIn("30sa", "ps");
        MyInfoActivity me = myInfo();
        ListView header = (ListView) me.findViewById(R.id.list_sub_menu_listview);
        // The header row's view is clicked directly, which starts the signature editor.
        header.getAdapter().getView(0, null, header).performClick();
        MyInfoChgSignActivity sign = Robolectric.buildActivity(MyInfoChgSignActivity.class, started(me)).setup().get();
        ((EditText) sign.findViewById(R.id.sign_edit)).setText("back at 5 <maybe>");
        // The screen's own click handler is called with no view to save the signature.
        sign.onClick(null);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The saved signature reaches the current account's accountRemark with its angle
                // brackets intact.
                return "back at 5 <maybe>".equals(AppManager.aliwwInstance.getmCurrentAccount().accountRemark);
            }
        });

        // A fresh binding so the second account signs in from the start.
        bindTheImService();
        final ContactInfoActivity info = contactInfo(talkWith(signIn("30sb", "pr"), 0));
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The sub title ends with a line break followed by the signature.
                return text(info.getWindow().getDecorView(), R.id.contact_info_title_sub_text).endsWith("\nback at 5 <maybe>");
            }
        });

        // signed in again, my own info and its edit field show it
        bindTheImService();
        signIn("30sa", "ps");
        me = myInfo();
        assertTrue(text(me.getWindow().getDecorView(), R.id.contact_info_title_sub_text).endsWith("\nback at 5 <maybe>"));
        header = (ListView) me.findViewById(R.id.list_sub_menu_listview);
        header.getAdapter().getView(0, null, header).performClick();
        sign = Robolectric.buildActivity(MyInfoChgSignActivity.class, started(me)).setup().get();
        assertEquals("back at 5 <maybe>", ((EditText) sign.findViewById(R.id.sign_edit)).getText().toString());
    }

    @Test
    public void allowingNobodyMakesAnotherAccountsAddFail() throws Exception {
        ListTab tab = Robolectric.buildActivity(ListTab.class, started(signIn("30va", "pv"))).setup().get();
        // The menu key on the tab starts the right-hand menu screen.
        tab.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        ListRightMenuActivity menu = Robolectric.buildActivity(ListRightMenuActivity.class, started(tab)).setup().get();
        ((ListView) menu.findViewById(R.id.list_sub_menu_listview)).performItemClick(null, 0, 0);
        Setting setting = Robolectric.buildActivity(Setting.class, started(menu)).setup().get();
        // The preference listener is called directly with 2; mVerifyType changes only once the
        // change has gone through.
        setting.verifyTypePreference.getOnPreferenceChangeListener().onPreferenceChange(setting.verifyTypePreference, "2");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return AppManager.aliwwInstance.getmCurrentAccount().mVerifyType == 2;
            }
        });
        Peer other = new Peer("cntaobao30vb", "pw");
        ContactInfo me = new ContactInfo();
        me.setContactId("cntaobao30va");
        ImReqAddcontactNew add = new ImReqAddcontactNew();
        add.setContact(me);
        other.request(ImReqAddcontactNew.CMD_ID, add);
        // The server refuses the other account's add with return code 9.
        assertEquals(9, PackerCodec.read(ImRspAddcontactNew.class, other.answer).getRetcode());

        // the old client's add fails too, and says why
        bindTheImService();
        signIn("30vc", "pc");
        AddContactActivity adding = Robolectric.buildActivity(AddContactActivity.class).setup().get();
        ((EditText) adding.findViewById(R.id.login_user_name_edittext)).setText("30va");
        adding.findViewById(R.id.add_contact_button).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The latest dialog may be of another kind; it counts only once it holds the info
                // text view with the rejection message.
                Dialog shown = ShadowDialog.getLatestDialog();
                return shown != null && shown.findViewById(R.id.ali_info_dialog_context_text) != null
                        && text(shown.getWindow().getDecorView(), R.id.ali_info_dialog_context_text).contains(LoginErrorParse.userRejectedMessage);
            }
        });
        // The refused contact is not placed in any friend group.
        assertFalse(GroupModel.isFriendGroup(AppManager.aliwwInstance.ParseContactModel("cntaobao30va").groupId));
    }

    @Test
    public void aBlacklistedContactLeavesTheFriends() throws Exception {
        friendOf("cntaobao30ba", "cntaobao30bb");
        ContactInfoActivity info = contactInfo(talkWith(signIn("30ba", "pb"), 0));
        ListView menu = (ListView) info.findViewById(R.id.list_sub_menu_listview);
        // As in the profile test, the position is the index in rows plus one.
        menu.performItemClick(null, 1 + rows(menu).indexOf(info.getString(R.string.LAddToBlack)), 0);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return AppManager.aliwwInstance.mUsers.getUser("cntaobao30bb").isBlack;
            }
        });
        ExpandableListView contacts = Robolectric.buildActivity(ListContactActivity.class).setup().get().expandableListView;
        // The blacklisted contact leaves group 2 and shows first in group 3.
        assertEquals(0, contacts.getExpandableListAdapter().getChildrenCount(2));
        assertEquals("30bb", text(contacts.getExpandableListAdapter().getChildView(3, 0, true, null, contacts), R.id.contact_item_name));
    }

    @Test
    public void addingAnExistingFriendSaysSo() throws Exception {
        friendOf("cntaobao30aa", "cntaobao30ab");
        signIn("30aa", "pa");
        AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.login_user_name_edittext)).setText("30ab");
        add.findViewById(R.id.add_contact_button).performClick();
        // The toast is read straight after the click, without waiting.
        assertEquals("该联系人已经是你的好友，不能再次添加", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsStoreAPreference() throws Exception {
        ListTab tab = Robolectric.buildActivity(ListTab.class, started(signIn("oldgina", "pg"))).setup().get();
        tab.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        ListRightMenuActivity menu = Robolectric.buildActivity(ListRightMenuActivity.class, started(tab)).setup().get();
        ((ListView) menu.findViewById(R.id.list_sub_menu_listview)).performItemClick(null, 0, 0);
        Setting setting = Robolectric.buildActivity(Setting.class, started(menu)).setup().get();
        assertTrue(AppManager.aliwwInstance.mSettingMgr.isSoundNotice());
        // Position 1 of the settings list turns sound notice off, after the assertion above showed
        // it on.
        setting.getListView().performItemClick(null, 1, 1);
        assertFalse(AppManager.aliwwInstance.mSettingMgr.isSoundNotice());
    }

    @Test
    public void aboutAndHelpOpenFromTheSignInMenu() throws Exception {
        LoginActivity login = openSignIn();
        // Menu item 5 of the sign-in screen opens about, and item 4 opens help.
        shadowOf(login).clickMenuItem(5);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started(login)).setup().get();
        assertEquals(about.getString(R.string.LMAbout), about.titleText.getText().toString());
        shadowOf(login).clickMenuItem(4);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, started(login)).setup().get();
        assertEquals(help.getString(R.string.LMHelp), help.titleText.getText().toString());
    }

    static LoginActivity openSignIn() throws Exception {
        WWLauncherActivity launcher = Robolectric.buildActivity(WWLauncherActivity.class).setup().get();
        // The launcher's started intent builds the sign-in screen.
        return Robolectric.buildActivity(LoginActivity.class, started(launcher)).setup().get();
    }

    /** the old launcher opens the old sign-in, which signs the account in */
    static LoginActivity signIn(String name, String password) throws Exception {
        LoginActivity login = openSignIn();
        ((EditText) login.findViewById(R.id.login_user_name_edittext)).setText(name);
        ((EditText) login.findViewById(R.id.login_password_edittext)).setText(password);
        login.findViewById(R.id.login_login_button).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The instance may be null until the sign-in creates it; status 2 is what every
                // caller waits for.
                return AppManager.aliwwInstance != null && AppManager.aliwwInstance.mLoginStatus == 2;
            }
        });
        // the refresh that the sign-in leaves pending runs after a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return login;
    }

    /** an account that holds another as its friend, the friend signed in to the server */
    static Peer friendOf(String owner, String friend) throws Exception {
        // The relation is stored on the server first; the friend then signs in with password p.
        ImServer.getInstance().addContact(owner, friend, null, 0, null);
        return new Peer(friend, "p");
    }

    /** opens the talk with a friend from the contact list */
    static TalkingActivity talkWith(Activity signedIn, int friend) throws Exception {
        ActivityController<ListContactActivity> list = Robolectric.buildActivity(ListContactActivity.class).setup();
        ExpandableListView contacts = list.get().expandableListView;
        // friend is the child index within group 2.
        contacts.getExpandableListAdapter().getChildView(2, friend, true, null, contacts).performClick();
        Intent talk = started(list.get());
        // the contact list's refresh reads the tab screen that holds it, which the host has not
        list.pause().stop().destroy();
        return Robolectric.buildActivity(WWTalkingActivity.class, talk).setup().get();
    }

    /** the talk's title opens the contact's info */
    static ContactInfoActivity contactInfo(TalkingActivity talking) throws Exception {
        talking.findViewById(R.id.list_title_image).performClick();
        ContactInfoActivity info = Robolectric.buildActivity(ContactInfoActivity.class, started(talking)).setup().get();
        // Idling lets the info screen's posted work finish before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return info;
    }

    /** my info, from the head of the contact list */
    static MyInfoActivity myInfo() throws Exception {
        ActivityController<ListContactActivity> list = Robolectric.buildActivity(ListContactActivity.class).setup();
        ExpandableListView contacts = list.get().expandableListView;
        // Clicking group 0's header view starts the app account's own info.
        contacts.getExpandableListAdapter().getGroupView(0, false, null, contacts).performClick();
        Intent info = started(list.get());
        list.pause().stop().destroy();
        return Robolectric.buildActivity(MyInfoActivity.class, info).setup().get();
    }

    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only items that are maps count, read by their text key; others are skipped.
            if (item instanceof Map) {
                rows.add(String.valueOf(((Map) item).get("text")));
            }
        }
        return rows;
    }

    static List<String> bubbles(ListView talk) {
        List<String> bubbles = new ArrayList<String>();
        for (int i = 0; i < talk.getAdapter().getCount(); i++) {
            // Each item is a map whose Msg entry holds the message model, and its body is the text
            // shown.
            bubbles.add(((ContactMessageModel) ((Map) talk.getAdapter().getItem(i)).get("Msg")).body);
        }
        return bubbles;
    }

    static Intent started(final Activity from) throws Exception {
        // Polls until the screen has started an activity; each started intent is taken once, so a
        // second call waits for the next.
        return await(new Callable<Intent>() {
            public Intent call() {
                return shadowOf(from).getNextStartedActivity();
            }
        });
    }

    /** runs the main looper (and its clock) until the condition holds */
    static <T> T await(Callable<T> condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            // Advances the looper clock 100 ms per round for up to 600 rounds, about 60 s of
            // delayed work, with a short real sleep so other threads can deliver.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T value = condition.call();
            // Null and false mean not yet; any other value, such as true or an intent, is
            // returned.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(10);
        }
        fail("condition not met");
        // fail throws, so this return is never reached.
        return null;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** an account on the newer client, whose channel answers each message with a read receipt */
    static class NewClient extends Peer {
        NewClient(String id, String password) throws Exception {
            super(id, password);
        }

        /**
         * Each message push is answered first with a receipt: a type 18 message to the sender
         * under the same message id, holding a received status.
         */
        public void push(int cmdId, byte[] body, long msgId) {
            if (cmdId == ImNtfImmessage.CMD_ID) {
                ImNtfImmessage ntf = PackerCodec.read(ImNtfImmessage.class, body);
                MsgStatus status = new MsgStatus();
                status.setStatus(WXType.WXMsgState.received.getValue());
                MsgAck ack = new MsgAck();
                ack.setMessage(status.packData());
                ImReqSendimmessage receipt = new ImReqSendimmessage();
                receipt.setMsgId(ntf.getMsgId());
                receipt.setTargetId(ntf.getSendId());
                receipt.setMsgType((byte) 18);
                receipt.setMessage(ack.packData());
                // The receipt is sent without waiting for a reply, and the push is then handled as
                // for any Peer.
                ImServer.getInstance().request(id, ImReqSendimmessage.CMD_ID, PackerCodec.pack(receipt), null);
            }
            super.push(cmdId, body, msgId);
        }
    }

    /** another account, signed in to the IM server directly */
    static class Peer implements ImServer.Client {
        final String id;
        final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
        /**
         * The body of the last successful request, read by the caller after request returns.
         */
        byte[] answer;

        Peer(String id, String password) throws Exception {
            this.id = id;
            ImServer.getInstance().login(id, password, this);
            // Blocks up to 10 s for login success; a failure queues fail and its code instead, and
            // the check fails.
            assertEquals("login", events.poll(10, TimeUnit.SECONDS));
        }

        public void loginSuccess(String account, String nick, String token, long serverTime, String address) {
            events.add("login");
        }

        public void loginFail(String account, int code, String reason) {
            events.add("fail " + code);
        }

        public void push(int cmdId, byte[] body, long msgId) {
            // Only message pushes are queued; other pushes are ignored.
            if (cmdId != ImNtfImmessage.CMD_ID) {
                return;
            }
            ImNtfImmessage ntf = PackerCodec.read(ImNtfImmessage.class, body);
            // Only the first item of the body is read, and its bytes are decoded with the
            // platform's default charset.
            MsgItem item = (MsgItem) PackerCodec.read(MessageBody.class, ntf.getMessage()).getMessageList().get(0);
            events.add(ntf.getSendId() + ": " + new String(item.getData()));
        }

        void request(int cmdId, Object req) throws Exception {
            ImServer.getInstance().request(id, cmdId, PackerCodec.pack(req), new ImServer.Reply() {
                public void success(byte[] body) {
                    answer = body;
                    events.add("ok");
                }

                public void fail(int code) {
                    events.add("fail " + code);
                }
            });
            // Blocks up to 10 s for the reply; a failure or a timeout fails the test.
            assertEquals("ok", events.poll(10, TimeUnit.SECONDS));
        }

        void send(String to, String text) throws Exception {
            request(ImReqSendimmessage.CMD_ID, text(to, text));
        }

        /** a text that goes without waiting for the server's answer */
        void write(String to, String text) throws Exception {
            // Sends the same packet as send but passes no reply handler, so nothing is queued for
            // it.
            ImServer.getInstance().request(id, ImReqSendimmessage.CMD_ID, PackerCodec.pack(text(to, text)), null);
        }

        static ImReqSendimmessage text(String to, String text) throws Exception {
            MsgItem item = new MsgItem();
            // The text becomes the single item of a message body, packed into the request's
            // message field.
            item.setData(text.getBytes("UTF-8"));
            ArrayList<MsgItem> items = new ArrayList<MsgItem>();
            items.add(item);
            MessageBody body = new MessageBody();
            body.setMessageList(items);
            ImReqSendimmessage req = new ImReqSendimmessage();
            req.setTargetId(to);
            req.setMessage(PackerCodec.pack(body));
            return req;
        }
    }
}
