package com.alibaba.mobileim.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.imserver.ImServer;
import com.alibaba.mobileim.imserver.PackerCodec;
import com.alibaba.mobileim.itfpack.MimscPacker.ContactInfo;
import com.alibaba.mobileim.itfpack.MimscPacker.ImNtfImmessage;
import com.alibaba.mobileim.itfpack.MimscPacker.ImReqAddcontactNew;
import com.alibaba.mobileim.itfpack.MimscPacker.ImReqSendimmessage;
import com.alibaba.mobileim.itfpack.MimscPacker.MessageBody;
import com.alibaba.mobileim.itfpack.MimscPacker.MsgItem;
import com.alibaba.mobileim.model.AppManager;
import com.aliyun.mobile.imservice.IMService;

import java.time.Duration;
import java.util.ArrayList;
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
        Intent intent = new Intent(IMService.class.getName()).setPackage(app.getPackageName());
        IMService service = Robolectric.setupService(IMService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, IMService.class), service.onBind(intent));
        AppManager.Exit();
    }

    @Test
    public void launcherSignsInThroughTheOldService() throws Exception {
        LoginActivity login = signIn("oldalice", "pa");
        assertEquals(ListTab.class.getName(), started(login).getComponent().getClassName());
        assertEquals(ImServer.LOGINED, ImServer.getInstance().loginState("cntaobaooldalice"));
        assertEquals(2, AppManager.aliwwInstance.mLoginStatus);
    }

    @Test
    public void recentAndContactListsShowWhatTheServerHolds() throws Exception {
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
        assertEquals(1, contacts.getExpandableListAdapter().getChildrenCount(2));
        assertEquals("oldbob", text(contacts.getExpandableListAdapter().getChildView(2, 0, true, null, contacts), R.id.contact_item_name));
        ListView recents = (ListView) Robolectric.buildActivity(ListRecentActivity.class).setup().get()
                .findViewById(R.id.list_talkingrecent_list);
        assertEquals(1, recents.getAdapter().getCount());
        View row = recents.getAdapter().getView(0, null, recents);
        assertEquals("oldcarol", text(row, R.id.contact_item_name));
        assertEquals("hello dave", text(row, R.id.contact_item_info));
    }

    @Test
    public void talkingScreenSendsATextThatTheOtherAccountReceives() throws Exception {
        ImServer.getInstance().addAccount("cntaobaoolderin", "pe", "olderin");
        Peer frank = new Peer("cntaobaooldfrank", "pf");
        frank.send("cntaobaoolderin", "hi erin");
        signIn("olderin", "pe");
        ListRecentActivity recent = Robolectric.buildActivity(ListRecentActivity.class).setup().get();
        ((ListView) recent.findViewById(R.id.list_talkingrecent_list)).performItemClick(null, 0, 0);
        TalkingActivity talking = Robolectric.buildActivity(WWTalkingActivity.class, started(recent)).setup().get();
        ((EditText) talking.findViewById(R.id.EditText_talk)).setText("hello frank");
        talking.findViewById(R.id.Button_talk).performClick();
        String received = frank.events.poll(10, TimeUnit.SECONDS);
        assertTrue(received, received.startsWith("cntaobaoolderin: ") && received.endsWith("hello frank"));
    }

    @Test
    public void settingsStoreAPreference() throws Exception {
        ListTab tab = Robolectric.buildActivity(ListTab.class, started(signIn("oldgina", "pg"))).setup().get();
        tab.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        ListRightMenuActivity menu = Robolectric.buildActivity(ListRightMenuActivity.class, started(tab)).setup().get();
        ((ListView) menu.findViewById(R.id.list_sub_menu_listview)).performItemClick(null, 0, 0);
        Setting setting = Robolectric.buildActivity(Setting.class, started(menu)).setup().get();
        assertTrue(AppManager.aliwwInstance.mSettingMgr.isSoundNotice());
        setting.getListView().performItemClick(null, 1, 1);
        assertFalse(AppManager.aliwwInstance.mSettingMgr.isSoundNotice());
    }

    @Test
    public void aboutAndHelpOpenFromTheSignInMenu() throws Exception {
        LoginActivity login = openSignIn();
        shadowOf(login).clickMenuItem(5);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started(login)).setup().get();
        assertEquals(about.getString(R.string.LMAbout), about.titleText.getText().toString());
        shadowOf(login).clickMenuItem(4);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, started(login)).setup().get();
        assertEquals(help.getString(R.string.LMHelp), help.titleText.getText().toString());
    }

    static LoginActivity openSignIn() throws Exception {
        WWLauncherActivity launcher = Robolectric.buildActivity(WWLauncherActivity.class).setup().get();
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
                return AppManager.aliwwInstance != null && AppManager.aliwwInstance.mLoginStatus == 2;
            }
        });
        // the refresh that the sign-in leaves pending runs after a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return login;
    }

    static Intent started(final Activity from) throws Exception {
        return await(new Callable<Intent>() {
            public Intent call() {
                return shadowOf(from).getNextStartedActivity();
            }
        });
    }

    /** runs the main looper (and its clock) until the condition holds */
    static <T> T await(Callable<T> condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(10);
        }
        fail("condition not met");
        return null;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** another account, signed in to the IM server directly */
    static class Peer implements ImServer.Client {
        final String id;
        final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

        Peer(String id, String password) throws Exception {
            this.id = id;
            ImServer.getInstance().login(id, password, this);
            assertEquals("login", events.poll(10, TimeUnit.SECONDS));
        }

        public void loginSuccess(String account, String nick, String token, long serverTime, String address) {
            events.add("login");
        }

        public void loginFail(String account, int code, String reason) {
            events.add("fail " + code);
        }

        public void push(int cmdId, byte[] body, long msgId) {
            if (cmdId != ImNtfImmessage.CMD_ID) {
                return;
            }
            ImNtfImmessage ntf = PackerCodec.read(ImNtfImmessage.class, body);
            MsgItem item = (MsgItem) PackerCodec.read(MessageBody.class, ntf.getMessage()).getMessageList().get(0);
            events.add(ntf.getSendId() + ": " + new String(item.getData()));
        }

        void request(int cmdId, Object req) throws Exception {
            ImServer.getInstance().request(id, cmdId, PackerCodec.pack(req), new ImServer.Reply() {
                public void success(byte[] body) {
                    events.add("ok");
                }

                public void fail(int code) {
                    events.add("fail " + code);
                }
            });
            assertEquals("ok", events.poll(10, TimeUnit.SECONDS));
        }

        void send(String to, String text) throws Exception {
            MsgItem item = new MsgItem();
            item.setData(text.getBytes("UTF-8"));
            ArrayList<MsgItem> items = new ArrayList<MsgItem>();
            items.add(item);
            MessageBody body = new MessageBody();
            body.setMessageList(items);
            ImReqSendimmessage req = new ImReqSendimmessage();
            req.setTargetId(to);
            req.setMessage(PackerCodec.pack(body));
            request(ImReqSendimmessage.CMD_ID, req);
        }
    }
}
