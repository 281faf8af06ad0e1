/*
 * Walks from the splash screen through the policy dialog and sign-in to the main tabs, then along
 * two branches: contacts, find friend and create group; and the me tab, then settings. A screen is
 * opened by dispatching a down and an up event at a control's centre to the window, taking the
 * started intent, and building that activity through SignInTest.start. Each reached activity goes
 * through usable, which walks its view tree. Every visible view with a click listener must be
 * shown and have a non-zero size, and, unless it lies inside a ScrollView or list, fit within the
 * window.
 */
package com.alibaba.mobileim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ScrollView;

import com.ali.user.mobile.login.ui.UserLoginActivity;
import com.alibaba.mobileim.imserver.HttpApiServer;
import com.alibaba.mobileim.tribeinfo.ui.CreateTribeActivity;
import com.alibaba.mobileim.ui.contact.FindFriendActivity;
import com.alibaba.mobileim.ui.contact.FriendsActivity;
import com.alibaba.mobileim.ui.setting.SettingActivity;
import com.alibaba.mobileim.ui.setting.TaoWorldActivity;
import com.alibaba.mobileim.ui.tab.MainTabActivity;

import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The screens within three touches of the start, on a phone of 360 by 740 dp: each is reached by a
 * touch on the control that leads to it, and each control that it shows has a size and lies on the
 * screen (or in a list or scroll view that brings it there).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest {

    /**
     * Started once before any test in the class.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        HttpApiServer.start();
    }

    @Test
    public void screensWithinThreeTouchesOfTheStartAreUsable() throws Exception {
        StartTest.chooseEnvironment();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper clock by three seconds, so the splash screen's delayed work
        // runs and its policy dialog is showing.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        View policy = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        touch(policy, policy.findViewById(R.id.alert_positivebutton));
        Intent next = null;
        // Up to 400 rounds of 50 ms, about 20 s. Real sleeps let background threads progress, and
        // each looper pass runs what they posted, until the splash screen starts its next
        // activity.
        for (int i = 0; i < 400 && next == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            next = shadowOf(splash).getNextStartedActivity();
        }
        Activity login = usable(SignInTest.start(next));
        assertTrue(login instanceof UserLoginActivity);
        SignInTest.input(login, "walker", "secret");
        // The login button's id comes from the login library's own R class, not the app's.
        MainTabActivity main = (MainTabActivity) reach(login, login.findViewById(com.ali.user.mobile.security.ui.R.id.loginButton), MainTabActivity.class);

        // Children of the tab widget are indexed in order: 1 leads to contacts and 2 to the me
        // tab, as the reach calls below expect.
        ViewGroup tabs = (ViewGroup) main.findViewById(android.R.id.tabs);
        Activity contacts = reach(main, tabs.getChildAt(1), FriendsActivity.class);
        Activity find = reach(contacts, contacts.findViewById(R.id.title_self_button), FindFriendActivity.class);
        reach(find, find.findViewById(R.id.create_tribe), CreateTribeActivity.class);

        // Branches again from the main activity, which is still the same object after the first
        // branch.
        Activity me = reach(main, tabs.getChildAt(2), TaoWorldActivity.class);
        reach(me, me.findViewById(R.id.setting), SettingActivity.class);
    }

    /** touches the control and starts the screen that it opens, which must be the given one */
    private static Activity reach(Activity from, View control, Class<? extends Activity> screen) throws Exception {
        // Clears the application's started intents, so SignedIn.started only sees the one this
        // touch starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        touch(from, control);
        Intent opened = SignedIn.started(screen);
        return usable(SignInTest.start(opened));
    }

    private static void touch(Activity activity, View control) {
        touch(activity.getWindow().getDecorView(), control);
    }

    /** a tap at the control's centre, given to the window as the screen gives it; it must reach the control */
    private static void touch(View window, final View control) {
        // The control must be shown, sized and inside the window first; otherwise a tap at its
        // centre could land elsewhere.
        assertOnScreen(window, control, true);
        // A one-element array, because the anonymous listener cannot assign a local variable.
        final boolean[] reached = new boolean[1];
        View.OnTouchListener seen = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                reached[0] = true;
                // Returning false leaves the event unconsumed, so the control still handles it and
                // fires its click.
                return false;
            }
        };
        control.setOnTouchListener(seen);
        int[] at = new int[2];
        control.getLocationInWindow(at);
        // Centre from the window position. For example, a 200×48 control at 20,100 gets x = 20 +
        // 100 = 120 and y = 100 + 24 = 124.
        float x = at[0] + control.getWidth() / 2f, y = at[1] + control.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        control.setOnTouchListener(null);
        // If another view lies over the control, the window routes the events there and the flag
        // stays false.
        assertTrue("a touch on " + name(control) + " reaches another view", reached[0]);
        // Runs work the click posted to the main looper before the caller looks for a started
        // activity.
        ShadowLooper.idleMainLooper();
    }

    /** each control of the screen (a view that takes touches) has a size and lies on the screen */
    private static Activity usable(Activity activity) {
        ShadowLooper.idleMainLooper();
        View window = activity.getWindow().getDecorView();
        checkControls(window, window, false);
        return activity;
    }

    private static void checkControls(View window, View view, boolean scrolled) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.hasOnClickListeners()) {
            assertOnScreen(window, view, !scrolled);
        }
        if (view instanceof ViewGroup) {
            // Once inside a scroll view or list, descendants are only checked for being shown and
            // sized, not for position, because scrolling can bring them onto the screen.
            boolean scrolls = scrolled || view instanceof ScrollView || view instanceof AbsListView;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                checkControls(window, ((ViewGroup) view).getChildAt(i), scrolls);
            }
        }
    }

    private static void assertOnScreen(View window, View control, boolean inWindow) {
        assertTrue(name(control) + " is not shown", control.isShown());
        assertTrue(name(control) + " is 0 px", control.getWidth() > 0 && control.getHeight() > 0);
        if (inWindow) {
            int[] at = new int[2];
            control.getLocationInWindow(at);
            // The control's window rectangle must start at or after 0,0 and end within the
            // window's width and height.
            assertTrue(name(control) + " is off the screen at " + at[0] + "," + at[1],
                    at[0] >= 0 && at[1] >= 0 && at[0] + control.getWidth() <= window.getWidth()
                            && at[1] + control.getHeight() <= window.getHeight());
        }
    }

    private static String name(View view) {
        // Views without an id are named by their class, for example TextView.
        return view.getId() == View.NO_ID ? view.getClass().getSimpleName()
                : view.getResources().getResourceEntryName(view.getId());
    }
}
