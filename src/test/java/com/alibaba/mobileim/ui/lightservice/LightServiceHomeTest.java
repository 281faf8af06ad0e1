/*
 * Drives the light service's home and the screens it leads to under Robolectric. Each test signs
 * in through signIn, then seeds activities, enrolments and audits by calling the mtop gateway
 * directly as a named user. It starts screens with start, clicks their views, and waits with
 * waitFor, which idles the main looper and sleeps until a condition holds. Screens are checked by
 * the texts their views show, collected by texts and searched depth first by listWith, rowOf and
 * find. Intents a screen starts are read back from its shadow and started by hand, and results are
 * returned with receiveResult. The After hook empties the home's card cache between tests.
 */
package com.alibaba.mobileim.ui.lightservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ali.user.mobile.login.LoginService;
import com.ali.user.mobile.login.LoginType;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.SignedIn;
import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.SocketChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.plugin.action.ActionUtils;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.lightservice.LightServiceManager;
import com.alibaba.mobileim.gingko.presenter.lightservice.LsCardPresenter;
import com.alibaba.mobileim.lib.presenter.conversation.Conversation;
import com.alibaba.mobileim.ui.lightservice.editactivity.LsActivityEditActivity;
import com.alibaba.mobileim.utility.PrefsTools;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import mtopsdk.gateway.MtopGateway;
import mtopsdk.xstate.XState;

/**
 * The light service from its home: the map of the activity editor, feedback after an activity,
 * the activity's chatting group, and the home's title and menu. Organisers publish at the gateway
 * as from their own devices.
 */
@RunWith(RobolectricTestRunner.class)
public class LightServiceHomeTest {

    /**
     * The account that plays the other side of each test: it publishes, audits enrolments, and
     * reads details and feedback at the gateway. The chat test also signs it into the channel with
     * SignedIn.channel.
     */
    private static final String ORGANISER = "cnhhupanls29organiser";

    @Test
    public void placePickedOnTheMapIsSavedWithTheActivity() throws Exception {
        signIn();
        // Published as the signed-in user so the editor opens an activity of their own; publish
        // adds times on 1 May 2030.
        final String id = publish(XState.getUserId(), new JSONObject().put("title", "Pottery 29").put("venue", venue("1 Lake Road"))
                .put("quantity", new JSONObject().put("max", 12)).put("tel", "13800000029"), "2030");
        final Activity edit = start(new Intent(RuntimeEnvironment.getApplication(), LsActivityEditActivity.class)
                .putExtra(LsActivityEditActivity.ACTIVITY_ID, id));
        final TextView address = (TextView) edit.findViewById(R.id.activity_address_content);
        // Waits until the loaded address shows, so the click below acts on the activity's own data
        // and not on an empty form.
        waitFor(() -> address.getText().toString().equals("1 Lake Road"));
        address.performClick();
        // The click only records the map's intent on the editor's shadow; the map is started by
        // hand and its result is passed back below.
        Intent toMap = shadowOf(edit).getNextStartedActivity();
        final Activity map = start(toMap);
        ((EditText) map.findViewById(R.id.address_input)).setText("9 Hill Street");
        map.findViewById(R.id.title_button).performClick();
        waitFor(() -> map.isFinishing());
        // Hands the map's result code and intent to the editor, as onActivityResult would receive
        // them; the address field should then show the street typed on the map.
        shadowOf(edit).receiveResult(toMap, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals("9 Hill Street", address.getText().toString());

        edit.findViewById(R.id.title_button).performClick();
        waitFor(() -> edit.isFinishing());
        // The latest toast is the failure message, so a save that leaves the editor open reports
        // why.
        assertTrue(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), edit.isFinishing());
        JSONObject baseInfo = detail(id).getJSONObject("baseInfo");
        // baseInfo.location holds the place as a JSON string, hence the second parse.
        assertEquals("9 Hill Street", new JSONObject(baseInfo.getString("location")).getString("address"));
        // Throws, and so fails the test, unless the saved place has a latitude that parses as a
        // number.
        Double.parseDouble(baseInfo.getJSONObject("lbsLocation").getString("lat"));
    }

