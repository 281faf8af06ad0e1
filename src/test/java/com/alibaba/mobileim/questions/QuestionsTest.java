/*
 * Drives the question-and-answer screens end to end under Robolectric: each test signs an account
 * in, opens screens as a plugin click does, then types, clicks and checks what lists and text
 * views show. Each screen is built from the intent the previous one started, clicks run the main
 * looper to idle, and waitFor polls a Check while idling the looper so answers from background
 * work can arrive. Recycler contents are read by creating and binding a holder for each item, not
 * from laid-out children. The ask, answered and fans helpers build shared setups: a posted
 * question, an answered question and a followed user.
 */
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
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ali.user.mobile.login.AbsNotifyFinishCaller;
import com.ali.user.mobile.login.LoginService;
import com.ali.user.mobile.login.LoginType;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshListView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.imserver.ImServer;
import com.alibaba.mobileim.imserver.PackerCodec;
import com.alibaba.mobileim.itfpack.MimscPacker.ImNtfImmessage;
import com.alibaba.mobileim.itfpack.MimscPacker.NotifyPlugin;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.Question;
import com.alibaba.mobileim.questions.questionDetail.QuestionDetailActivity;
import com.alibaba.mobileim.questions.questionask.QuestionAskActivity;
import com.alibaba.mobileim.questions.questionsearch.QuestionSearchActivity;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.mobileim.ui.plugin.PluginEvent;
import com.alibaba.mobileim.ui.plugin.PluginEventHelper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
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
        // A second home screen is opened after both questions are asked, so its list loads with
        // them present.
        final ListView list = (ListView) open("QuestionHomeActivity").findViewById(android.R.id.list);
        waitFor(new Check() {
            public boolean done() {
                // contents keeps only Question items that have card content, and containsAll
                // ignores order and any other questions in the list.
                return contents(list).containsAll(Arrays.asList("How long do tomatoes take to ripen?", "Which paint works on old wood?"));
            }
        });
    }

    @Test
    public void emptyQuestionIsRefused() throws Exception {
        signIn("qaalice");
        Activity ask = started(click(open("QuestionHomeActivity"), R.id.ask_question_btn));
        ((EditText) ask.findViewById(R.id.question_content_et)).setText("   ");
        // Only spaces were typed: posting must start no next screen and must not finish the ask
        // screen; the ask helper detects a successful post by a started screen.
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
                // The wait ends at the first result; the assert that follows then requires exactly
                // one.
                return results.getAdapter().getItemCount() > 0;
            }
        });
        // The question without the word must be filtered out, so the list must equal the single
        // matching text.
        assertEquals(Arrays.asList("Where to buy cheap bicycles?"), texts(results, R.id.question_search_content_tv));
    }

    @Test
    public void searchTypedFastEndsWithTheWholeWord() throws Exception {
        signIn("qaalice");
        Activity home = open("QuestionHomeActivity");
        ask(home, "Where can I rent a canoe?");
        ask(home, "Is coffee bad for sleep?");
        Activity search = started(click(home, R.id.search_v));
        EditText input = (EditText) search.findViewById(R.id.search_input);
        // Two texts are set back to back. "c" matches both questions, so seeing the coffee
        // question shows the answer for "c" has arrived. The clock then moves one second, and only
        // the canoe question must remain: the later word's results must replace the earlier ones.
        input.setText("c");
        input.setText("canoe");
        final RecyclerView results = (RecyclerView) search.findViewById(R.id.search_list_rv);
        waitFor(new Check() {
            public boolean done() {
                return texts(results, R.id.question_search_content_tv).contains("Is coffee bad for sleep?");
            }
        });
        // Advances the main looper's clock by one second, running tasks posted with a delay up to
        // then, which idle() alone would leave waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(new Check() {
            public boolean done() {
                return texts(results, R.id.question_search_content_tv).equals(Arrays.asList("Where can I rent a canoe?"));
            }
        });
    }

    @Test
    public void searchTurnedWithThePhoneShowsAFollowMadeInTheDetail() throws Exception {
        signIn("qaalice");
        Activity home = open("QuestionHomeActivity");
        // The ask screen's started intent opens the new question's detail; it is kept so that
        // detail can be built later.
        Intent asked = shadowOf(ask(home, "Where to buy a used piano?")).getNextStartedActivity();
        Intent intent = shadowOf(click(home, R.id.search_v)).getNextStartedActivity();
        // recreate() destroys and rebuilds the search screen, as turning the phone does; the
        // search typed afterwards must still fill the rebuilt screen's list.
        Activity search = Robolectric.buildActivity(QuestionSearchActivity.class, intent).setup().recreate().get();
        ((EditText) search.findViewById(R.id.search_input)).setText("piano");
        final RecyclerView results = (RecyclerView) search.findViewById(R.id.search_list_rv);
        waitFor(new Check() {
            public boolean done() {
                return results.getAdapter().getItemCount() > 0;
            }
        });
        // Following from the detail, a separate screen, must change the follow-number text of the
        // row still shown in the search results to exactly that one string.
        click(Robolectric.buildActivity(QuestionDetailActivity.class, asked).setup().get(), R.id.question_button_favor_layout);
        waitFor(new Check() {
            public boolean done() {
                return texts(results, R.id.question_search_follow_num_tv).equals(Arrays.asList("1 关注"));
            }
        });
    }

    @Test
    public void askTurnedWithThePhoneShowsAFollowMadeInTheDetail() throws Exception {
        signIn("qaalice");
        Activity home = open("QuestionHomeActivity");
        Intent asked = shadowOf(ask(home, "Where to buy a used cello?")).getNextStartedActivity();
        Intent intent = shadowOf(click(home, R.id.ask_question_btn)).getNextStartedActivity();
        // As with search, the ask screen is rebuilt before typing; its similar-questions list must
        // then reflect the follow made in the detail.
        Activity ask = Robolectric.buildActivity(QuestionAskActivity.class, intent).setup().recreate().get();
        ((EditText) ask.findViewById(R.id.question_content_et)).setText("cello");
        final RecyclerView similar = (RecyclerView) ask.findViewById(R.id.search_list_rv);
        waitFor(new Check() {
            public boolean done() {
                return similar.getAdapter().getItemCount() > 0;
            }
        });
        click(Robolectric.buildActivity(QuestionDetailActivity.class, asked).setup().get(), R.id.question_button_favor_layout);
        waitFor(new Check() {
            public boolean done() {
                // The row's ask-number text must become exactly that one string after the follow
                // in the detail.
                return texts(similar, R.id.question_search_ask_num_tv).equals(Arrays.asList("1 也想问"));
            }
        });
    }

    @Test
    public void answerShowsInTheQuestionsDetail() throws Exception {
        final RecyclerView answers = (RecyclerView) answered("What is a good first camera?").findViewById(R.id.question_answer_list);
        waitFor(new Check() {
            public boolean done() {
                // The answers adapter may still be null before the detail has loaded, so it is
                // checked before the rows are read.
                return answers.getAdapter() != null && texts(answers, R.id.nick).contains("qabob");
            }
        });
    }

    @Test
    public void commentShowsInTheAnswersComments() throws Exception {
        final Activity detail = answered("Which lens for birds?");
        final RecyclerView answers = (RecyclerView) detail.findViewById(R.id.question_answer_list);
        waitFor(new Check() {
            public boolean done() {
                return answers.getAdapter() != null && texts(answers, R.id.nick).contains("qabob");
            }
        });
        // performClick returns true only if a click listener ran, so this also proves the comment
        // button is wired.
        assertTrue(row(answers, R.id.nick, "qabob").findViewById(R.id.comment).performClick());
        Activity answer = started(detail);
        // Lets one second of delayed main-looper work run on the answer screen before the comment
        // is typed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((EditText) answer.findViewById(R.id.comment_reply_edit_text)).setText("Try a long zoom");
        click(answer, R.id.send);
        final RecyclerView comments = (RecyclerView) answer.findViewById(R.id.comment_list);
        waitFor(new Check() {
            public boolean done() {
                return texts(comments, R.id.comment_content).contains("Try a long zoom");
            }
        });
    }

    @Test
    public void answerersDetailShowsTheirQuestionsAndAnswers() throws Exception {
        final Activity detail = answered("Which tripod is light?");
        // answered leaves the answerer signed in, so this question is the answerer's own and must
        // appear in their detail's question list.
        ask(open("QuestionHomeActivity"), "Where to hike near the sea?");
        final RecyclerView answers = (RecyclerView) detail.findViewById(R.id.question_answer_list);
        waitFor(new Check() {
            public boolean done() {
                return answers.getAdapter() != null && texts(answers, R.id.nick).contains("qabob");
            }
        });
        // Clicking the answerer's nick in their answer row opens that user's detail.
        assertTrue(row(answers, R.id.nick, "qabob").findViewById(R.id.nick).performClick());
        Activity user = started(detail);
        final RecyclerView list = (RecyclerView) user.findViewById(R.id.list);
        // Gives the list a size before it is read; the fan-count wait in fans lays the list out
        // again in the same way.
        layout(list);
        waitFor(new Check() {
            public boolean done() {
                return texts(list, R.id.question_content_tv).contains("Where to hike near the sea?");
            }
        });
        assertFalse(user.findViewById(R.id.fake_answer_button_text).isShown());
        // Switches the detail's list from questions to answers; the answered question must then
        // show in a row's description.
        click(user, R.id.answer_button_container);
        waitFor(new Check() {
            public boolean done() {
                // texts(...).toString() joins the rows into one string, so contains matches the
                // question anywhere in any row's description, not only as a whole entry.
                return texts(list, R.id.description).toString().contains("Which tripod is light?");
            }
        });
    }

    @Test
    public void questionOpenedByItsIdAloneOpensItsAskersDetail() throws Exception {
        signIn("qaerin");
        Activity asked = ask(open("QuestionHomeActivity"), "Which glue holds glass?");
        // The new question's id comes from the "questionId" extra of the detail intent the ask
        // screen started; 0 means it was missing.
        long questionId = shadowOf(asked).getNextStartedActivity().getLongExtra("questionId", 0);
        Activity home = open("QuestionHomeActivity");
        // Opens the detail with nothing but the id, so the detail must load the question and its
        // asker itself.
        QuestionTransGate.gotoQuestionDetailActivity(home, questionId);
        final Activity detail = started(home);
        final RecyclerView answers = (RecyclerView) detail.findViewById(R.id.question_answer_list);
        waitFor(new Check() {
            public boolean done() {
                return answers.getAdapter() != null && texts(answers, R.id.nick).contains("qaerin");
            }
        });
        assertTrue(row(answers, R.id.nick, "qaerin").findViewById(R.id.nick).performClick());
        // The expected user id is read from prefs under "AccountLongId_" plus the nick, the same
        // key fans uses to open a user's detail.
        assertEquals(PrefsTools.getLongPrefs(home, "AccountLongId_qaerin", 0),
                shadowOf(detail).getNextStartedActivity().getLongExtra("userId", 0));
    }

    @Test
    public void followedUserCountsTheFollowerAmongTheirFans() throws Exception {
        // The second account follows the first; the first one's fans list must then name the
        // follower.
        final RecyclerView fanList = (RecyclerView) fans("qacarol", "qadave").findViewById(R.id.list);
        waitFor(new Check() {
            public boolean done() {
                return fanList.getAdapter() != null && texts(fanList, R.id.nick).contains("qadave");
            }
        });
    }

    @Test
    public void followedUserShowsAmongTheFollowersInterestedPeople() throws Exception {
        Activity fans = fans("qaerin", "qafrank");
        final RecyclerView fanList = (RecyclerView) fans.findViewById(R.id.list);
        waitFor(new Check() {
            public boolean done() {
                return fanList.getAdapter() != null && texts(fanList, R.id.nick).contains("qafrank");
            }
        });
        // The follower's row opens the follower's detail; from there favor_number opens the people
        // they follow, which must include the followed user.
        assertTrue(row(fanList, R.id.nick, "qafrank").performClick());
        Activity follower = started(fans);
        layout(follower.findViewById(R.id.list));
        final RecyclerView interested = (RecyclerView) started(click(follower, R.id.favor_number)).findViewById(R.id.list);
        waitFor(new Check() {
            public boolean done() {
                return interested.getAdapter() != null && texts(interested, R.id.nick).contains("qaerin");
            }
        });
    }

    @Test
    public void questionMessageShowsOnTheMessagesScreen() throws Exception {
        signIn("qagina");
        // The notice is packed into the message body, and the message is packed again and
        // delivered to the signed-in account's lid through ImServer, as a server push would be.
        NotifyPlugin notice = new NotifyPlugin();
        notice.setPluginid(7);
        notice.setItemid("qa1");
        notice.setNotifyTime((int) (System.currentTimeMillis() / 1000));
        notice.setClickParam("invite=true");
        // The JSON's title and content are what the messages screen must show as the row's action
        // text and content text.
        notice.setDetailurl(new JSONObject().put("title", "answered your question").put("content", "Try a long zoom").toString());
        ImNtfImmessage message = new ImNtfImmessage();
        message.setSendId("qa");
        message.setMsgType((byte) 5);
        message.setMessage(PackerCodec.pack(notice));
        ImServer.getInstance().deliver(WangXinApi.getInstance().getAccount().getLid(), PackerCodec.pack(message));
        Activity messages = open("QuestionMsgActivity");
        final ListView list = ((PullToRefreshListView) messages.findViewById(R.id.question_msg_list)).getRefreshableView();
        waitFor(new Check() {
            public boolean done() {
                // The adapter count includes header and footer views, so a count above them means
                // at least one real message row has loaded.
                return list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
            }
        });
        // The first real row follows the headers; getView with a null convertView builds a fresh
        // row to read.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("Try a long zoom", ((TextView) row.findViewById(R.id.msg_content_tv)).getText().toString());
        assertEquals("answered your question", ((TextView) row.findViewById(R.id.msg_action_tv)).getText().toString());
        assertFalse(messages.findViewById(R.id.answer_tv).isShown());
        // The answer view is hidden before the click and must be shown once a second of delayed
        // looper work has run after it.
        list.performItemClick(row, list.getHeaderViewsCount(), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(messages.findViewById(R.id.answer_tv).isShown());
    }

    /** The follower follows the user on the user's detail; returns the user's fans screen that the detail opens. */
    private static Activity fans(String user, String follower) throws Exception {
        // The user signs in and asks a question, then the follower signs in; the user's home
        // screen stays in use only as the context that starts the user's detail.
        signIn(user);
        Activity home = open("QuestionHomeActivity");
        ask(home, "Any tips for a first marathon?");
        signIn(follower);
        // The user's id is read from prefs under "AccountLongId_" plus the nick; 0 is used if the
        // key is absent.
        QuestionTransGate.gotoUserDetailActivity(home, PrefsTools.getLongPrefs(home, "AccountLongId_" + user, 0));
        Activity detail = started(home);
        final RecyclerView list = (RecyclerView) detail.findViewById(R.id.list);
        layout(list);
        click(detail, R.id.favor_button);
        final Activity shown = detail;
        waitFor(new Check() {
            public boolean done() {
                // The list is laid out again on every round, and the fan-count text only has to
                // contain "1", so a count such as 10 or 21 also passes.
                layout(list);
                return ((TextView) shown.findViewById(R.id.fan_number)).getText().toString().contains("1");
            }
        });
        // The fans screen is the one the detail starts when its fan count is clicked.
        return started(click(detail, R.id.fan_number));
    }

    /** Asks a question on the ask screen that the home opens; returns the ask screen. */
    private static Activity ask(Activity home, String question) throws Exception {
        // The ask screen is built from the intent the home's ask button started.
        final Activity ask = started(click(home, R.id.ask_question_btn));
        ((EditText) ask.findViewById(R.id.question_content_et)).setText(question);
        click(ask, R.id.title_button);
        waitFor(new Check() {
            public boolean done() {
                // Waits by peeking, which leaves the started intent in place, so callers can still
                // take it with getNextStartedActivity, as answered does.
                return shadowOf(ask).peekNextStartedActivity() != null;
            }
        });
        return ask;
    }

    /** Asks a question as qaalice and answers it as qabob; returns the question's detail reopened after the answer. */
    private static Activity answered(String question) throws Exception {
        signIn("qaalice");
        Activity asked = ask(open("QuestionHomeActivity"), question);
        // The intent the ask screen started opens the new question's detail; it is reused to build
        // the detail again at the end.
        Intent intent = shadowOf(asked).getNextStartedActivity();
        signIn("qabob");
        final Activity detail = Robolectric.buildActivity(QuestionDetailActivity.class, intent).setup().get();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(detail, R.id.question_button_answer_layout);
        // A first answer may start the recorder straight away or show a tips dialog first; this
        // branch handles either case.
        if (shadowOf(detail).peekNextStartedActivity() == null) {
            click(detail, R.id.ok); // the tips that the first answer of a user shows
        }
        // The recorder's intent is taken, and its result is fed back as a finished recording with
        // these extras; the two files are empty temp files, and the network paths point to the
        // loopback address.
        Intent recorder = shadowOf(detail).getNextStartedActivity();
        File video = File.createTempFile("answer", ".mp4");
        File frame = File.createTempFile("answer", ".jpg");
        shadowOf(detail).receiveResult(recorder, Activity.RESULT_OK, new Intent().putExtra("videoPath", video.getPath())
                .putExtra("framePicPath", frame.getPath()).putExtra("videoDuration", 8).putExtra("videoSize", 4096)
                .putExtra("framePicWidth", 320).putExtra("framePicHeight", 240).putExtra("netVideoName", "answer.mp4")
                .putExtra("netVideoPath", "http://127.0.0.1/answer.mp4").putExtra("netFramePicPath", "http://127.0.0.1/answer.jpg")
                .putExtra("situationType", 102));
        // Posting the answer ends with the detail starting another screen; the wait lasts until
        // that happens.
        waitFor(new Check() {
            public boolean done() {
                return shadowOf(detail).peekNextStartedActivity() != null;
            }
        });
        // A fresh detail is built from the same intent, so its answer list is loaded after the
        // answer exists.
        return Robolectric.buildActivity(QuestionDetailActivity.class, intent).setup().get();
    }

    private static Activity click(Activity activity, int id) {
        // performClick is true only if a listener ran, so clicking an unwired view fails here;
        // idle then runs the work the click posted.
        assertTrue(activity.findViewById(id).performClick());
        idle();
        return activity;
    }

    private static Activity started(Activity from) throws Exception {
        // getNextStartedActivity removes the intent it returns, so each started screen is built
        // once; if nothing was started, intent is null and the next line fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class is taken from the intent's component, and setup() takes it through create,
        // start and resume before it is returned.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** The questions that the home list shows. */
    private static List<String> contents(ListView list) {
        List<String> contents = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Items of other types, or questions without card content, are skipped, so the result
            // can be shorter than the adapter count.
            if (item instanceof Question && ((Question) item).getCardContent() != null) {
                contents.add(((Question) item).getCardContent().getContent());
            }
        }
        return contents;
    }

    /** The rows that a recycler view binds, one for each item. */
    private static List<View> rows(RecyclerView list) {
        List<View> rows = new ArrayList<View>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A new holder is created and bound for every item, whatever is on screen, so each
            // call sees the adapter's current data; this is why the waitFor checks can call it
            // repeatedly.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    /** The row whose view of the id shows the text. */
    private static View row(RecyclerView list, int id, String text) {
        for (View row : rows(list)) {
            // The first row whose view of that id is a TextView showing exactly the text is
            // returned; if no row matches, an AssertionError carrying the text is thrown.
            if (row.findViewById(id) instanceof TextView && text.equals(((TextView) row.findViewById(id)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError(text);
    }

    /** The texts of the view id in each row that a recycler view binds. */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<String>();
        for (View row : rows(list)) {
            View text = row.findViewById(id);
            // Rows that lack the view, or where it is not a TextView, add nothing, so the list can
            // be shorter than the item count.
            if (text instanceof TextView) {
                texts.add(((TextView) text).getText().toString());
            }
        }
        return texts;
    }

    private static void layout(View view) {
        // Exact specs force the view to 480×800 whatever its layout params ask for; layout then
        // places it at the origin with that size.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    private static void idle() {
        // idle() runs only the tasks due at the current looper time; delayed tasks need idleFor,
        // as used elsewhere.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void signIn(final String nick) throws Exception {
        // The finish callback is ignored; success is judged only by the account state polled
        // below.
        LoginService.dispatch(LoginService.login(nick, "pw", LoginType.TAOBAO_ACCOUNT), new AbsNotifyFinishCaller() {
            public void notifyFinish(boolean success, String message) {
            }
        });
        waitFor(new Check() {
            public boolean done() {
                // The lid is matched by its ending, so a lid with a prefix before the nick still
                // matches. The login state must be success, and the application must have started
                // a screen.
                return WangXinApi.getInstance().getAccount() != null && String.valueOf(WangXinApi.getInstance().getAccount().getLid()).endsWith(nick)
                        && WangXinApi.getInstance().getAccount().getLoginState() == WXType.WXLoginState.success
                        && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        // Drains every intent the application started. The next signIn waits for a new one to
        // appear, and an intent left in the queue would end that wait at once.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the main screen that the sign-in opens
        }
    }

    /** A screen that a plugin's click opens by its class name. */
    private static Activity open(String screen) {
        // The event's click type, plugin id and the screen name as click param make the plugin
        // helper return an intent for that screen.
        PluginEvent click = new PluginEvent();
        click.setClickType(8);
        click.setClickParam(screen);
        click.setPluginId(7);
        Intent intent = PluginEventHelper.getHandleClickEvent(RuntimeEnvironment.getApplication(), click);
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            // open declares no checked exceptions, so an unknown class name is rethrown as an
            // assertion failure.
            throw new AssertionError(e);
        }
    }

    /**
     * A condition that waitFor polls; done() may run many times and must be safe to repeat.
     */
    interface Check {
        boolean done();
    }

    private static void waitFor(Check check) throws InterruptedException {
        // Up to 300 rounds of a 50 ms sleep, about 15 seconds, with the main looper idled each
        // round so posted results can land. The final assert evaluates the check once more, so a
        // condition never met fails the test.
        for (int i = 0; i < 300 && !check.done(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(check.done());
    }
}
