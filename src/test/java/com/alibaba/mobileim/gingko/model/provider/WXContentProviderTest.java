/*
 * Signs in, waits for the account, then creates room "3200" through one RoomChatManager and polls
 * a newly built manager until the room can be read back. The same test then queries the provider
 * with a "nothing" path segment under the account's id and expects the resolver to throw.
 */
package com.alibaba.mobileim.gingko.model.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.ali.user.mobile.login.LoginService;
import com.ali.user.mobile.login.LoginType;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.WangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IRoomChatInfo;
import com.alibaba.mobileim.gingko.presenter.contact.RoomChatManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A room chat of the contacts, stored by its manager through the provider, is read back from the
 * account's table by another manager; a path of no table is refused as unknown.
 */
@RunWith(RobolectricTestRunner.class)
public class WXContentProviderTest {

    @Test
    public void roomChatInsertedIsReadBack() throws Exception {
        LoginService.dispatch(LoginService.login("roomchats", "secret", LoginType.TAOBAO_ACCOUNT), null);
        // Polls up to 200 rounds of 50 ms, idling the main looper so work the login posted there
        // can finish.
        for (int i = 0; i < 200 && WangXinApi.getInstance().getAccount() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        WangXinAccount account = (WangXinAccount) WangXinApi.getInstance().getAccount();
        Context app = RuntimeEnvironment.getApplication();

        new RoomChatManager(account, app).onCreateRoom("3200", "Weekend trip", 0, 0, null);
        IRoomChatInfo room = null;
        // The room may be stored after onCreateRoom returns, so the read is retried every 20 ms
        // for about 6 s; if it never appears, room stays null and the next assertion throws
        // NullPointerException.
        for (int i = 0; i < 300 && room == null; i++) {
            Thread.sleep(20);
            room = new RoomChatManager(account, app).getSingleRoomChat("3200");
        }
        assertEquals("3200", room.getRoomChatID());

        try {
            app.getContentResolver().query(Uri.parse("content://" + WXProviderConstract.AUTHORITY + "/nothing/"
                    + account.getWXContext().getID()), null, null, null, null);
            // fail() throws AssertionError, which the RuntimeException catch does not take, so a
            // query that returns normally still fails the test.
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Unknown URI"));
        }
    }
}