    @Test
    public void certificateCourseWithoutAClassSizeIsSaved() throws Exception {
        signIn();
        // Published straight at the gateway rather than through publish, which always sends
        // timeType 0 and a same-day slot. This item has timeType 1, runs from May into June, and
        // has no quantity block.
        String id = gateway("mtop.taobao.sell.ilife.publish", new JSONObject().put("jsonItem", new JSONObject().put("title", "Tea course 29")
                .put("venue", venue("3 Tea Lane")).put("tel", "13800000029").put("time", new JSONObject().put("start", "2030-05-01 10:00:00")
                .put("end", "2030-06-01 12:00:00").put("buyLimit", "2030-04-30 10:00:00").put("timeType", 1)).toString()), XState.getUserId())
                .getJSONObject("data").getString("itemId");
        final Activity edit = start(new Intent(RuntimeEnvironment.getApplication(), LsActivityEditActivity.class)
                .putExtra(LsActivityEditActivity.ACTIVITY_ID, id));
        final TextView address = (TextView) edit.findViewById(R.id.activity_address_content);
        // The address only shows once the editor has loaded the course; saving earlier would save
        // an unloaded form.
        waitFor(() -> address.getText().toString().equals("3 Tea Lane"));

        edit.findViewById(R.id.title_button).performClick();
        waitFor(() -> edit.isFinishing());
        assertTrue(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), edit.isFinishing());
    }

    @Test
    public void afterAnActivityEndsTheBuyerConfirmsAttendingAndWritesFeedback() throws Exception {
        signIn();
        // Held in 2020, so the activity is already over when the order is opened.
        String id = publish(ORGANISER, new JSONObject().put("title", "Old town walk 29"), "2020");
        String record = enrol(id);
        // The action URL starts the order screen on the application, so its intent is taken from
        // the application's shadow and not from an activity's.
        ActionUtils.callSingleAction(RuntimeEnvironment.getApplication(), "wangwang://lightservice/openOrderDetail?recordId=" + record);
        Activity order = start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        waitForText(order, "我已参加");
        // The cancel label that enrolmentCancelledFromItsOrder waits for must be gone once the
        // activity is over.
        assertFalse(texts(order.getWindow().getDecorView()).contains("取消报名"));
        order.findViewById(R.id.button_left).performClick();
        // button_left asks for confirmation first; the dialog's positive button carries the
        // attendance through.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForText(order, "添加感想");
        // After the confirmation the same button opens the feedback editor instead.
        order.findViewById(R.id.button_left).performClick();
        Activity feedback = start(shadowOf(order).getNextStartedActivity());
        feedback.findViewById(R.id.image_add).performClick();
        // image_add opens a popup, and its choose_photo entry starts a picker whose intent is
        // answered below.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.choose_photo).performClick();
        // Writes an 8x8 PNG into the cache directory, so the picked path names a real file that
        // can be decoded.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lanes29.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(picture.getPath());
        // Answers the picker as it would answer: RESULT_OK, with the paths under "result_list".
        shadowOf(feedback).receiveResult(shadowOf(feedback).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("result_list", picked));
        ((EditText) feedback.findViewById(R.id.image_description)).setText("Narrow lanes, great guide");
        feedback.findViewById(R.id.title_button).performClick();
        waitFor(() -> feedback.isFinishing());
        // Read as ORGANISER, the owner of the activity the feedback is for.
        assertTrue(gateway("mtop.taobao.ilife.feedback.list", new JSONObject().put("activityId", id), ORGANISER)
                .toString().contains("great guide"));
    }

    @Test
    public void buyerConfirmsOnlyAnApprovedEnrolmentOfTheirOwn() throws Exception {
        signIn();
        // Published with audit set to "1", so the enrolment below waits on the organiser's audit.
        String id = publish(ORGANISER, new JSONObject().put("title", "Night hike 29").put("audit", "1"), "2020");
        String record = enrol(id);
        JSONObject confirm = new JSONObject().put("recordId", record);
        // Confirming before the audit is refused with FAIL_BIZ.
        assertTrue(gateway("mtop.taobao.ilife.trade.pay.confirm", confirm, XState.getUserId()).toString().contains("FAIL_BIZ"));
        // tradeRecordIds is sent as a JSON array written as text, e.g. "[42]" for record 42.
        gateway("mtop.taobao.ilife.artist.candidate.audit", new JSONObject().put("tradeRecordIds", "[" + record + "]").put("type", 2), ORGANISER);
        // The organiser cannot confirm a record that is the buyer's; only the buyer's own call
        // below succeeds.
        assertTrue(gateway("mtop.taobao.ilife.trade.pay.confirm", confirm, ORGANISER).toString().contains("FAIL_BIZ"));
        assertTrue(gateway("mtop.taobao.ilife.trade.pay.confirm", confirm, XState.getUserId()).toString().contains("SUCCESS"));
        // The record's userStatus after a successful confirmation is expected to be "11".
        assertEquals("11", gateway("mtop.taobao.ilife.trade.detail", new JSONObject().put("recordId", record), XState.getUserId())
                .getJSONObject("data").getJSONObject("data").getString("userStatus"));
    }

    @Test
    public void approvedMemberFindsTheActivitysGroupAndChatsInIt() throws Exception {
        signIn();
        String id = publish(ORGANISER, new JSONObject().put("title", "Choir 29").put("audit", "1"), "2030");
        String record = enrol(id);
        // Before the audit, the group list the signed-in user sees does not name the activity.
        assertFalse(gateway("mtop.taobao.ilife.tribe.list", new JSONObject(), XState.getUserId()).toString().contains("Choir 29"));
        gateway("mtop.taobao.ilife.artist.candidate.audit", new JSONObject().put("tradeRecordIds", "[" + record + "]").put("type", 2), ORGANISER);
        Activity home = home();
        // the home's list loads before its menu is used, as a user sees it
        waitForRow(home, "Choir 29");
        // With the row present the home has finished loading, and the menu click starts the groups
        // screen.
        home.findViewById(R.id.ls_menu_chatting_groups).performClick();
        Activity groups = start(shadowOf(home).getNextStartedActivity());
        AbsListView list = waitForRow(groups, "Choir 29");
        int position = rowOf(list, "Choir 29");
        // The clicked row is built fresh by getView; position is passed as both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent toChat = shadowOf(groups).getNextStartedActivity();
        // getLongExtra answers 0 when the extra is missing, which would not match the tribe id in
        // the activity's detail.
        assertEquals(detail(id).getJSONObject("baseInfo").getString("tribeId"), String.valueOf(toChat.getLongExtra("extraTribeId", 0)));

        Activity chat = start(toChat);
        ((EditText) chat.findViewById(R.id.chat_inputtext)).setText("See you at rehearsal");
        chat.findViewById(R.id.chat_send).performClick();
        // find returns the first shown ListView, depth first; this is taken to be the chat's
        // message list.
        final ListView messages = find(chat.getWindow().getDecorView(), ListView.class);
        // Row 0 is the message just typed; the wait ends once its send state reaches sended.
        waitFor(() -> messages.getAdapter().getCount() > 0
                && ((YWMessage) messages.getAdapter().getItem(0)).getHasSend() == YWMessageType.SendState.sended);
        assertEquals(YWMessageType.SendState.sended, ((YWMessage) messages.getAdapter().getItem(0)).getHasSend());
        // the chat's handler thread ends the send on the main looper and waits for it; a test's end drops what is queued there
        final Conversation conversation = (Conversation) WangXinApi.getInstance().getAccount().getYWIMCore().getConversationManager()
                .getConversationByConversationId("tribe" + toChat.getLongExtra("extraTribeId", 0));
        // The conversation id is "tribe" followed by the tribe id, e.g. "tribe" + 7 gives
        // "tribe7".
        waitFor(() -> !conversation.isSendingMessage((YWMessage) messages.getAdapter().getItem(0)));

        // the organiser answers from their own device: a text, shown as one under the activity's title
        EgoAccount organiser = SignedIn.channel(ORGANISER, "pw");
        // System.nanoTime gives the message an id that is fresh on each run.
        MessageItem text = new MessageItem(System.nanoTime());
        text.setContent("Bring a djembe if you have one");
        text.setAuthorId(organiser.getID());
        // The callback may run off the test thread; a copy-on-write list lets waitFor read what
        // the callback adds.
        final List<String> sent = new CopyOnWriteArrayList<String>();
        SocketChannel.getInstance().sendTribeMessage(organiser, new IWxCallback() {
            public void onSuccess(Object... result) {
                sent.add("sent");
            }

            public void onError(int code, String info) {
                sent.add("error " + code);
            }

            public void onProgress(int progress) {
            }
        }, toChat.getLongExtra("extraTribeId", 0), text, 10);
        // Both the callback and the row must appear: the callback confirms the send, and the row
        // confirms delivery to the open chat.
        waitFor(() -> !sent.isEmpty() && rowOf(messages, "Bring a djembe if you have one") >= 0);
        assertTrue(rowOf(messages, "Bring a djembe if you have one") >= 0);
        // The chat also shows the activity's title, which names the group.
        assertTrue(texts(chat.getWindow().getDecorView()).toString(), texts(chat.getWindow().getDecorView()).contains("Choir 29"));
    }

    @Test
    public void homeOpensSearchFiltersCentreAndMyActivities() throws Exception {
        signIn();
        // Two activities in different cities, so picking one city on the home removes the other
        // from its list.
        String harbour = publish(ORGANISER, new JSONObject().put("title", "Harbour tour 29").put("venue", new JSONObject().put("locationUnits",
                new JSONObject().put("province", "330000").put("provinceName", "浙江省").put("city", "330200").put("cityName", "宁波市"))), "2030");
        publish(ORGANISER, new JSONObject().put("title", "Canal tour 29").put("venue", new JSONObject().put("locationUnits",
                new JSONObject().put("province", "320000").put("provinceName", "江苏省").put("city", "320500").put("cityName", "苏州市"))), "2030");
        Activity home = home();
        // Waiting for a row makes the title bar clicks below act on a loaded home.
        waitForRow(home, "Canal tour 29");

        home.findViewById(R.id.ls_title_search).performClick();
        Activity search = start(shadowOf(home).getNextStartedActivity());
        ((EditText) search.findViewById(R.id.search_input)).setText("Harbour");
        search.findViewById(R.id.cancel_or_search).performClick();
        AbsListView found = waitForRow(search, "Harbour tour 29");
        int position = rowOf(found, "Harbour tour 29");
        found.performItemClick(found.getAdapter().getView(position, null, found), position, position);
        Intent opened = shadowOf(search).getNextStartedActivity();
        // Search results open the activity detail, with the published id passed as "activityId".
        assertEquals(LightServiceActDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(harbour, opened.getStringExtra("activityId"));

        home.findViewById(R.id.ls_title_filter).performClick();
        // The filter button only starts the filter screen; that screen is covered in
        // LightServiceTest.
        assertEquals(LsFilterNewActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home.findViewById(R.id.ls_title_city).performClick();
        Intent toCities = shadowOf(home).getNextStartedActivity();
        Activity cities = start(toCities);
        AbsListView cityList = waitForRow(cities, "宁波市");
        position = rowOf(cityList, "宁波市");
        cityList.performItemClick(cityList.getAdapter().getView(position, null, cityList), position, position);
        // The city screen's result is returned to the home, which then reloads for the chosen
        // city.
        shadowOf(home).receiveResult(toCities, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        final Activity filtered = home;
        // Both conditions must hold at once, so a list that is still loading or not yet filtered
        // does not end the wait.
        waitFor(() -> listWith(filtered.getWindow().getDecorView(), "Canal tour 29") == null
                && listWith(filtered.getWindow().getDecorView(), "Harbour tour 29") != null);
        // The saved city is removed before the asserts, so a failure below still leaves later
        // tests an unfiltered home. The title keeps showing the city already set on it.
        PrefsTools.getPreferences(IMChannel.getApplication(), LsCardPresenter.LS_PREF_FILE).edit().remove(LsCardPresenter.LS_CITY_KEY).commit();
        assertEquals("宁波市", ((TextView) home.findViewById(R.id.ls_title_city)).getText().toString());
        assertNotNull(listWith(home.getWindow().getDecorView(), "Harbour tour 29"));
        assertEquals(null, listWith(home.getWindow().getDecorView(), "Canal tour 29"));

        home.findViewById(R.id.ls_menu_centre).performClick();
        // Which centre opens depends on whether the account is an artist, so the expected class is
        // read from the manager at that moment.
        Class<?> centre = WangXinApi.getInstance().getAccount().getLightServiceManager().isArtist() ? LsArtistManageActivity.class
                : LsCustomerActivity.class;
        assertEquals(centre.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.ls_menu_my_activities).performClick();
        assertEquals(LsMyActActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void organiserWhoPublishesAfterSigningInReachesTheOrganiserCentre() throws Exception {
        // Signs in an account of its own, so being an artist starts out false no matter what other
        // tests published.
        SignedIn.app("ls36maker", "pw");
        final LightServiceManager manager = WangXinApi.getInstance().getAccount().getLightServiceManager();
        // The manager's user id is 0 until sign-in reaches it; the first centre click needs the
        // id.
        waitFor(() -> manager.getUserId() != 0);
        Activity home = home();
        home.findViewById(R.id.ls_menu_centre).performClick();
        // Before publishing anything, the centre is the customer screen.
        assertEquals(LsCustomerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        publish(XState.getUserId(), new JSONObject().put("title", "Drum circle 36"), "2030");
        // The home is opened again after publishing, and the wait below lets isArtist catch up
        // with the new activity.
        home = home();
        waitFor(() -> manager.isArtist());
        home.findViewById(R.id.ls_menu_centre).performClick();
        assertEquals(LsArtistManageActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The home keeps the cards it loaded for the rest of the process and shows them when opened
     * again; a later test class starts as a new process would.
     */
    @After
    public void forgetTheHomesCards() {
        LsCardPresenter.getInstance().clear();
    }

    /**
     * Logs in only when no account has both a successful login state and a DAO session, so a
     * sign-in still in place is reused.
     */
    private static void signIn() throws Exception {
        final Callable<Boolean> signedIn = new Callable<Boolean>() {
            public Boolean call() {
                IWangXinAccount account = WangXinApi.getInstance().getAccount();
                return account != null && account.getLoginState() == WXType.WXLoginState.success
                        && account.getLightServiceManager().getDaoSession() != null;
            }
        };
        if (!signedIn.call()) {
            LoginService.dispatch(LoginService.login("ls29user", "secret", LoginType.TAOBAO_ACCOUNT), null);
            waitFor(signedIn);
        }
        // Clears the intents queued by login and earlier tests, so the next getNextStartedActivity
        // returns the screen this test opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    private static Activity home() throws Exception {
        // The action URL starts the home on the application; the intent is read from the
        // application's shadow.
        ActionUtils.callSingleAction(RuntimeEnvironment.getApplication(), "wangwang://lightservice/openMain");
        return start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * A fixed province, city and district, with only the street line varying.
     */
    private static JSONObject venue(String address) throws Exception {
        return new JSONObject().put("locationUnits", new JSONObject().put("province", "330000").put("provinceName", "浙江省")
                .put("city", "330100").put("cityName", "杭州市").put("district", "330106").put("districtName", "西湖区")
                .put("address", address));
    }

    /** Publishes an activity at the gateway as user, held on 1 May of the year; its id. */
    private static String publish(String user, JSONObject item, String year) throws Exception {
        // Puts a time block into item, which changes the caller's object, e.g. year "2020" gives
        // start "2020-05-01 10:00:00". It returns data.itemId.
        return gateway("mtop.taobao.sell.ilife.publish", new JSONObject().put("jsonItem", item.put("time", new JSONObject()
                .put("start", year + "-05-01 10:00:00").put("end", year + "-05-01 12:00:00").put("buyLimit", year + "-04-30 10:00:00")
                .put("timeType", 0)).toString()), user).getJSONObject("data").getString("itemId");
    }

    /** The signed-in user enrols in the activity (from the detail's enrolment, as the app sends it); the record. */
    private static String enrol(String activityId) throws Exception {
        // Always enrols one place under the buyer name "Me"; the record id sits two data levels
        // deep.
        return gateway("mtop.taobao.ilife.activity.enroll", new JSONObject().put("buyerVOStr", new JSONObject().put("activityId", activityId)
                .put("buyerName", "Me").put("buyNum", 1).toString()), XState.getUserId())
                .getJSONObject("data").getJSONObject("data").getString("recordId");
    }

    private static JSONObject detail(String activityId) throws Exception {
        // Read as ORGANISER; the two data levels are unwrapped, leaving the detail itself.
        return gateway("mtop.taobao.ilife.activity.detail", new JSONObject().put("activityId", activityId), ORGANISER)
                .getJSONObject("data").getJSONObject("data");
    }

    private static JSONObject gateway(String api, JSONObject data, String user) throws Exception {
        // The gateway answers bytes, decoded as UTF-8 into a JSON object; every call uses API
        // version "1.0".
        return new JSONObject(new String(MtopGateway.getInstance().call(api, "1.0", data.toString(), user), "UTF-8"));
    }

    private static Activity start(Intent intent) throws Exception {
        // A null intent means the click or action before it started no screen.
        assertNotNull(intent);
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void waitForText(final Activity screen, final String text) throws Exception {
        waitFor(() -> texts(screen.getWindow().getDecorView()).contains(text));
        // The failure message lists every text on screen.
        assertTrue(text + " in " + texts(screen.getWindow().getDecorView()), texts(screen.getWindow().getDecorView()).contains(text));
    }

    /** Waits for a list on the screen to show a row with the text; that list. */
    private static AbsListView waitForRow(final Activity screen, final String text) throws Exception {
        waitFor(() -> listWith(screen.getWindow().getDecorView(), text) != null);
        AbsListView list = listWith(screen.getWindow().getDecorView(), text);
        assertNotNull(text, list);
        return list;
    }

    /**
     * Depth first, returning the first list with an adapter that has a row with the text; lists
     * without an adapter are skipped.
     */
    private static AbsListView listWith(View view, String text) {
        if (view instanceof AbsListView && ((AbsListView) view).getAdapter() != null && rowOf((AbsListView) view, text) >= 0) {
            return (AbsListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AbsListView list = listWith(((ViewGroup) view).getChildAt(i), text);
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /**
     * Builds each row with getView(i, null, list) and compares whole view texts, so "Choir" does
     * not match a view showing "Choir 29". Answers -1 when no row matches.
     */
    private static int rowOf(AbsListView list, String text) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (texts(adapter.getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only views that are shown count, so a hidden view of the type is passed over for a visible
     * one deeper in the tree.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds, 30 s at most. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        // One more idle after the wait, so work queued by the last round runs before the caller
        // reads the views.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth first, in view order; empty texts are left out.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
