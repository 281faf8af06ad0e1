/*
 * Turns on the test tools by tapping the about screen's logo eight times, makes two mtop calls,
 * then reads the API name of each row in the float ball screen's list. IMChannel.DEBUG is static
 * and is restored in the finally block, so later tests see its earlier value.
 */
package com.alibaba.mobileim.ui.testTool;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.SignedIn;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.gingko.presenter.mtop.PluginListRequest;
import com.alibaba.mobileim.ui.setting.SettingAboutActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The test tools, turned on from the about screen, list the mtop calls made since by API name.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {

    @Test
    public void listsMtopCallsByApiName() throws Exception {
        SignedIn.app("tooluser", "secret");
        Boolean debug = IMChannel.DEBUG;
        try {
            SettingAboutActivity about = Robolectric.buildActivity(SettingAboutActivity.class).setup().get();
            // Eight taps of the logo turn the test tools on.
            for (int i = 0; i < 8; i++) {
                about.findViewById(R.id.wx_logo).performClick();
            }
            // Two calls in a known order: the plugin list first, then the order list.
            PluginListRequest.syncGetNonConfigPluginIDList(0);
            MtopServiceManager.getInstance().queryOrderList(1);
        } finally {
            IMChannel.DEBUG = debug;
        }
        FloatBallActivity tools = Robolectric.buildActivity(FloatBallActivity.class).setup().get();
        ListView list = (ListView) tools.findViewById(R.id.listView);
        List<String> apis = new ArrayList<String>();
        // Each row's view is built through the adapter to read its api text, which needs no layout
        // of the list.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            apis.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.api)).getText().toString());
        }
        // newest first; the app may make calls of its own meanwhile
        assertTrue(apis.toString(), apis.indexOf("mtop.order.queryBoughtList") >= 0
                && apis.indexOf("mtop.order.queryBoughtList") < apis.indexOf("mtop.taobao.wxplugins.list"));
    }
}
