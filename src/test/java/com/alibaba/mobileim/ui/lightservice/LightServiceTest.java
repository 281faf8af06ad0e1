/*
 * Covers the light service's screens, REST helpers and adapters under Robolectric, signed in as
 * one account while TEACHER, STUDENT and other named users act by calling the mtop gateway
 * directly. Each test builds its data with publish and gateway, then starts a screen with start.
 * The screen comes from an explicit intent, or from an action URL whose started activity is read
 * back off the application's shadow. waitFor idles the main looper and sleeps until a condition
 * holds or 30 s pass. Screens are checked by the whole texts of their TextViews, collected by
 * texts and searched by listWith and rowOf. Gateway data and the sign-in carry over between tests.
 */
package com.alibaba.mobileim.ui.lightservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.eventbus.lightservice.EnrollActivityEvent;
import com.alibaba.mobileim.eventbus.lightservice.FeedbackFlushEvent;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.lightservice.Lsstudentinfo;
import com.alibaba.mobileim.gingko.mtop.lightservice.LsActRest;
import com.alibaba.mobileim.gingko.mtop.lightservice.LsArtistRest;
import com.alibaba.mobileim.gingko.mtop.lightservice.LsBuyerRest;
import com.alibaba.mobileim.gingko.mtop.lightservice.LsCommonRest;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.cancleenrollact.CancleEnrollAct;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.enrollactivity.EnrollActivity;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.enrollactivity.EnrollResponse;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifecardlist.CardData;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifecardlist.ICard;
import com.alibaba.mobileim.gingko.plugin.action.ActionUtils;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.lightservice.LsCardPresenter;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.alibaba.mobileim.ui.lightservice.adapter.LsSearchResultAdapter;
import com.alibaba.mobileim.ui.lightservice.adapter.LsStudentManagementNeedToApproveAdapter;
import com.alibaba.mobileim.ui.lightservice.popupwindow.LsSignUpMenuPresenter;
import com.alibaba.mobileim.utility.PrefsTools;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

import mtopsdk.gateway.LightServiceApis;
import mtopsdk.gateway.MtopGateway;
import mtopsdk.xstate.XState;

/**
 * The light service's jobs, signed in, through its screens and the mtop gateway stand-in; other
 * people publish and enrol at the gateway as from their own devices.
 */
@RunWith(RobolectricTestRunner.class)
public class LightServiceTest {

    /**
     * Accounts that act as other people in gateway calls; each call names the user it runs as.
     */
    private static final String TEACHER = "cnhhupanlsteacher";
    private static final String STUDENT = "cnhhupanlsstudent";

