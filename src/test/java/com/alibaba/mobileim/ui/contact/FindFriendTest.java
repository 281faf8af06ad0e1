/*
 * Tests the find-friend flow between the app and accounts signed in directly on the channel,
 * against an HTTP API server started once for the class. The other account signs in first through
 * SignedIn.channel and, where needed, is set up through HttpChannel. Each such setup call must
 * report "done" before the app signs in as the searcher. The search helper types an id, presses
 * search and returns the intent for the profile it opened, which the test then builds. Recorder
 * turns callbacks into strings on the test's events queue, and each test reads them in order with
 * a 10-second poll.
 */
package com.alibaba.mobileim.ui.contact;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.SignedIn;
import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.event.IContactCallback;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.imserver.HttpApiServer;
import com.alibaba.mobileim.itfpack.MimscPacker.FriendRecommendItem;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Finding a friend by id (the HTTP API server's profile of the IM server's account) and asking to
 * add them from their profile.
 */
@RunWith(RobolectricTestRunner.class)
public class FindFriendTest {

    /**
     * JUnit creates a new test instance per method, so each test starts with an empty queue. A
     * poll that times out returns null, which fails the assertEquals.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

    @BeforeClass
    public static void startServer() throws Exception {
        // Started in @BeforeClass so one server serves every test in the class.
        HttpApiServer.start();
    }

    @Test
    public void friendFoundByIdShowsTheirProfile() throws Exception {
        EgoAccount ben = SignedIn.channel("cnhhupanben", "pb");
        // The signature is set from the other account's side. Waiting for "done" ensures it is
        // stored before the app looks it up.
        HttpChannel.getInstance().setSignatures(ben, "gone fishing", new Recorder());
        assertEquals("done", events.poll(10, TimeUnit.SECONDS));
        SignedIn.app("amy", "pa");

        // The intent from the search opens the profile, whose name and description fields must
        // show the searched id and the signature.
        FriendProfileActivity profile = Robolectric.buildActivity(FriendProfileActivity.class, search("ben")).setup().get();
        assertEquals("ben", ((TextView) profile.findViewById(R.id.people_name)).getText().toString());
        assertEquals("gone fishing", ((TextView) profile.findViewById(R.id.people_desc)).getText().toString());
    }

    @Test
    public void unknownIdIsNotFound() throws Exception {
        SignedIn.app("amy", "pa");
        final FindFriendActivity find = Robolectric.buildActivity(FindFriendActivity.class).setup().get();
        ((EditText) find.findViewById(R.id.search_keyword)).setText("nobody");
        // The wait only ends on a showing dialog whose message is no longer the processing text,
        // and that message must then be the not-found text.
        find.findViewById(R.id.search_btn).performClick();
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // the search's progress dialog shows first
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                        && !find.getString(R.string.search_friend_processing).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            }
        });
        assertEquals(find.getString(R.string.search_friend_not_found_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void searchAfterOneCancelledByBackStillTellsNotFound() throws Exception {
        SignedIn.app("amy", "pa");
        final FindFriendActivity find = Robolectric.buildActivity(FindFriendActivity.class).setup().get();
        ((EditText) find.findViewById(R.id.search_keyword)).setText("nobody");
        find.findViewById(R.id.search_btn).performClick();
        // Back is pressed while the first search is running. The second press must still end with
        // the not-found message showing.
        find.onBackPressed();
        find.findViewById(R.id.search_btn).performClick();
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                        && find.getString(R.string.search_friend_not_found_message).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            }
        });
    }

    @Test
    public void friendRequestFromTheProfileReachesTheOtherAccount() throws Exception {
        // The Recorder is the channel's callback, so contact events for this account land on the
        // queue.
        SignedIn.channel("cnhhupandan", "pd", new Recorder());
        SignedIn.app("amy", "pa");

        FriendProfileActivity profile = Robolectric.buildActivity(FriendProfileActivity.class, search("dan")).setup().get();
        // The bottom button asks to add. In Recorder's format the expected event is the type byte
        // 4, then the requester's id.
        profile.findViewById(R.id.bottom_btn).performClick();
        // dan hears that amy added him
        assertEquals("4 cnhhupanamy", events.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void friendWhoVerifiesGetsARequest() throws Exception {
        EgoAccount fay = SignedIn.channel("cnhhupanfay", "pf", new Recorder());
        // With verification on, adding opens another screen instead of adding at once. The first
        // "done" read comes from this setting call.
        HttpChannel.getInstance().setContactVerify(fay, true, new Recorder());
        assertEquals("done", events.poll(10, TimeUnit.SECONDS));
        SignedIn.app("amy", "pa");

        final FriendProfileActivity profile = Robolectric.buildActivity(FriendProfileActivity.class, search("fay")).setup().get();
        profile.findViewById(R.id.bottom_btn).performClick();
        final Intent[] verify = new Intent[1];
        // getNextStartedActivity removes each intent as it returns it, so the found intent is kept
        // in the array for use after the wait.
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                verify[0] = shadowOf(profile).getNextStartedActivity();
                return verify[0] != null;
            }
        });
        // The captured intent builds the answer screen. The title button sends the typed message,
        // and the account then receives type 1 with the asker's id.
        FriendAddAnswerActivity answer = Robolectric.buildActivity(FriendAddAnswerActivity.class, verify[0]).setup().get();
        ((EditText) answer.findViewById(R.id.confirm_msg)).setText("it's amy");
        answer.findViewById(R.id.title_button).performClick();
        // fay is asked
        assertEquals("1 cnhhupanamy", events.poll(10, TimeUnit.SECONDS));
    }

    /** searches on the add-friend screen and gives the screen that it opens */
    private Intent search(String id) throws Exception {
        // Builds a fresh search screen for each call, and fails the test unless the screen started
        // is the friend profile.
        final FindFriendActivity find = Robolectric.buildActivity(FindFriendActivity.class).setup().get();
        ((EditText) find.findViewById(R.id.search_keyword)).setText(id);
        find.findViewById(R.id.search_btn).performClick();
        final Intent[] started = new Intent[1];
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(find).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(FriendProfileActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /**
     * An inner class, so it writes to the enclosing test's queue. A success becomes "done", an
     * error becomes "error <code>", and a contact operation becomes the type byte in decimal, a
     * space and the contact id, e.g. "4 cnhhupanamy". Progress and recommendations are dropped.
     */
    private class Recorder implements IWxCallback, IContactCallback {
        public void onSuccess(Object... result) {
            events.add("done");
        }

        public void onError(int code, String info) {
            events.add("error " + code);
        }

        public void onProgress(int progress) {
        }

        public void onContactOperate(byte type, String contactId, String md5Phone, String clientId, boolean hasNext) {
            events.add(type + " " + contactId);
        }

        public void onRecommendFriend(List<FriendRecommendItem> items, boolean isAll) {
        }
    }
}
