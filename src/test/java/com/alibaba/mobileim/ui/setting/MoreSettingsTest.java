/*
 * Drives the settings screens of the "me" tab against the IM and HTTP API servers. Each test signs
 * in through SignedIn, opens the real activities with Robolectric, clicks through them and then
 * reads the result back from the account, the server or a freshly built screen. Asynchronous
 * server replies are collected by Recorder into the results queue, which tests poll with a
 * 15-second timeout. The helpers cover adding a contact as another account, setting a picker time,
 * binding a phone with the code read from the latest toast, opening the subscription screen, and
 * collecting a view tree's texts.
 */
package com.alibaba.mobileim.ui.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ali.user.mobile.login.ui.UserLoginActivity;
import com.alibaba.mobileim.ChatScreensTest;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.SignedIn;
import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.SocketChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.contact.IProfileContact;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.submsg.MsgConfigManager;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.imserver.HttpApiServer;
import com.alibaba.mobileim.imserver.ImServer;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspAddcontactNew;
import com.alibaba.mobileim.ui.contact.BlacklistActivity;
import com.alibaba.mobileim.ui.contact.ContactsActivity;
import com.alibaba.mobileim.ui.contact.FriendAddActivity;
import com.alibaba.mobileim.RegisterActivity;
import com.alibaba.mobileim.TermsAgreeActivity;
import com.alibaba.mobileim.ui.login.TermsActivity;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.wxlib.config.StorageConstant;
import com.taobao.qui.component.menuitem.CoMenuSwitchView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings of the "me" tab: friend verify, the no-disturb time, subscription messages, binding a
 * phone and the phone contacts, the terms pages and the avatar.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreSettingsTest {

    /**
     * Filled by Recorder callbacks and read by the test that issued the request; JUnit builds a
     * new instance for each test, so every test starts with an empty queue.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();

    @BeforeClass
    public static void startServer() throws Exception {
        HttpApiServer.start();
    }

    @Test
    public void friendVerifyFromThePrivacyScreenIsStoredAndAsksAddersToVerify() throws Exception {
        final IWangXinAccount account = SignedIn.app("26verify", "pw");
        EgoAccount adder = SignedIn.channel("cnhhupan26adder", "pw");
        SettingPrivacyActivity privacy = Robolectric.buildActivity(SettingPrivacyActivity.class).setup().get();
        CoMenuSwitchView verify = (CoMenuSwitchView) privacy.findViewById(R.id.setting_friend_verify_layout);
        // The switch starts off, so the first click is the one that turns verification on.
        assertFalse(verify.isChecked());

        verify.performClick();
        SignedIn.waitFor(() -> account.isContactAddNeedVerify());
        assertTrue(verify.isChecked());
        // Code 5 from the IM server tells the adder to verify first.
        assertEquals(5, add(adder));

        Thread.sleep(1000); // the screen takes one click a second
        verify.performClick();
        SignedIn.waitFor(() -> !account.isContactAddNeedVerify());
        assertFalse(verify.isChecked());
        // With verification off the same add gets code 0 back.
        assertEquals(0, add(adder));
    }

    @Test
    public void chosenNoDisturbPeriodShowsOnTheRemindScreen() throws Exception {
        SignedIn.app("26remind", "pw");
        Activity remind = Robolectric.buildActivity(SettingNewMsgRemindActivity.class).setup().get();
        remind.findViewById(R.id.setting_no_disturb_view).performClick();
        Activity time = Robolectric.buildActivity(SettingNewMsgRemindTimeActivity.class,
                shadowOf(remind).getNextStartedActivity()).setup().get();
        time.findViewById(R.id.setting_time_interval_layout).performClick();
        Activity picker = Robolectric.buildActivity(SettingNewMsgRemindTimePickerActivity.class,
                shadowOf(time).getNextStartedActivity()).setup().get();
        // The end time is earlier than the start, so the period runs into the next day, and the
        // remind screen marks the end time as falling on the following day.
        pick(picker, R.id.setting_start_time_layout, 22, 30);
        pick(picker, R.id.setting_end_time_layout, 7, 15);
        picker.findViewById(R.id.title_button).performClick();
        ShadowLooper.idleMainLooper();
        // The save button finishes the picker once the posted work has run.
        assertTrue(picker.isFinishing());

        // A new remind screen reads the stored period, so the check covers what was saved and not
        // the old screen's state.
        remind = Robolectric.buildActivity(SettingNewMsgRemindActivity.class).setup().get();
        assertTrue(texts(remind.findViewById(R.id.setting_no_disturb_view)).contains("22:30-次日07:15"));
    }

    @Test
    public void aBuyersSettingsShowTheSubscriptionKindsOfTheFirstSignInAndAChangeIsKept() throws Exception {
        // The account is created with identity 1 before it signs in, since the subscription screen
        // is opened only once the account reports that identity.
        ImServer.getInstance().addAccount("cnhhupan26submsg", null, "26submsg");
        HttpApiServer.getInstance().setIdentity("cnhhupan26submsg", 1);
        final IWangXinAccount account = SignedIn.app("26submsg", "pw");
        final ListView list = kinds(subscriptionKinds(account));
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("淘宝活动"));

        // the first is not subscribed, the second is
        list.getAdapter().getView(0, null, list).findViewById(R.id.sub_msg_config_info_layout).performClick();
        list.getAdapter().getView(1, null, list).findViewById(R.id.sub_msg_config_info_layout).performClick();
        SignedIn.waitFor(() -> MsgConfigManager.getInstance().querySubMsgConfigById(1).isSubscribed
                && !MsgConfigManager.getInstance().querySubMsgConfigById(2).isSubscribed);
        // Reads the kinds back from the server, so the change is checked as stored there and not
        // only in the local manager.
        HttpChannel.getInstance().asyncGetSubMsgInfo(account.getWXContext(), new Recorder());
        JSONArray kinds = new JSONObject((String) results.poll(15, TimeUnit.SECONDS)).getJSONArray("configs");
        assertTrue(kinds.getJSONObject(0).getBoolean("subscribed"));
        assertFalse(kinds.getJSONObject(1).getBoolean("subscribed"));
    }

    @Test
    public void subscriptionKindsShowOnceAfterSigningInAgainAndAfterAnotherAccount() throws Exception {
        for (String nick : new String[] {"43submsg", "43submsgb"}) {
            ImServer.getInstance().addAccount("cnhhupan" + nick, null, nick);
            HttpApiServer.getInstance().setIdentity("cnhhupan" + nick, 1);
        }
        // Each sign-in must list exactly three kinds: first login, login again after logout,
        // another account, then the first again.
        assertEquals(3, kindsSeen(SignedIn.app("43submsg", "pw")));

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Logout asks for confirmation; the test accepts it and waits for the login screen before
        // signing in again.
        settings.findViewById(R.id.setting_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedIn.started(UserLoginActivity.class);
        assertEquals(3, kindsSeen(SignedIn.app("43submsg", "pw")));

        assertEquals(3, kindsSeen(SignedIn.app("43submsgb", "pw")));
        assertEquals(3, kindsSeen(SignedIn.app("43submsg", "pw")));
    }

    /** the number of kinds that the subscription screen lists; then the user leaves it */
    private static int kindsSeen(IWangXinAccount account) throws Exception {
        ActivityController<SubMsgConfigActivity> config = subscriptionKinds(account);
        int count = kinds(config).getAdapter().getCount();
        // The screen is left with back and then taken through its whole lifecycle, so the next
        // opening starts from a new instance.
        config.get().onBackPressed();
        config.pause().stop().destroy();
        return count;
    }

    /** the subscription screen, as the settings' row opens it once the sign-in has fetched the kinds, listing them */
    private static ActivityController<SubMsgConfigActivity> subscriptionKinds(final IWangXinAccount account) throws Exception {
        // The settings row is present only after the sign-in has set the
        // "<lid>_setting_submsg_show" preference and the account's identity is 1, so the helper
        // waits for both.
        SignedIn.waitFor(() -> PrefsTools.getBooleanPrefs(RuntimeEnvironment.getApplication(),
                account.getLid() + "_setting_submsg_show", false) && account.getUserIdentity() == 1);
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View row = ChatScreensTest.itemWithText(settings.getWindow().getDecorView(),
                settings.getString(R.string.setting_subscribe_msg));
        assertNotNull(row);
        row.performClick();
        // SignedIn.started returns the intent the row started, from which the subscription screen
        // is built.
        final ActivityController<SubMsgConfigActivity> config = Robolectric.buildActivity(SubMsgConfigActivity.class,
                SignedIn.started(SubMsgConfigActivity.class)).setup();
        // The list gets its adapter asynchronously, once the kinds are loaded.
        SignedIn.waitFor(() -> kinds(config).getAdapter() != null);
        return config;
    }

    private static ListView kinds(ActivityController<SubMsgConfigActivity> config) {
        return (ListView) config.get().findViewById(R.id.sub_msg_config_setting_layout);
    }

    @Test
    public void phoneBoundWithTheCodeShownListsAnotherAccountThatBoundOneOfThePhonesNumbers() throws Exception {
        IWangXinAccount bob = SignedIn.app("26phoneb", "pw");
        Activity bind = bindPhone("13900002601");
        // a wrong code is refused
        ((EditText) bind.findViewById(R.id.code)).setText("000000".equals(code()) ? "111111" : "000000");
        bind.findViewById(R.id.title_button).performClick();
        SignedIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "验证码错误".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The refused code must leave the account without a phone.
        assertTrue(bob.getPhone() == null || bob.getPhone().isEmpty());
        ((EditText) bind.findViewById(R.id.code)).setText(code());
        bind.findViewById(R.id.title_button).performClick();
        SignedIn.waitFor(() -> "13900002601".equals(bob.getPhone()));

        IWangXinAccount amy = SignedIn.app("26phonea", "pw");
        bindPhoneOk(amy, "13900002602");
        // The contacts screen reads its numbers from PhoneBook, registered under the system
        // contacts authority.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        Activity add = Robolectric.buildActivity(FriendAddActivity.class).setup().get();
        add.findViewById(R.id.find_contact).performClick();
        Activity contacts = Robolectric.buildActivity(ContactsActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
        // reading the phone book is allowed
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final ListView list = (ListView) contacts.findViewById(R.id.listview);
        final List<String> ids = new ArrayList<String>();
        // The list is rebuilt as matches arrive, so ids are collected again on each poll until the
        // first account appears.
        SignedIn.waitFor(() -> {
            ids.clear();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof IWxContact) {
                    ids.add(((IWxContact) item).getLid());
                }
            }
            // The phone book holds that account's number with spaces, so finding it requires the
            // number to match once the spaces are ignored.
            return ids.contains("cnhhupan26phoneb");
        });
        // Only one row is an account; the stranger's number belongs to no account, yet the list
        // has two rows in all.
        assertEquals(1, ids.size());
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void termsPagesShowTheirText() throws Exception {
        SignedIn.app("26terms", "pw");
        // The terms link on the bind screen and the one on the register screen open different
        // activities, and each page's text must contain the terms word.
        Activity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        bind.findViewById(R.id.terms).performClick();
        Activity terms = Robolectric.buildActivity(TermsActivity.class, shadowOf(bind).getNextStartedActivity()).setup().get();
        assertTrue(((TextView) terms.findViewById(R.id.text)).getText().toString().contains("协议"));

        // the register page of the sign-in screen
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.terms).performClick();
        Activity agree = Robolectric.buildActivity(TermsAgreeActivity.class, shadowOf(register).getNextStartedActivity()).setup().get();
        assertTrue(((TextView) agree.findViewById(R.id.text)).getText().toString().contains("协议"));
    }

    @Test
    public void newAvatarIsSeenInAnotherAccountsViewOfTheProfile() throws Exception {
        final IWangXinAccount account = SignedIn.app("26avatar", "pw");
        Activity self = Robolectric.buildActivity(TaoWorldActivity.class).setup().get();
        // the cropped picture, as the crop screen leaves it
        Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff3366cc);
        // The crop step's output is stood in for by a 64x64 JPEG written to the name the profile
        // screen reads after cropping.
        try (FileOutputStream out = new FileOutputStream(new File(StorageConstant.getFilePath(), "avator_tmp"))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Request code 87 with RESULT_OK makes the screen upload that file; the avatar path turns
        // into an http URL once the upload is done.
        shadowOf(self).callOnActivityResult(87, Activity.RESULT_OK, new Intent());
        SignedIn.waitFor(() -> account.getAvatarPath() != null && account.getAvatarPath().startsWith("http://"));
        // The local copy is saved under "<lid>_avator.jpg"; its bytes are what another account
        // must download.
        byte[] saved = Files.readAllBytes(new File(StorageConstant.getFilePath(), account.getLid() + "_avator.jpg").toPath());

        EgoAccount other = SignedIn.channel("cnhhupan26viewer", "pw");
        HttpChannel.getInstance().asyncContactProfile(other, account.getLid(), new Recorder());
        String avatar = ((IProfileContact) results.poll(15, TimeUnit.SECONDS)).getAvatarUrl();
        // The other account fetches the profile over HTTP, and the avatar URL must serve the same
        // bytes as the local copy.
        assertArrayEquals(saved, HttpChannel.getInstance().syncRequestResource(avatar));
    }

    @Test
    public void aClosedBlacklistScreenNoLongerTakesInAContactBlockedLater() throws Exception {
        // The contact is added with group 0 and an empty group name.
        ImServer.getInstance().addContact("cnhhupanblockowner", "cnhhupanblockfriend", "blockfriend", 0, "");
        IWangXinAccount account = SignedIn.app("blockowner", "pw");
        ActivityController<BlacklistActivity> blacklist = Robolectric.buildActivity(BlacklistActivity.class).setup();
        ListView list = (ListView) blacklist.get().findViewById(R.id.listview);
        // The list is taken before the screen is destroyed, so it can be checked after the screen
        // is gone.
        blacklist.pause().stop().destroy();
        account.getContactManager().blockContact("cnhhupanblockfriend", new Recorder());
        SignedIn.waitFor(() -> !results.isEmpty());
        assertEquals("done", results.poll());
        // Posted work is run only after the sleep, so the manager's listener notification runs
        // while the screen is already destroyed.
        Thread.sleep(500); // the manager tells its listeners in a post after the answer
        ShadowLooper.idleMainLooper();
        assertEquals(1, account.getContactManager().getContacts(1).size());
        // The manager's kind-1 list now holds the contact, while the destroyed screen's list stays
        // empty.
        assertEquals(0, list.getAdapter().getCount());
    }

    /** the other account adds the signed-in one: the IM server's answer code (5: verify first) */
    private int add(EgoAccount adder) throws Exception {
        // The target lid comes from signing in as the same user again, so the adder always targets
        // the account the verify test uses.
        SocketChannel.getInstance().addContact(adder, new Recorder(), SignedIn.app("26verify", "pw").getLid(), "", "",
                WXType.WXAddContactType.normal, "", 10);
        return ((ImRspAddcontactNew) results.poll(15, TimeUnit.SECONDS)).getRetcode();
    }

    private static void pick(Activity picker, int row, int hour, int minute) {
        picker.findViewById(row).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The time is set on the dialog itself and confirmed with its positive button, as a user
        // would.
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** the binding screens, as the contacts screen opens them, up to the code's screen */
    private static Activity bindPhone(String number) throws Exception {
        // Resets the toasts so code() sees only the toast this request produces, not one left from
        // an earlier binding.
        ShadowToast.reset();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindPhoneActivity.class);
        // This action opens the bind screen in the mode the contacts screen uses.
        intent.setAction("action_bind_phone");
        final Activity bind = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();
        ((EditText) bind.findViewById(R.id.phoneNumber)).setText(number);
        ((android.widget.CheckBox) bind.findViewById(R.id.termsCheck)).setChecked(true);
        bind.findViewById(R.id.title_button).performClick();
        Intent confirm = SignedIn.started(BindPhoneConfirmActivity.class);
        // Waits for the code's toast before building the confirm screen, so callers can type
        // code() at once.
        SignedIn.waitFor(() -> code() != null);
        return Robolectric.buildActivity(BindPhoneConfirmActivity.class, confirm).setup().get();
    }

    private static void bindPhoneOk(final IWangXinAccount account, final String number) throws Exception {
        Activity bind = bindPhone(number);
        ((EditText) bind.findViewById(R.id.code)).setText(code());
        bind.findViewById(R.id.title_button).performClick();
        SignedIn.waitFor(() -> number.equals(account.getPhone()));
    }

    /** the code that the text message shows on the device */
    private static String code() {
        String toast = ShadowToast.getTextOfLatestToast();
        // Returns the text after the fixed prefix, e.g. a toast of the prefix followed by 123456
        // gives "123456"; it returns null with no toast or any other text.
        return toast != null && toast.startsWith("短信验证码：") ? toast.substring("短信验证码：".length()) : null;
    }

    /**
     * Depth-first: the view's own text comes first, then each child's texts in child order.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** the phone book: the other account's number and a stranger's */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone._ID,
                    ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME});
            cursor.addRow(new Object[] {1, "139 0000 2601", "Bob"});
            cursor.addRow(new Object[] {2, "13900002699", "Stranger"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Non-static, so every callback writes into the owning test's results queue.
     */
    private class Recorder implements IWxCallback {
        public void onSuccess(Object... result) {
            // The first result is queued, or "done" when there is none or it is null, so a
            // result-less success can still be waited for.
            results.add(result.length > 0 && result[0] != null ? result[0] : "done");
        }

        public void onError(int code, String info) {
            // Errors are queued as "error <code>", so a test waiting for a typed result fails on
            // the cast instead of hanging.
            results.add("error " + code);
        }

        public void onProgress(int progress) {
        }
    }
}
