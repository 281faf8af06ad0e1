/*
 * Two tests of the logistics detail screen. The first signs in through LoginService directly,
 * pumping the main looper until both the account and the user id are set, ships one parcel under
 * trade id 88, opens the screen with KEY_MSG_ID "88" and expects a pager with one page once its
 * adapter appears. The second opens the screen with only a title extra and expects it to finish
 * during setup.
 */
package com.alibaba.mobileim.ui.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.ali.user.mobile.login.LoginService;
import com.ali.user.mobile.login.LoginType;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.gingko.WangXinApi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mtopsdk.gateway.LogisticsApis;
import mtopsdk.xstate.XState;

/**
 * The logistics detail of an order shows, through the mtop gateway, the parcel that was shipped for it.
 */
@RunWith(RobolectricTestRunner.class)
public class LogisticsDetailNewActivityTest {

    @Test
    public void shippedParcelShowsInTheOrdersLogisticsDetail() throws Exception {
        // The login's results are delivered through the main looper, which is why the following
        // loop idles it on each pass.
        LoginService.dispatch(LoginService.login("parceluser", "secret", LoginType.TAOBAO_ACCOUNT), null);
        // Polls at most 200 times at 50 ms, about ten seconds; if that runs out, the assertNotNull
        // below fails instead of the test hanging.
        for (int i = 0; i < 200 && (WangXinApi.getInstance().getAccount() == null || XState.getUserId() == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(XState.getUserId());
        // Ships exactly one parcel for trade 88, so the screen opened with that trade id should
        // show one page.
        LogisticsApis.ship(XState.getUserId(), new JSONObject().put("tradeId", "88").put("mailNo", "YT100")
                .put("logisticsCompany", "YTO"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LogisticsDetailNewActivity.class);
        intent.putExtra("KEY_MSG_ID", "88");
        LogisticsDetailNewActivity detail = Robolectric.buildActivity(LogisticsDetailNewActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) detail.findViewById(R.id.viewPager);
        // The pager's adapter stays null until loading finishes; same ten-second bound, and a
        // timeout ends in a NullPointerException at getCount.
        for (int i = 0; i < 200 && pager.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, pager.getAdapter().getCount());
    }

    @Test
    public void openedWithoutATradeIdItCloses() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LogisticsDetailNewActivity.class);
        // Only a title is given and no KEY_MSG_ID, so setup is expected to finish the activity at
        // once.
        intent.putExtra("KEY_PLUGIN_TITLE", "物流助手");
        LogisticsDetailNewActivity detail = Robolectric.buildActivity(LogisticsDetailNewActivity.class, intent).setup().get();
        assertTrue(detail.isFinishing());
    }
}
