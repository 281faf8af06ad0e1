/*
 * Saves a subscription for "cnhhupanweatherbot" through ChatRobotNetworkRequest and waits for its
 * UI callback. It then opens RobotMarketActivity and waits for its list to fill. The single row's
 * title must be the id without its "cnhhupan" prefix.
 */
package com.alibaba.mobileim.gingko.presenter.robot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.gingko.model.robot.SubscribeResult;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.alibaba.mobileim.ui.robot.RobotMarketActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The robot market lists, through the mtop gateway stand-in, the robot that an earlier mtop request saved.
 */
@RunWith(RobolectricTestRunner.class)
public class RobotMarketGatewayTest {

    @Test
    public void marketListsTheSubscribedRobot() throws Exception {
        // One-element arrays let the anonymous callback store values that the test method reads
        // afterwards.
        final SubscribeResult[] saved = new SubscribeResult[1];
        final boolean[] answered = new boolean[1];
        ChatRobotNetworkRequest.saveRobotSubscribe("cnhhupanweatherbot", true, new OnAsyncMtopUICallback<SubscribeResult>() {
            public void onUpdateUI(SubscribeResult result) {
                saved[0] = result;
                answered[0] = true;
            }
        }, null);
        // Polls up to 200 rounds of 50 ms; idling the main looper lets a callback posted there
        // run.
        for (int i = 0; i < 200 && !answered[0]; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // answered is set even when the result is null, so this checks only that an answer came.
        assertEquals(true, answered[0]);

        RobotMarketActivity market = Robolectric.buildActivity(RobotMarketActivity.class).setup().get();
        RecyclerView list = (RecyclerView) market.findViewById(R.id.recycler_view);
        // The list may fill after setup returns, so its count is polled the same way.
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getItemCount());
        // Measured and laid out so that getChildAt(0) returns a bound row.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        TextView title = (TextView) list.getChildAt(0).findViewById(R.id.title);
        assertEquals("weatherbot", title.getText().toString());
    }
}