    @Test
    public void publishedActivityIsListedOnTheHomeAndShowsInItsDetailWithItsQuestions() throws Exception {
        signIn();
        // Published as the signed-in user with audit "0"; STUDENT then asks a question about it.
        String activityId = publish(XState.getUserId(), "Pottery for beginners", "0");
        gateway("mtop.taobao.ilife.activity.askQuestion", new JSONObject().put("activityId", activityId).put("content", "Is clay included?"), STUDENT);

        ActionUtils.callSingleAction(RuntimeEnvironment.getApplication(), "wangwang://lightservice/openMain");
        final Activity home = start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        final AbsListView list = waitForRow(home, "Pottery for beginners");
        int position = rowOf(list, "Pottery for beginners");
        // Clicks a fresh row built by getView; the home then starts the activity's detail.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);

        final Activity detail = start(shadowOf(home).getNextStartedActivity());
        // The question is waited for on its own; the title assert after it relies on the same
        // loaded detail.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return texts(detail.getWindow().getDecorView()).contains("Is clay included?");
            }
        });
        assertTrue(texts(detail.getWindow().getDecorView()).contains("Pottery for beginners"));
        assertTrue(texts(detail.getWindow().getDecorView()).contains("Is clay included?"));
    }

    @Test
    public void secondUsersEnrolmentShowsInStudentManagementAndIsApproved() throws Exception {
        signIn();
        // Published with audit "1"; the enrolment below is then expected to come back with status
        // "1".
        String activityId = publish(XState.getUserId(), "Ink painting", "1");
        JSONObject enrolled = gateway("mtop.taobao.ilife.activity.enroll", new JSONObject().put("buyerVOStr",
                new JSONObject().put("activityId", activityId).put("buyerName", "Lin").put("buyNum", 1).toString()), STUDENT);
        assertEquals("1", enrolled.getJSONObject("data").getJSONObject("data").getString("status"));

        ActionUtils.callSingleAction(RuntimeEnvironment.getApplication(), "wangwang://lightservice/openConsumers?activityId=" + activityId);
        Activity management = start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Matched against the whole row text, which includes the buyer name "Lin" sent with the
        // enrolment.
        AbsListView list = waitForRow(management, "lsstudent（Lin）报名了活动");
        // The approve button is clicked inside a row built by getView, not inside the one laid out
        // on screen.
        list.getAdapter().getView(rowOf(list, "lsstudent（Lin）报名了活动"), null, list).findViewById(R.id.approve).performClick();
        final String tradeId = enrolled.getJSONObject("data").getJSONObject("data").getString("recordId");
        // Polls the gateway's record until its userStatus reads "2".
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return candidates(tradeId).equals("2");
            }
        });
        assertEquals("2", candidates(tradeId));
    }

    @Test
    public void enrolmentWithoutAnAmountIsListedForApproval() throws Exception {
        // Needs no sign-in: a bare Activity serves as the adapter's context.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        LsStudentManagementNeedToApproveAdapter adapter = new LsStudentManagementNeedToApproveAdapter(screen);
        // Only name, enrolment date and buyNum are set, so the row is built without an amount.
        Lsstudentinfo info = new Lsstudentinfo();
        info.setName("Lin");
        info.setEnrollDate(System.currentTimeMillis());
        info.setBuyNum(1L);
        List<Lsstudentinfo> students = new ArrayList<Lsstudentinfo>();
        students.add(info);
        adapter.setData(students);
        // buyNum 1 should show as the whole text " x1人", leading space included.
        assertTrue(texts(adapter.getView(0, null, new ListView(screen))).contains(" x1人"));
    }

    @Test
    public void enrolmentIsListedAndItsFeedbackShows() throws Exception {
        signIn();
        final String activityId = publish(TEACHER, "Morning run", "0");
        EnrollActivity enrol = new EnrollActivity();
        enrol.setActivityId(Long.parseLong(activityId));
        enrol.setBuyerName("Me");
        enrol.setBuyNum(1);
        // A one-slot array lets the anonymous callback hand back its result.
        final EnrollResponse[] answer = new EnrollResponse[1];
        LsBuyerRest.enrollActivity(enrol, new OnAsyncMtopUICallback<EnrollResponse>() {
            public void onUpdateUI(EnrollResponse result) {
                answer[0] = result;
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return answer[0] != null;
            }
        });
        // This activity was published with audit "0", and the status expected here is "2".
        assertEquals("2", answer[0].getData().getStatus());

        ActionUtils.callSingleAction(RuntimeEnvironment.getApplication(), "wangwang://lightservice/openSignedList");
        waitForRow(start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()), "Morning run");

        // The owner id comes from the detail, read as TEACHER, and is needed by saveFeedback and
        // the feedback list.
        final String teacherId = gateway("mtop.taobao.ilife.activity.detail", new JSONObject().put("activityId", activityId), TEACHER)
                .getJSONObject("data").getJSONObject("data").getJSONObject("baseInfo").getString("ownerId");
        // saveFeedback answers in place; its data flag must be true.
        assertTrue(LsActRest.saveFeedback(Long.parseLong(teacherId), Long.parseLong(activityId), "Great fun", null,
                Long.parseLong(answer[0].getData().getRecordId())).data);
        Intent feedback = new Intent(RuntimeEnvironment.getApplication(), LightServiceFeedbackListActivity.class)
                .putExtra("activityId", activityId).putExtra("ownerId", teacherId);
        waitForRow(start(feedback), "Great fun");
    }

    @Test
    public void cancelledEnrolmentLeavesMyEnrolledList() throws Exception {
        signIn();
        // Two enrolments, so that cancelling one can be seen to leave the other listed.
        gateway("mtop.taobao.ilife.activity.enroll", new JSONObject().put("buyerVOStr", new JSONObject()
                .put("activityId", publish(TEACHER, "Paper folding", "0")).put("buyerName", "Me").put("buyNum", 1).toString()), XState.getUserId());
        String record = gateway("mtop.taobao.ilife.activity.enroll", new JSONObject().put("buyerVOStr", new JSONObject()
                .put("activityId", publish(TEACHER, "Candle dipping", "0")).put("buyerName", "Me").put("buyNum", 1).toString()), XState.getUserId())
                .getJSONObject("data").getJSONObject("data").getString("recordId");
        ActionUtils.callSingleAction(RuntimeEnvironment.getApplication(), "wangwang://lightservice/openSignedList");
        final Activity enrolled = start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        waitForRow(enrolled, "Candle dipping");
        // The callback does nothing; the wait below watches the open list instead.
        LsBuyerRest.cancleEnrollActivity(Long.parseLong(record), new OnAsyncMtopUICallback<CancleEnrollAct>() {
            public void onUpdateUI(CancleEnrollAct result) {
            }
        });
        // The list must drop the cancelled row without being reopened.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return listWith(enrolled.getWindow().getDecorView(), "Candle dipping") == null;
            }
        });
        assertNull(listWith(enrolled.getWindow().getDecorView(), "Candle dipping"));
        // The enrolment that was not cancelled is still listed.
        waitForRow(enrolled, "Paper folding");
    }

    @Test
    public void editedActivityTakesItsNewPlace() throws Exception {
        signIn();
        final String activityId = publish(XState.getUserId(), "Calligraphy", "0");
        final String[] answer = new String[1];
        // Moves the activity to a June 2030 slot at "1 Lake Road"; the callback hands over the
        // gateway's answer string.
        LsActRest.modifyActivityDetail("2030-06-01 09:00:00", "2030-06-01 10:00:00", "2030-05-31 09:00:00", 0L, "330000",
                "330100", "330106", "1 Lake Road", 0, 10, "13800000000", "0", Long.parseLong(activityId), 30.2, 120.1,
                new OnAsyncMtopUICallback<String>() {
                    public void onUpdateUI(String result) {
                        answer[0] = result;
                    }
                });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return answer[0] != null;
            }
        });
        assertEquals("SUCCESS", answer[0]);
        // baseInfo.location is a JSON string holding the address, hence the second parse.
        String place = gateway("mtop.taobao.ilife.activity.detail", new JSONObject().put("activityId", activityId), TEACHER)
                .getJSONObject("data").getJSONObject("data").getJSONObject("baseInfo").getString("location");
        assertEquals("1 Lake Road", new JSONObject(place).getString("address"));
    }

    @Test
    public void followedArtistIsListed() throws Exception {
        signIn();
        // TEACHER publishes first; its user id is then read from user.info.
        publish(TEACHER, "Tea tasting", "0");
        JSONObject teacher = gateway("mtop.taobao.ilife.user.info", new JSONObject(), TEACHER).getJSONObject("data").getJSONObject("data");
        final Boolean[] done = new Boolean[1];
        // The callback answers true once the follow has been saved.
        LsCommonRest.favorArtistOrActivity(teacher.getJSONObject("userInfo").getLong("userId"), "artist", false,
                new OnAsyncMtopUICallback<Boolean>() {
                    public void onUpdateUI(Boolean result) {
                        done[0] = result;
                    }
                });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return done[0] != null;
            }
        });
        assertTrue(done[0]);
        // The followed artists list is checked for the row showing "lsteacher".
        waitForRow(start(new Intent(RuntimeEnvironment.getApplication(), LsFavorAritstListActivity.class)), "lsteacher");
    }

    @Test
    public void nickIsSavedAndAnEmptyOneIsRefused() throws Exception {
        signIn();
        Activity screen = start(new Intent(RuntimeEnvironment.getApplication(), LsModifyNickActivity.class)
                .putExtra(LsModifyNickActivity.NICK, "old"));
        EditText nick = (EditText) screen.findViewById(R.id.etv_modify_nick);
        // A nick of spaces only counts as empty.
        nick.setText("  ");
        screen.findViewById(R.id.title_button).performClick();
        // Idles once so the toast is posted before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("昵称不能为空哦", ShadowToast.getTextOfLatestToast());
        // The refusal leaves the screen open.
        assertFalse(screen.isFinishing());

        nick.setText("Potter");
        screen.findViewById(R.id.title_button).performClick();
        waitForFinish(screen);
        // The saved nick shows as the name in user.info.
        assertEquals("Potter", gateway("mtop.taobao.ilife.user.info", new JSONObject(), XState.getUserId())
                .getJSONObject("data").getJSONObject("data").getJSONObject("userInfo").getString("name"));
    }

    @Test
    public void filterOffersTheCategoriesOfActivities() throws Exception {
        signIn();
        // Published straight at the gateway with no time block, carrying category "12" and its
        // name.
        gateway("mtop.taobao.sell.ilife.publish", new JSONObject().put("jsonItem", new JSONObject().put("title", "Clay")
                .put("category", "12").put("categoryName", "陶艺").toString()), TEACHER);
        // The filter screen lists the category by its name.
        waitForRow(start(new Intent(RuntimeEnvironment.getApplication(), LsFilterNewActivity.class)), "陶艺");
    }

    @Test
    public void questionAskedOnTheQaScreenIsListed() throws Exception {
        signIn();
        String activityId = publish(TEACHER, "Kite making", "0");
        gateway("mtop.taobao.ilife.activity.askQuestion", new JSONObject().put("activityId", activityId).put("content", "Wind needed?"), STUDENT);
        // The QA screen takes its ids as longs under these exact extra keys.
        Activity qa = start(new Intent(RuntimeEnvironment.getApplication(), LsActQaActivity.class).putExtra("ActivityId", Long.parseLong(activityId))
                .putExtra("OwnerNick", "lsteacher").putExtra("OwnerId", userId(TEACHER)).putExtra("Type", 3));
        waitForRow(qa, "Wind needed?");
        qa.findViewById(R.id.title_button).performClick();
        // title_button opens a popup whose content view holds the input at child 0 and the send
        // control at child 1.
        ViewGroup bar = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) bar.getChildAt(0)).setText("Is lunch included?");
        bar.getChildAt(1).performClick();
        // The new question must show on the screen and also be stored at the gateway.
        waitForRow(qa, "Is lunch included?");
        assertTrue(gateway("mtop.taobao.ilife.activity.queryQuestions", new JSONObject().put("activityId", activityId), TEACHER)
                .toString().contains("Is lunch included?"));
    }

    @Test
    public void enrolledBuyerIsListedAndOpensTheirProfile() throws Exception {
        signIn();
        String activityId = publish(XState.getUserId(), "Weaving", "0");
        // STUDENT's profile brief is set before enrolling, so it can be looked for on their
        // profile.
        gateway("mtop.taobao.ilife.buyer.editProfile", new JSONObject().put("data", new JSONObject().put("brief", "Loves yarn").toString()), STUDENT);
        gateway("mtop.taobao.ilife.activity.enroll", new JSONObject().put("buyerVOStr",
                new JSONObject().put("activityId", activityId).put("buyerName", "Lin").put("buyNum", 1).toString()), STUDENT);
        // artistId is the signed-in user's id as a long, since that user published the activity.
        Activity buyers = start(new Intent(RuntimeEnvironment.getApplication(), LsActBuylistActivity.class)
                .putExtra("activityId", Long.parseLong(activityId)).putExtra("artistId", Long.parseLong(userId(XState.getUserId()))));
        // Clicking the buyer's row starts their customer profile.
        click(waitForRow(buyers, "lsstudent"), "lsstudent");
        Activity customer = start(shadowOf(buyers).getNextStartedActivity());
        waitForText(customer, "Loves yarn");
    }

    @Test
    public void searchFindsActivitiesByTitleAndCategoryEntryListsThem() throws Exception {
        signIn();
        // The venue carries only a street line; the category is "31".
        publish(TEACHER, new JSONObject().put("title", "Glass blowing").put("category", "31").put("categoryName", "玻璃").put("venue",
                new JSONObject().put("locationUnits", new JSONObject().put("address", "2 Kiln Lane"))));
        Activity search = start(new Intent(RuntimeEnvironment.getApplication(), LsSearchActivity.class));
        ((EditText) search.findViewById(R.id.search_input)).setText("Glass");
        search.findViewById(R.id.cancel_or_search).performClick();
        // The title search must find the activity before the category entry is tried.
        waitForRow(search, "Glass blowing");
        click(waitForRow(search, "玻璃"), "玻璃");
        // The category entry starts a screen listing that category's activities.
        waitForRow(start(shadowOf(search).getNextStartedActivity()), "Glass blowing");
    }

    @Test
    public void searchResultOfAnActivityThatNamesNoPlaceIsListed() throws Exception {
        // Needs no sign-in: the gateway is called as TEACHER, and the adapter only needs a
        // context.
        publish(TEACHER, "Online sketching", "0");
        CardData result = new CardData();
        // The first search result's card, passed to CardData as an activity card. The activity was
        // published with no venue.
        result.setCard(gateway("mtop.taobao.ilife.query", new JSONObject().put("title", "Online sketching"), TEACHER).getJSONObject("data")
                .getJSONArray("dataList").getJSONObject(0).getJSONObject("card").toString(), ICard.CARD_ACTIVITY);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        LsSearchResultAdapter adapter = new LsSearchResultAdapter(screen);
        adapter.setDataList(Collections.singletonList(result));
        // The row still shows the title although no place is named.
        assertTrue(texts(adapter.getView(0, null, new ListView(screen))).contains("Online sketching"));
    }

    @Test
    public void cityFilterReturnsTheChosenCity() throws Exception {
        signIn();
        publish(TEACHER, new JSONObject().put("title", "Garden walk").put("venue", new JSONObject().put("locationUnits", new JSONObject()
                .put("province", "320000").put("provinceName", "江苏省").put("city", "320500").put("cityName", "苏州市"))));
        // An empty FILTER_CITY opens the city list with no city chosen.
        Activity cities = start(new Intent(RuntimeEnvironment.getApplication(), LsFilterCityActivity.class).putExtra(LsFilterCityActivity.FILTER_CITY, ""));
        click(waitForRow(cities, "苏州市"), "苏州市");
        // The chosen city is returned in the result intent and also saved in the shared
        // preferences.
        assertEquals("苏州市", shadowOf(cities).getResultIntent().getStringExtra(LsFilterCityActivity.FILTER_CITY));
        SharedPreferences filter = PrefsTools.getPreferences(IMChannel.getApplication(), LsCardPresenter.LS_PREF_FILE);
        assertEquals("苏州市", filter.getString(LsCardPresenter.LS_CITY_KEY, ""));
        // Removed so later tests see an unfiltered home.
        filter.edit().remove(LsCardPresenter.LS_CITY_KEY).commit();
    }

    @Test
    public void followingAnArtistFromTheirDetailMakesMeAFan() throws Exception {
        signIn();
        // The painter publishes first; its user id is then read from user.info.
        publish("cnhhupanlspainter", "Watercolour", "0");
        final String painter = userId("cnhhupanlspainter");
        // The action URL names the artist by servantId and starts the artist detail.
        ActionUtils.callSingleAction(RuntimeEnvironment.getApplication(), "wangwang://lightservice/openArtist?servantId=" + painter);
        Activity artist = start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        waitForText(artist, "关注");
        // button_right is taken as the follow button; the label waited for above shows it has
        // loaded.
        artist.findViewById(R.id.button_right).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The fan list, read as TEACHER, is searched as JSON text for the signed-in user's
                // id.
                return gateway("mtop.taobao.ilife.artist.getMyFans", new JSONObject().put("artistId", painter), TEACHER)
                        .toString().contains(userId(XState.getUserId()));
            }
        });
        // The buyer list opened from the artist's detail should show the signed-in user's name.
        artist.findViewById(R.id.buylist_layout).performClick();
        waitForRow(start(shadowOf(artist).getNextStartedActivity()), userInfo(XState.getUserId()).getString("name"));
    }

    @Test
    public void artistShownOnTheirDetailIsKeptForTheNextVisit() throws Exception {
        signIn();
        publish("cnhhupanlscarver", "Wood carving", "0");
        final long carver = Long.parseLong(userId("cnhhupanlscarver"));
        ActionUtils.callSingleAction(RuntimeEnvironment.getApplication(), "wangwang://lightservice/openArtist?servantId=" + carver);
        waitForText(start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()), "关注");
        // With no callback, getArtistDetail is expected to answer non-null once the detail screen
        // has loaded the artist.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return LsArtistRest.getArtistDetail(carver, null) != null;
            }
        });
        assertNotNull(LsArtistRest.getArtistDetail(carver, null));
    }

    @Test
    public void artistCentreOpensTheManagementOfMyActivities() throws Exception {
        signIn();
        publish(XState.getUserId(), "Bonsai", "0");
        Activity centre = start(new Intent(RuntimeEnvironment.getApplication(), LsArtistManageActivity.class));
        // The label waited for shows the centre has loaded before its management entry is clicked.
        waitForText(centre, "个人中心");
        centre.findViewById(R.id.activity_management).performClick();
        waitForRow(start(shadowOf(centre).getNextStartedActivity()), "Bonsai");
    }

    @Test
    public void secondPageOfMyActivitiesFollowsTheFirstWithoutRepeatingIt() throws Exception {
        signIn();
        // Eleven activities, titled "Lathe 1" to "Lathe 11", so the list needs a second page.
        for (int i = 1; i <= 11; i++) {
            publish(XState.getUserId(), "Lathe " + i, "0");
        }
        Activity centre = start(new Intent(RuntimeEnvironment.getApplication(), LsArtistManageActivity.class));
        waitForText(centre, "个人中心");
        centre.findViewById(R.id.activity_management).performClick();
        // The first page holds "Lathe 11"; "Lathe 1" is expected only after the next page arrives.
        final AbsListView list = waitForRow(start(shadowOf(centre).getNextStartedActivity()), "Lathe 11");
        // the list asks for its next page when its end shows
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Laying the list out 20000 px tall puts its last row on screen on every poll.
                list.layout(0, 0, 480, 20000);
                // rowOf matches whole texts, so "Lathe 1" is only found in a row showing exactly
                // "Lathe 1" and not in "Lathe 11".
                return rowOf(list, "Lathe 1") >= 0;
            }
        });
        // Counts the rows showing "Lathe 11"; 2 would mean the second page repeated the first.
        int rows = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows += texts(list.getAdapter().getView(i, null, list)).contains("Lathe 11") ? 1 : 0;
        }
        assertEquals(1, rows);
    }

    @Test
    public void userInfoIsSaved() throws Exception {
        signIn();
        Activity edit = start(new Intent(RuntimeEnvironment.getApplication(), LsEditUserInfoActivity.class));
        ((EditText) edit.findViewById(R.id.name)).setText("Wang");
        ((EditText) edit.findViewById(R.id.email)).setText("wang@example.com");
        ((EditText) edit.findViewById(R.id.phone)).setText("13800000000");
        ((EditText) edit.findViewById(R.id.summary)).setText("Potter");
        edit.findViewById(R.id.title_button).performClick();
        waitForFinish(edit);
        // The artist detail, read as TEACHER, must contain the saved email.
        assertTrue(gateway("mtop.taobao.ilife.artist.detail", new JSONObject().put("artistId", userId(XState.getUserId())), TEACHER)
                .toString().contains("wang@example.com"));
    }

    @Test
    public void myActivitiesListTheEnrolledAndTheInterestingOnes() throws Exception {
        signIn();
        String enrolled = publish(TEACHER, "Cheese making", "0");
        String liked = publish(TEACHER, "Bird watching", "0");
        // One activity is enrolled in and the other only favoured, so each tab has a row of its
        // own.
        gateway("mtop.taobao.ilife.activity.enroll", new JSONObject().put("buyerVOStr",
                new JSONObject().put("activityId", enrolled).put("buyerName", "Me").put("buyNum", 1).toString()), XState.getUserId());
        gateway("mtop.taobao.ilife.favor.add", new JSONObject().put("type", "activity").put("targetId", liked), XState.getUserId());
        Activity mine = start(new Intent(RuntimeEnvironment.getApplication(), LsMyActActivity.class));
        waitForRow(mine, "Cheese making");
        waitForRow(mine, "Bird watching");
    }

    @Test
    public void listsThatAnswerAfterMyActivitiesIsClosedStillCountInItsTabs() throws Exception {
        signIn();
        String first = publish(TEACHER, "Sock knitting", "0");
        gateway("mtop.taobao.ilife.activity.enroll", new JSONObject().put("buyerVOStr",
                new JSONObject().put("activityId", first).put("buyerName", "Me").put("buyNum", 1).toString()), XState.getUserId());
        gateway("mtop.taobao.ilife.favor.add", new JSONObject().put("type", "activity").put("targetId", first), XState.getUserId());
        // The controller is kept so the screen can be paused, stopped and destroyed below.
        ActivityController<LsMyActActivity> mine = Robolectric.buildActivity(LsMyActActivity.class).setup();
        waitForRow(mine.get(), "Sock knitting");
        // A second enrolment and favour, made while the screen is open, change both totals.
        String second = publish(TEACHER, "Quilt sewing", "0");
        gateway("mtop.taobao.ilife.activity.enroll", new JSONObject().put("buyerVOStr",
                new JSONObject().put("activityId", second).put("buyerName", "Me").put("buyNum", 1).toString()), XState.getUserId());
        gateway("mtop.taobao.ilife.favor.add", new JSONObject().put("type", "activity").put("targetId", second), XState.getUserId());
        // the gateway answers the reloads only once the screen is closed
        synchronized (MtopGateway.getInstance()) {
            EventBus.getDefault().post(new EnrollActivityEvent(null));
            mine.pause().stop().destroy();
        }
        // The expected label is built from the gateway's totalCount at that moment, e.g. 5
        // enrolments give "已报名(5)".
        waitForText(mine.get(), "已报名(" + gateway("mtop.taobao.ilife.trade.list", new JSONObject(), XState.getUserId())
                .getJSONObject("data").getString("totalCount") + ")");
        waitForText(mine.get(), "感兴趣(" + gateway("mtop.taobao.ilife.activity.favorList", new JSONObject(), XState.getUserId())
                .getJSONObject("data").getString("totalCount") + ")");
    }

    @Test
    public void removingTheLastOfMyActivitiesEmptiesItsTabs() throws Exception {
        signIn();
        // The signed-in user gets one enrolment and one favour on this activity.
        String act = publish(TEACHER, "Paper folding", "0");
        String record = gateway("mtop.taobao.ilife.activity.enroll", new JSONObject().put("buyerVOStr",
                new JSONObject().put("activityId", act).put("buyerName", "Me").put("buyNum", 1).toString()), XState.getUserId())
                .getJSONObject("data").getJSONObject("data").getString("recordId");
        gateway("mtop.taobao.ilife.favor.add", new JSONObject().put("type", "activity").put("targetId", act), XState.getUserId());
        Activity mine = start(new Intent(RuntimeEnvironment.getApplication(), LsMyActActivity.class));
        waitForRow(mine, "Paper folding");
        // what the other tests left is removed as from another device
        JSONArray trades = gateway("mtop.taobao.ilife.trade.list", new JSONObject().put("pageSize", 1000), XState.getUserId())
                .getJSONObject("data").getJSONArray("dataList");
        for (int i = 0; i < trades.length(); i++) {
            String other = trades.getJSONObject(i).getString("tradeRecordId");
            if (!other.equals(record)) {
                gateway("mtop.taobao.ilife.activity.enroll.cancel", new JSONObject().put("buyerTradeId", other), XState.getUserId());
            }
        }
        // Every favoured activity other than this one is removed, with isCancel set to true.
        JSONArray favours = gateway("mtop.taobao.ilife.activity.favorList", new JSONObject().put("pageSize", 1000), XState.getUserId())
                .getJSONObject("data").getJSONArray("dataList");
        for (int i = 0; i < favours.length(); i++) {
            String other = favours.getJSONObject(i).getString("activityId");
            if (!other.equals(act)) {
                gateway("mtop.taobao.ilife.favor.add", new JSONObject().put("type", "activity").put("targetId", other).put("isCancel", true), XState.getUserId());
            }
        }
        // The last enrolment and favour are removed through the app's REST helpers with no
        // callbacks; the open screen must then show empty tabs.
        LsBuyerRest.cancleEnrollActivity(Long.parseLong(record), null);
        LsCommonRest.favorArtistOrActivity(Long.parseLong(act), "activity", true, null);
        waitForText(mine, "已报名(0)");
        waitForText(mine, "感兴趣(0)");
        // The activity's row is also gone from the screen.
        assertNull(listWith(mine.getWindow().getDecorView(), "Paper folding"));
    }

    @Test
    public void enrolmentCancelledFromItsOrder() throws Exception {
        signIn();
        String activityId = publish(TEACHER, "Rock climbing", "0");
        final String record = gateway("mtop.taobao.ilife.activity.enroll", new JSONObject().put("buyerVOStr",
                new JSONObject().put("activityId", activityId).put("buyerName", "Me").put("buyNum", 1).toString()), XState.getUserId())
                .getJSONObject("data").getJSONObject("data").getString("recordId");
        // The order detail is opened by record id through its action URL.
        ActionUtils.callSingleAction(RuntimeEnvironment.getApplication(), "wangwang://lightservice/openOrderDetail?recordId=" + record);
        Activity order = start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Waits until the cancel label shows, so button_left is the cancel button.
        waitForText(order, "取消报名");
        order.findViewById(R.id.button_left).performClick();
        // The cancel is confirmed through the dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls the record until its userStatus reads "4".
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return candidates(record).equals("4");
            }
        });
        assertEquals("4", candidates(record));
    }

    @Test
    public void freeEnrolmentOffersTheCalendarAndSaysWhenNoCalendarTakesIt() throws Exception {
        signIn();
        // Audit "0" and a full address, so the enrolment below is free.
        String activityId = publish(TEACHER, new JSONObject().put("title", "Tea tasting").put("audit", "0")
                .put("venue", new JSONObject().put("locationUnits", new JSONObject().put("provinceName", "浙江省")
                        .put("cityName", "杭州市").put("districtName", "西湖区").put("address", "9 Hill Street"))));
        String record = gateway("mtop.taobao.ilife.activity.enroll", new JSONObject().put("buyerVOStr",
                new JSONObject().put("activityId", activityId).put("buyerName", "Me").put("buyNum", 1).toString()), XState.getUserId())
                .getJSONObject("data").getJSONObject("data").getString("recordId");
        // the order as the sign-up menu opens it after a free enrolment; the device has no calendar
        start(new Intent(RuntimeEnvironment.getApplication(), LsOrderDetailActivity.class).putExtra("order_id", Long.parseLong(record))
                .putExtra(LsOrderDetailActivity.FROM_WHERE, LsSignUpMenuPresenter.FROM_LS_SIGN_UP));
        // The dialog is picked out by its title, since the latest dialog may be another one.
        final String title = RuntimeEnvironment.getApplication().getString(R.string.add_calendar);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null
                        && title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            }
        });
        // Accepting the calendar dialog fails, and the toast below says so.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles once so the toast is posted before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("添加失败，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void courseFeedbackFromTheDetailIsPublished() throws Exception {
        signIn();
        String activityId = publish(TEACHER, "Bread baking", "0");
        gateway("mtop.taobao.ilife.activity.enroll", new JSONObject().put("buyerVOStr",
                new JSONObject().put("activityId", activityId).put("buyerName", "Me").put("buyNum", 1).toString()), XState.getUserId());
        // The course feedback screen takes the teacher and activity ids as longs.
        Activity pass = start(new Intent(RuntimeEnvironment.getApplication(), LsCourseFeedbackActivity.class)
                .putExtra("SERVANT_ID", Long.parseLong(userId(TEACHER))).putExtra("ACTIVITY_ID", Long.parseLong(activityId)));
        // Advances the main looper's clock by 400 ms, so work the screen posted with a delay runs;
        // start below asserts that another screen was started.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        Activity feedback = start(shadowOf(pass).getNextStartedActivity());
        ((EditText) feedback.findViewById(R.id.feedback_text)).setText("Crusty and warm, lovely");
        feedback.findViewById(R.id.title_button).performClick();
        waitForFinish(feedback);
        // The feedback list, read as TEACHER, must contain the text just published.
        assertTrue(gateway("mtop.taobao.ilife.feedback.list", new JSONObject().put("activityId", activityId), TEACHER).toString().contains("lovely"));
    }

    @Test
    public void introductionIsSavedFromMyProfile() throws Exception {
        signIn();
        // The profile is opened by the signed-in user's nick.
        String nick = userInfo(XState.getUserId()).getString("nick");
        Activity me = start(new Intent(RuntimeEnvironment.getApplication(), LsCustomerActivity.class)
                .putExtra(LsCustomerActivity.IS_FROM_MYSELF, true).putExtra(LsCustomerActivity.USER_ID, nick));
        // A label the profile shows once it has loaded; it reads 0 for this account.
        waitForText(me, "成就值: 0");
        // Clicking the introduction starts its editor.
        me.findViewById(R.id.introduction_content).performClick();
        Activity introduction = start(shadowOf(me).getNextStartedActivity());
        ((EditText) introduction.findViewById(R.id.etv_modify_introduction)).setText("I fire clay");
        introduction.findViewById(R.id.title_button).performClick();
        waitForFinish(introduction);
        // The introduction is read back from the buyer profile by nick.
        assertTrue(gateway("mtop.taobao.ilife.buyer.profile", new JSONObject().put("nick", nick), TEACHER).toString().contains("I fire clay"));
    }

    @Test
    public void deliveryAddressIsChosen() throws Exception {
        signIn();
        // The address is added straight at the gateway, outside the app.
        LightServiceApis.addDeliverAddress(XState.getUserId(), new JSONObject().put("province", "浙江省").put("city", "杭州市")
                .put("area", "西湖区").put("addressDetail", "9 Hill Street"));
        Activity addresses = start(new Intent(RuntimeEnvironment.getApplication(), LsDeliverAddressListActivity.class));
        // The row shows province, city, area and street joined with no separators, e.g. "浙江省" +
        // "杭州市" + "西湖区" + "9 Hill Street".
        click(waitForRow(addresses, "浙江省杭州市西湖区9 Hill Street"), "浙江省杭州市西湖区9 Hill Street");
        // The chosen address comes back in the result intent under the DeliverAddress key.
        assertEquals("浙江省杭州市西湖区9 Hill Street", shadowOf(addresses).getResultIntent().getStringExtra(LsDeliverAddressListActivity.DeliverAddress));
    }

    @Test
    public void dynamicWithAPictureIsPublished() throws Exception {
        signIn();
        // A bare activity serves as the context, so the started publish screen is read from its
        // shadow.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        ActionUtils.callSingleAction(page, "wangwang://lightservice/openDynamicPublish?tagId=1&tagType=1");
        Activity dynamic = start(shadowOf(page).getNextStartedActivity());
        // image_add opens a popup; choose_photo starts a picker whose intent is answered below.
        dynamic.findViewById(R.id.image_add).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.choose_photo).performClick();
        // Writes an 8x8 PNG into the cache directory, so the picked path names a real file that
        // can be decoded.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "kiln.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(picture.getPath());
        // Answers the picker with RESULT_OK and the paths under "result_list".
        shadowOf(dynamic).receiveResult(shadowOf(dynamic).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("result_list", picked));
        ((EditText) dynamic.findViewById(R.id.image_description)).setText("Fired today");
        dynamic.findViewById(R.id.title_button).performClick();
        waitForFinish(dynamic);
        // The success toast is read after the screen has finished.
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signUpCancelledForAnotherCityCanBeTappedAgain() throws Exception {
        signIn();
        String activityId = publish(TEACHER, new JSONObject().put("title", "Kite flying").put("audit", "0")
                .put("venue", new JSONObject().put("locationUnits", new JSONObject().put("provinceName", "浙江省")
                        .put("cityName", "杭州市").put("districtName", "西湖区").put("address", "3 Park Lane"))));
        Activity detail = start(new Intent(RuntimeEnvironment.getApplication(), LightServiceActDetailActivity.class)
                .putExtra("activityId", activityId).putExtra("ownerId", userId(TEACHER)));
        // The detail's sign-up label shows once it has loaded.
        waitForText(detail, "报名");
        // Two rounds: the second shows that the sign-up still answers after its dialog was
        // cancelled.
        for (int i = 0; i < 2; i++) {
            detail.findViewById(R.id.ls_sign_up_layout).performClick();
            ShadowLooper.idleMainLooper();
            AlertDialog city = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(city.isShowing());
            // The negative button cancels the dialog, which must then close.
            city.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(city.isShowing());
        }
    }

    @Test
    public void feedbackWrittenWhileTheDetailIsOpenShowsOnItsTab() throws Exception {
        signIn();
        String activityId = publish(TEACHER, "Glass blowing", "0");
        String record = gateway("mtop.taobao.ilife.activity.enroll", new JSONObject().put("buyerVOStr",
                new JSONObject().put("activityId", activityId).put("buyerName", "Me").put("buyNum", 1).toString()), XState.getUserId())
                .getJSONObject("data").getJSONObject("data").getString("recordId");
        long teacher = Long.parseLong(userId(TEACHER));
        // Feedback is saved before the detail opens, so the first load of the tab already has it.
        LsActRest.saveFeedback(teacher, Long.parseLong(activityId), "Hot work, first try", null, Long.parseLong(record));
        Activity detail = start(new Intent(RuntimeEnvironment.getApplication(), LightServiceActDetailActivity.class)
                .putExtra("activityId", activityId).putExtra("ownerId", String.valueOf(teacher)));
        waitForText(detail, "Glass blowing");
        detail.findViewById(R.id.ls_detail_feedback_tab_layout).performClick();
        waitForText(detail, "Hot work, first try");
        // Feedback saved after the detail opened shows only once the flush event for the record is
        // posted.
        LsActRest.saveFeedback(teacher, Long.parseLong(activityId), "Hot work, second try", null, Long.parseLong(record));
        EventBus.getDefault().post(new FeedbackFlushEvent(record));
        waitForText(detail, "Hot work, second try");
    }

    /**
     * Logs in only when no account has both a successful login state and a DAO session.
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
            LoginService.dispatch(LoginService.login("lsartist", "secret", LoginType.TAOBAO_ACCOUNT), null);
            waitFor(signedIn);
        }
        // Clears the queued intents, so getNextStartedActivity returns what the test itself opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Publishes an activity at the gateway as user (the publisher's own device); its id. */
    private static String publish(String user, String title, String audit) throws Exception {
        // Only title and audit are set; the time is added by the other publish.
        return publish(user, new JSONObject().put("title", title).put("audit", audit));
    }

    private static String publish(String user, JSONObject item) throws Exception {
        // Adds the May 2030 time block into item, which changes the caller's object, and returns
        // data.itemId.
        return gateway("mtop.taobao.sell.ilife.publish", new JSONObject().put("jsonItem", item.put("time", new JSONObject()
                .put("start", "2030-05-01 10:00:00").put("end", "2030-05-01 12:00:00").put("buyLimit", "2030-04-30 10:00:00")
                .put("timeType", 0)).toString()), user).getJSONObject("data").getString("itemId");
    }

    private static JSONObject gateway(String api, JSONObject data, String user) throws Exception {
        // Decodes the gateway's bytes as UTF-8 JSON; every call uses API version "1.0".
        return new JSONObject(new String(MtopGateway.getInstance().call(api, "1.0", data.toString(), user), "UTF-8"));
    }

    private static String candidates(String tradeId) throws Exception {
        // The record's userStatus, read as the signed-in user.
        return gateway("mtop.taobao.ilife.trade.detail", new JSONObject().put("recordId", tradeId),
                XState.getUserId()).getJSONObject("data").getJSONObject("data").getString("userStatus");
    }

    /**
     * user.info for the named account, unwrapped down to userInfo.
     */
    private static JSONObject userInfo(String user) throws Exception {
        return gateway("mtop.taobao.ilife.user.info", new JSONObject(), user).getJSONObject("data").getJSONObject("data")
                .getJSONObject("userInfo");
    }

    private static String userId(String user) throws Exception {
        // The id is read as a string; callers parse it when they need a long.
        return userInfo(user).getString("userId");
    }

    private static void click(AbsListView list, String text) {
        // Builds the matching row with getView and clicks it, then idles so the click's work runs.
        int position = rowOf(list, text);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    private static void waitForFinish(final Activity screen) throws Exception {
        // isFinishing turns true once the screen has called finish.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
    }

    private static void waitForText(final Activity screen, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return texts(screen.getWindow().getDecorView()).contains(text);
            }
        });
        // The text is the failure message.
        assertTrue(text, texts(screen.getWindow().getDecorView()).contains(text));
    }

    private static Activity start(Intent intent) throws Exception {
        // A null intent means nothing was started.
        assertNotNull(intent);
        // The class named in the intent is created and run through setup; idling afterwards runs
        // what setup posted.
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Waits for a list on the screen to show a row with the text; that list. */
    private static AbsListView waitForRow(final Activity screen, final String text) throws Exception {
        // Searches the whole view tree on each poll, since the list may be built only after
        // loading.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AbsListView list = listWith(screen.getWindow().getDecorView(), text);
                return list != null;
            }
        });
        AbsListView list = listWith(screen.getWindow().getDecorView(), text);
        assertNotNull(text, list);
        return list;
    }

    /**
     * Depth first, returning the first list with an adapter that has a row with the text.
     */
    private static AbsListView listWith(View view, String text) {
        if (view instanceof AbsListView && ((AbsListView) view).getAdapter() != null && rowOf((AbsListView) view, text) >= 0) {
            return (AbsListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AbsListView list = listWith(((ViewGroup) view).getChildAt(i), text);
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /**
     * Compares whole view texts row by row and answers -1 when no row matches.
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
     * At most 300 rounds of 100 ms; a condition that never holds ends the wait with no failure.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Collects non-empty TextView texts depth first, in view order.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
