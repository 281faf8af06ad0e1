package com.alibaba.mobileim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshListView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.imserver.ImServer;
import com.alibaba.mobileim.imserver.PackerCodec;
import com.alibaba.mobileim.itfpack.MimscPacker.ImNtfImmessage;
import com.alibaba.mobileim.itfpack.MimscPacker.NotifyPlugin;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A catalogue plugin without a click parameter opens its second page, as the "me" tab's plugin
 * grid opens it, for the account signed in on the sign-in screen, and its back button closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginSecondPageTest {

    @Test
    public void secondPageOfACataloguePluginOpensAndGoesBack() throws Exception {
        SignedIn.app("31plugin", "pw");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PluginSecondPageActivity.class);
        intent.putExtra("KEY_PLUGIN_ID", 2L);
        PluginSecondPageActivity page = Robolectric.buildActivity(PluginSecondPageActivity.class, intent).setup().get();
        assertFalse(page.isFinishing());
        assertEquals(View.VISIBLE, page.findViewById(R.id.title_back).getVisibility());
        page.findViewById(R.id.title_back).performClick();
        assertTrue(page.isFinishing());
    }

    /** the page that the conversation list opens for a plugin's operation messages lists those delivered */
    @Test
    public void operationMessagesDeliveredToAPluginShowOnItsSecondPage() throws Exception {
        SignedIn.app("37plugin", "pw");
        deliver("op1", "Spring sale starts today");
        deliver("op2", "Your coupon expires soon");
        SignedIn.waitFor(() -> WangXinApi.getInstance().getAccount().getConversationManager()
                .getConversation("syspluginoperationmsg5") != null);
        // as ConversationListCustomAdviceSample.onPluginClick builds it for an operation-message conversation
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PluginSecondPageActivity.class);
        intent.putExtra("KEY_PLUGIN_ID", 5L);
        intent.putExtra("KEY_IS_OPERATIONMSG", true);
        intent.putExtra("sampleCaller", "list");
        PluginSecondPageActivity page = Robolectric.buildActivity(PluginSecondPageActivity.class, intent).setup().get();
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.plugin_msglist)).getRefreshableView();
        Set<String> shown = new HashSet<String>();
        SignedIn.waitFor(() -> {
            shown.clear();
            for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
                shown.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.content)).getText().toString());
            }
            return shown.size() == 2;
        });
        assertTrue(shown.contains("Spring sale starts today"));
        assertTrue(shown.contains("Your coupon expires soon"));
    }

    private static void deliver(String itemId, String body) {
        NotifyPlugin notice = new NotifyPlugin();
        notice.setPluginid(5);
        notice.setItemid(itemId);
        notice.setTitle("Offers");
        notice.setMsgbody(body);
        notice.setNotifyTime((int) (System.currentTimeMillis() / 1000));
        ImNtfImmessage message = new ImNtfImmessage();
        message.setSendId("offers");
        message.setMsgType((byte) 5);
        message.setMessage(PackerCodec.pack(notice));
        ImServer.getInstance().deliver(WangXinApi.getInstance().getAccount().getLid(), PackerCodec.pack(message));
    }
}
