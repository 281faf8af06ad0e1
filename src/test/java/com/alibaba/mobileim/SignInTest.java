/*
 * Drives the sign-in screen under Robolectric. Each test types credentials, taps the login button
 * and follows the intents the app records as started, building each one into a set-up activity.
 * signIn clears pending started activities and toasts, then polls until it sees either a
 * MainTabActivity intent, which it returns, or any toast, which gives null. A refusal is therefore
 * recognised by its toast. start turns a recorded intent into the activity its component names and
 * idles the main looper; TribeChatTest reuses it.
 */
package com.alibaba.mobileim;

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
import android.view.ViewGroup;

import com.ali.user.mobile.login.ui.UserLoginActivity;
import com.ali.user.mobile.security.ui.R;
import com.ali.user.mobile.ui.custom.activity.LoginActivity;
import com.ali.user.mobile.ui.widget.AUAutoCompleteTextView;
import com.ali.user.mobile.ui.widget.AUInputBox;
import com.alibaba.mobileim.ui.contact.FriendsActivity;
import com.alibaba.mobileim.ui.contact.SelectFriendsActivity;
import com.alibaba.mobileim.ui.setting.SettingActivity;
import com.alibaba.mobileim.ui.setting.TaoWorldActivity;
import com.alibaba.mobileim.ui.tab.MainTabActivity;
import com.alibaba.mobileim.ui.thirdapp.ParamConstant;
import com.alibaba.mobileim.ui.thirdapp.TransActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign-in on the sign-in screen, the main screen and its tabs, and signing out from the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void newAccountSignsInAndTheMainScreenShowsItsThreeTabs() throws Exception {
        // The sign-in result is the intent the app started, so main is the screen the app actually
        // opened, built by start.
        MainTabActivity main = (MainTabActivity) start(signIn(loginScreen(), "tabuser", "secret"));
        ViewGroup tabs = (ViewGroup) main.findViewById(android.R.id.tabs);
        // The later clicks on children 1 and 2 rely on exactly three tabs in this order.
        assertEquals(3, tabs.getChildCount());
        assertNotNull(main.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent));

        // A tab click only records the started activity on the main screen's shadow; start builds
        // it so the test can check that it stays open rather than finishing.
        tabs.getChildAt(1).performClick();
        Activity contacts = start(shadowOf(main).getNextStartedActivity());
        assertTrue(contacts instanceof FriendsActivity);
        assertFalse(contacts.isFinishing());

        tabs.getChildAt(2).performClick();
        Activity self = start(shadowOf(main).getNextStartedActivity());
        assertTrue(self instanceof TaoWorldActivity);
        assertFalse(self.isFinishing());
    }

    @Test
    public void signedOutAccountIsRefusedAWrongPasswordAndSignsInAgain() throws Exception {
        // Signs the account in first, so the settings screen below has a signed-in account to sign
        // out; the opened main screen is not checked.
        start(signIn(loginScreen(), "returning", "right"));

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The logout button opens an AlertDialog whose positive button confirms the logout.
        settings.findViewById(com.alibaba.mobileim.R.id.setting_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the confirmation posted; only then has the settings screen recorded
        // the sign-in screen intent.
        ShadowLooper.idleMainLooper();
        Intent loginAgain = shadowOf(settings).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), loginAgain.getComponent().getClassName());

        // The sign-in screen is built from the intent the logout started, so any extras it carries
        // are kept.
        Activity login = Robolectric.buildActivity(UserLoginActivity.class, loginAgain).setup().get();
        // A wrong password ends signIn through the failure toast, so it returns null at once
        // instead of after the full wait.
        assertNull(signIn(login, "returning", "wrong"));
        assertEquals("旺信登录失败，请重试!", ShadowToast.getTextOfLatestToast());

        // The same login activity is reused; signIn clears toasts and started activities first, so
        // the earlier failure cannot satisfy this attempt.
        assertTrue(start(signIn(login, "returning", "right")) instanceof MainTabActivity);
    }

    @Test
    public void emptyAccountOrPasswordIsRefused() throws Exception {
        Activity login = loginScreen();
        input(login, "someone", "");
        // With an account but an empty password the login button is expected to be disabled, so no
        // click is tried.
        assertFalse(login.findViewById(R.id.loginButton).isEnabled());

        // An empty account with a password leaves the button clickable; the refusal shows as a
        // toast, which makes signIn return null.
        assertNull(signIn(login, "", "secret"));
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBlankAccountTypedAfterSwitchingAccountsEndsTheSignInWithAFailure() throws Exception {
        start(signIn(loginScreen(), "switcher", "secret"));
        Activity self = Robolectric.buildActivity(TaoWorldActivity.class).setup().get();
        // Settings is reached through the self screen's setting button, so the logout's result can
        // be handed back to that screen.
        self.findViewById(com.alibaba.mobileim.R.id.setting).performClick();
        Intent toSettings = shadowOf(self).getNextStartedActivity();
        Activity settings = start(toSettings);
        settings.findViewById(com.alibaba.mobileim.R.id.setting_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Robolectric does not deliver activity results by itself; receiveResult passes the
        // settings screen's result code and intent to the self screen.
        shadowOf(self).receiveResult(toSettings, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());

        // SignedIn.started runs the looper until the app starts LoginActivity, skipping other
        // intents started before it.
        Activity login = start(SignedIn.started(LoginActivity.class));
        login.findViewById(com.alibaba.mobileim.R.id.switchLogin).performClick();
        ShadowLooper.idleMainLooper();
        // An account of three spaces is not an empty string; the test expects exactly one toast
        // and the latest dialog no longer showing.
        assertNull(signIn(login, "   ", "secret"));
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void textSharedFromAnotherAppReachesTheFriendPicker() throws Exception {
        start(signIn(loginScreen(), "sharer", "secret"));
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look at this");
        // The receiver is resolved through the package manager, as the system would choose it for
        // a text/plain ACTION_SEND, and is then set explicitly so start can load its class.
        send.setClassName(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(send, 0).activityInfo.name);

        Activity receiver = start(send);
        // The receiver forwards to the main screen, which in turn starts the friend picker; each
        // step is built from the intent recorded on the previous activity.
        Activity main = start(shadowOf(receiver).getNextStartedActivity());
        assertTrue(main instanceof MainTabActivity);
        Activity picker = start(shadowOf(main).getNextStartedActivity());
        assertTrue(picker instanceof SelectFriendsActivity);
        assertEquals("look at this", picker.getIntent().getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(picker.isFinishing());
    }

    @Test
    public void accountOpenedFromAnotherAppWithoutATokenOpensTheSignInScreenOnce() throws Exception {
        start(signIn(loginScreen(), "opener", "secret"));
        Activity trans = start(new Intent(RuntimeEnvironment.getApplication(), TransActivity.class)
                .putExtra(ParamConstant.CALLER, ParamConstant.TBCLIENT).putExtra(ParamConstant.USERID, "ssonewcomer"));
        // Polls at most 200 rounds of 50 ms (about 10 s) for TransActivity to finish; if it never
        // does, the count below still runs over what it started so far.
        for (int i = 0; i < 200 && !trans.isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // One more idle runs work posted while finishing, before the started intents are drained.
        ShadowLooper.idleMainLooper();
        int signInScreens = 0;
        // Drains every intent the activity started and counts only those naming UserLoginActivity;
        // 0 or 2 both fail the assertion.
        for (Intent next; (next = shadowOf(trans).getNextStartedActivity()) != null; ) {
            signInScreens += next.getComponent() != null && UserLoginActivity.class.getName().equals(next.getComponent().getClassName()) ? 1 : 0;
        }
        assertEquals(1, signInScreens);
    }

    private static Activity loginScreen() {
        return Robolectric.buildActivity(UserLoginActivity.class).setup().get();
    }

    /**
     * The account field may be missing from the layout, in which case only the password is typed;
     * the password box is cast without a check.
     */
    static void input(Activity login, String account, String password) {
        AUAutoCompleteTextView accountInput = (AUAutoCompleteTextView) login.findViewById(R.id.userAccountInput);
        if (accountInput != null) {
            // The text goes into the inner auto-complete view that the custom widget wraps.
            accountInput.getAutoCompleteTextView().setText(account);
        }
        ((AUInputBox) login.findViewById(R.id.userPasswordInput)).getEtContent().setText(password);
    }

    /** Types the account and password, taps the login button and returns the main screen that opens, else null. */
    static Intent signIn(Activity login, String account, String password) throws InterruptedException {
        // Clearing started activities and toasts first means only this click's outcome is seen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ShadowToast.reset();
        input(login, account, password);
        login.findViewById(R.id.loginButton).performClick();
        // At most 400 rounds of 50 ms, about 20 s; the test thread sleeps between idles so that
        // work on other threads can post back.
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Intents for other screens are taken off the queue and dropped; only one naming
            // MainTabActivity counts as success.
            if (next != null && next.getComponent() != null
                    && MainTabActivity.class.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
            // Any toast counts as failure, whatever its text; callers assert the text themselves.
            if (ShadowToast.shownToastCount() > 0) {
                return null;
            }
            Thread.sleep(50);
        }
        // A timeout also gives null, indistinguishable here from a refusal.
        return null;
    }

    /**
     * The intent needs an explicit component; its class must be an Activity subclass, or
     * asSubclass throws.
     */
    static Activity start(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Idling after setup runs what the activity posted while starting, so callers see it after
        // its first messages.
        ShadowLooper.idleMainLooper();
        return activity;
    }
}
