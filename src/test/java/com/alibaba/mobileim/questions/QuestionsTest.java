package com.alibaba.mobileim.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ali.user.mobile.login.AbsNotifyFinishCaller;
import com.ali.user.mobile.login.LoginService;
import com.ali.user.mobile.login.LoginType;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.Question;
import com.alibaba.mobileim.questions.questionDetail.QuestionDetailActivity;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.mobileim.ui.plugin.PluginEvent;
import com.alibaba.mobileim.ui.plugin.PluginEventHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The Q&A jobs, signed in, through the screens as the program opens them, against the mtop gateway stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionsTest {

    @Test
    public void askedQuestionsShowOnTheHomeList() throws Exception {
        signIn("qaalice");
        Activity home = open("QuestionHomeActivity");
        ask(home, "How long do tomatoes take to ripen?");
        ask(home, "Which paint works on old wood?");
        final ListView list = (ListView) open("QuestionHomeActivity").findViewById(android.R.id.list);
        waitFor(new Check() {
            public boolean done() {
                return contents(list).containsAll(Arrays.asList("How long do tomatoes take to ripen?", "Which paint works on old wood?"));
            }
        });
    }

    @Test
    public void emptyQuestionIsRefused() throws Exception {
        signIn("qaalice");
        Activity ask = started(click(open("QuestionHomeActivity"), R.id.ask_question_btn));
        ((EditText) ask.findViewById(R.id.question_content_et)).setText("   ");
        click(ask, R.id.title_button);
        idle();
        assertNull(shadowOf(ask).getNextStartedActivity());
        assertFalse(ask.isFinishing());
    }

    @Test
    public void searchFindsOnlyTheMatchingQuestion() throws Exception {
        signIn("qaalice");
        Activity home = open("QuestionHomeActivity");
        ask(home, "Where to buy cheap bicycles?");
        ask(home, "Is green tea good at night?");
        Activity search = started(click(home, R.id.search_v));
        ((EditText) search.findViewById(R.id.search_input)).setText("bicycles");
        final RecyclerView results = (RecyclerView) search.findViewById(R.id.search_list_rv);
        waitFor(new Check() {
            public boolean done() {
                return results.getAdapter().getItemCount() > 0;
            }
        });
        assertEquals(Arrays.asList("Where to buy cheap bicycles?"), texts(results, R.id.question_search_content_tv));
    }

    @Test
    public void answerShowsInTheQuestionsDetail() throws Exception {
        signIn("qaalice");
        Activity asked = ask(open("QuestionHomeActivity"), "What is a good first camera?");
        Intent question = shadowOf(asked).getNextStartedActivity();
        signIn("qabob");
        Activity detail = Robolectric.buildActivity(QuestionDetailActivity.class, question).setup().get();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(detail, R.id.question_button_answer_layout);
        click(detail, R.id.ok);
        Intent recorder = shadowOf(detail).getNextStartedActivity();
        File video = File.createTempFile("answer", ".mp4");
        File frame = File.createTempFile("answer", ".jpg");
        shadowOf(detail).receiveResult(recorder, Activity.RESULT_OK, new Intent().putExtra("videoPath", video.getPath())
                .putExtra("framePicPath", frame.getPath()).putExtra("videoDuration", 8).putExtra("videoSize", 4096)
                .putExtra("framePicWidth", 320).putExtra("framePicHeight", 240).putExtra("netVideoName", "answer.mp4")
                .putExtra("netVideoPath", "http://127.0.0.1/answer.mp4").putExtra("netFramePicPath", "http://127.0.0.1/answer.jpg")
                .putExtra("situationType", 102));
        final Activity answered = detail;
        waitFor(new Check() {
            public boolean done() {
                return shadowOf(answered).peekNextStartedActivity() != null;
            }
        });
        Activity reopened = Robolectric.buildActivity(QuestionDetailActivity.class, detail.getIntent()).setup().get();
        final RecyclerView answers = (RecyclerView) reopened.findViewById(R.id.question_answer_list);
        waitFor(new Check() {
            public boolean done() {
                return answers.getAdapter() != null && texts(answers, R.id.nick).contains("qabob");
            }
        });
    }

    @Test
    public void followedUserCountsTheFollowerAmongTheirFans() throws Exception {
        signIn("qacarol");
        Activity home = open("QuestionHomeActivity");
        ask(home, "Any tips for a first marathon?");
        final long carol = PrefsTools.getLongPrefs(home, "AccountLongId_qacarol", 0);
        signIn("qadave");
        QuestionTransGate.gotoUserDetailActivity(home, carol);
        Activity detail = started(home);
        final RecyclerView list = (RecyclerView) detail.findViewById(R.id.list);
        layout(list);
        click(detail, R.id.favor_button);
        final Activity shown = detail;
        waitFor(new Check() {
            public boolean done() {
                layout(list);
                return ((TextView) shown.findViewById(R.id.fan_number)).getText().toString().contains("1");
            }
        });
        final RecyclerView fanList = (RecyclerView) started(click(detail, R.id.fan_number)).findViewById(R.id.list);
        waitFor(new Check() {
            public boolean done() {
                return fanList.getAdapter() != null && texts(fanList, R.id.nick).contains("qadave");
            }
        });
    }

    /** Asks a question on the ask screen that the home opens; returns the ask screen. */
    private static Activity ask(Activity home, String question) throws Exception {
        final Activity ask = started(click(home, R.id.ask_question_btn));
        ((EditText) ask.findViewById(R.id.question_content_et)).setText(question);
        click(ask, R.id.title_button);
        waitFor(new Check() {
            public boolean done() {
                return shadowOf(ask).peekNextStartedActivity() != null;
            }
        });
        return ask;
    }

    private static Activity click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
        idle();
        return activity;
    }

    private static Activity started(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** The questions that the home list shows. */
    private static List<String> contents(ListView list) {
        List<String> contents = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Question && ((Question) item).getCardContent() != null) {
                contents.add(((Question) item).getCardContent().getContent());
            }
        }
        return contents;
    }

    /** The texts of the view id in each row that a recycler view binds. */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<String>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            View text = holder.itemView.findViewById(id);
            if (text instanceof TextView) {
                texts.add(((TextView) text).getText().toString());
            }
        }
        return texts;
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void signIn(final String nick) throws Exception {
        LoginService.dispatch(LoginService.login(nick, "pw", LoginType.TAOBAO_ACCOUNT), new AbsNotifyFinishCaller() {
            public void notifyFinish(boolean success, String message) {
            }
        });
        waitFor(new Check() {
            public boolean done() {
                return WangXinApi.getInstance().getAccount() != null && String.valueOf(WangXinApi.getInstance().getAccount().getLid()).endsWith(nick)
                        && WangXinApi.getInstance().getAccount().getLoginState() == WXType.WXLoginState.success
                        && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the main screen that the sign-in opens
        }
    }

    /** A screen that a plugin's click opens by its class name. */
    private static Activity open(String screen) {
        PluginEvent click = new PluginEvent();
        click.setClickType(8);
        click.setClickParam(screen);
        click.setPluginId(7);
        Intent intent = PluginEventHelper.getHandleClickEvent(RuntimeEnvironment.getApplication(), click);
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    interface Check {
        boolean done();
    }

    private static void waitFor(Check check) throws InterruptedException {
        for (int i = 0; i < 200 && !check.done(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(check.done());
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        System.out.println(indent + view.getClass().getSimpleName() + " " + (view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "")
                + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
