/*
 * End-to-end Robolectric test of registration. A phone number is entered on the register page, and
 * the SMS page is built from the intent the register page starts. The check code shown in a toast
 * is typed in, and a password is set on the next page. Real time passes between main-looper drains
 * so work on other threads can finish. The test polls until the IM account for the prefixed number
 * reports a successful login.
 */
package com.ali.user.mobile.register.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * An account registered through the sign-in SDK's register, SMS and password pages signs in, and its
 * IM account signs in to the IM server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AliUserRegisterTest {

    private static final String MOBILE = "13800001234";

    @Test
    public void registeredAccountSignsIn() throws Exception {
        AliUserRegisterActivity_ register = Robolectric.buildActivity(AliUserRegisterActivity_.class).setup().get();
        register.mInputBox.getEtContent().setText(MOBILE);
        register.mBindConfirm.performClick();
        // The next page is built from the intent the previous page started, as a real launch
        // would.
        AliUserRegisterSMSActivity_ sms = Robolectric.buildActivity(AliUserRegisterSMSActivity_.class,
                nextStarted(register, AliUserRegisterSMSActivity_.class)).setup().get();

        // Up to 200 rounds, about 4 seconds of sleep, until the latest toast holds a full-width
        // colon. String.valueOf turns a missing toast into "null" rather than throwing.
        for (int i = 0; i < 200 && !String.valueOf(ShadowToast.getTextOfLatestToast()).contains("："); i++) {
            idle();
        }
        String toast = ShadowToast.getTextOfLatestToast();
        // The code is taken as everything after the first full-width colon in the toast.
        sms.mCheckCodeView.getInputEdit().setText(toast.substring(toast.indexOf('：') + 1));
        sms.mNextStep.performClick();
        AliUserRegisterSetLoginPassword_ password = Robolectric.buildActivity(AliUserRegisterSetLoginPassword_.class,
                nextStarted(sms, AliUserRegisterSetLoginPassword_.class)).setup().get();

        password.mPaymentPasswordInputBox.getEtContent().setText("secret123");
        password.mConfirmSettingBtn.performClick();
        IWangXinAccount account = null;
        // Up to 300 rounds, about 6 seconds of sleep, until the account exists with success state.
        // A timeout is reported by the asserts after the loop.
        for (int i = 0; i < 300 && (account == null || account.getLoginState() != WXType.WXLoginState.success); i++) {
            idle();
            // The IM account id is the number with the prefix AccountUtils adds.
            account = WangXinApi.getInstance().getAccount(AccountUtils.addCnhHupanPrefix(MOBILE));
        }
        assertNotNull(account);
        assertEquals(WXType.WXLoginState.success, account.getLoginState());
    }

    /**
     * Waits up to 200 rounds for from to start an activity, asserts that its component class is
     * expected, and returns the intent.
     */
    private static Intent nextStarted(Activity from, Class<?> expected) throws Exception {
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            idle();
            next = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void idle() throws InterruptedException {
        // Sleeps 20 ms of real time so other threads can post results, then runs the tasks queued
        // on the main looper.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
